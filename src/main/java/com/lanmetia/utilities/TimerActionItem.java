/*
 * Row type of TimerActionMenu; it behaves exactly as ActionItem.
 */
package com.lanmetia.utilities;

public class TimerActionItem extends ActionItem {
    public TimerActionItem(int itemId, String title) {
        super(itemId, title);
    }
}
