/*
 * Drives the main player screen of a streaming radio app: it binds to MainRadioService, starts
 * playback on connect when the stored settings allow it, and mirrors the service's state into the
 * play, stop and loading buttons, the now-playing line and the bitrate label. State changes arrive
 * as broadcasts that RadioUpdateReceiver handles between onResume, which registers it, and
 * onPause, which unregisters it. Two one-second Timer tickers post back to the UI thread: one
 * shows the service's playing time and one shows the sleep-timer countdown that the service keeps.
 * Settings, theme, ad ids and the chosen server all live in the GetThis store, which both the
 * activity and the service read and write. Menus add sharing, store rating, a theme picker and an
 * exit dialog.
 */
package com.lanmetia.hotradio;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.services.MainRadioService;
import com.lanmetia.tabs.TabAbout;
import com.lanmetia.tabs.TabHome;
import com.lanmetia.tabs.TabSocial;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.MarketServices;
import com.lanmetia.utilities.ServerActionItem;
import com.lanmetia.utilities.ServerActionMenu;
import com.lanmetia.utilities.TabsPagerAdapter;
import com.lanmetia.utilities.ThemeAdapter;
import com.lanmetia.utilities.ThemeAdapterHolder;
import com.lanmetia.utilities.TimerActionItem;
import com.lanmetia.utilities.TimerActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the five player buttons, so onClick dispatches on the view id
 * rather than on separate listener objects.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Created in onCreate before setTheme because the theme comes from it; every setting this
     * activity reads or writes goes through this store.
     */
    private GetThis gt;
    /**
     * Kept so the same intent that was bound in onCreate is available while the activity lives.
     */
    private Intent bind;

    /**
     * Display-only ticker for the sleep countdown; both fields are null when no ticker runs, and
     * clearShutDownTimer cancels and nulls them together.
     */
    public TimerTask sleepDisplayTask;
    public Timer sleepDisplayTimer;
    /**
     * Elapsed-time ticker; updatePlayTimer cancels the previous Timer before scheduling a new one,
     * so at most one runs through this field.
     */
    private Timer playTimer;
    /**
     * Guards updateIntAds so the interstitial is built and loaded once per activity instance; it
     * turns true only after a request has actually been sent.
     */
    private Boolean intIsSetup = false;
    /**
     * Holds only the most recent dialog from showProgressDialog, which is the one
     * exitProgressDialog dismisses.
     */
    private ProgressDialog mProgressDialog;

    private ImageView mediaServerList, mediaControllerStop, mediaControllerPlay, mediaControllerLoading, mediaSleepTimer;
    private TextView timeVolumeDisplay, timerDisplay, bitrateDisplay, toolbarTitle, toolbarSlogan;

    private TextView nowPlaying;
    private SeekBar volumeBar;
    private AudioManager audioManager;
    /**
     * Built on the first onResume and reused afterwards, so unregisterReceiver in onPause always
     * gets the same object that was registered.
     */
    private RadioUpdateReceiver radioUpdateReceiver;
    /**
     * Set to the bound service in onServiceConnected and to null in onServiceDisconnected; most
     * callers check for null before use.
     */
    private MainRadioService radioService;
    /**
     * The banner view currently inside adsBanner; initializeBannerAds replaces it on each call.
     */
    private AdView admobAds;
    private AppBarLayout appBarLayout;
    public LinearLayout adsBanner;
    /**
     * Loaded by setupInterstitial and shown by the rate action before the store page opens.
     */
    private InterstitialAd interstitial;
    private LinearLayout playerHolder;
    private ViewPager mViewPager;
    private TabsPagerAdapter mSectionsPagerAdapter;


    /**
     * Now-playing text saved when the service pauses, so buttonModePlaying can put it back instead
     * of the "Paused..." placeholder.
     */
    String nowPlayingBeforePause;

    /* Service connection service */
    private final ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SERVICE CONNECTED...");

            // From here on the activity calls the service object directly through this reference.
            radioService = ((MainRadioService.RadioBinder) service).getService();
            // Autoplay runs only when the service is not already playing, autoplay is on (default
            // true) and the user did not stop playback with the stop button; for example, after a
            // stop press previouslystop is true and nothing starts.
            if (radioService.getRadioStatus() == false) {
                if (gt.getThisBoolean("autoplay", true) == true &&
                        gt.getThisBoolean("previouslystop", false) == false) {

                    // An empty lastserver means no server was chosen, so the first stream URL is
                    // played; otherwise the saved server is used, with stream1 as its fallback.
                    if ("".equals(gt.getThisString("lastserver", ""))) {
                        radioService.setupPlayer(gt.getThisString("stream1", ""));
                    } else {
                        radioService.setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream1", "")));
                    }
                }
            }

            // The elapsed-time ticker starts once per connection. Its Timer replaces the one
            // before it and is separate from the fields that clearShutDownTimer cancels.
            updatePlayTimer();

            // The UI is refreshed again now that the real service state is available, since
            // onCreate ran before the connection existed.
            initializeVolumeControl();
            initializePlayerState();
            updateServerButtons();

            // A sleep timer saved as on is resumed on screen by restarting the display ticker,
            // which reads the remaining time from the service.
            if ("on".equals(gt.getThisString("timer", "off"))) {
                timerDisplay.setVisibility(View.VISIBLE);
                updateShutDownTimerDisplay("SERVICE CONNECTION");
            } else {
                timerDisplay.setVisibility(View.GONE);
            }

            // The metadata already held by the service is shown at once rather than waiting for
            // the next METADATA_UPDATED broadcast.
            if (radioService != null)
                nowPlaying.setText(radioService.getMetaData());

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Methods that check radioService for null become no-ops until the service connects
            // again.
            radioService = null;
            Log.d(TAG, "SERVICE DISCONNECTED...");
        }
    };

    /* hide banner ads */
    public void hideBannerAd() {
        // Only pauses the banner and hides its holder, so showBannerAd can resume the same ad;
        // hideBannerAds, by contrast, destroys it.
        if (admobAds != null)
            admobAds.pause();
        adsBanner.setVisibility(View.GONE);
    }

    /* show banner ads */
    public void showBannerAd() {
        // Resumes the banner paused by hideBannerAd and makes its holder visible again.
        if (admobAds != null)
            admobAds.resume();
        adsBanner.setVisibility(View.VISIBLE);
    }

    /* check banner visibility */
    public boolean getBannerHolderVisibility() {
        // Reports whether the banner holder is visible, whether or not an ad has loaded into it.
        return adsBanner.getVisibility() == View.VISIBLE;
    }


    /* ACTIVITY CALLED ON CREATION */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings store must exist before setTheme, and setTheme must run before
        // setContentView for the chosen theme to apply to the inflated views.
        gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        setContentView(R.layout.activity_main);

        // Instantiate Service Part
        radioService = new MainRadioService();

        try {
            bind = new Intent(this, MainRadioService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the binding completes
            // later, asynchronously, in onServiceConnected.
            bindService(bind, radioConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final _Config config = new _Config();

        // The ads SDK is initialised only when the built-in config supplies a non-empty app id.
        if (!"".equals(config.getADMOB_ID()))
            MobileAds.initialize(this, config.getADMOB_ID());

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // custom title
        getSupportActionBar().setTitle(null);
        // The toolbar's own title is cleared just above so that these two custom TextViews carry
        // the app name and slogan instead.
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarSlogan = (TextView) findViewById(R.id.toolbarSlogan);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Each TextView is selected after its typeface is set, which is what lets a
        // marquee-ellipsized TextView scroll.
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ghostclanexpand.otf"), Typeface.NORMAL);
        toolbarTitle.setSelected(true);


        toolbarSlogan.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);
        toolbarSlogan.setSelected(true);

        adsBanner = (LinearLayout) findViewById(R.id.bannerAds);
        mediaControllerStop = (ImageView) findViewById(R.id.mediaStopButton);
        mediaControllerPlay = (ImageView) findViewById(R.id.mediaPlayButton);
        mediaControllerLoading = (ImageView) findViewById(R.id.mediaLoadingButton);
        mediaSleepTimer = (ImageView) findViewById(R.id.mediaTimerButton);
        mediaServerList = (ImageView) findViewById(R.id.mediaServerListButton);
        timeVolumeDisplay = (TextView) findViewById(R.id.timeVolumeDisplay);
        nowPlaying = (TextView) findViewById(R.id.nowplaying);
        timerDisplay = (TextView) findViewById(R.id.timerDisplay);

        bitrateDisplay = (TextView) findViewById(R.id.bitrateDisplay);

        playerHolder = (LinearLayout) findViewById(R.id.playerHolder);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        // The gradient and player button backgrounds come from the stored theme, so a theme change
        // only shows up after the activity is recreated.
        playerHolder.setBackgroundResource(gt.getGradientTheme());
        appBarLayout.setBackgroundResource(gt.getGradientTheme());
        mediaControllerStop.setBackgroundResource(gt.getPlayerButtonTheme());
        mediaControllerPlay.setBackgroundResource(gt.getPlayerButtonTheme());
        mediaControllerLoading.setBackgroundResource(gt.getPlayerButtonTheme());

        timeVolumeDisplay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital.otf"), Typeface.NORMAL);
        timerDisplay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital.otf"), Typeface.NORMAL);
        bitrateDisplay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital.otf"), Typeface.NORMAL);

        nowPlaying.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ozone.otf"), Typeface.NORMAL);
        nowPlaying.setSelected(true);


        // bind events
        mediaControllerStop.setOnClickListener(this);
        // All five buttons share this activity as their listener; onClick tells them apart by id.
        mediaControllerPlay.setOnClickListener(this);
        mediaControllerLoading.setOnClickListener(this);
        mediaSleepTimer.setOnClickListener(this);
        mediaServerList.setOnClickListener(this);

        // The adapter keeps a reference to the pager, and tabs are added after it is attached,
        // which is why notifyDataSetChanged follows the three addTabs calls.
        mSectionsPagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), mViewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three tabs, an offscreen limit of 3 keeps every tab fragment alive when the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(3);
        mSectionsPagerAdapter.addTabs("HOME", TabHome.class, null);
        mSectionsPagerAdapter.addTabs("SOCIAL", TabSocial.class, null);
        mSectionsPagerAdapter.addTabs("ABOUT", TabAbout.class, null);
        mSectionsPagerAdapter.notifyDataSetChanged();

        // At this point radioService is the instance created above rather than a bound one, so
        // onServiceConnected repeats these three calls with the real service.
        initializeVolumeControl();
        initializePlayerState();
        updateServerButtons();
        MarketServices ms = new MarketServices(this);
        // The version check receives the device's default locale string, for example "en_US".
        ms.locale(Locale.getDefault().toString()).level(0).checkVersion();
        updateContents();

        Log.d(TAG, "Oncreate");
    }

    /* update contents of main activity */
    public void updateContents() {
        // get status
        if (!"true".equals(gt.getThisString("status_active", "true"))) {
            // A missing status_active counts as active here; any other value shows a dialog that
            // cannot be dismissed and whose only button closes the app, while the rest of this
            // method still runs.
            destroyApp("This app has been disabled. Please contact the developer.");
        }

        // The stored app name overrides the built-in app_name string when present.
        toolbarTitle.setText(gt.getThisString("name", getResources().getString(R.string.app_name)));

        // An empty slogan hides the slogan line entirely rather than leaving an empty gap.
        if (!"".equals(gt.getThisString("slogan", "")))
        {
            toolbarSlogan.setVisibility(View.VISIBLE);
            toolbarSlogan.setText(gt.getThisString("slogan", ""));
        }else
        {
            toolbarSlogan.setVisibility(View.GONE);
        }

        // Ads and the server button are refreshed on every content update, so newly downloaded ad
        // ids or stream lists take effect without restarting the activity.
        updateBannerAds();
        updateIntAds();
        updateServerButtons();
    }

    /* SCREEN OR ACTIVITY ROTATION */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "rotate");
        // The texts are captured before the change is handled and written back afterwards, so the
        // title, slogan and now-playing line survive the rotation.
        final String tTitle = toolbarTitle.getText().toString();
        final String tSlogan = toolbarSlogan.getText().toString();
        final String nowPlay = nowPlaying.getText().toString();

        final Handler handler = new Handler();
        // Other configuration changes, such as a change of keyboard, get no state restore.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                // Posting defers the restore until the configuration change has been handled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeVolumeControl();
                        initializePlayerState();
                        updateServerButtons();
                        toolbarTitle.setText(tTitle);
                        toolbarSlogan.setText(tSlogan);
                        nowPlaying.setText(nowPlay);
                        // Clears the notfromrotate flag in the settings store before the contents
                        // are refreshed.
                        gt.saveThisBoolean("notfromrotate", false, "onRotate");
                        updateContents();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* ACTIVITY CALLED ON DESTROY */
    @Override
    protected void onDestroy() {
        // The banner is destroyed first so it stops loading before the activity goes away.
        if (admobAds != null)
            admobAds.destroy();
        if (radioService != null) {
            // Unbinding ends this activity's connection; the service keeps running only if
            // something else holds it.
            unbindService(radioConnection);
            Log.i(TAG, "Radio Service Destroyed");
        }

        // Cancels the sleep-timer display and play-time tickers so they cannot post to a dead
        // activity. The shutdown countdown itself is held by the service.
        clearShutDownTimer();
        if (playTimer != null)
            playTimer.cancel();
        super.onDestroy();
    }

    /* ACTIVITY CALLED ON PAUSE */
    @Override
    protected void onPause() {
        // A single unregisterReceiver call removes every filter this receiver was registered with
        // in onResume.
        if (admobAds != null)
            admobAds.pause();
        if (radioUpdateReceiver != null)
            unregisterReceiver(radioUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // load states
        initializeVolumeControl();
        initializePlayerState();
        updateServerButtons();

        // The same receiver object is registered again on each resume so that onPause can
        // unregister it.
        if (radioUpdateReceiver == null)
            radioUpdateReceiver = new RadioUpdateReceiver();
        // Register filters for receiver
        registerReceiver(radioUpdateReceiver, new IntentFilter("CREATED"));
        // Each action gets its own filter and registration; all of them deliver to the one
        // receiver, which branches on the action string.
        registerReceiver(radioUpdateReceiver, new IntentFilter("DESTROYED"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("STARTED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("CONNECTING"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("START_PREPARING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PREPARED"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("PLAYING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PAUSED"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("COMPLETED"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("RECONNECTING"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("NO_INTERNET_CONNECTION"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("ERROR"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_START"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_END"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("METADATA_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("ALBUM_UPDATED"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("NO_RESPONSE"));

        registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_DOWNLOAD"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("THEME_UPDATED"));

        // ads on resume
        if (admobAds != null)
            admobAds.resume();

    }

    /* CREATION OF THE MENUS */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // One specific package name gets the prototype menu; every other package inflates the
        // normal menu.
        if ("com.lanmetia.prototype".equals(getApplicationContext().getPackageName()))
        {
            getMenuInflater().inflate(R.menu.menu_main_prototype, menu);
        }else
        {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }

        return true;
    }

    /* WHEN AN OPTION MENU IS SELECTED */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super.onOptionsItemSelected, so the method returns
        // whatever the parent returns for the item.
        switch (item.getItemId()) {
            case R.id.action_share:
                // Sharing goes through takeScreenshot, which decides whether an image is attached.
                takeScreenshot();
                break;

            case R.id.action_settings:
                Intent settings = new Intent(this, Settings.class);
                startActivity(settings);
                break;

            case R.id.action_rate:
                try {
                    // The market: scheme opens the store app on this app's own package page.
                    final Intent rateus = new Intent();
                    rateus.setAction(Intent.ACTION_VIEW);
                    rateus.addCategory(Intent.CATEGORY_BROWSABLE);
                    rateus.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));

                    // The interstitial gates the store page only when interstitials are enabled
                    // (default true) and an ad id is stored; otherwise the store opens at once.
                    if ("true".equals(gt.getThisString("show_int", "true")) &&
                            !"".equals(gt.getThisString("int_id", ""))) {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            Log.i("admob", "interestial has loaded");

                            if (interstitial != null) {
                                // When the ad has been shown, the store page opens only after the
                                // user closes the ad, or if the ad reports a load failure.
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        startActivity(rateus);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                        startActivity(rateus);
                                    }
                                });
                            } else {
                                startActivity(rateus);
                            }
                        } else {
                            startActivity(rateus);
                        }
                    } else {
                        startActivity(rateus);
                    }
                } catch (ActivityNotFoundException anfe) {
                    // With no app able to handle market: links, the store's web page for the same
                    // package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://market.android.com/details?id=" + getApplicationContext().getPackageName())));
                }
                Log.d("PackageName", getApplicationContext().getPackageName());
                break;

            case R.id.action_policy:
                try {
                    // A failure to open the policy page, such as having no browser, is printed and
                    // otherwise ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.radio-app.example/privacy-policy-app/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case R.id.action_suggestion:
                Intent suggestion = new Intent(this, Suggestion.class);
                startActivity(suggestion);
                break;

            case R.id.action_exit:  // show closing dialog
                // The menu's Exit item shows the same three-button dialog as the back key.
                exitApp();
                break;

            case R.id.action_theme:  // show theme selector
                // The theme picker is a dialog built on each selection; its list is filled from
                // the three arrays below.
                final AppCompatDialog dialog = new AppCompatDialog(this);
                dialog.setContentView(R.layout.dialog_theme);
                ListView dlist = (ListView) dialog.findViewById(R.id.themeLists);
                Button dclose = (Button) dialog.findViewById(R.id.applyButton);
                TextView dtitle = (TextView) dialog.findViewById(R.id.dialogTitle);

                // Set Theme
                dclose.setBackgroundResource(gt.getButtonTheme());

                ArrayList<ThemeAdapterHolder> themecolors = new ArrayList<ThemeAdapterHolder>();
                ThemeAdapter listAdapter = new ThemeAdapter(this, themecolors);

                ThemeAdapterHolder theme;
                // The colour, title and name arrays are parallel: entry i in each describes the
                // same theme, and all three hold 21 entries.
                int themescolor[] = new int[]{
                        R.color.theme_red_colorPrimary,
                        R.color.theme_pink_colorPrimary,
                        R.color.theme_purple_colorPrimary,
                        R.color.theme_deeppurple_colorPrimary,
                        R.color.theme_indigo_colorPrimary,

                        R.color.theme_blue_colorPrimary,
                        R.color.theme_lightblue_colorPrimary,
                        R.color.theme_cyan_colorPrimary,
                        R.color.theme_teal_colorPrimary,
                        R.color.theme_green_colorPrimary,

                        R.color.theme_lightgreen_colorPrimary,
                        R.color.theme_lime_colorPrimary,
                        R.color.theme_yellow_colorPrimary,
                        R.color.theme_amber_colorPrimary,
                        R.color.theme_orange_colorPrimary,

                        R.color.theme_deeporange_colorPrimary,
                        R.color.theme_brown_colorPrimary,
                        R.color.theme_grey_colorPrimary,
                        R.color.theme_bluegrey_colorPrimary,
                        R.color.theme_darkgrey_colorPrimary,

                        R.color.theme_blackwhite_colorPrimary

                };
                String themestitle[] = new String[]{
                        "Red",
                        "Pink",
                        "Purple",
                        "Deep Purple",
                        "Indigo",

                        "Blue",
                        "Light Blue",
                        "Cyan",
                        "Teal",
                        "Green",

                        "Light Green",
                        "Lime",
                        "Yellow",
                        "Amber",
                        "Orange",

                        "Deep Orange",
                        "Brown",
                        "Grey",
                        "Blue Grey",
                        "Dark Grey",

                        "Black White"
                };
                String themesname[] = new String[]{
                        "red",
                        "pink",
                        "purple",
                        "deeppurple",
                        "indigo",

                        "blue",
                        "lightblue",
                        "cyan",
                        "teal",
                        "green",

                        "lightgreen",
                        "lime",
                        "yellow",
                        "amber",
                        "orange",

                        "deeporange",
                        "brown",
                        "grey",
                        "bluegrey",
                        "darkgrey",
                        "blackwhite"
                };

                // The loop length comes from themesname, so the three arrays must stay the same
                // length; for example i = 3 yields the deep purple colour, name "deeppurple" and
                // title "Deep Purple".
                for (int i = 0; i < themesname.length; i++) {
                    theme = new ThemeAdapterHolder(themescolor[i], themesname[i], themestitle[i]);
                    listAdapter.add(theme);
                }

                dclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applying copies the pending choice held in positionofthemetemp and
                        // themecolortemp into the live keys, falling back to the config's default
                        // colour, and marks the colour as overridden.
                        _Config conf = new _Config();
                        gt.saveThisInt("positionoftheme", gt.getThisInt("positionofthemetemp"));
                        gt.saveThisString("themecolor", gt.getThisString("themecolortemp", conf.getDefaultColor()));
                        gt.saveThisBoolean("coloroverride", true, "Theme Option");
                        // recreate rebuilds the activity so onCreate's setTheme picks up the new
                        // colour; the dialog is dismissed right after.
                        recreate();
                        dialog.dismiss();
                    }
                });

                dtitle.setText("SELECT THEME");
                dlist.setAdapter(listAdapter);
                dialog.show();
                // Tapping outside or pressing back closes the picker without applying anything.
                dialog.setCancelable(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* CLICK EVENTS */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediaPlayButton:
                // Play follows the same server choice as autoplay: the saved lastserver if any,
                // else stream1.
                if ("".equals(gt.getThisString("lastserver", "")))
                    radioService.setupPlayer(gt.getThisString("stream1", ""));
                else
                    radioService.setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream1", "")));

                Log.d(TAG, "SERVER COUNT = " + gt.getStreamCount());
                break;

            case R.id.mediaStopButton:
                // Setting previouslystop makes the next service connection skip autoplay.
                radioService.exoStop();
                gt.saveThisBoolean("previouslystop", true, "Main Stop");
                break;

            case R.id.mediaLoadingButton:
                // The loading button is shown while connecting, so tapping it stops the attempt;
                // unlike the stop button, it leaves previouslystop unchanged.
                radioService.exoStop();
                break;

            case R.id.mediaServerListButton:
                streamLinkPopup(v);
                break;

            case R.id.mediaTimerButton:
                showTimerMenu(v);
                break;
        }
    }

    /* CATCH KEY PRESS */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key not handled below is passed to the parent, whose result is returned.
        boolean handled = true;
        int progress = volumeBar.getProgress();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys move the seek bar by one step; SeekBar clamps the value to 0..max,
            // and its change listener then applies it to the music stream.
            volumeBar.setProgress(progress + 1);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeBar.setProgress(progress - 1);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {  // show exit dialog
            // Back shows the exit dialog instead of finishing the activity.
            exitApp();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // menu key is consumed
        } else {
            // Reached only for keys other than volume, back and menu.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /*GET BANNER ADS*/
    private void updateBannerAds() {
        // Banners need both a stored banner_id and show_banner equal to "true"; a missing
        // show_banner counts as off.
        if (!"".equals(gt.getThisString("banner_id", ""))) {
            if ("true".equals(gt.getThisString("show_banner", ""))) {
                initializeBannerAds();
            } else {
                hideBannerAds();
            }
        } else {
            hideBannerAds();
        }
    }

    /* INITIALIZE BANNER ADS */
    private void initializeBannerAds() {
        // The same two conditions are checked again so the method does nothing when called on its
        // own with ads off.
        if (!"".equals(gt.getThisString("banner_id", ""))) {
            if ("true".equals(gt.getThisString("show_banner", ""))) {
                adsBanner.setVisibility(View.VISIBLE);
                // Each call replaces the holder's AdView with a new SMART_BANNER one and loads a
                // fresh request.
                if (admobAds != null) {
                    admobAds.destroy();
                    adsBanner.removeView(admobAds);
                }
                admobAds = new AdView(this);
                admobAds.setAdUnitId(gt.getThisString("banner_id", ""));
                admobAds.setAdSize(AdSize.SMART_BANNER);
                adsBanner.addView(admobAds);

                // The listed hashes are registered as test devices, so those devices receive test
                // ads rather than live ones.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("BA8AA61013613383FCB0C36D616264FA")
                        .addTestDevice("9BE60DC22466618BA3F3B50958E5A184")
                        .addTestDevice("E254465E5083B3EAE4F4612AE8EA11D6")
                        .addTestDevice("C1C3CB8E2D20FB6825C60B90EDCF56E1")
                        .build();

                admobAds.loadAd(adRequest);
            }
        }
    }

    // hide banner ads
    public void hideBannerAds() {
        // The holder is hidden and the ad destroyed, but admobAds still refers to the destroyed
        // view until initializeBannerAds replaces it.
        adsBanner.setVisibility(View.GONE);
        if (admobAds != null)
            admobAds.destroy();
    }

    /* UPDATE INTERSTITIAL ADS */
    private void updateIntAds() {
        // Only an empty int_id skips setup; the intIsSetup guard keeps later updateContents calls
        // from loading a second interstitial.
        if (!"".equals(gt.getThisString("int_id", ""))) {
            if (intIsSetup == false)
                setupInterstitial(gt.getThisString("int_id", ""));
        }
    }

    /* SETUP INTERSTITIAL ADS */
    private void setupInterstitial(String int_id) {
        if (!"".equals(int_id)) {
            // When show_int is not "true", intIsSetup stays false, so a later updateContents call
            // tries again once the setting changes.
            if ("true".equals(gt.getThisString("show_int", "true"))) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("BA8AA61013613383FCB0C36D616264FA")
                        .addTestDevice("9BE60DC22466618BA3F3B50958E5A184")
                        .addTestDevice("E254465E5083B3EAE4F4612AE8EA11D6")
                        .addTestDevice("C1C3CB8E2D20FB6825C60B90EDCF56E1")
                        .build();
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(int_id);
                interstitial.loadAd(adRequest);
                intIsSetup = true;
                Log.i("admob", "setup interestial ok");
            }
        }
    }

    /* INITIALIZE PLAYER STATE */
    public void initializePlayerState() {
        // Checks run in order and the first true one wins, so a stopped service shows stop mode
        // even if another flag is also set; if none match, the buttons stay as they are.
        if (radioService != null) {
            if (radioService.isStopped())
                buttonModeStop();
            else if (radioService.isPaused())
                buttonModePause();
            else if (radioService.isBuffering())
                buttonModeBuffering();
            else if (radioService.isPlaying())
                buttonModePlaying();
            else if (radioService.isReconnecting())
                buttonModeReconnect();
        }
    }

    /* INITIALIZE VOLUME CONTROLS */
    public void initializeVolumeControl() {
        try {
            // The view and the audio service are looked up again on each call, so this can run
            // before or after rotation without stale references.
            volumeBar = (SeekBar) findViewById(R.id.mediaVolume);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // The bar's range is the device's music stream steps, so progress maps one to one onto
            // stream volume levels.
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Starting or ending a drag only refreshes the label; the volume itself is set in
            // onProgressChanged.
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    updateVolumeValue();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    updateVolumeValue();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // User drags and the volume keys (setProgress, fromUser false) both set the
                    // music stream's volume.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    updateVolumeValue();
                }
            });

            // The label is set once here so it shows the current volume before any change.
            updateVolumeValue(); // update the value of volume display
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the volume label from the bar's progress; updatePlayTimer's ticker writes the same
     * TextView every second.
     */
    public void updateVolumeValue() {
        try {
            // play time and volume display
            int progress = volumeBar.getProgress();
            // The percentage is computed against the bar's maximum, the device's steps. For
            // example, progress 7 of 15 gives 7/15*100 = 46.67, which shows "VOL:46%". The maximum
            // shows "VOL:MAX", and 0 shows "VOL:MUTE".
            double percent = (((double) progress / volumeBar.getMax()) * 100);
            // The double goes through a string and a float before being cast to int, which
            // truncates; 46.67 becomes 46.
            float toInt = Float.valueOf(String.valueOf(percent)).floatValue();
            int volpercent = (int) toInt;
            if (volpercent >= 100)
                timeVolumeDisplay.setText("VOL:MAX");
            else if (volpercent == 0)
                timeVolumeDisplay.setText("VOL:MUTE");
            else
                timeVolumeDisplay.setText("VOL:" + volpercent + "%");

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /* UPDATE SERVER BUTTONS */
    public void updateServerButtons() {
        // The server button appears only when more than one stream is configured.
        if (gt.getStreamCount() > 1) {
            mediaServerList.setVisibility(View.VISIBLE);
        } else {
            mediaServerList.setVisibility(View.GONE);
        }
        // lastserver is emptied here, and this runs on create, resume, rotation and content
        // updates, so play and autoplay fall back to stream1 after any of them.
        gt.saveThisString("lastserver", "");
    }

    /* STREAM MENU LISTS */
    public void streamLinkPopup(View v) {
        // The stream list is captured when the popup opens, and menu item ids are indexes into it.
        final ArrayList<String> streams;
        if (radioService != null)
            streams = radioService.getStreamArray();
        else
            return; // no service, no server to pick

        // The menu is built anew on each tap, so it always reflects the service's current stream
        // list.
        ServerActionMenu serverMenu = new ServerActionMenu(this);

        serverMenu.setHeaderTitle("SELECT SERVER");
        serverMenu.setOnItemSelectedListener(new ServerActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ServerActionItem item) {
                if (radioService != null) {
                    // With autoplay on the chosen stream starts at once; otherwise it is only
                    // saved as lastserver and started by the play button.
                    if (gt.getThisBoolean("autoplay", true))
                        radioService.setupPlayer(streams.get(item.getItemId()));
                    else {
                        gt.saveThisString("lastserver", streams.get(item.getItemId()));
                        // The shown number is one-based; picking item id 1 shows "Server 2 is
                        // Ready".
                        nowPlaying.setText("Server " + (item.getItemId() + 1) + " is Ready");
                    }
                    Log.i(TAG, "Menu Item " + item.getItemId());
                }
            }
        });

        // Labels are one-based while ids stay zero-based, matching the index lookup in the
        // listener.
        for (int i = 0; i < streams.size(); i++) {
            serverMenu.add(i, "STREAMING SERVER URL " + (i + 1)).setIcon(getResources().getDrawable(R.drawable.ic_server_list));
        }

        serverMenu.show(v);
    }

    /* SHOW TIMER MENU */
    public void showTimerMenu(View view) {
        // Item ids carry the meaning: 0 cancels, and 1 to 7 pick a duration.
        TimerActionMenu timeMenu = new TimerActionMenu(this);
        // header title
        timeMenu.setHeaderTitle("SLEEP TIMER");

        // The cancel entry is offered only while the saved timer state is on.
        if ("on".equals(gt.getThisString("timer", ""))) {
            timeMenu.add(0, "CANCEL TIMER").setIcon(getResources().getDrawable(R.drawable.timer_cancel));
        }
        timeMenu.add(1, "30 MINUTES").setIcon(getResources().getDrawable(R.drawable.timer_icon));
        timeMenu.add(2, "1 HOUR").setIcon(getResources().getDrawable(R.drawable.timer_icon));
        timeMenu.add(3, "2 HOURS").setIcon(getResources().getDrawable(R.drawable.timer_icon));
        timeMenu.add(4, "3 HOURS").setIcon(getResources().getDrawable(R.drawable.timer_icon));
        timeMenu.add(5, "4 HOURS").setIcon(getResources().getDrawable(R.drawable.timer_icon));
        timeMenu.add(6, "5 HOURS").setIcon(getResources().getDrawable(R.drawable.timer_icon));
        timeMenu.add(7, "6 HOURS").setIcon(getResources().getDrawable(R.drawable.timer_icon));

        timeMenu.setOnItemSelectedListener(new TimerActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TimerActionItem item) {
                switch (item.getItemId()) {
                    case 0: // cancel
                        // Cancelling turns the saved timer state off, stops the display ticker,
                        // then stops the service's own countdown.
                        gt.saveThisString("timer", "off");
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.stopShutdownTimer();
                        showToast("SLEEP TIMER CANCELLED");
                        timerDisplay.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Each duration first clears the old display ticker, then hands the
                        // service the minutes times 60, for example 1800 for 30 minutes, then
                        // starts a new display ticker.
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 30));
                        updateShutDownTimerDisplay("Button");
                        showToast("30 MINUTES SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 60));
                        updateShutDownTimerDisplay("Button");
                        showToast("1 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 120));
                        updateShutDownTimerDisplay("Button");
                        showToast("2 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 180));
                        updateShutDownTimerDisplay("Button");
                        showToast("3 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 240));
                        updateShutDownTimerDisplay("Button");
                        showToast("4 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 300));
                        updateShutDownTimerDisplay("Button");
                        showToast("5 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        clearShutDownTimer();
                        if (radioService != null)
                            radioService.startShutdownTimer((60 * 360));
                        updateShutDownTimerDisplay("Button");
                        showToast("6 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // display the menu
        timeMenu.show(view);
    }

    /* STOP SHUTDOWN TIMER */
    public void clearShutDownTimer() {
        // Both the Timer and its task are cancelled and nulled, so a later call to
        // updateShutDownTimerDisplay starts from a clean state.
        if (sleepDisplayTimer != null) {
            sleepDisplayTimer.cancel();
            sleepDisplayTimer = null;
        }
        if (sleepDisplayTask != null) {
            sleepDisplayTask.cancel();
            sleepDisplayTask = null;
        }
        // The label returns to its idle text; callers decide separately whether to hide it.
        timerDisplay.setText("SLEEP");
        Log.i("TIMER", "cleared");
    }

    /* SHUTDOWN TIMER DISPLAY */
    public void updateShutDownTimerDisplay(final String location) {
        // Saving timer as on lets onServiceConnected restore the countdown display after the
        // activity is rebuilt.
        gt.saveThisString("timer", "on");
        if (radioService != null)
            timerDisplay.setText(radioService.getShutdownTimer());

        // The Handler is tied to the calling thread's looper, the UI thread here, so the Timer
        // thread can update views through it.
        final Handler handler = new Handler();
        sleepDisplayTimer = new Timer();
        // The task does no view work itself; it only posts a Runnable that reads the service's
        // countdown on the UI thread.
        sleepDisplayTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (radioService != null) {
                            timerDisplay.setText(radioService.getShutdownTimer());
                            // Once the service's remaining seconds drop below 1, the ticker stops
                            // itself, turns the saved state off and hides the label.
                            if (radioService.shutdownSeconds < 1) {
                                clearShutDownTimer();
                                gt.saveThisString("timer", "off");
                                Toast.makeText(MainActivity.this, "TIMERS UP - RADIO STOP", Toast.LENGTH_LONG).show();
                                timerDisplay.setVisibility(View.GONE);
                            }
                        }
                        Log.i(location, "timer");
                    }
                });
            }
        };
        // The first run is immediate, then one every second, so the label updates without waiting
        // a full second.
        sleepDisplayTimer.schedule(sleepDisplayTask, 0, 1000); //execute every 1000 ms
    }

    /* PLAY TIMER */
    public void updatePlayTimer() {
        // The time is shown once right away so the label does not keep the volume text until the
        // first tick.
        if (radioService != null)
            timeVolumeDisplay.setText(radioService.getPlayingTime());

        final Handler handler = new Handler();
        // The previous ticker is cancelled first, so repeated calls, such as on each STOPPED
        // broadcast, keep only one running.
        if (playTimer != null)
            playTimer.cancel();
        playTimer = new Timer();
        TimerTask playTimeTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (radioService != null) {
                            timeVolumeDisplay.setText(radioService.getPlayingTime());
                        }
                    }
                });
            }
        };
        // Ticks run every second from now; each reads the playing time from the service, and
        // nothing is shown while the service is null.
        playTimer.schedule(playTimeTask, 0, 1000); //execute every 1000 ms
    }

    /* exit application dialog */
    private void exitApp() {
        // The exit dialog offers three choices: cancel keeps the app open, hide sends it to the
        // background, and close finishes the app.
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);

        appCompatDialog.setContentView(R.layout.dialog_exit);
        Button cancel = (Button) appCompatDialog.findViewById(R.id.btn_cancel);
        Button hide = (Button) appCompatDialog.findViewById(R.id.btn_hide);
        Button close = (Button) appCompatDialog.findViewById(R.id.btn_close);

        cancel.setBackgroundResource(gt.getButtonTheme());
        hide.setBackgroundResource(gt.getButtonTheme());
        close.setBackgroundResource(gt.getButtonTheme());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                // moveTaskToBack keeps the activity and its bound service alive, so playback
                // continues in the background.
                moveTaskToBack(true);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                // finishAffinity closes this activity and those below it in the same task; older
                // platforms go through the support library version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    finishAffinity();
                else
                    ActivityCompat.finishAffinity(MainActivity.this);
            }
        });
        appCompatDialog.show();
    }

    /*  destroy application */
    private void destroyApp(String msg) {
        // Shows the message in a dialog whose only way out is the close button, which finishes the
        // app's activities.
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);

        if (!appCompatDialog.isShowing()) {
            appCompatDialog.setContentView(R.layout.dialog_destroy);
            Button close = (Button) appCompatDialog.findViewById(R.id.btn_close);
            TextView message = (TextView) appCompatDialog.findViewById(R.id.txt_dia);

            message.setText(msg);
            close.setBackgroundResource(gt.getButtonTheme());

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appCompatDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                    else
                        ActivityCompat.finishAffinity(MainActivity.this);
                }
            });
            // Neither the back key nor a touch outside dismisses it, leaving close as the sole
            // exit.
            appCompatDialog.setCancelable(false);
            appCompatDialog.setCanceledOnTouchOutside(false);
            appCompatDialog.show();
        }
    }

    private void takeScreenshot() {
        // From Lollipop on only the link is shared; older platforms also attach a screenshot of
        // the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareMe(null);
        } else {
            try {
                // The image is written to the root of external storage under a fixed name, so each
                // share overwrites the last one.
                String mPath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";
                View v1 = getWindow().getDecorView().getRootView();
                // The drawing cache is copied into a new bitmap before it is disabled, because
                // disabling releases the cached bitmap.
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                v1.setDrawingCacheEnabled(false);
                File imageFile = new File(mPath);
                // An existing file is deleted first; if the delete throws, a toast reports it and
                // the write still goes ahead.
                if (imageFile.exists()) {
                    try {
                        imageFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Cannot Delete screenshot.jpg", Toast.LENGTH_SHORT).show();
                    }
                }
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                int quality = 100;
                // Quality 100 keeps the JPEG at its highest setting, which gives the largest file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                shareMe(imageFile);
            } catch (Throwable e) {
                e.printStackTrace();
                // Without the screenshot the link is still shared.
                shareMe(null);
            }
        }
    }

    /* share link and screenshot */
    private void shareMe(File imageFile) {
        Log.d("MainActivity", "share me");

        // The shared text is a link carrying the package name and the app's display name,
        // URL-encoded, so spaces and ampersands in the name cannot break the query.
        String encoderUrl = "https://www.radio-app.example/shareapp/?appname=" + getApplicationContext().getPackageName()
                + "&name=" + Uri.encode(gt.getThisString("name", getResources().getString(R.string.app_name)));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, encoderUrl);

        // The file is attached as a file: URI only when a screenshot was written; otherwise the
        // share is text only.
        if (imageFile != null) {
            Uri uri = Uri.fromFile(imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // The chooser lets the user pick the target app, with the app's display name in its title.
        startActivity(Intent.createChooser(intent, "Share " + gt.getThisString("name", getResources().getString(R.string.app_name))));
    }

    /* BUTTON MODE FOR BUFFERING */
    private void buttonModeBuffering() {
        // Only the loading button remains visible, so the user can cancel the connection attempt
        // through it.
        mediaControllerLoading.setVisibility(View.VISIBLE);
        mediaControllerStop.setVisibility(View.GONE);
        mediaControllerPlay.setVisibility(View.GONE);
        nowPlaying.setText("Connecting...");
        Log.d(TAG, "buttonModeBuffering");
    }

    /* BUTTON MODE FOR RECONNECT */
    private void buttonModeReconnect() {
        mediaControllerLoading.setVisibility(View.VISIBLE);
        mediaControllerStop.setVisibility(View.GONE);
        mediaControllerPlay.setVisibility(View.GONE);
        nowPlaying.setText("Reconnecting...");
        Log.d(TAG, "buttonModeReconnect");
    }

    /* BUTTON MODE FOR STOP */
    private void buttonModeStop() {
        // Stop mode clears both the now-playing text and the bitrate label, and leaves only the
        // play button visible.
        mediaControllerLoading.setVisibility(View.GONE);
        mediaControllerStop.setVisibility(View.GONE);
        mediaControllerPlay.setVisibility(View.VISIBLE);
        nowPlaying.setText("");
        bitrateDisplay.setText("");
        bitrateDisplay.setVisibility(View.GONE);

        Log.d(TAG, "buttonModeStop");
    }

    /* BUTTON MODE FOR PAUSE */
    private void buttonModePause() {
        // Pause mode leaves the buttons unchanged; it only saves the current text and shows the
        // placeholder.
        nowPlayingBeforePause = nowPlaying.getText().toString();
        nowPlaying.setText("Paused...");
        Log.d(TAG, "buttonModePause");
    }

    /* BUTTON MODE FOR PLAYING */
    private void buttonModePlaying() {
        // Any of the three placeholders is replaced: "Connecting..." and "Reconnecting..." become
        // "Playing...", and "Paused..." gets the saved text back.
        mediaControllerLoading.setVisibility(View.GONE);
        mediaControllerStop.setVisibility(View.VISIBLE);
        mediaControllerPlay.setVisibility(View.GONE);

        if ("Connecting...".equals(nowPlaying.getText().toString()))
            nowPlaying.setText("Playing...");

        if ("Reconnecting...".equals(nowPlaying.getText().toString()))
            nowPlaying.setText("Playing...");

        if ("Paused...".equals(nowPlaying.getText().toString()))
            nowPlaying.setText(nowPlayingBeforePause);
        nowPlayingBeforePause = "";

        // The bitrate appears only when the service returns a real value, neither null nor the
        // string "null"; for example "128" is shown as "@128K".
        if (radioService != null)
            if (radioService.getBitrate() != null && !"null".equals(radioService.getBitrate())) {
                bitrateDisplay.setVisibility(View.VISIBLE);
                bitrateDisplay.setText("@" + radioService.getBitrate() + "K");
            }
        Log.d(TAG, "buttonModePlaying");
    }

    /* MY ALERT DIALOG */
    public void showDialog(String title, String message) {
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK", null).show();
    }

    /* SHOW TOAST MESSAGE */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /* INITIALIZE DIALOG */
    public void showProgressDialog() {
        // Each call builds a new dialog and overwrites the field, and the user can cancel it by
        // tapping outside.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Initializing Data");
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /*EXIT INITIALIZE DIALOG */
    public void exitProgressDialog() {
        // Does nothing if no progress dialog has been created yet.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    // Activity receiver receives intents from the service receiver.
    private class RadioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CREATED and the actions with empty branches cause no UI change; each action string
            // is compared in turn until one matches.
            if (!intent.getAction().equals("CREATED")) {
                if (intent.getAction().equals("CONNECTING")) {
                    buttonModeBuffering();
                } else if (intent.getAction().equals("NO_INTERNET_CONNECTION")) {
                    showDialog("CONNECTION PROBLEM", "Please check your internet connection and try again.");
                } else if (intent.getAction().equals("PLAYING")) {
                    buttonModePlaying();
                } else if (intent.getAction().equals("PAUSED")) {
                    buttonModePause();
                } else if (intent.getAction().equals("NO_RESPONSE")) {
                    Log.i(TAG, "NORESPONSE TOUCHED");
                } else if (intent.getAction().equals("STOPPED")) {
                    // A stop reported while the service says it is paused keeps the pause view;
                    // otherwise the play-time ticker is restarted and stop mode is shown.
                    if (radioService != null && radioService.isPaused())
                        buttonModePause();
                    else {
                        updatePlayTimer();
                        buttonModeStop();
                    }
                } else if (intent.getAction().equals("COMPLETED")) {

                } else if (intent.getAction().equals("RECONNECTING")) {
                    buttonModeReconnect();
                } else if (intent.getAction().equals("ERROR")) {

                } else if (intent.getAction().equals("METADATA_UPDATED")) {
                    // The label is updated with the service's current metadata whenever this
                    // broadcast arrives.
                    if (radioService != null && nowPlaying.getText().toString() != radioService.getMetaData())
                        nowPlaying.setText(radioService.getMetaData());
                } else if (intent.getAction().equals("ALBUM_UPDATED")) {

                } else if (intent.getAction().equals("UPDATE_SERVER")) {

                } else if (intent.getAction().equals("DATA_DOWNLOAD")) {
                    Log.d(TAG, "MainActivity Downloading Data");
                    // The dialog stays up until DATA_UPDATED arrives or the user cancels it.
                    showProgressDialog();
                } else if (intent.getAction().equals("DATA_UPDATED")) {
                    // The dialog is dismissed first, then the name, slogan, ads and server button
                    // are refreshed from the newly downloaded settings.
                    exitProgressDialog();
                    updateContents();

                    // This check falls back to an empty string, unlike updateContents, so a
                    // missing status_active also stops playback here.
                    if (!"true".equals(gt.getThisString("status_active", ""))) {
                        if (radioService != null)
                            radioService.exoStop();
                        // The current autoplay choice is saved under autoplay_current before
                        // autoplay is turned off, so the previous value can be read back later.
                        gt.saveThisBoolean("autoplay_current", gt.getThisBoolean("autoplay", true), "status_active");
                        gt.saveThisBoolean("autoplay", false, "status_active");
                    }
                    Log.d(TAG, "MainActivity Data Downloaded");
                } else if (intent.getAction().equals("THEME_UPDATED")) {
                    // Recreating the activity reruns onCreate, which applies the updated theme
                    // through setTheme.
                    recreate();
                    Log.d(TAG, "MainActivity Data Downloaded");
                }
            }
        }
    }
}
