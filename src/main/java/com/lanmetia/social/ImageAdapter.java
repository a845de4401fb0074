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

/**
 * Grid adapter over three parallel lists. Each position indexes all three, so they must have the
 * same length and order.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<String> mobileValues;
    private final ArrayList<String> mobileKeys;
    private final ArrayList<Integer> socialImage;

    public ImageAdapter(Context context, ArrayList<String> mobileKeys,ArrayList<String> mobileValues,ArrayList<Integer> socialImage) {
        this.context = context;
        this.mobileValues = mobileValues;
        this.mobileKeys = mobileKeys;
        this.socialImage = socialImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // A recycled view is reused as is. That works because all three fields are overwritten
        // below for every position.
        if (convertView == null) {

            gridView = inflater.inflate(R.layout.icons_social_list, null);

        } else {
            gridView = (View) convertView;
        }

        // set key name
        TextView textKey = (TextView) gridView.findViewById(R.id.grid_item_key);
        textKey.setText(mobileKeys.get(position));
        // set value name
        TextView textValue = (TextView) gridView.findViewById(R.id.grid_item_value);
        textValue.setText(mobileValues.get(position));
        // set image
        ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
        imageView.setImageResource(socialImage.get(position));

        return gridView;
    }

    @Override
    public int getCount() {
        // The count comes from mobileValues alone; a shorter key or image list throws when that
        // position is drawn.
        return mobileValues.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed, so callers must map a position back to the lists
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
