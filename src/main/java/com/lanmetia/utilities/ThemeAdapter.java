/*
 * Shows one row per theme holder, with its title, a color swatch and a radio button, and lets one
 * row be picked. The checked row starts at the position stored under "positionoftheme" and changes
 * when a row or its radio button is tapped. Each tap saves the position and theme name under the
 * temporary keys "positionofthemetemp" and "themecolortemp", then redraws the list. The
 * "positionoftheme" value is only read here.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmetia.hotradio.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter<ThemeAdapterHolder> {
    GetThis gt;
    public int selectedPosition;
    public Context context;
    private PopupWindow mPopupWindow;

    public ThemeAdapter(Context context, ArrayList<ThemeAdapterHolder> themecolors) {
        super(context, 0, themecolors);
        this.context = context;
        gt = new GetThis(context);
        Log.d("GET",gt+"");
        // getInt throws ClassCastException when the key holds another type. The catch then leaves
        // selectedPosition at 0, the same as when the key is missing.
        try {
            selectedPosition = gt.getThisInt("positionoftheme");
        } catch (Exception n){
            n.printStackTrace();
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ThemeAdapterHolder theme = getItem(position);
        //check if existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_theme_list, parent, false);
        }
        TextView themeName = (TextView) convertView.findViewById(R.id.themeName);
        LinearLayout themeColor = (LinearLayout) convertView.findViewById(R.id.themeColor);
        LinearLayout themeHolder = (LinearLayout) convertView.findViewById(R.id.themeHolder);
        RadioButton themeRadioButton = (RadioButton) convertView.findViewById(R.id.themeRadioButton);
        themeName.setText(theme.title);
        themeColor.setBackgroundResource(theme.color);
        // The tags are set on every bind, so a recycled view's listener reads the position of the
        // row it currently shows.
        themeHolder.setTag(position);
        themeRadioButton.setTag(position);
        // Setting the checked state on every bind clears a check left over on a recycled view.
        // notifyDataSetChanged after a tap rebinds all rows, so only the new position stays
        // checked.
        themeRadioButton.setChecked(position == selectedPosition);
        themeRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                gt.saveThisInt("positionofthemetemp", selectedPosition);
                gt.saveThisString("themecolortemp", theme.name);
                notifyDataSetChanged();
            }
        });
        // Tapping anywhere on the row does the same as tapping its radio button.
        themeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                gt.saveThisInt("positionofthemetemp", selectedPosition);
                gt.saveThisString("themecolortemp", theme.name);
                notifyDataSetChanged();
            }
        });
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }
}
