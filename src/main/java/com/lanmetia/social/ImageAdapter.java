/*
 * Backs an adapter view with rows built from three parallel lists, where position i takes its key
 * text, value text and image resource from index i of each. getView reuses the recycled row when
 * one is given, otherwise inflates icons_social_list, and then sets all three views.
 */
package com.lanmetia.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetia.hotradio.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<String> values;
    private final ArrayList<String> keys;
    private final ArrayList<Integer> socialImage;

    /**
     * The lists are stored by reference, not copied, so later changes to them show on the next
     * redraw.
     */
    public ImageAdapter(Context context, ArrayList<String> keys,ArrayList<String> values,ArrayList<Integer> socialImage) {
        this.context = context;
        this.values = values;
        this.keys = keys;
        this.socialImage = socialImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        if (convertView == null) {

            gridView = inflater.inflate(R.layout.icons_social_list, null);

        } else {
            // The three views are overwritten below, so a recycled row keeps no earlier text or
            // image.
            gridView = convertView;
        }

        // set key name
        TextView textKey = (TextView) gridView.findViewById(R.id.grid_item_key);
        textKey.setText(keys.get(position));
        // set value name
        TextView textValue = (TextView) gridView.findViewById(R.id.grid_item_value);
        textValue.setText(values.get(position));
        // set image
        ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
        imageView.setImageResource(socialImage.get(position));

        return gridView;
    }

    @Override
    public int getCount() {
        // The count comes from values alone; a shorter key or image list throws when that
        // position is drawn.
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed and every id is 0, so callers must use the position itself to
        // find a row's data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
