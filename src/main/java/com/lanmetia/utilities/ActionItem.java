package com.lanmetia.utilities;

import android.graphics.drawable.Drawable;

/**
 * One row of an ActionMenu: the id handed back to the listener, the title and an optional icon.
 */
public class ActionItem {
    private final int itemId;
    final String title;
    Drawable icon;

    public ActionItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
