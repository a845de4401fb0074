/*
 * Shows a grid of tappable buttons, one for each contact or social channel that has a setting,
 * using string settings read through gt.getThisString. updateContents keeps three parallel lists
 * (keys, values, socialImage) in step by adding, updating or removing one entry per channel, then
 * calls updateList to bind the grid to its adapter and click handler. A tap reads the key text
 * from the tapped cell and either starts a matching activity or opens the cell's value text with
 * an ACTION_VIEW intent. A receiver registered in onResume and unregistered in onPause reruns
 * updateContents when a "DATA_UPDATED" broadcast arrives. onActivityCreated must run first because
 * it creates the lists, gt, gridView and the adapter.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.chat.Chat;
import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio._Config;
import com.lanmetia.social.ImageAdapter;
import com.lanmetia.social.Request;
import com.lanmetia.social.SendMail;
import com.lanmetia.utilities.GetThis;

import java.util.ArrayList;

public class TabSocial extends Fragment {

    /**
     * Used as the log tag in the receiver and also as the prefix of its log messages.
     */
    private String TAG = "TabSocial";
    public Context context;

    private _Config config;
    public GetThis gt;
    public GridView gridView;
    public ImageAdapter imgAdapter;
    /**
     * keys, values and socialImage are parallel lists: index i in each describes the same grid
     * cell. Every add and remove in updateContents touches all three lists together, so they
     * always have the same length.
     */
    ArrayList<String> keys;
    ArrayList<String> values;
    ArrayList<Integer> socialImage;
    /**
     * Created lazily in onResume and then reused on later resumes, so onPause unregisters the same
     * instance that was registered.
     */
    RadioUpdateReceiver radioUpdateReceiver;

    public TabSocial() {
        //Default empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_social, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is used here rather than the activity itself.
        context = getActivity().getApplicationContext();
        keys = new ArrayList<String>();
        values = new ArrayList<String>();
        socialImage = new ArrayList<Integer>();
        gt = new GetThis(getActivity().getApplicationContext());
        config = new _Config();
        // The grid is looked up through the activity, not through the fragment's own view. This
        // works because onCreateView has already inflated the fragment layout by the time
        // onActivityCreated runs.
        gridView= (GridView) getActivity().findViewById(R.id.playerSocial);
        // The adapter gets the same list objects that updateContents later changes, and updateList
        // calls notifyDataSetChanged after each change.
        imgAdapter = new ImageAdapter(getActivity(), keys, values, socialImage);
        // Fills the lists from the current settings and binds the grid for the first time.
        updateContents();
        Log.d("TABSOCIAL", "TabSocial Activity Created");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("Rotate", "Rotate - TabSocial");
    }

    /**
     * Runs at the end of every updateContents call, so the adapter and the click listener are set
     * again on each refresh.
     */
    public void updateList() {
        gridView.setAdapter(imgAdapter);
        imgAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The key comes from the cell's grid_item_key text, not from keys.get(position).
                // The switch therefore only matches if that text is exactly one of the keys that
                // updateContents adds.
                String socialbutton = ((TextView) v.findViewById(R.id.grid_item_key)).getText().toString();

                // A key that matches no case does nothing.
                switch (socialbutton) {

                    case "request_email":
                        Intent request = new Intent(getActivity(), Request.class);
                        // The extras are read fresh from the settings at tap time, not taken from
                        // the values list.
                        request.putExtra("station_name", gt.getThisString("name",""));
                        request.putExtra("request_email", gt.getThisString("request_email", ""));
                        getActivity().startActivity(request);
                        break;

                    case "chat_enable":
                        Intent chat = new Intent(getActivity(), Chat.class);
                        getActivity().startActivity(chat);
                        showToast("Chat");
                        break;

                    case "contact_email":
                        Intent contact = new Intent(getActivity(), SendMail.class);
                        contact.putExtra("station_name", gt.getThisString("name",""));
                        contact.putExtra("contact_email", gt.getThisString("contact_email", ""));
                        getActivity().startActivity(contact);
                        break;

                    case "facebook":

                        // getPackageInfo throws if the Facebook app is not installed; the catch
                        // below then opens the cell's value as a plain URL.
                        try {
                            int facebookVersion = getActivity().getApplicationContext()
                                    .getPackageManager()
                                    .getPackageInfo("com.facebook.katana", 0)
                                    .versionCode;
                            // With a non-empty facebookid, an installed app version at or above
                            // 3002850 gets the facewebmodal link that wraps the cell value, and a
                            // lower version gets a profile link built from facebookid. With an
                            // empty facebookid, the cell value is opened directly.
                            if (!"".equals(gt.getThisString("facebookid",""))) {
                                if (facebookVersion >= 3002850){
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("fb://facewebmodal/f?href="
                                                    + ((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                                }
                                else {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("fb://profile/"+
                                                    gt.getThisString("facebookid",""))));
                                }
                                Log.d("HAVEID",""+facebookVersion);
                            }
                            else{
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                                Log.d("NOID",""+facebookVersion);
                            }
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                        }
                        break;

                    case "twitter":
                        try {
                            // throws if the Twitter app is not installed
                            getActivity().getApplicationContext()
                                    .getPackageManager()
                                    .getPackageInfo("com.twitter.android", 0);
                            // A non-empty twitterid opens the app's user page by id; otherwise the
                            // cell's value is opened as a URL.
                            if (!"".equals(gt.getThisString("twitterid",""))) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("twitter://user?user_id="+
                                                gt.getThisString("twitterid",""))));
                            }
                            else{
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                            }
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                        }
                        break;

                    case "instagram":
                        try {
                            // The stored value is opened as a URI; if that throws, for example
                            // because no activity can handle it, the user sees a toast instead.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                        } catch (Exception e) {
                            showToast("Unknown Error. Contact Owner");
                        }
                        break;

                    case "youtube":
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                        } catch (Exception e) {
                            showToast("Unknown Error. Contact Owner");
                        }
                        break;

                    case "website":
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(((TextView) v.findViewById(R.id.grid_item_value)).getText().toString())));
                        } catch (Exception e) {
                            showToast("Unknown Error. Contact Owner");
                        }
                        break;

                }
            }
        });
    }

    /**
     * Uses the application context, so a toast can still be built from the app context while the
     * fragment has an activity.
     */
    public void showToast(String toast) {
        Toast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }



    /**
     * Runs one block per key in a fixed order. Each block reads the key's current index once, then
     * makes at most one change: it updates the value in place, appends a new entry, or removes the
     * entry. Running it twice with the same settings changes nothing beyond rewriting the values.
     * A newly added key always goes to the end of the grid. Example: keys are [facebook, twitter,
     * website] and twitter becomes empty, so index 1 is removed and keys are [facebook, website].
     * If twitter is set again later, it is appended, giving [facebook, website, twitter].
     */
    private void updateContents() {

        //==================================
        //  facebook
        //==================================

        String facebook = gt.getThisString("facebook", "");
        // indexOf returns -1 when the key is absent, and that value selects the append or remove
        // branches below.
        int facebook_index = keys.indexOf("facebook");
        // Only an empty string hides the button. The value itself is stored as given, with no
        // check on its format.
        if (!"".equals(facebook)) {
            // value is not empty
            if (facebook_index != -1) {
                // key is found
                values.set(facebook_index, facebook);
            }
            else {
                // key is not found
                keys.add("facebook");
                values.add(facebook);
                socialImage.add(R.drawable.btn_facebook);
            }
        }
        else{
            // value is empty
            if (facebook_index != -1) {
                // key is found
                keys.remove(facebook_index);
                values.remove(facebook_index);
                // socialImage holds Integers, but an int argument selects remove(int index), so
                // this removes by position, not by drawable id.
                socialImage.remove(facebook_index);
            }
        }

        //==================================
        //  twitter
        //==================================

        String twitter = gt.getThisString("twitter", "");
        int twitter_index = keys.indexOf("twitter");
        if (!"".equals(twitter)) {
            // value is not empty
            if (twitter_index != -1) {
                // key is found
                values.set(twitter_index, twitter);
            }
            else {
                // key is not found
                keys.add("twitter");
                values.add(twitter);
                socialImage.add(R.drawable.btn_twitter);
            }
        }
        else{
            // value is empty
            if (twitter_index != -1) {
                // key is found
                keys.remove(twitter_index);
                values.remove(twitter_index);
                socialImage.remove(twitter_index);
            }
        }

        //==================================
        //  instagram
        //==================================

        String instagram = gt.getThisString("instagram", "");
        int instagram_index = keys.indexOf("instagram");
        if (!"".equals(instagram)) {
            // value is not empty
            if (instagram_index != -1) {
                // key is found
                values.set(instagram_index, instagram);
            }
            else {
                // key is not found
                keys.add("instagram");
                values.add(instagram);
                socialImage.add(R.drawable.btn_instagram);
            }
        }
        else{
            // value is empty
            if (instagram_index != -1) {
                // key is found
                keys.remove(instagram_index);
                values.remove(instagram_index);
                socialImage.remove(instagram_index);
            }
        }

        //==================================
        //  youtube
        //==================================

        String youtube = gt.getThisString("youtube", "");
        int youtube_index = keys.indexOf("youtube");
        if (!"".equals(youtube)) {
            // value is not empty
            if (youtube_index != -1) {
                // key is found
                values.set(youtube_index, youtube);
            }
            else {
                // key is not found
                keys.add("youtube");
                values.add(youtube);
                socialImage.add(R.drawable.btn_youtube);
            }
        }
        else{
            // value is empty
            if (youtube_index != -1) {
                // key is found
                keys.remove(youtube_index);
                values.remove(youtube_index);
                socialImage.remove(youtube_index);
            }
        }

        //==================================
        //  contact_email
        //==================================

        String contact_email = gt.getThisString("contact_email", "");
        int contact_email_index = keys.indexOf("contact_email");
        // Shown only when the address is non-empty and contact_enable is exactly "true". The
        // comparison is case sensitive, and an empty or missing flag also removes the entry.
        if (!"".equals(contact_email)) {
            // value is not empty
            if ("true".equals(gt.getThisString("contact_enable", ""))) {
                // contact_enable is true
                if (contact_email_index != -1) {
                    // key is found
                    values.set(contact_email_index, contact_email);
                }
                else {
                    // key is not found
                    keys.add("contact_email");
                    values.add(contact_email);
                    socialImage.add(R.drawable.btn_sendmail);
                }
            }
            else{
                // contact_enable is not true
                if (contact_email_index != -1) {
                    // key is found
                    keys.remove(contact_email_index);
                    values.remove(contact_email_index);
                    socialImage.remove(contact_email_index);
                }
            }
        }
        else{
            // value is empty
            if (contact_email_index != -1) {
                // key is found
                keys.remove(contact_email_index);
                values.remove(contact_email_index);
                socialImage.remove(contact_email_index);
            }
        }

        //==================================
        //  request_email
        //==================================

        String request_email = gt.getThisString("request_email", "");
        int request_email_index = keys.indexOf("request_email");
        // Same rule as contact_email: a non-empty address is needed, and request_enable must be
        // exactly "true".
        if (!"".equals(request_email)) {
            // value is not empty
            if ("true".equals(gt.getThisString("request_enable", ""))) {
                // request_enable is true
                if (request_email_index != -1) {
                    // key is found
                    values.set(request_email_index, request_email);
                }
                else {
                    // key is not found
                    keys.add("request_email");
                    values.add(request_email);
                    socialImage.add(R.drawable.btn_request);
                }
            }
            else{
                // request_enable is not true
                if (request_email_index != -1) {
                    // key is found
                    keys.remove(request_email_index);
                    values.remove(request_email_index);
                    socialImage.remove(request_email_index);
                }
            }
        }
        else{
            // value is empty
            if (request_email_index != -1) {
                // key is found
                keys.remove(request_email_index);
                values.remove(request_email_index);
                socialImage.remove(request_email_index);
            }
        }

        //==================================
        //  chat_enable
        //==================================

        String chat_enable = gt.getThisString("chat_enable", "");
        int chat_enable_index = keys.indexOf("chat_enable");
        // This logic is inverted compared with the other keys: the chat button is shown unless the
        // setting is exactly "false". An empty or missing setting therefore shows it.
        if (!"false".equals(gt.getThisString("chat_enable", ""))) {
            // chat_enable is not false
            if (chat_enable_index != -1) {
                // key is found
                values.set(chat_enable_index, chat_enable);
            }
            else {
                // key is not found
                keys.add("chat_enable");
                values.add(chat_enable);
                socialImage.add(R.drawable.btn_chat);
            }
        }
        else{
            // chat_enable is false
            if (chat_enable_index != -1) {
                // key is found
                keys.remove(chat_enable_index);
                values.remove(chat_enable_index);
                socialImage.remove(chat_enable_index);
            }
        }

        //==================================
        //  website
        //==================================

        String website = gt.getThisString("website", "");
        int website_index = keys.indexOf("website");
        // The website value is opened directly as a URI when tapped, so it is stored unchanged.
        if (!"".equals(website)) {
            // value is not empty
            if (website_index != -1) {
                // key is found
                values.set(website_index, website);
            }
            else {
                // key is not found
                keys.add("website");
                values.add(website);
                socialImage.add(R.drawable.btn_website);
            }
        }
        else{
            // value is empty
            if (website_index != -1) {
                // key is found
                keys.remove(website_index);
                values.remove(website_index);
                socialImage.remove(website_index);
            }
        }

        // The grid is rebound only after all eight blocks have run, so the adapter sees the lists
        // in their final state.
        updateList();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The receiver is null if onResume has not run yet, and then there is nothing to
        // unregister.
        if (radioUpdateReceiver != null) {
            getActivity().unregisterReceiver(radioUpdateReceiver);
        }
    }

    @Override
    public void onResume() {
        if (radioUpdateReceiver == null) {
            radioUpdateReceiver = new RadioUpdateReceiver();
        }
        // The same receiver instance is registered for both actions, and onReceive tells them
        // apart by action.
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_DOWNLOAD"));
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_UPDATED"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the two broadcasts registered in onResume. Without a handler argument,
     * registerReceiver delivers them on the main thread, so updateContents can change the lists
     * and the grid directly.
     */
    private class RadioUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "DATA_UPDATED" changes the grid; "DATA_DOWNLOAD" is only logged.
            if (intent.getAction().equals("DATA_DOWNLOAD")) {
                // downloading
                Log.d(TAG, TAG + " Downloading Data");
            }
            else if (intent.getAction().equals("DATA_UPDATED")) {
                // updated
                Log.d(TAG, TAG + " Data Updated");
                // Re-reads every setting, so channels added, changed or cleared since the last
                // refresh are appended, updated or removed.
                updateContents();
            }
        }
    }

}
