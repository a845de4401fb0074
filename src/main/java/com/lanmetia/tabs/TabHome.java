/*
 * Runs the Home tab, which shows the station logo or the current album cover together with two ad
 * areas. A native ad is sized to fill the ads container, and a banner AdView is rebuilt on every
 * start. A timer then shows either that big banner or the activity's own banner, depending on load
 * failure and the activity's banner-holder state. The lifecycle order is onActivityCreated (views,
 * logo, native ad), onStart (banner, timer), onResume (receiver, album, banner resume) and onPause
 * (timer stop, pause, hide, unregister). The state shared across these is admobAds, timerAds and
 * the isLoadAdsFailed flag, which is set by the banner listener and read by the timer's ticks.
 */
package com.lanmetia.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio._Config;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import static android.content.ContentValues.TAG;

public class TabHome extends Fragment {
    /**
     * The R.id.adView layout; both the banner AdView and the native ad view are added into it.
     */
    private LinearLayout bigBannerAds;
    private ImageView stationlogo;
    private RadioUpdateReceiver radioUpdateReceiver;
    private GetThis gt;
    private _Config config;
    private FirebaseStorage storage;
    /**
     * Current banner; null until the first posted setup runs, and replaced on every onStart.
     */
    private AdView admobAds;
    /**
     * Null while no switching is scheduled; stopSwitchAds nulls it, so the next start builds a new
     * Timer.
     */
    Timer timerAds;
    /**
     * Set once any banner load fails; nothing in this class sets it back to false.
     */
    boolean isLoadAdsFailed = false;
    /**
     * Banner area inside the container's padding, in dp, written by setupBigBannerAds.
     */
    int adWidth, adHeight;

    NativeExpressAdView mAdView;
    VideoController mVideoController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        config = new _Config();
        gt = new GetThis(getActivity());
        storage = FirebaseStorage.getInstance();
        // Views are looked up through the activity, since the tab layout is attached to it by now.
        stationlogo = (ImageView)getActivity().findViewById(R.id.stationLogos);
        bigBannerAds = (LinearLayout)getActivity().findViewById(R.id.adView);
        updateContents();
        // The native ad is set up once per activity creation, while the banner is rebuilt on every
        // onStart.
        setupNativeAds();
    }

    @Override
    public void onStart() {
        // Pairs with onPause, which stops the timer, so each visible period gets its own schedule.
        setupBigBannerAds();
        startSwitchAds();
        super.onStart();
    }

    public void resumeBigBannerAds() {
        // Null before the first posted banner setup has run, in which case nothing is resumed.
        if (admobAds != null) {
            admobAds.resume();
            Log.d(TAG, "ADMOB RESUMED");
        }
    }

    public void pauseBigBannerAds() {
        if (admobAds != null) {
            admobAds.pause();
            Log.d(TAG, "ADMOB PAUSED");
        }
    }

    @Override
    public void onPause() {
        // The timer is cancelled before the banner is paused and hidden, so no later tick turns it
        // back on while the tab is paused.
        stopSwitchAds();
        pauseBigBannerAds();
        // Stays hidden after resuming until a timer tick shows it, the first one about 30 s after
        // start.
        bigBannerAds.setVisibility(LinearLayout.GONE);
        if (radioUpdateReceiver != null) getActivity().unregisterReceiver(radioUpdateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // One receiver instance is reused. onPause unregisters it.
        if (radioUpdateReceiver == null) radioUpdateReceiver = new RadioUpdateReceiver();
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("LOGO_UPDATED"));
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"));
        getActivity().registerReceiver(radioUpdateReceiver, new IntentFilter("ALBUM_UPDATED"));
        // Broadcasts sent while paused are missed because the receiver is unregistered, so the
        // album is re-read here.
        updateAlbum();
        resumeBigBannerAds();
        super.onResume();
    }

    private void setupBigBannerAds(){
        final LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.adscontainer);
        // Holds the size chosen inside the posted runnable.
        final AdSize[] adSize = new AdSize[1];
        // Posting defers the measurement until the container has been laid out, so its width and
        // height are set.
        container.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"ADS - Layout width : " + container.getWidth());
                Log.i(TAG,"ADS - Layout height : " + container.getHeight());
                final float density = getResources().getDisplayMetrics().density;
                // Sizes are in dp, as the ad sizes are, inside the padding. A 1080 px wide
                // container with 24 px padding on each side at density 3 gives 344.
                adWidth = (int) ((container.getWidth() - container.getPaddingLeft() - container.getPaddingRight()) / density);
                adHeight = (int) ((container.getHeight() - container.getPaddingTop() - container.getPaddingBottom()) / density);
                Log.i(TAG, "ADS - New Layout width : " + adWidth);
                Log.i(TAG, "ADS - New Layout height : " + adHeight);

                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape, by dp width: 800 gives LEADERBOARD, 600 gives FULL_BANNER, and
                    // exactly 728 or anything up to 468 falls to LARGE_BANNER.
                    if (adWidth > 728) {
                        adSize[0] = AdSize.LEADERBOARD;
                        Log.i(TAG, "ADS - Ads Size : LEADERBOARD");
                    }else if(adWidth < 728 && adWidth > 468){
                        adSize[0] = AdSize.FULL_BANNER;
                        Log.i(TAG, "ADS - Ads Size : FULL_BANNER");
                    }else{
                        adSize[0] = AdSize.LARGE_BANNER;
                        Log.i(TAG, "ADS - Ads Size : LARGE_BANNER");
                    }
                    Log.i(TAG, "SCREEN ORIENTATION - LANDSCAPE");
                }else{
                    // Portrait needs both sides, e.g. 344 x 450 gives MEDIUM_RECTANGLE, while 344
                    // x 300 or 320 x 500 gives BANNER.
                    if(adWidth > 320 && adHeight > 400){
                        adSize[0] = AdSize.MEDIUM_RECTANGLE;
                        Log.i(TAG, "ADS - Ads Size : MEDIUM_RECTANGLE");
                    }else{
                        adSize[0] = AdSize.BANNER;
                        Log.i(TAG, "ADS - Ads Size : BANNER");
                    }
                    Log.i(TAG, "SCREEN ORIENTATION - PORTRAIT");
                }

                LinearLayout bigBannerAds = (LinearLayout) getActivity().findViewById(R.id.adView);
                // Each start replaces the AdView of the start before it.
                if (admobAds != null) {
                    admobAds.destroy();
                    bigBannerAds.removeView(admobAds);
                }
                admobAds = new AdView(getActivity());
                // The ad unit comes from the stored "bigbanner_id" value.
                admobAds.setAdUnitId(gt.getThisString("bigbanner_id",""));
                admobAds.setAdSize(adSize[0]);
                admobAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.d(TAG, "ADS - onAdClosed");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Written on the UI thread, where the timer's runnables also read
                                // it; after one failure every later tick keeps the activity's
                                // banner.
                                isLoadAdsFailed = true;
                                Log.d(TAG, "ADS - onAdFailedToLoad");
                            }
                        });
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(TAG, "ADS - onAdLoaded");
                    }
                });

                // Added to the layout at once, but whether it shows depends on the timer ticks.
                bigBannerAds.addView(admobAds);
                // The request marks the listed devices as test devices.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("BA8AA61013613383FCB0C36D616264FA")
                        .addTestDevice("9BE60DC22466618BA3F3B50958E5A184")
                        .addTestDevice("E254465E5083B3EAE4F4612AE8EA11D6")
                        .addTestDevice("C1C3CB8E2D20FB6825C60B90EDCF56E1")
                        .build();

                admobAds.loadAd(adRequest);
                Log.d(TAG, "ADS - ADMOB STARTED");
            }
        });
    }

    private void setupNativeAds(){
        // Runs only when "show_native" is "true", the default when unset, and a "native_id" is
        // stored.
        if("true".equals(gt.getThisString("show_native","true"))){
            if(!"".equals(gt.getThisString("native_id",""))){
                final LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.adscontainer);
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TEST","Layout width : " + container.getWidth());
                        Log.i("TEST","Layout height : " + container.getHeight());
                        float scale = getResources().getDisplayMetrics().density;
                        // Measured in pixels and compared with 1200 px; an oversized side is
                        // capped at 1200 dp and banner switching stops, e.g. 1000 x 1500 px at
                        // density 3 gives AdSize(333, 1200).
                        int adWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                        int adHeight = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
                        Log.i("TEST","New Layout width : " + adWidth);
                        Log.i("TEST","New Layout height : " + adHeight);

                        AdSize adSize;
                        if(adWidth > 1200 && adHeight > 1200){
                            stopSwitchAds();
                            adSize = new AdSize(1200,1200);
                        }else if(adWidth > 1200){
                            stopSwitchAds();
                            adSize = new AdSize(1200,(int) (adHeight / scale));
                        }else if(adHeight > 1200){
                            stopSwitchAds();
                            adSize = new AdSize((int) (adWidth / scale),1200);
                        }else{
                            // Both sides are converted to dp, e.g. 900 x 600 px at density 3 gives
                            // AdSize(300, 200).
                            adSize = new AdSize((int) (adWidth / scale), (int) (adHeight / scale));
                        }
                        // Built on the application context rather than the activity.
                        mAdView = new NativeExpressAdView(getContext().getApplicationContext());
                        mAdView.setAdSize(adSize);
                        mAdView.setAdUnitId(gt.getThisString("native_id",""));
                        // Video content in the native ad starts muted.
                        mAdView.setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build());

                        LinearLayout ads = (LinearLayout)getActivity().findViewById(R.id.adView);
                        ads.addView(mAdView);

                        // The controller is kept so the load callback can tell whether the ad
                        // carries video.
                        mVideoController = mAdView.getVideoController();
                        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                Log.d("ContentValues", "Video playback is finished.");
                                super.onVideoEnd();
                            }
                        });

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (mVideoController.hasVideoContent()) {
                                    Log.d("ContentValues", "Received an ad that contains a video asset.");
                                } else {
                                    Log.d("ContentValues", "Received an ad that does not contain a video asset.");
                                }

                            }
                        });

                        AdRequest.Builder adsBuilder = new AdRequest.Builder();
                        adsBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                        adsBuilder.addTestDevice("BA8AA61013613383FCB0C36D616264FA");
                        adsBuilder.addTestDevice("9BE60DC22466618BA3F3B50958E5A184");
                        adsBuilder.addTestDevice("B969AD33F205B83BA3E50329DC985A59");
                        adsBuilder.addTestDevice("C1C3CB8E2D20FB6825C60B90EDCF56E1");
                        adsBuilder.addTestDevice("E254465E5083B3EAE4F4612AE8EA11D6");
                        mAdView.loadAd(adsBuilder.build());
                    }
                });
            }
        }
    }

    public void startSwitchAds(){
        // Switching needs "show_bigbanner" to be "true", the default when unset, and a stored
        // "bigbanner_id".
        if("true".equals(gt.getThisString("show_bigbanner","true"))) {
            if (!"".equals(gt.getThisString("bigbanner_id", ""))) {
                // An existing timer is reused, and each call schedules one more task on it.
                if(timerAds == null){
                    timerAds = new Timer();
                }
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's thread, so every view change is posted to the UI
                        // thread.
                        if(((MainActivity)getActivity()).getBannerHolderVisibility()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The big banner is shown only while the activity reports its
                                    // banner holder visible and no load has failed; otherwise the
                                    // activity's banner is shown and the big one paused and
                                    // hidden.
                                    if (!isLoadAdsFailed) {
                                        ((MainActivity) getActivity()).hideBannerAd();
                                        resumeBigBannerAds();
                                        bigBannerAds.setVisibility(LinearLayout.VISIBLE);
                                    }else{
                                        ((MainActivity) getActivity()).showBannerAd();
                                        pauseBigBannerAds();
                                        bigBannerAds.setVisibility(LinearLayout.GONE);
                                        Log.d("ContentValues","ADS - FAILED TO LOAD ADS DO NOT REFRESH");
                                    }
                                }
                            });
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).showBannerAd();
                                    pauseBigBannerAds();
                                    bigBannerAds.setVisibility(LinearLayout.GONE);
                                }
                            });
                        }
                        Log.d("ContentValues", "SWITCHED");
                    }
                };

                // First tick after 30 s, then every 50 s.
                timerAds.schedule(timerTask,30 * 1000, 50000);
            }
        }
    }

    public void stopSwitchAds(){
        // Only acts on a running timer: cancel drops its tasks, purge clears the queue, and null
        // allows a fresh Timer later.
        if(timerAds != null){
            timerAds.cancel();
            timerAds.purge();
            timerAds = null;
            ((MainActivity) getActivity()).showBannerAd();
            pauseBigBannerAds();
            Log.d("ContentValues", "SWITCHED STOP");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void updateContents(){
        // Resets the logo from the stored "image" value and is used on "LOGO_UPDATED".
        updateStationLogo(gt.getThisString("image",""));
    }

    private void updateStationLogo(String imageurl){
        // Always shows the bundled station logo drawable.
        stationlogo.setImageDrawable(getResources().getDrawable(R.drawable.station_logo));
    }

    public void updateAlbum(){
        // The cover is read from a static on the radio service; null means no album art, so the
        // logo is shown.
        Bitmap albumCover = MainRadioService.getAlbumCover();
        if(albumCover  != null){
            try{
                // Glide loads the cover from its JPEG bytes and fits it centred in the logo view.
                Glide.with(getActivity())
                        .load(bitmapToByte(albumCover))
                        .asBitmap()
                        .fitCenter()
                        .into(stationlogo);
            }catch(Exception e){
                e.printStackTrace();
                // If loading throws, the bundled logo replaces the cover.
                stationlogo.setImageDrawable(getResources().getDrawable(R.drawable.station_logo));
            }
        }else{
            updateStationLogo(gt.getThisString("image", ""));
        }
    }

    private byte[] bitmapToByte(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is still lossy JPEG, and any transparency in the cover is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView when the fragment goes away.
        if(admobAds != null){
            admobAds.destroy();
        }
    }

    private class RadioUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "LOGO_UPDATED" resets the logo, "STOPPED" shows it and clears the cover, and
            // "ALBUM_UPDATED" reloads the cover.
            if (intent.getAction().equals("LOGO_UPDATED")) {
                Log.d(TAG, TAG + " Data Updated");
                updateContents();
            }else if (intent.getAction().equals("STOPPED")) {
                updateStationLogo(gt.getThisString("image",""));
                // Clearing the cover makes a later updateAlbum, such as the one in onResume, show
                // the logo instead of the old art.
                MainRadioService.clearAlbum();
                Log.d(TAG, TAG + " MetaData Updated");
            }else if (intent.getAction().equals("ALBUM_UPDATED")) {
                updateAlbum();
                Log.d(TAG, TAG + " MetaData Updated");
            }
        }
    }
}
