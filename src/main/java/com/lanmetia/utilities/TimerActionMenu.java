package com.lanmetia.utilities;

import android.content.Context;

/**
 * Sleep timer picker. Item ids select the duration, 0 cancels the timer.
 */
public class TimerActionMenu extends ActionMenu<TimerActionItem> {

    public interface OnItemSelectedListener extends ItemSelectedListener<TimerActionItem> {
    }

    public TimerActionMenu(Context context) {
        super(context);
    }

    @Override
    protected TimerActionItem newItem(int id, String title) {
        return new TimerActionItem(id, title);
    }
}
