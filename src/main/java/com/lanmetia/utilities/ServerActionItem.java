/*
 * Row type of ServerActionMenu; it behaves exactly as ActionItem.
 */
package com.lanmetia.utilities;

public class ServerActionItem extends ActionItem {
    public ServerActionItem(int itemId, String title) {
        super(itemId, title);
    }
}
