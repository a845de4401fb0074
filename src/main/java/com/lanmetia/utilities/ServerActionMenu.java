package com.lanmetia.utilities;

import android.content.Context;

/**
 * Stream server picker. Item ids are the indexes of the streams.
 */
public class ServerActionMenu extends ActionMenu<ServerActionItem> {

    public interface OnItemSelectedListener extends ItemSelectedListener<ServerActionItem> {
    }

    public ServerActionMenu(Context context) {
        super(context);
    }

    @Override
    protected ServerActionItem newItem(int id, String title) {
        return new ServerActionItem(id, title);
    }
}
