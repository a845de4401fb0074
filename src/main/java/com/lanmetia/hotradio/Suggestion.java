/*
 * Collects a suggestion form (name, email, optional phone, subject, message), validates it and
 * posts it with an HTML footer to an endpoint whose address is read Base64 encoded from stored
 * settings. The send button runs checkData, then the connectivity check, then sendMessage. The
 * AJAX callback dismisses the shared progress dialog and reads response.success into results. It
 * then either swaps the form scroller for the sent layout or shows an error dialog. initializeView
 * binds every view field and runs again after a configuration change, which carries field text and
 * the two visibilities over to the new layout.
 */
package com.lanmetia.hotradio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.UserEmailFetcher;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion extends AppCompatActivity{
    /**
     * Created on first use by showProgressDialog and reused for later sends; the AJAX callback
     * dismisses it.
     */
    public ProgressDialog pDialog;
    /**
     * Last response.success value from the server; it stays set between sends.
     */
    public String results;
    private GetThis gt;
    private AQuery aq;
    private EditText name, subject, email, phone, message;
    private Button send;
    private TextView toolbarTitle;
    private ScrollView sv;
    private LinearLayout sentLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(gt.getTheme());
        setContentView(R.layout.social_suggestions);
        initializeView();
    }
    /**
     * Looks up every view again and attaches a new click listener, so calling it after
     * setContentView rebinds all fields to the current layout; it also replaces aq.
     */
    private void initializeView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        this.toolbarTitle.setText(R.string.title_activity_suggestions);
        this.toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);

        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);
        aq = new AQuery(getApplicationContext());
        name = (EditText) findViewById(R.id.suggestionName);
        subject = (EditText) findViewById(R.id.suggestionSubject);
        email = (EditText) findViewById(R.id.suggestionEmail);
        phone = (EditText) findViewById(R.id.suggestionPhone);
        message = (EditText) findViewById(R.id.suggestionMessage);
        send = (Button) findViewById(R.id.suggestionSend);
        sv = (ScrollView) findViewById(R.id.suggestionScroller);
        sentLayout = (LinearLayout) findViewById(R.id.suggestionSentLayout);
        send.setBackgroundResource(gt.getButtonTheme());
        // The fetched email only pre-fills the field; any exception from the fetcher, such as a
        // null result reaching toString, is logged and the field keeps its inflated text.
        try {
            email.setText(UserEmailFetcher.getEmail(this).toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so an invalid form shows only its
                // own toast and no network message.
                if(checkData() == true){
                    if(connection() == true){
                        sendMessage();
                    }else{
                        Toast.makeText(Suggestion.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Field text and visibility are copied before re-inflating, because the new layout starts
        // empty. The typed email replaces the one initializeView fills in from the fetcher.
        String n = name.getText().toString();
        String e = email.getText().toString();
        String p = phone.getText().toString();
        String s = subject.getText().toString();
        String m = message.getText().toString();
        // Saving the visibilities keeps the sent confirmation on screen after rotation instead of
        // going back to the form.
        int svl = sv.getVisibility();
        int sentl = sentLayout.getVisibility();
        setContentView(R.layout.social_suggestions);
        initializeView();
        name.setText(n);
        email.setText(e);
        phone.setText(p);
        subject.setText(s);
        message.setText(m);
        sv.setVisibility(svl);
        sentLayout.setVisibility(sentl);
        Log.d("OnConfig", "yes");
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation brings an existing MainActivity forward via REORDER_TO_FRONT rather than
        // stacking a new one; this activity is not finished, and super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mainActivity = new Intent();
                mainActivity.setClass(this, MainActivity.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mainActivity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * showing a toast; for example name "A" with email "a@b" fails at the email pattern and never
     * reaches subject. Phone is optional and is checked only when non-empty.
     */
    public boolean checkData(){
            boolean success = false;
            if("".equals(name.getText().toString())){
                name.requestFocus();
                Toast.makeText(this, "Name Required", Toast.LENGTH_SHORT).show();
            }else if("".equals(email.getText().toString())){
                email.requestFocus();
                Toast.makeText(this, "Email Required", Toast.LENGTH_SHORT).show();
            }else if(!isEmailValid(email.getText().toString())){
                email.requestFocus();
                Toast.makeText(this, "Email Invalid", Toast.LENGTH_SHORT).show();
            }else if("".equals(subject.getText().toString())){
                subject.requestFocus();
                Toast.makeText(this, "Subject Required", Toast.LENGTH_SHORT).show();
            }else if(!"".equals(phone.getText().toString()) && !isValidPhoneNumber(phone.getText().toString())){
                phone.requestFocus();
                Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
            }else if("".equals(message.getText().toString())){
                message.requestFocus();
                Toast.makeText(this, "Message Required", Toast.LENGTH_SHORT).show();
            }else{
                success = true;
            }
        return success;
    }
    public boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    private static boolean isValidPhoneNumber(String target) {
        // Empty input is rejected here, but checkData calls this only for non-empty text;
        // Patterns.PHONE must match the whole string.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }
    /**
     * Wraps CheckConnection with the application context; the click handler sends only when this
     * returns true.
     */
    public boolean connection(){
        return CheckConnection.checkNow(getApplicationContext());
    }
    public void showDialog(String title, String message){
        AlertDialog.Builder ad = new AlertDialog.Builder(Suggestion.this);
        ad.setTitle(title);
        ad.setMessage(message);
        // A null listener means OK just closes the dialog.
        ad.setPositiveButton("OK", null).show();
    }
    /**
     * Back cancels the dialog but a touch outside does not; the finally block shows it even if
     * setting the message throws.
     */
    public void showProgressDialog(String name){
        try{
            if(pDialog == null){
                pDialog = new ProgressDialog(this);
            }
            pDialog.setMessage(name+"...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            pDialog.show();
        }
    }
    public void sendMessage(){
            try{
                // The endpoint is stored Base64 encoded under suggestion_hash and decoded with the
                // platform default charset; an empty stored value decodes to an empty URL, and the
                // check below catches that case.
                byte[] data = Base64.decode(gt.getThisString("suggestion_hash", ""), Base64.DEFAULT);
                String pubUrl = new String(data);

                // The user's text is followed by an HTML footer with a link to the app's store
                // page built from the package name. The app name comes from settings, falling back
                // to the string resource, and fixed version and origin lines follow.
                String fullmessage = message.getText().toString() +
                        "<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\"><b>" + gt.getThisString("name", getString(R.string.app_name)) + "<b/></a> App for Android.<br/>" +
                        "<b>App Version:</b> 1.1.7<br/>" +
                        "<b>Origin:</b> Main Menu->Suggestions";

                // Each form field is posted as typed except message, which carries the footer; the
                // recipient comes from developer_email.
                final Map<String, Object> params = new HashMap<>();
                params.put("name", name.getText().toString());
                params.put("email", email.getText().toString());
                params.put("subject", subject.getText().toString());
                params.put("phone", phone.getText().toString());
                params.put("message", fullmessage);
                params.put("to", gt.getThisString("developer_email", ""));
                params.put("toname", getString(R.string.app_name));
                Log.i("name", name.getText().toString());
                Log.i("email", email.getText().toString());
                Log.i("subject", subject.getText().toString());
                Log.i("phone", phone.getText().toString());
                Log.i("message", fullmessage);
                Log.i("to", gt.getThisString("developer_email", ""));
                Log.i("toname", getString(R.string.app_name));
                Log.i("URL", pubUrl);

                // The error dialog appears when there is no endpoint to send to, whatever
                // developer_email holds; otherwise the request is sent.
                if("".equals(gt.getThisString("suggestion_hash", ""))){
                    showDialog("Error", "Please Contact The Developer.");
                }else{
                    // The progress dialog appears only when a request is actually sent.
                    showProgressDialog("Sending Suggestions");
                    aq.ajax(pubUrl, params , JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            Log.i("AJAX RESULTS CODE", "" + status.getCode());
                            try{
                                Log.i("JSON", "" + json);
                                // The progress dialog is closed first, so it goes away whatever
                                // the outcome.
                                if(pDialog != null){
                                    try{
                                        pDialog.dismiss();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // A missing response or success key throws JSONException and a
                                // null json throws NullPointerException; both land in the catch
                                // below.
                                results = json.getJSONObject("response").getString("success");
                                Log.i("JSON RESULTS", results);
                            }catch(JSONException | NullPointerException e){
                                // json is null when the request itself failed. This is the one
                                // dialog; an earlier send's results must not pick another.
                                e.printStackTrace();
                                showDialog("Failed", "Unknown problem. Please try again later");
                                return;
                            }
                            // Known success values are matched before the status code, so the 504
                            // dialog appears only when the parsed value is none of the strings
                            // above it, and "error" is tested after 504.
                            if("ok".equals(results)){
                                // Hiding the scroller and showing the sent layout replaces the
                                // form with the confirmation; onConfigurationChanged keeps this
                                // across rotation.
                                sv.setVisibility(View.GONE);
                                sentLayout.setVisibility(View.VISIBLE);
                            }else if("emailbanned".equals(results)){
                                showDialog("Error", "Your email has been banned!");
                            }else if("invalidemail".equals(results)){
                                showDialog("Invalid", "Required valid email!");
                            }else if("failed".equals(results)){
                                showDialog("Failed to send", "Please try again later!");
                            }else if("notsent".equals(results)){
                                showDialog("Failed to send", "There's a problem with the server at the moment. Please try again later.");
                            }else if("ipbanned".equals(results)){
                                showDialog("Failed to send", "Your IP has been banned.");
                            }else if(status.getCode() == 504){
                                showDialog("Server Problem", "Our server might have problem. Please try again later.");
                            }else if("error".equals(results)){
                                showDialog("Data Error", "Your entry could not be processed!");
                            }else{
                                showDialog("Failed", "Unknown problem. Please try again later");
                            }
                            Log.i("URL", ""+url);

                        }
                    });

                }
            }catch(NullPointerException np){
                np.printStackTrace();
            }

    }

}
