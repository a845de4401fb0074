/*
 * Launch screen that checks Google Play services, then runs a logo animation and a progress
 * countdown of about six seconds before opening MainActivity. The countdown starts when services
 * are available and there is a connection, or when there is no connection after the first run. On
 * the first run without a connection, a blocking dialog offers to quit or relaunch instead. The
 * countdown runs on a worker thread that steps mProgressStatus and posts updates to the main
 * thread. The timer field marks which thread may go on, so onStop can end the countdown and
 * onRestart can start one that resumes from the saved progress. When services are unavailable,
 * Google's error dialog is shown and closing it finishes the activity.
 */
package com.lanmetia.hotradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;


public class SplashActivity extends Activity {
    /**
     * Shared between the worker thread, which increments it, and main-thread runnables, which read
     * it. It is never reset, so a resumed countdown carries on from where it stopped.
     */
    private int mProgressStatus = 0;
    private static String TAG = "SplashActivity";
    public LinearLayout logoBgHolder;
    public ImageView networkLogo;
    private ProgressBar progressBar;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there and may
     * touch views.
     */
    private Handler mHandler = new Handler();
    /** The countdown's worker thread; null while none runs. */
    private volatile Thread timer;
    /** True when onStop stopped a running countdown, which onRestart then runs on. */
    private boolean countdownStopped;
    private GetThis gt;
    public AppCompatDialog dialog;
    /**
     * Result of the Play services check. It is null until onCreate sets it, and onPause and
     * onKeyDown each treat null separately.
     */
    Integer resultCode;
    /**
     * Static, so it stays true for later instances in the same process.
     */
    static boolean isInitialized = false;
    /**
     * Read from the stored "firsttime" flag, which stays true until a countdown completes.
     */
    boolean firstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            if (!isInitialized){
                // Place Lines you want to run only once
                isInitialized = true;
            } else {
                Log.d(TAG, "Already Initialized");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        gt = new GetThis(getApplicationContext());
        // The theme is applied before setContentView so the splash layout is inflated with it.
        setTheme(gt.getTheme());
        resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        setContentView(R.layout.splash_layout);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // These stored values are reset on every launch of this screen, whatever the services
        // check returns.
        gt.saveThisInt("selectedposition", 1000);
        gt.saveThisBoolean("previouslystop", false, "Splash");
        gt.saveThisBoolean("coloroverride", false,TAG);
        if(resultCode==ConnectionResult.SUCCESS) {
            Log.d(TAG,"Result Success");
            firstTime = gt.getThisBoolean("firsttime",true);
            // A connection always leads to the countdown. Without one, only the first run shows
            // the retry dialog, and later runs count down anyway.
            if (connection()){
                initializeView();
            } else {
                if (firstTime) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    showFirstDialog();
                } else {
                    initializeView();
                }
            }
        } else {
            // The error dialog may be null for a result with no user resolution, and then only the
            // log line runs. Otherwise, both cancelling and dismissing it finish the activity.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, resultCode);
            if (dialog != null) {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        SplashActivity.this.finish();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SplashActivity.this.finish();
                    }
                });
                dialog.show();
            }
            Log.d(TAG, "Result Failed");
        }

    }
    /**
     * Maps a theme colour name to its splash background drawable, for example "teal" to
     * R.drawable.sp_teal. Any name without a case yields 0.
     */
    private int getBackground(String theme) {
        int bckg;
        switch (theme) {
            case "red" : bckg = R.drawable.sp_red;
                break;
            case "pink" : bckg = R.drawable.sp_pink;
                break;
            case "purple" : bckg = R.drawable.sp_purple;
                break;
            case "deeppurple" : bckg = R.drawable.sp_deeppurple;
                break;
            case "indigo" : bckg = R.drawable.sp_indigo;
                break;
            case "blue" : bckg = R.drawable.sp_blue;
                break;
            case "lightblue" : bckg = R.drawable.sp_lightblue;
                break;
            case "cyan" : bckg = R.drawable.sp_cyan;
                break;
            case "teal" : bckg = R.drawable.sp_teal;
                break;
            case "green" : bckg = R.drawable.sp_green;
                break;
            case "lightgreen" : bckg = R.drawable.sp_lightgreen;
                break;
            case "lime" : bckg = R.drawable.sp_lime;
                break;
            case "yellow" : bckg = R.drawable.sp_yellow;
                break;
            case "amber" : bckg = R.drawable.sp_amber;
                break;
            case "orange" : bckg = R.drawable.sp_orange;
                break;
            case "deeporange" : bckg = R.drawable.sp_deeporange;
                break;
            case "brown" : bckg = R.drawable.sp_brown;
                break;
            case "grey" : bckg = R.drawable.sp_grey;
                break;
            case "bluegrey" : bckg = R.drawable.sp_bluegrey;
                break;
            case "darkgrey" : bckg = R.drawable.sp_darkgrey;
                break;
            case "blackwhite" : bckg = R.drawable.sp_blackwhite;
                break;
            default:bckg = 0;
                break;
        }

        return bckg;
    }

    private void initializeView(){
        Log.d(TAG, "Initialize View");
        _Config conf = new _Config();
        networkLogo = (ImageView) findViewById(R.id.networkLogo);
        logoBgHolder = (LinearLayout) findViewById(R.id.logoHolder);
        // If "themecolor" is unset, the _Config default colour is used. It needs to match a case
        // in getBackground, or the background is cleared.
        logoBgHolder.setBackgroundResource(getBackground(gt.getThisString("themecolor", conf.getDefaultColor())));
        // The background animation is forced to 1000 ms, whatever duration the resource sets.
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.splash);
        animation.setDuration(1000);
        logoBgHolder.setAnimation(animation);
        logoBgHolder.animate();
        animation.start();

        Handler handler = new Handler();
        // Two seconds later, the network logo is shown with its own 1000 ms animation and the
        // progress bar is made visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_networklogo);
                animation.setDuration(1000);
                networkLogo.setVisibility(View.VISIBLE);
                // Start/show the splash logo
                networkLogo.setAnimation(animation);
                networkLogo.animate();
                progressBar.setVisibility(View.VISIBLE);
            }
        }, 2000);
        gt.saveThisString("oldid","");
        // A rotation runs this again while the countdown runs on: one worker thread at a time.
        if (timer != null) {
            return;
        }
        // A worker thread steps the progress by 1 about every 60 ms, so 0 to 100 takes about 6 s.
        // UI updates are posted to the main thread through mHandler. It runs at least one step, so
        // a countdown that onStop ended at 100 still opens MainActivity after onRestart.
        timer = new Thread() {
            public void run() {
                // The loop stops at 100, or as soon as timer no longer points to this thread,
                // which happens when onStop clears it. A stopped thread still posts the update for
                // its last step.
                do {
                    Log.d(TAG, "Progress Status "+mProgressStatus);
                    mProgressStatus = doWork();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(mProgressStatus);
                            // The posted runnable reads mProgressStatus when it runs, not the
                            // value it had when posted. At 100 the first-run and ignore-connection
                            // flags are cleared before MainActivity opens, once, and only while
                            // the countdown runs (not after onStop).
                            if(mProgressStatus >= 100 && timer != null && !isFinishing()) {
                                gt.saveThisBoolean("firsttime",false,"first time");
                                gt.saveThisBoolean("ignoreconnection", false, "first time");
                                Intent s = new Intent();
                                s.setClass(SplashActivity.this,MainActivity.class);
                                s.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                SplashActivity.this.startActivity(s);
                                SplashActivity.this.finish();

                            }
                        }
                    });
                } while (mProgressStatus < 100 && timer == this);
            }
        };
        timer.start();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces the views, so progressBar is looked up anew here and
        // the rest are looked up in initializeView.
        setContentView(R.layout.splash_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Any showing retry dialog is cancelled before the connection decision is made again, and
        // showFirstDialog may then create a fresh one.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (connection()){
            // If the countdown is still running, initializeView only redoes the animations and
            // returns early. The running worker's posted updates then reach the new progress bar
            // through the progressBar field, and setProgress restores the current value at once.
            initializeView();
            progressBar.setProgress(mProgressStatus);
        } else {
            if (firstTime) {
                showFirstDialog();
            } else {
                initializeView();
                progressBar.setProgress(mProgressStatus);
            }
    }

    }


    /**
     * Sleeps 60 ms, then increments mProgressStatus and returns the new value. An interrupted
     * sleep is only logged, and the step still counts.
     */
    protected int doWork() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ++mProgressStatus;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the splash, for example with Home, stops the countdown; onRestart runs it on.
        countdownStopped = timer != null;
        timer = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (countdownStopped) {
            countdownStopped = false;
            initializeView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishes on pause only when the services check ran and failed, so any pause after a
        // failed check closes the splash. A null result skips this.
        if(resultCode!=ConnectionResult.SUCCESS && resultCode!=null) {
            SplashActivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while services are available or not yet checked, so the countdown
        // cannot be left with it. After a failed check, false is returned without calling the
        // superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK) {

            if(resultCode==ConnectionResult.SUCCESS || resultCode==null) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Asks CheckConnection using the application context. onCreate and onConfigurationChanged use
     * the answer to choose between the countdown and the retry dialog.
     */
    public boolean connection(){
        return CheckConnection.checkNow(getApplicationContext());
    }

    /**
     * Builds the first-run dialog in the dialog field so that onConfigurationChanged can cancel
     * it. The progress bar is hidden while the dialog shows, and the dialog cannot be cancelled
     * with back or an outside tap.
     */
    private void showFirstDialog(){
        dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_first_time);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button retry = (Button) dialog.findViewById(R.id.btn_retry);
        cancel.setBackgroundResource(gt.getButtonTheme());
        retry.setBackgroundResource(gt.getButtonTheme());
        progressBar.setVisibility(View.INVISIBLE);

        // if button is clicked, close the custom dialog
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    SplashActivity.this.dialog.dismiss();
                SplashActivity.this.finish();
            }
        });

        // if button is clicked, close the custom dialog
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Retry finishes this instance and starts a new one from the same intent, and the
                // new instance's onCreate checks the connection again.
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        });

        // If showing fails, the exception is logged and the dialog is dismissed, leaving the
        // progress bar hidden.
        try {
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception d){
            d.printStackTrace();
            dialog.dismiss();
        }

    }
}
