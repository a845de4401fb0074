package com.lanmetia.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.hotradio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists phone numbers. Every row can open the dialer, and rows whose type is "mobile" also get an
 * SMS action.
 */
public class CallTextAdapter extends ArrayAdapter<CallTextAdapterNumbers> {
    public Context context;
    private PopupWindow mPopupWindow;

    public CallTextAdapter(Context context, ArrayList<CallTextAdapterNumbers> numberLists, String type) {
        super(context, 0, numberLists);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallTextAdapterNumbers number = getItem(position);
        //check if existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_calltext_list, parent, false);
        }
        TextView phoneNumber = (TextView) convertView.findViewById(R.id.dialog_calltext_action_phoneNumber);
        ImageView actionCall = (ImageView) convertView.findViewById(R.id.dialog_calltext_actionCall);
        ImageView actionSMS = (ImageView) convertView.findViewById(R.id.dialog_calltext_actionSMS);
        // A new PopupWindow is created on every bind and the field keeps only the latest one.
        // Touches outside it dismiss it.
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Comparing the literal to the field means a null type is treated as not mobile. A
        // recycled row of a mobile number has its SMS action hidden again for any other.
        actionSMS.setVisibility(View.GONE);
        if ("mobile".equals(number.type)) {
            actionSMS.setVisibility(View.VISIBLE);
            actionSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        // Uri.encode keeps characters such as '+' or '#' inside the smsto path.
                        // The "address" extra repeats the number for apps that read the extra
                        // instead of the URI.
                        smsIntent.setData(Uri.parse("smsto:" + Uri.encode(number.phone)));
                        smsIntent.putExtra("address", number.phone);
                        smsIntent.putExtra("sms_body", "");
                        PackageManager pm = context.getPackageManager();
                        List<ResolveInfo> resInfo = pm.queryIntentActivities(smsIntent, 0);
                        // If several resolved activities have "sms" in their package name, the
                        // last match wins. If none match, the intent stays implicit and the system
                        // picks the handler.
                        for (int i = 0; i < resInfo.size(); i++) {
                            ResolveInfo ri = resInfo.get(i);
                            String packageName = ri.activityInfo.packageName;
                            if (packageName.contains("sms"))
                                smsIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        }
                        // Any failure, such as no activity that handles the intent, is logged and
                        // told to the user.
                        context.startActivity(smsIntent);
                    } catch (Exception e) {
                        Log.w("SMS", "cannot text " + number.phone, e);
                        Toast.makeText(context, "No messaging app could be opened.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        actionCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed. Uri.encode keeps '#' or '*' in the number.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number.phone)));
                context.startActivity(callIntent);
                Log.d("CALL", number.phone);
            }
        });
        phoneNumber.setText(number.phone);
        return convertView;
    }
}
