/*
 * Collects a song request (name, email, optional phone, message) and delivers it in one of two
 * ways: by posting it to a remote mailer endpoint, or by handing a composed email to an installed
 * mail client. onCreate applies the theme from GetThis, inflates the layout, calls initializeView
 * and stamps the date field. initializeView binds the views, reads the recipient from the
 * launching intent, prefills the sender email and wires the send button. A tap runs checkData
 * first; only if it passes does _Config.getREMOTE_MAILER pick sendMailRemote, guarded by
 * connection(), or sendMailLocal. The remote path switches from the form to the sent layout when
 * the server's success value is "ok", and the local path does so when the mail client returns.
 */
package com.lanmetia.social;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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

import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio._Config;
import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.UserEmailFetcher;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends AppCompatActivity {

    private EditText name, email, phone, message;
    private Button send;
    private LinearLayout sentLayout;
    private ScrollView sv;
    private AQuery aq;
    /**
     * Recipient address taken from the "request_email" intent extra; it goes into the remote "to"
     * parameter and into the local mail's address.
     */
    private String request_email;
    private GetThis gt;
    /**
     * Created lazily and then reused by showProgressDialog; the ajax callback dismisses it when a
     * reply arrives.
     */
    public ProgressDialog pDialog;
    /**
     * Holds the "success" string from the latest server reply, and is reset to null at the start
     * of each callback.
     */
    public String results;
    private String station_name;
    private _Config conf;
    /**
     * Formatted once in onCreate, so the subject carries the day the screen was opened, not the
     * day of sending.
     */
    String date;

    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        setContentView(R.layout.social_request);
        initializeView();

        Calendar c = Calendar.getInstance();
        // The pattern gives two digits each for month, day and year, separated by dashes; the
        // formatter uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy");

        date =  sdf.format(c.getTime());
    }


    /**
     * Runs from onCreate and again from onConfigurationChanged, so every binding, listener and
     * prefill here is redone on each call.
     */
    private void initializeView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Because this call sits here, the slide transition is requested again whenever
        // initializeView runs.
        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);
        name = (EditText)findViewById(R.id.requestName);
        email = (EditText)findViewById(R.id.requestEmail);
        phone = (EditText)findViewById(R.id.requestPhone);
        message = (EditText)findViewById(R.id.requestMessage);
        send = (Button) findViewById(R.id.requestSend);
        send.setBackgroundResource(gt.getButtonTheme());

        Intent intent = getIntent();
        request_email = intent.getStringExtra("request_email");
        station_name = intent.getStringExtra("station_name");

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.title_activity_request));
        toolbarTitle.setSelected(true);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);

        // SET USER EMAIL
        try {
            // If getEmail throws or returns null, the exception is caught and logged, and the
            // email field stays as the layout left it.
            email.setText(UserEmailFetcher.getEmail(this).toString());
        } catch (Exception e){
            e.printStackTrace();
        }
        sentLayout = (LinearLayout)findViewById(R.id.requestSentLayout);
        sv = (ScrollView) findViewById(R.id.requestScroller);

        // A fresh _Config and AQuery are made on each initializeView call, and the listener below
        // reads these fields.
        conf = new _Config();
        aq = new AQuery(getApplicationContext());
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkData()){
                    // The REMOTE_MAILER flag picks the path. The connectivity check guards only
                    // the remote path; when it fails, a toast is shown and nothing is sent.
                    if(conf.getREMOTE_MAILER()){
                        if (connection()){
                            sendMailRemote();
                        } else {
                            Toast.makeText(Request.this, "Problem with the server. Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendMailLocal();
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initializeView fills the email in from the fetcher again; the typed one stays.
        String e = email.getText().toString();
        initializeView();
        email.setText(e);
    }

    /**
     * The toolbar's home button finishes the activity; super is still called for every item and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which focuses that field and
     * shows a toast. Emptiness is an exact match with "", so a name of spaces counts as filled.
     * Phone is optional: empty passes, but non-empty text must match Patterns.PHONE.
     */
    public boolean checkData(){
        boolean isOk = false;
        if("".equals(name.getText().toString())){
            name.requestFocus();
            Toast.makeText(this, "Name Required", Toast.LENGTH_SHORT).show();
        } else if("".equals(email.getText().toString())){
            email.requestFocus();
            Toast.makeText(this, "Email Required", Toast.LENGTH_SHORT).show();
        } else if(!isEmailValid(email.getText().toString())){
            email.requestFocus();
            Toast.makeText(this, "Email Invalid", Toast.LENGTH_SHORT).show();
        } else if(!("".equals(phone.getText().toString())) && !isValidPhoneNumber(phone.getText().toString())) {
            phone.requestFocus();
            Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
        } else if ("".equals(message.getText().toString())){
            message.requestFocus();
            Toast.makeText(this, "Message Required", Toast.LENGTH_SHORT).show();
        } else {
            isOk = true;
        }
        return  isOk;
    }

    public boolean isEmailValid(String email) {
        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private static boolean isValidPhoneNumber(String phoneNumber)
    {
        // TextUtils.isEmpty makes null or empty input false before the pattern is tried.
        return (!TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches());
    }

    /**
     * Shows the progress dialog, then builds the form parameters and starts an asynchronous ajax
     * call whose callback closes the dialog and reports the outcome.
     */
    public void sendMailRemote(){
        showProgressDialog("Sending Request");
        try {
            // The endpoint URL is stored Base64-encoded under "suggestion_hash" and decoded here;
            // new String uses the platform default charset.
            byte[] data = Base64.decode(gt.getThisString("suggestion_hash", ""),
                    Base64.DEFAULT);
            String pubUrl = new String(data);

            // The body is the typed message followed by an HTML footer that links the app's store
            // page by package name and gives the app name: GetThis "name" if set, else the
            // app_name resource. Phone is sent as its own parameter here, not in the body.
            String fullmessage = message.getText().toString() + "<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName() +"\"><b>"+ gt.getThisString("name", getString(R.string.app_name))+ "<b/></a> App for Android.<br/><b>App Version:</b> 1.1.7<br/><b>Origin:</b> Social->Request";

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", name.getText().toString());
            params.put("email", email.getText().toString());
            params.put("subject", "Song Request (" + date + ")");
            params.put("phone", phone.getText().toString());
            params.put("message", fullmessage);
            params.put("to", request_email);
            params.put("toname", gt.getThisString("name", getString(R.string.app_name)));

            Log.i("name", name.getText().toString());
            Log.i("email", email.getText().toString());
            Log.i("phone", phone.getText().toString());
            Log.i("message", fullmessage);
            Log.i("to", request_email);
            Log.i("toname", gt.getThisString("name", getString(R.string.app_name)));
            Log.i("URL",pubUrl);
            // The reply is parsed as a JSONObject and handed to the callback below, together with
            // the AjaxStatus carrying the HTTP code.
            aq.ajax(pubUrl, params, JSONObject.class, new AjaxCallback<JSONObject>(){

                // results is cleared first, so when json is null the comparisons below see null,
                // not what an earlier send stored. The progress dialog is closed before parsing so
                // it goes away whatever the outcome.
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    Log.i("AJAX RESULTS CODE", "" + status.getCode());
                    try {
                        results = null;
                        Log.i("JSON", ""+json);
                        if(pDialog != null){
                            try {
                                pDialog.dismiss();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(json!=null) {
                            // Expects a reply shaped {"response":{"success":...}}. A missing key
                            // throws JSONException, which shows the generic failure dialog and
                            // returns before the dispatch below.
                            results = json.getJSONObject("response").getString("success");
                            Log.i("JSON RESULTS", results);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog("Failed", "Unknown problem. Please try again later");
                        return; // the reply's one dialog
                    }

                    // Server codes are tested before the HTTP status, so a 504 only decides the
                    // dialog when results matches none of the six codes above it. For example,
                    // json null with status 504 leaves results null and shows "Server Problem",
                    // while "error" is reached only when the status is not 504.
                    if("ok".equals(results)){
                        sv.setVisibility(View.GONE);
                        sentLayout.setVisibility(View.VISIBLE);
                    } else if("emailbanned".equals(results)) {
                        showDialog("Error", "Your email has been banned!");
                    } else if("invalidemail".equals(results)){
                        showDialog("Invalid", "Required valid email!");
                    } else if("failed".equals(results)){
                        showDialog("Failed to send", "Please try again later!");
                    } else if("notsent".equals(results)){
                        showDialog("Failed to send", "There's a problem with the server at the moment. Please try again later.");
                    } else if("ipbanned".equals(results)){
                        showDialog("Failed to send", "Your IP has been banned.");
                    } else if(status.getCode() == 504) {
                        showDialog("Server Problem", "Our server might have problem. Please try again later.");
                    } else if ("error".equals(results)){
                        showDialog("Data Error", "Your entry could not be processed!");
                    } else {
                        showDialog("Failed", "Unknown problem. Please try again later");
                    }

                    Log.i("URL", ""+url);
                }

            });

        } catch (NullPointerException np){
            np.printStackTrace();
        }
    }

    /**
     * Builds the same footer as the remote path, with the phone moved into the body. The recipient
     * is formatted as "Name <address>" and the subject as "[Name] Song Request (date)". The type
     * message/rfc822 limits the chooser to mail-capable apps.
     */
    public void sendMailLocal(){
        Intent i = new Intent(Intent.ACTION_SEND);
        String fullmessage = "<b>Messages:</b><br/>"+message.getText().toString()+"<br/><br/><b>Phone:</b> "+phone.getText().toString()+"<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName() +"\"><b>"+ gt.getThisString("name", getString(R.string.app_name))+ "<b/></a> App for Android.<br/><b>App Version:</b> 1.1.7<br/><b>Origin:</b> Social->Request";
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{gt.getThisString("name", getString(R.string.app_name)) +" <"+ request_email.toString() + ">"});
        i.putExtra(Intent.EXTRA_SUBJECT, "["+gt.getThisString("name", getString(R.string.app_name))+"] Song Request ("+date+")");
        // Html.fromHtml turns the markup into styled text, so the mail client receives formatting
        // rather than raw tags.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(fullmessage));
        try {
            // Request code 12345 is what onActivityResult checks to show the sent layout.
            startActivityForResult(i, 12345);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted, so returning from the mail client in any way switches to
        // the sent layout.
        if(requestCode==12345) {
            sv.setVisibility(View.GONE);
            sentLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean connection(){
        return CheckConnection.checkNow(getApplicationContext());
    }

    /**
     * The OK button has no listener, so pressing it only closes the dialog.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK", null).show();
    }

    /**
     * Reuses one dialog instance; back can cancel it but a tap outside cannot. show() sits in
     * finally so it runs even if configuring throws.
     */
    public void showProgressDialog(String name) {
        try {
            if(pDialog == null){
                pDialog = new ProgressDialog(this);
            }
            pDialog.setMessage(name + "...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);

        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            pDialog.show();
        }
    }
}
