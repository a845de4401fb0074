/*
 * Shows the station's description and contact rows on the About tab and turns taps on them into
 * actions. The values come from GetThis string lookups by key, such as "description", "phone",
 * "mobile", "fax", "email", "name" and "developer_website". onActivityCreated binds the views from
 * the activity, wires the click targets and fills the rows through updateContents. While the
 * fragment is resumed, a single broadcast receiver listens for "DATA_DOWNLOAD" and "DATA_UPDATED",
 * and the second one refills the rows. Phone and mobile taps open a dialog with one list row per
 * number, and the other taps start activities.
 */
package com.lanmetia.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio.TermsOfUse;
import com.lanmetia.social.SendMail;
import com.lanmetia.utilities.CallTextAdapter;
import com.lanmetia.utilities.CallTextAdapterNumbers;
import com.lanmetia.utilities.GetThis;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

public class TabAbout extends Fragment implements View.OnClickListener {
    GetThis gt;
    TextView aboutContentText,buildVersion,contactPhone,contactFax,contactMobile,contactEmail;
    ImageView developerLogo;
    /**
     * Created lazily in onResume and kept, so onPause unregisters the same instance that was
     * registered.
     */
    RadioUpdateReceiver radioUpdateReceiver;
    private String TAG = "TabAbout";
    DatabaseReference mDatabase;
    Button termsOfUse,privacyPolicy;
    LinearLayout phoneHolder,faxHolder,mobileHolder,emailHolder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By onActivityCreated the inflated tab layout is attached, so the views are found through
        // the activity rather than the fragment's own view.
        gt = new GetThis(getActivity());
        aboutContentText = (TextView)getActivity().findViewById(R.id.aboutContentText);
        buildVersion = (TextView)getActivity().findViewById(R.id.buildVersion);
        termsOfUse = (Button)getActivity().findViewById(R.id.termsOfUse);
        privacyPolicy = (Button)getActivity().findViewById(R.id.privacyPolicy);
        privacyPolicy.setBackgroundResource(gt.getButtonTheme());

        termsOfUse.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        buildVersion.setText("Build Version: 1.1.7");

        phoneHolder = (LinearLayout)getActivity().findViewById(R.id.phoneHolder);
        faxHolder = (LinearLayout)getActivity().findViewById(R.id.faxHolder);
        mobileHolder = (LinearLayout)getActivity().findViewById(R.id.mobileHolder);
        emailHolder = (LinearLayout)getActivity().findViewById(R.id.emailHolder);
        contactPhone = (TextView)getActivity().findViewById(R.id.contactPhone);
        contactFax = (TextView)getActivity().findViewById(R.id.contactFax);
        contactMobile = (TextView)getActivity().findViewById(R.id.contactMobile);
        contactEmail = (TextView)getActivity().findViewById(R.id.contactEmail);
        developerLogo = (ImageView)getActivity().findViewById(R.id.developerLogo);

        // faxHolder gets no listener here, so the fax row is only displayed.
        phoneHolder.setOnClickListener(this);
        mobileHolder.setOnClickListener(this);
        emailHolder.setOnClickListener(this);
        developerLogo.setOnClickListener(this);

        // Runs last because updateContents writes into every view bound above.
        updateContents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("TAB ABOUT","About ROTATE");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("TAB ABOUT","onCreateView");
        return inflater.inflate(R.layout.fragment_tab_about, container, false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; only views given this listener above can reach
        // it.
        switch(v.getId()){
            case R.id.phoneHolder:
                if(!"".equals(contactPhone.getText())){
                    // The type string is handed to the dialog's adapter and to each row it builds.
                    displayDialog(getActivity(),"TELEPHONE NUMBER",contactPhone.getText().toString(),"telephone");
                }
                break;
            case R.id.mobileHolder:
                if(!"".equals(contactMobile.getText())){
                    displayDialog(getActivity(),"MOBILE NUMBER",contactMobile.getText().toString(),"mobile");
                }
                break;
            case R.id.emailHolder:
                if(!"".equals(contactEmail.getText())) {
                    // SendMail receives the station name stored under "name" and the address shown
                    // in the email row.
                    Intent contact = new Intent(getActivity(), SendMail.class);
                    contact.putExtra("station_name",gt.getThisString("name", ""));
                    contact.putExtra("contact_email", contactEmail.getText().toString());
                    getActivity().startActivity(contact);
                }
                break;
            case R.id.privacyPolicy:
                // ACTION_VIEW on a fixed web address; if no app can handle it, the exception is
                // printed instead of ending the activity.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stationapp.example/privacy-policy-app/")));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.termsOfUse:
                Intent tou = new Intent(getActivity(),TermsOfUse.class);
                getActivity().startActivity(tou);
                break;
            case R.id.developerLogo:
                // The developer site is read from storage, and nothing opens when the stored value
                // is empty.
                if(!"".equals(gt.getThisString("developer_website",""))){
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gt.getThisString("developer_website",""))));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Builds a one-off dialog listing the stored value split on ";", e.g. "0100 200;0100 300"
     * gives two rows, "0100 200" and "0100 300", each tagged with the given type; the close button
     * dismisses it.
     */
    private void displayDialog(final Context context, String title, String numbers, String type){
        String[] numberarray = numbers.split(";");
        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.dialog_calltext);
        ListView dlist = (ListView)dialog.findViewById(R.id.phoneLists);
        Button dclose = (Button)dialog.findViewById(R.id.closeButton);
        TextView dtitle = (TextView)dialog.findViewById(R.id.dialogTitle);
        dclose.setBackgroundResource(gt.getButtonTheme());

        // The list starts empty and every split entry is added through the adapter before it is
        // attached.
        ArrayList<CallTextAdapterNumbers> arrayofnumbers = new ArrayList<>();
        CallTextAdapter listAdapter = new CallTextAdapter(context,arrayofnumbers,type);
        for(int i=0;i<numberarray.length;i++){
            CallTextAdapterNumbers number = new CallTextAdapterNumbers(numberarray[i],type);
            listAdapter.add(number);
        }

        dclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dtitle.setText(title);
        dlist.setAdapter(listAdapter);
        dialog.show();
        // Cancelable also lets the back key or an outside touch dismiss the dialog, besides the
        // close button.
        dialog.setCancelable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // One unregister call removes the receiver for both actions registered in onResume.
        if (radioUpdateReceiver != null) getActivity().unregisterReceiver(radioUpdateReceiver);
    }

    @Override
    public void onResume() {
        if (radioUpdateReceiver == null) radioUpdateReceiver = new TabAbout.RadioUpdateReceiver();
        // The same receiver is registered once per action, so both "DATA_DOWNLOAD" and
        // "DATA_UPDATED" reach it.
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_DOWNLOAD"));
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_UPDATED"));
        super.onResume();
    }

    /**
     * Refills the About rows from storage; it is called at setup and again on each "DATA_UPDATED"
     * broadcast.
     */
    private void updateContents(){
        // The description only replaces the layout's text when a stored value exists; otherwise
        // the existing text stays.
        if(!"".equals(gt.getThisString("description",""))) {
            aboutContentText.setText(gt.getThisString("description", ""));
        }
        // Each contact row follows the same rule: GONE when its stored value is empty, so no blank
        // row shows, otherwise VISIBLE with the value, e.g. phone "" hides phoneHolder.
        if(!"".equals(gt.getThisString("phone",""))){
            phoneHolder.setVisibility(LinearLayout.VISIBLE);
            contactPhone.setText(gt.getThisString("phone", ""));
        }else{
            phoneHolder.setVisibility(LinearLayout.GONE);
        }
        if(!"".equals(gt.getThisString("mobile",""))){
            mobileHolder.setVisibility(LinearLayout.VISIBLE);
            contactMobile.setText(gt.getThisString("mobile", ""));
        }else{
            mobileHolder.setVisibility(LinearLayout.GONE);
        }
        if(!"".equals(gt.getThisString("fax",""))){
            faxHolder.setVisibility(LinearLayout.VISIBLE);
            contactFax.setText(gt.getThisString("fax", ""));
        }else{
            faxHolder.setVisibility(LinearLayout.GONE);
        }
        if(!"".equals(gt.getThisString("email",""))){
            emailHolder.setVisibility(LinearLayout.VISIBLE);
            contactEmail.setText(gt.getThisString("email", ""));
        }else{
            emailHolder.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class RadioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "DATA_DOWNLOAD" is only logged; "DATA_UPDATED" re-reads the stored values into the
            // views.
            if (intent.getAction().equals("DATA_DOWNLOAD")) {
                Log.d(TAG,TAG + " Downloading Data");
            } else if (intent.getAction().equals("DATA_UPDATED")) {
                Log.d(TAG,TAG + " Data Updated");
                updateContents();
            }
        }
    }
}
