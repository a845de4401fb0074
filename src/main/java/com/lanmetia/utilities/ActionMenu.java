package com.lanmetia.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmetia.hotradio.R;

import java.util.ArrayList;

/**
 * Popup menu with a header and one row per added item, shown as a drop-down under an anchor
 * view. Tapping a row closes the popup and hands that item to the listener. ServerActionMenu and
 * TimerActionMenu are this menu for their own item types.
 */
public abstract class ActionMenu<T extends ActionItem> {

    public interface ItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    private final Context context;
    private final ArrayList<T> items = new ArrayList<T>();
    private String headerTitle;
    private ItemSelectedListener<T> listener;

    protected ActionMenu(Context context) {
        this.context = context;
    }

    /** Creates the item type of the concrete menu. */
    protected abstract T newItem(int id, String title);

    public void setHeaderTitle(String title) {
        headerTitle = title;
    }

    public T add(int id, String title) {
        T item = newItem(id, title);
        items.add(item);
        return item;
    }

    public void setOnItemSelectedListener(ItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.action_menu, null);
        TextView header = (TextView) content.findViewById(R.id.actionMenuHeader);
        if (headerTitle == null) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(headerTitle);
        }

        final PopupWindow popup = new PopupWindow(content,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout rows = (LinearLayout) content.findViewById(R.id.actionMenuItems);
        for (final T item : items) {
            View row = inflater.inflate(R.layout.action_menu_item, rows, false);
            ((ImageView) row.findViewById(R.id.actionMenuItemIcon)).setImageDrawable(item.icon);
            ((TextView) row.findViewById(R.id.actionMenuItemTitle)).setText(item.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
            rows.addView(row);
        }

        // Without a background drawable, older platforms neither dismiss on an outside touch nor
        // on Back.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
