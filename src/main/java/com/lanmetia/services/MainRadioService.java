/*
 * Runs internet radio playback as a bound and started foreground service. A client binds through
 * RadioBinder, calls setupPlayer with a stream URL, and then reads status flags, metadata, play
 * time and sleep-timer text, while the service broadcasts MODE_* actions as state changes.
 * ExoPlayer with a Shoutcast data source plays the stream and reports titles back through
 * onMetadataReceived, which builds the display text and may fetch album art on an AsyncTask.
 * Playback errors and stream ends go to reconnect, which switches to a stored stream chosen by
 * GetThis's rotation. Station settings are copied from a Firebase Realtime Database node through
 * GetThis on a timer. One ongoing notification, rebuilt on each state change, carries buttons
 * whose broadcasts come back to NotificationReceiver, and a phone-state listener pauses playback
 * for calls.
 */
package com.lanmetia.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio._Config;
import com.lanmetia.lastfm.LastFmCover;
import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import se.greenbird.exoplayershoutcast.Metadata;
import se.greenbird.exoplayershoutcast.ShoutcastDataSourceFactory;
import se.greenbird.exoplayershoutcast.ShoutcastMetadataListener;

/**
 * Implements the metadata listener so that the Shoutcast data source built in setupPlayer reports
 * stream titles back into this service.
 */
public class MainRadioService extends Service implements ShoutcastMetadataListener {
    private static final String TAG = "MainRadioService";
    /**
     * The notification button actions carry the agent name from _Config as a suffix. The same
     * strings build the PendingIntents and the IntentFilters in onCreate, so both sides must keep
     * matching.
     */
    public static final String STOP_ACTION = "STOP_ACTION_"+name();
    public static final String PLAY_ACTION = "PLAY_ACTION_"+name();
    public static final String PAUSE_ACTION = "PAUSE_ACTION_"+name();
    /**
     * Each MODE_ value is sent as the action of a plain broadcast Intent. Listeners filter on
     * these exact strings, so renaming one changes the contract with them.
     */
    public static final String MODE_DESTROYED = "DESTROYED";
    public static final String MODE_ERROR = "ERROR";
    public static final String MODE_PAUSED = "PAUSED";
    public static final String MODE_STOPPED = "STOPPED";
    public static final String MODE_COMPLETED = "COMPLETED";
    public static final String MODE_PLAYING = "PLAYING";
    public static final String MODE_BUFFERING_START = "BUFFERING_START";
    public static final String MODE_BUFFERING_END = "BUFFERING_END";
    public static final String MODE_PREPARED = "PREPARED";
    public static final String MODE_START_PREPARING = "START_PREPARING";
    public static final String MODE_STARTED = "STARTED";
    public static final String MODE_CONNECTING = "CONNECTING";
    public static final String MODE_PLAYER_CREATED = "CREATED";
    public static final String MODE_UPDATE_SERVER = "UPDATE_SERVER";
    public static final String MODE_NOINTERNET = "NO_INTERNET_CONNECTION";
    public static final String MODE_RECONNECT = "RECONNECTING";
    public static final String MODE_NORESPONSE = "NO_RESPONSE";
    public static final String MODE_METADATA_UPDATED = "METADATA_UPDATED";
    public static final String MODE_UPDATED_THEME = "THEME_UPDATED";
    public static final String MODE_UPDATED_LOGO = "LOGO_UPDATED";
    public static final String MODE_DOWNLOADING_DATA = "DATA_DOWNLOAD";
    public static final String MODE_DATA_UPDATED = "DATA_UPDATED";
    public static final String MODE_DATABASE_REFRESHED = "MODE_DATABASE_REFRESHED";

    public static final String MODE_ALBUM_UPDATED = "ALBUM_UPDATED";

    /**
     * Album state is static, so it is shared by every instance of the service and outlives a
     * recreation of the service in the same process. The Last.fm task writes it, and getAlbumCover
     * reads it without an instance.
     */
    private static Bitmap albumCover = null;
    private static String album = "";

    /**
     * Runs during class initialisation, because the three action constants above call it, so
     * _Config must be constructible at that point.
     */
    private static String name(){
        return new _Config().getAGENT_NAME();
    }

    /**
     * Clients that bind receive this binder and reach the service object directly through
     * getService.
     */
    private IBinder binder = new RadioBinder();
    private SimpleExoPlayer player;
    /**
     * One OkHttp client is built per service and reused by every data source that setupPlayer
     * creates.
     */
    private Call.Factory factory = new OkHttpClient.Builder().build();
    private MediaSource audioSource;
    private BandwidthMeter bandwidthMeter;
    private LoadControl loadControl;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private TrackSelector trackSelector;
    private GetThis gt;
    /**
     * Null whenever no play-time counter is running. The READY handler relies on this to avoid
     * starting a second timer.
     */
    private Timer playTimer;
    /**
     * These hold the last values from onMetadataReceived. exoStop resets metaData to an empty
     * string.
     */
    private String bitrate;
    private String metaData;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private AudioManager audioManager;
    private Timer shutTimer;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private _Config conf;
    private Timer databaseTimer;
    private TimerTask databaseTimerTask;
    
    /**
     * Status flags that clients read through the getters below. The player listener, exoPause,
     * exoStop and the call listener set them. isStopped starts true because no player exists yet.
     */
    Boolean isPaused = false;
    Boolean isPlaying = false;
    Boolean isStopped = true;
    Boolean isBuffering = false;
    Boolean isReconnecting = false;

    /**
     * Counts seconds while playing. It is -1 before the first tick, so the first tick of a fresh
     * service reads 0. After stopPlayTimer it is 0, so a later first counted tick reads 1.
     */
    private int timeCount = -1;
    public String playingTime;
    /**
     * Remaining sleep-timer seconds, decremented once per second by the shutdown task.
     */
    public int shutdownSeconds = 0;
    public String shutTime;
    /**
     * When set, its extras are copied into the notification's content intent and its name entry
     * becomes the notification title.
     */
    public Bundle openbundle;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The same binder is handed out on every bind. Because onUnbind returns true, later binds
        // arrive at onRebind instead.
        return binder;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request announces the service with MODE_PLAYER_CREATED. START_STICKY asks the
        // system to recreate the service if it is killed; the intent may then be null, and this
        // body never reads it.
        sendBroadcast(new Intent(MODE_PLAYER_CREATED));
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every later step reads its settings through GetThis, so it is created before anything
        // else.
        gt = new GetThis(getApplicationContext());

        conf = new _Config();

        Random generator = new Random();
        int min = 1000;
        int max = 10000;
        // nextInt(9001) + 1000 gives a value from 1000 to 10000 inclusive. The same number is the
        // foreground notification id and the request code of the content PendingIntents. It must
        // be set before startNotification, which uses it.
        reqcode = generator.nextInt((max - min) + 1) + min;
        // Makes the service foreground at once with the default "Player Ready" notification.
        startNotification();


        // All three filters go to the same receiver instance, which onDestroy unregisters. A
        // failure here is only printed.
        try {
            registerReceiver(notificationReceiver, new IntentFilter(PLAY_ACTION));
            registerReceiver(notificationReceiver, new IntentFilter(STOP_ACTION));
            registerReceiver(notificationReceiver, new IntentFilter(PAUSE_ACTION));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Call handling and the database refresh start with the service, not with playback.
        startCallHandler();
        startDatabaseTimer();
        Log.d("SERVICE","onCreate");
    }

    /**
     * The task runs on the Timer's own background thread, so initializeDatabase and its broadcasts
     * run off the main thread.
     */
    private void startDatabaseTimer(){
        Log.d("DATABASE TIMER","Started");
        // A new Timer is created on each start, because a cancelled Timer cannot schedule again.
        databaseTimer = new Timer();
        // The first run is immediate (delay 0). Later runs follow every 1000*60*60*6 = 21,600,000
        // ms, a product that still fits in an int.
        databaseTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("DATABASE TIMER", "Ticking");
                initializeDatabase();
            }
        };
        // refresh every 6 hours
        databaseTimer.schedule(databaseTimerTask, 0, (1000 * 60 * 60 * 6));
    }

    /**
     * purge drops cancelled tasks, and cancel ends the timer thread. A null timer means it was
     * never started.
     */
    private void stopDatabaseTimer(){
        if(databaseTimer != null){
            databaseTimer.purge();
            databaseTimer.cancel();
            Log.d("DATABASE TIMER","Stopped");
        }
    }

    /**
     * When connection() reports no link, listeners still get MODE_DATA_UPDATED, so they can go on
     * with stored values, followed by MODE_NOINTERNET.
     */
    private void initializeDatabase(){
        if(connection()){
            // The per-snapshot child counter restarts on every refresh.
            newdataadded = 0;
            // MODE_DOWNLOADING_DATA is sent only on the first refresh of this service instance.
            if(isfirstload){
                sendBroadcast(new Intent(MODE_DOWNLOADING_DATA));
                isfirstload = false;
            }

            // The node path is radiolist, then the project, then stations, then the database name,
            // with both names taken from _Config. The reference is kept in a field so onDestroy
            // can reach it.
            mDatabase = FirebaseDatabase.getInstance().getReference().child("radiolist").child(conf.getProject()).child("stations").child(conf.getDatabase());
            // A single-value read fetches the node once per timer tick instead of keeping a live
            // listener attached.
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each child is saved as text under its own key. A node with stream1,
                        // stream2 and name leaves those three strings for getStreamArray and
                        // getStationName.
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            gt.saveThisString(data.getKey(), data.getValue().toString());
                            // A themecolor child triggers MODE_UPDATED_THEME right after it is
                            // saved, so receivers can already read the new value.
                            if(data.getKey().equals("themecolor")){
                                sendBroadcast(new Intent(MODE_UPDATED_THEME));
                            }
                            newdataadded++;
                            // With 5 children, the check passes on the fifth. newdataloaded then
                            // stays true for the life of the service, so this path sends
                            // MODE_DATA_UPDATED only after the first full load. An empty node
                            // never sends it, because the loop body never runs.
                            if(newdataadded >=dataSnapshot.getChildrenCount() && !newdataloaded){
                                newdataloaded = true;
                                newdataadded = 0;
                                sendBroadcast(new Intent(MODE_DATA_UPDATED));
                                Log.d(TAG, "DATA DOWNLOADED");
                            }
                        }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // As without a connection, listeners go on with the values already stored.
                    sendBroadcast(new Intent(MODE_DATA_UPDATED));
                }
            });
        }else{
            sendBroadcast(new Intent(MODE_DATA_UPDATED));
            sendBroadcast(new Intent(MODE_NOINTERNET));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown releases the player, cancels notifications, unregisters the notification
        // receiver and the call listener, and stops the database, play-time and sleep timers.
        if(player != null){
            // Clearing the field after release makes reconnect's delayed step skip building a new
            // player.
            player.release();
            player = null;
        }
        if(mDatabase != null){
            mDatabase.onDisconnect();
        }
        // cancelAll removes every notification this app has posted.
        exitNotification();
        if(notificationReceiver != null){
            unregisterReceiver(notificationReceiver);
        }
        stopDatabaseTimer();
        stopPlayTimer();
        stopShutdownTimer();
        // LISTEN_NONE detaches the call listener, so call events stop reaching the service.
        if(telephonyManager != null){
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onMetadataReceived(Metadata data) {
        String TAG = "MetaData ";
        Log.d(TAG, TAG +" Metadata Received");
        Log.d(TAG, TAG +" Artist: " + data.getArtist());
        Log.d(TAG, TAG +" Song: " + data.getSong());
        Log.d(TAG, TAG +" Show: " + data.getShow());
        Log.d(TAG, TAG +" Bitrate: " + data.getBitrate());
        Log.d(TAG, TAG +" Genre: " + data.getGenre());
        Log.d(TAG, TAG +" Channels: " + data.getChannels());
        Log.d(TAG, TAG +" Station: " + data.getStation());
        Log.d(TAG, TAG +" URL: " + data.getUrl());
        // Bitrate is stored as given, including null.
        bitrate = data.getBitrate();
        // Both null: the show name is used, "LIVE!" when the show is an empty string, or "LIVE"
        // when there is no show. An "Advert:" artist or song clears the album and shows
        // "COMMERCIAL BREAK!". Empty artist and song give "LIVE!"; when only one of them is
        // given, it is shown alone.
        if(data.getArtist() == null && data.getSong() == null){
            if(data.getShow() != null) {
                if ("".equals(data.getShow())) {
                    metaData = "LIVE!";
                } else {
                    metaData = data.getShow();
                }
            }else{
                metaData = "LIVE";
            }
        }else if(!"".equals(data.getArtist()) || !"".equals(data.getSong())) {
            if ("Advert:".equals(data.getArtist()) || "Advert:".equals(data.getSong())) {
                clearAlbum();
                metaData = "COMMERCIAL BREAK!";
            }else {
                // Only null counts as absent here. An empty artist with the song "Track" gives " -
                // Track", and artist "A" with song "B" gives "A - B".
                metaData = data.getArtist() == null ? data.getSong() : data.getSong() == null ? data.getArtist()
                        : data.getArtist() + " - " +  data.getSong();
                // The cover lookup runs only when the stored enablealbum flag is true. It defaults
                // to false when unset.
                if(gt.getThisBoolean("enablealbum", false)) {
                    updateAlbum(data.getArtist(), data.getSong());
                }
            }
        }else{
            metaData = "LIVE!";
        }

        // Clients learn of the change by broadcast and then read getMetaData. The notification
        // gets the stored station name as title and a "[Playing] " prefix on the text.
        sendBroadcast(new Intent(MODE_METADATA_UPDATED));
        updateNotificationStatus(getStationName(),"[Playing] " +metaData);
    }

    /**
     * Returns the bitrate from the last metadata, or null before any has arrived.
     */
    public String getBitrate(){
        return bitrate;
    }

    public String getMetaData(){
        return metaData;
    }

    /**
     * True whenever a player object exists, whether it is playing, paused or buffering. exoStop
     * makes it false.
     */
    public boolean getRadioStatus(){
        return player != null;
    }

    public void setupPlayer(final String defaultStreamLink){
        // An empty link is ignored without any broadcast. Otherwise the link is saved as
        // lastserver before the connection check, so an offline attempt still updates it.
        if(!"".equals(defaultStreamLink)) {
            gt.saveThisString("lastserver", defaultStreamLink);
        if(connection()) {
                Log.d(TAG, "Setup Player URL = " + defaultStreamLink);
                // A running player is stopped and released first. This also broadcasts
                // MODE_STOPPED, resets the play time and sets previouslystop.
                if (player != null) {
                    exoStop();
                }
                DataSource.Factory dataSourceFactory;

                // The Shoutcast factory fetches the stream through the shared OkHttp client, with
                // a user agent built from the agent name, and passes stream metadata to
                // onMetadataReceived.
                dataSourceFactory = new ShoutcastDataSourceFactory(factory, Util.getUserAgent(this, conf.getAGENT_NAME()), null, this);
                audioSource = new ExtractorMediaSource(Uri.parse(defaultStreamLink), dataSourceFactory, new DefaultExtractorsFactory(), null, null);

                bandwidthMeter = new DefaultBandwidthMeter();
                videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                loadControl = new DefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                // ExoPlayer calls this listener on the looper of the thread that created the
                // player.
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        Log.d("EXOPLAYER", "onTimelineChanged");
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        Log.d("EXOPLAYER", "onTracksChanged");
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        Log.d("EXOPLAYER", "onLoadingChanged");
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // Flags and broadcasts here follow ExoPlayer's four playback states. Any
                        // other value is ignored.
                        switch (playbackState) {
                            // Buffering counts as stopped for the flags, with isPlaying false and
                            // isStopped true, while clients receive MODE_CONNECTING.
                            case ExoPlayer.STATE_BUFFERING:
                                Log.d("EXOPLAYER", "Buffering...");
                                sendBroadcast(new Intent(MODE_CONNECTING));
                                isBuffering = true;
                                isStopped = true;
                                isPlaying = false;
                                isReconnecting = false;
                                updateNotificationStatus(null,"Loading...");
                                break;
                            // An ended stream is handled like a failure and goes to reconnect.
                            case ExoPlayer.STATE_ENDED:
                                Log.d("EXOPLAYER", "Ended");
                                reconnect();
                                break;
                            // IDLE follows stop() or an error. Here it only resets the flags and
                            // reports MODE_STOPPED.
                            case ExoPlayer.STATE_IDLE:
                                sendBroadcast(new Intent(MODE_STOPPED));
                                Log.d("EXOPLAYER", "Idle");
                                isBuffering = false;
                                isStopped = true;
                                isPlaying = false;
                                isReconnecting = false;
                                break;
                            case ExoPlayer.STATE_READY:
                                // The duration is only logged. Nothing below uses it.
                                long realDurationMillis = player.getDuration();
                                Log.d("EXOPLAYER", "DURATION" + realDurationMillis);

                                // READY without playWhenReady is reported as stopped. isPaused is
                                // kept, so a paused player still offers RESUME and is resumed
                                // after a call.
                                if(player.getPlayWhenReady()) {
                                    sendBroadcast(new Intent(MODE_PLAYING));
                                    if (playTimer == null) {
                                        startPlayTimer();
                                    }
                                    isStopped = false;
                                    isPlaying = true;
                                    isReconnecting = false;
                                    isPaused = false;
                                    updateNotificationButtons();
                                    // Each time playback actually starts, GetThis's counter is
                                    // reset.
                                    gt.resetCounter();
                                }else{
                                    sendBroadcast(new Intent(MODE_STOPPED));
                                    isStopped = true;
                                    isPlaying = false;
                                    updateNotificationButtons();
                                }
                                isBuffering = false;
                                Log.d("EXOPLAYER", "Ready to play!");
                                break;
                            default :
                                break;
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // Every playback error goes to reconnect. The failed player stays in the
                        // field until the delayed step replaces it.
                        Log.d("EXOPLAYER ERROR", "" + error);
                        reconnect();
                    }

                    @Override
                    public void onPositionDiscontinuity() {
                        Log.d("EXOPLAYER", "onPositionDiscontinuity");
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                        Log.d("EXOPLAYER", "Parameters" + playbackParameters);
                    }
                });
                // Preparing with both reset flags starts from a clean position and state.
                // setPlayWhenReady(true) then makes playback begin as soon as READY is reached.
                player.prepare(audioSource, true, true);
                player.setPlayWhenReady(true);
        }else{
            sendBroadcast(new Intent(MODE_NOINTERNET));
        }
        }
    }

    /**
     * Stopping always sets previouslystop, even when no player exists. The try keeps a failure of
     * that save from escaping.
     */
    public void exoStop(){
        if(player != null){
            // Stop comes before release, and the field is cleared so getRadioStatus turns false
            // and a pending reconnect skips.
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
            sendBroadcast(new Intent(MODE_STOPPED));
            stopPlayTimer();
            // The counter goes to 0 rather than -1, so the next timer's first counted tick reads
            // 1.
            timeCount = 0;
            isPlaying = false;
            isPaused = false;
            isStopped = true;
            isReconnecting = false;
            metaData = "";
            // Buttons are rebuilt before the text, so the notification ends up with STOP and PLAY
            // and the text "Stopped".
            updateNotificationButtons();
            updateNotificationStatus(null, "Stopped");
        }
        try {
            gt.saveThisBoolean("previouslystop", true, "Service - exoStop");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle. The notification's PAUSE and RESUME buttons both send PAUSE_ACTION, and
     * this method pauses a playing player or resumes any other existing one. A null player does
     * nothing.
     */
    public void exoPause(){
        if (player != null) {
            if(isPlaying){
                player.setPlayWhenReady(false);
                isPaused = true;
                isPlaying = false;
                isStopped = false;
                isReconnecting = false;
                updateNotificationButtons();
                updateNotificationStatus(null, "Paused");
            }else{
                // The resume branch leaves isPlaying false. It becomes true when ExoPlayer reports
                // READY with playWhenReady set, which also rebuilds the buttons.
                player.setPlayWhenReady(true);
                isPaused = false;
                isStopped = false;
                isReconnecting = false;
            }
        }
    }

    /**
     * The getters return the flags as last set. Only isPaused is unboxed; the rest are returned as
     * Boolean objects.
     */
    public boolean isPaused() {
        return isPaused;
    }

    public Boolean isPlaying() {
        return isPlaying;
    }

    public Boolean isStopped() {
        return isStopped;
    }

    public Boolean isBuffering() {
        return isBuffering;
    }

    public Boolean isReconnecting() {
        return isReconnecting;
    }

    /**
     * Reads the keys stream1 to streamN, where N is GetThis's stream count. With a count of 3,
     * index 0 holds stream1 and index 2 holds stream3, and a missing key becomes an empty string.
     * A count of 0 or less gives an empty list.
     */
    public ArrayList<String> getStreamArray(){
        ArrayList<String> stringArray = new ArrayList<String>();
        int streamsCount = gt.getStreamCount();
        Log.d(TAG, "Stream Count " + streamsCount);
        for(int i=1;i<=streamsCount;i++){
            stringArray.add(gt.getThisString("stream"+i, ""));
        }
        return stringArray;
    }

    /**
     * Chooses a stream, saves it as lastserver and, after an optional wait, sets up a new player
     * on it.
     */
    public void reconnect(){
        int serverCount = gt.getStreamCount();
        ArrayList<String> serverList = getStreamArray();

        // The rotation result is used as a 1-based position: a value of 2 selects index 1, which
        // holds stream2. With no streams the list is empty and get throws.
        int rotate = gt.getRotateServer(serverCount);

        String newServerLink = serverList.get(rotate-1);
        gt.saveThisString("lastserver", newServerLink);
        updateNotificationStatus(null, "Reconnecting...");
        Log.d(TAG, "CURRENT NEWSERVER " +newServerLink);

        // The Handler posts to the looper of the thread that calls reconnect.
        final Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long wait = 0;
                // With autoplay on, which is the default when unset, clients get MODE_RECONNECT
                // and the switch happens 5000 ms later. With autoplay off, the switch is immediate
                // and that broadcast is not sent.
                if (gt.getThisBoolean("autoplay", true)) {
                    sendBroadcast(new Intent(MODE_RECONNECT));
                    wait = 5000;
                }
                // The wait is a delay, not a sleep, so the looper (the main thread) goes on
                // meanwhile. A stop, or the end of the service, during it released the player:
                // then no new one is set up.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            // setupPlayer stops and releases the current player before building
                            // the new one.
                            setupPlayer(newServerLink);
                        }
                    }
                }, wait);
            }
        });
    }

    private void updateNotificationStatus(Object o, String play) {
    }

    /**
     * The counter advances only while playWhenReady is true, so a paused stream keeps its time.
     */
    public void startPlayTimer(){
        playTimer = new Timer();
        TimerTask playTimeTask = new TimerTask() {
            @Override
            public void run() {
                    // One read of the field: a stop on the main thread may clear it meanwhile.
                    SimpleExoPlayer current = player;
                    if (current != null) {
                        if (current.getPlayWhenReady()) {
                            // For example, timeCount 3725 gives minutes 62 and hour 1, then
                            // seconds 5 and minutes 2, so the text is "01:02:05". timeCount 65
                            // gives "01:05".
                            timeCount++;
                            int seconds = timeCount;
                            int minutes = seconds / 60;
                            int hour = minutes / 60;
                            seconds = seconds % 60;
                            minutes = minutes % 60;
                            if (hour > 0) {
                                playingTime = String.format("%02d:%02d:%02d", hour, minutes, seconds);
                            } else {
                                playingTime = String.format("%02d:%02d", minutes, seconds);
                            }
                        }
                    }
            }
        };
        // Ticks every 1000 ms on the Timer's thread, the first tick immediately.
        playTimer.schedule(playTimeTask, 0, 1000);
    }

    /**
     * Nulling the field lets the READY handler start a fresh timer next time.
     */
    public void stopPlayTimer(){
        if(playTimer != null){
            playTimer.cancel();
            playTimer = null;
            timeCount = 0;
        }
    }

    /**
     * Returns "00:00" until at least one second has been counted, and clears the stored text in
     * that case.
     */
    public String getPlayingTime(){
        if(timeCount <= 0){
            playingTime = "";
            return "00:00";
        }
        return playingTime;
    }

    /**
     * Only one countdown exists at a time, because any previous timer is cancelled before the new
     * one starts.
     */
    public void startShutdownTimer(int time){
        shutdownSeconds = time;
        if(shutTimer != null){
            shutTimer.cancel();
            shutTimer = null;
        }
        shutTimer = new Timer();
        TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The count is in seconds and is decremented before formatting. The first tick
                // runs immediately, so a value of 3600 shows "00:59:59" at once.
                shutdownSeconds -= 1;
                int seconds = shutdownSeconds;
                int minutes = seconds / 60;
                int hour = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;
                shutTime = String.format("%02d:%02d:%02d", hour, minutes, seconds);
                // At zero, a player set to play is stopped, while a paused one is left as it is.
                // The timer then cancels itself from inside its own task, which java.util.Timer
                // allows. With time 2, the ticks show 00:00:01 and then 00:00:00, and the second
                // tick stops playback.
                if(shutdownSeconds < 1){
                    SimpleExoPlayer current = player;
                    if(current != null){
                        if(current.getPlayWhenReady()){
                            exoStop();
                        }
                    }
                    stopShutdownTimer();
                    Log.d(TAG, "STOP FROM TIMER");
                }
            }
        };
        shutTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Cancelling stops further ticks. shutdownSeconds keeps its current value.
     */
    public void stopShutdownTimer(){
        if(shutTimer != null){
            shutTimer.cancel();
            shutTimer = null;
        }
    }

    /**
     * Gives "TIMER" when no countdown is running or the count is used up; otherwise it gives the
     * last formatted remaining time. A used-up count also cancels the timer here.
     */
    public String getShutdownTimer(){
        String s;
        if(shutdownSeconds < 1){
            stopShutdownTimer();
            s = "TIMER";
        }else{
            if(shutTimer == null){
                s = "TIMER";
            }else{
                s = shutTime;
            }
        }
        return s;
    }

    /**
     * Bound clients in the same process receive this binder and call the service's public methods
     * on the returned object.
     */
    public class RadioBinder extends Binder {
        public MainRadioService getService(){
            return MainRadioService.this;
        }
    }

    /**
     * When the stored ignoreconnection flag is true, or unset because it defaults to true, no
     * check runs and the result is true. Only a stored false lets CheckConnection decide.
     */
    public boolean connection(){
        boolean s;
        if(!gt.getThisBoolean("ignoreconnection", true)){
            s = CheckConnection.checkNow(getApplicationContext());
        }else{
            s = true;
        }
        return s;
    }

    /**
     * Pauses playback for ringing and active calls and resumes it when the phone goes idle. The
     * status flags are the only link between these cases.
     */
    public void startCallHandler(){
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch(state){
                    case TelephonyManager.CALL_STATE_IDLE:
                        // isPaused is set both by a call and by exoPause, so going idle resumes
                        // either kind of pause.
                        if(isPaused){
                            try {
                                player.setPlayWhenReady(true);
                                isPaused = false;
                                sendBroadcast(new Intent(MODE_PLAYING));
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                            }
                        }else if(!isPlaying){
                            updateNotificationStatus(null, "Player Ready - Press play button");
                        }
                        Log.d("CALL", "idle");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // The off-hook branch pauses the player directly. isPlaying stays true
                        // until ExoPlayer reports READY with playWhenReady false.
                        if(isPlaying){
                            try {
                                player.setPlayWhenReady(false);
                                isPaused = true;
                                sendBroadcast(new Intent(MODE_PAUSED));
                                Log.d("PLAYER","pause");
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                Log.d("ERROR", "pause stop");
                            }
                        }
                        Log.d("CALL", "calling");
                        updateNotificationStatus(null, "Outgoing Call...");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if(isPlaying){
                            try {
                                // isPlaying is still true here, so exoPause takes its pause
                                // branch, rebuilds the buttons and sets "Paused", which the
                                // incoming-call text below then replaces.
                                isPaused = true;
                                exoPause();
                                sendBroadcast(new Intent(MODE_PAUSED));
                                Log.d("PLAYER","pause");
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                Log.d("ERROR", "pause stop");
                            }
                        }
                        updateNotificationStatus(null, "Incoming Call...");
                        Log.d("CALL", "ringing");
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // Without a TelephonyManager the listener is built but never registered.
        if(telephonyManager != null){
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            Log.d(TAG, "call manager is listeners");
        }
    }


    // Notification Starts

    NotificationCompat.Builder builder;
    /**
     * builder is created once by startNotification and changed in place by each update, so title,
     * text and actions carry over from one update to the next.
     */
    NotificationManager mNotificationManager;
    int reqcode;

    /**
     * Reposts the notification with new text and, when given, a new title; a null title keeps the
     * previous one. Calls that pass a null title resolve to this overload, because String is more
     * specific than Object. builder must already exist.
     */
    public void updateNotificationStatus(String title, String content) {
        // The old notification is cancelled first, and startForeground then posts the rebuilt one
        // under the same id.
        exitNotification();
        if(title != null){
            builder.setContentTitle(title);
        }
        builder.setContentText(content);
        startForeground(reqcode, builder.build());
    }

    /**
     * Rebuilds the content intent and action buttons from the current flags. With a null builder
     * it only cancels notifications.
     */
    public void updateNotificationButtons(){
        exitNotification();

        if(builder != null) {
            // addAction appends, so the actions are cleared first; without this, buttons would
            // pile up on every call.
            builder.mActions.clear();

            Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
            String stationnames = getStationName();
            if (openbundle != null) {
                notificationIntent.putExtras(openbundle);
                stationnames = openbundle.getString("name").toString();
                builder.setContentTitle(stationnames);
            } else {
                builder.setContentTitle(stationnames);
            }

            // FLAG_CANCEL_CURRENT replaces any earlier content intent, so the extras from
            // openbundle are current. The task flags open MainActivity in a fresh task.
            builder
                    .setContentIntent(PendingIntent.getActivity(getBaseContext(), reqcode, new Intent(notificationIntent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_CANCEL_CURRENT));

            // Playing gives STOP and PAUSE, paused gives STOP and RESUME, and any other state
            // gives STOP and PLAY. RESUME sends PAUSE_ACTION, which exoPause turns into a resume.
            if (isPlaying) {
                Intent stopAction = new Intent();
                stopAction.setAction(STOP_ACTION);
                // The broadcast PendingIntents share reqcode but differ in action, so the system
                // keeps them as distinct intents.
                PendingIntent pendingIntentStopAction = PendingIntent.getBroadcast(getBaseContext(), reqcode, stopAction, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_stop, "STOP", pendingIntentStopAction);
                Intent pauseAction = new Intent();
                pauseAction.setAction(PAUSE_ACTION);
                PendingIntent pendingIntentPauseAction = PendingIntent.getBroadcast(getBaseContext(), reqcode, pauseAction, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_pause, "PAUSE", pendingIntentPauseAction);
            } else if (isPaused) {
                Intent stopAction = new Intent();
                stopAction.setAction(STOP_ACTION);
                PendingIntent pendingIntentStopAction = PendingIntent.getBroadcast(getBaseContext(), reqcode, stopAction, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_stop, "STOP", pendingIntentStopAction);
                Intent pauseAction = new Intent();
                pauseAction.setAction(PAUSE_ACTION);
                PendingIntent pendingIntentPauseAction = PendingIntent.getBroadcast(getBaseContext(), reqcode, pauseAction, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_play, "RESUME", pendingIntentPauseAction);
            }else{
                Intent stopAction = new Intent();
                stopAction.setAction(STOP_ACTION);
                PendingIntent pendingIntentStopAction = PendingIntent.getBroadcast(getBaseContext(), reqcode, stopAction, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_stop, "STOP", pendingIntentStopAction);
                Intent playAction = new Intent();
                playAction.setAction(PLAY_ACTION);
                PendingIntent pendingIntentPlayAction = PendingIntent.getBroadcast(getBaseContext(), reqcode, playAction, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_play, "PLAY", pendingIntentPlayAction);
            }

            // The share text is a link built from the package name and the URL-encoded stored
            // station name, which falls back to app_name.
            String encoderUrl = "https://share.example/shareapp/?appname=" + getApplicationContext().getPackageName() + "&name=" + Uri.encode(gt.getThisString("name", getResources().getString(R.string.app_name)));
            // The chooser PendingIntent uses request code 0 rather than reqcode.
            builder.addAction(R.drawable.ic_action_stat_share, "SHARE", PendingIntent.getActivity(getBaseContext(), 0, Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, encoderUrl), "SHARE " + getBaseContext().getResources().getString(R.string.app_name)), PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setOngoing(true);
            startForeground(reqcode, builder.build());
        }
    }

    /**
     * Returns the stored station name, or the app_name resource when none has been saved.
     */
    private String getStationName(){
        return gt.getThisString("name", getResources().getString(R.string.app_name));
    }

    /**
     * Sets the timestamp to now and reposts without cancelling first. builder must already exist.
     */
    public void updateNotificationImage() {
        long when = System.currentTimeMillis();

        builder.setWhen(when)
                .setSmallIcon(R.mipmap.notification_icon);
        startForeground(reqcode, builder.build());
    }

    /**
     * Creates the shared builder that every later update changes, and makes the service foreground
     * under reqcode.
     */
    public void startNotification(){
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        builder =new NotificationCompat.Builder(this.getBaseContext())
                .setContentText("Player Ready - Press play button")
                .setContentTitle(getStationName())
                .setSmallIcon(R.mipmap.notification_icon)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(getBaseContext(), reqcode, new Intent(getBaseContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0));

        startForeground(reqcode, builder.build());

    }

    /**
     * cancelAll clears every notification the app has posted, not only this service's. Each update
     * relies on startForeground to show the new one right after.
     */
    public void exitNotification(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * true makes the service a started one, so it outlives its bound clients. false asks it to
     * stop, which only takes effect once no client is bound.
     */
    public void keepAlive(boolean value){
        if(value) {
            startService(new Intent(getApplicationContext(), getClass()));
        }else{
            stopSelf();
        }
    }

    /**
     * Runs when a client binds again after onUnbind returned true, and marks the service as
     * started again.
     */
    @Override
    public void onRebind(Intent intent) {
        keepAlive(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind for later binds.
        return true;
    }

    /**
     * Registered in onCreate for the three button actions. Receivers registered without a handler
     * run on the main thread.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // PLAY uses lastserver and falls back to stream1 when lastserver is empty or unset. If
            // stream1 is empty as well, setupPlayer does nothing.
            if(PLAY_ACTION.equals(action)) {
                if("".equals(gt.getThisString("lastserver", ""))) {
                    setupPlayer(gt.getThisString("stream1", ""));
                }else{
                    setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream1", "")));
                }
            }else if(STOP_ACTION.equals(action)) {
                exoStop();
            } else if(PAUSE_ACTION.equals(action)) {
                exoPause();
            }
        }
    }

    // Notification Ends

    NotificationReceiver notificationReceiver = new NotificationReceiver();

    /**
     * Counters for the Firebase refresh. newdataadded counts children of the current snapshot,
     * newdataloaded marks that one full load has been announced, and isfirstload limits
     * MODE_DOWNLOADING_DATA to the first refresh.
     */
    int newdataadded = 0;
    int dataupdated = 0;
    boolean newdataloaded = false;
    private boolean isfirstload = true;

    /**
     * Static, so it can be called without an instance. Readers then get an empty album and a null
     * cover.
     */
    public static void clearAlbum(){
        album = "";
        albumCover = null;
    }

    /**
     * Starts a cover lookup only when both names are non-empty. A null artist or track makes
     * equals throw inside the try, so no lookup starts and only a stack trace is printed.
     */
    public void updateAlbum(String artist, String track){
        try {
            String[] musicInfo = new String[2];
            musicInfo[0] = artist;
            musicInfo[1] = track;
            if(!musicInfo[0].equals("") && !musicInfo[1].equals("")){
                new LastFMCoverAsyncTask().execute(musicInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs on a worker thread and returns null on any exception. onPostExecute runs
     * on the main thread and publishes the result.
     */
    private class LastFMCoverAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            try {
                bmp = LastFmCover.getCoverImageFromTrack(conf.getLAST_FM_API(), params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            albumCover = bmp;
            if(bmp != null){
                // The album name is taken from LastFmCover's static field only when a cover came
                // back; otherwise it is cleared.
                album = LastFmCover.album;
            }else{
                album = "";
            }
            // MODE_ALBUM_UPDATED is sent whether or not a cover was found, so clients should
            // expect a null cover.
            sendBroadcast(new Intent(MODE_ALBUM_UPDATED));
            System.out.println(album);
            System.out.println(albumCover);
        }
    }

    /**
     * Reads the static cover, so it reflects the latest lookup made by any instance.
     */
    public static Bitmap getAlbumCover(){
        return albumCover;
    }

    /**
     * Returns the static album name, which is empty until a lookup returns a cover.
     */
    public String getAlbum(){
        return album;
    }
}
