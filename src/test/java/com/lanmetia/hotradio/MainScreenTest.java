/*
 * Exercises the main screen against a started radio service: the sleep-timer popup and its
 * countdown, the volume bar and keys on the music stream, the Home tab's logo and ads driven by
 * stored preferences, the ad size chosen from screen width, the play-time ticker, the store update
 * check, and rotation. Tests that need network data start a StationServer and also save its
 * station and stream in preferences, as on a device that has run before. The popup helpers read
 * the newest PopupWindow's rows and click a row by its title.
 */
package com.lanmetia.hotradio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanmetia.StationServer;
import com.lanmetia.TestDevice;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: sleep timer, volume, Home tab and ads, update check, rotation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final GetThis gt = new GetThis(TestDevice.app());
    /**
     * Null unless startStation ran; shutDown checks this before closing.
     */
    private StationServer server;

    @After
    public void shutDown() {
        // The finally block closes the server even when ending the activities or services throws.
        try {
            TestDevice.shutDown();
        } finally {
            if (server != null) {
                server.close();
            }
        }
    }

    private static MainActivity launchMain() {
        // The service is created and its binder registered first, so the screen's bindService
        // connects to it.
        TestDevice.startRadioService();
        return TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
    }

    /** A station on the stub server; with titles its stream is stream1, stored as a previous run would have. */
    private void startStation(String... titles) throws Exception {
        Map<String, String> station = new HashMap<>();
        station.put("name", "Hot FM");
        station.put("status_active", "true");
        // Without titles the station has no stream, which suits tests that only need the store
        // check.
        if (titles.length > 0) {
            station.put("stream1", "{url}/stream");
        }
        server = StationServer.start(station, titles);
        gt.saveThisString("name", "Hot FM");
        if (titles.length > 0) {
            gt.saveThisString("stream1", server.url + "/stream");
        }
    }

    private static LinearLayout popupRows() {
        // The rows live in the content view of the newest PopupWindow the app has shown, so these
        // helpers always read the popup opened last.
        return (LinearLayout) shadowOf(TestDevice.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.actionMenuItems);
    }

    private static List<String> popupTitles() {
        List<String> titles = new ArrayList<>();
        LinearLayout rows = popupRows();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.actionMenuItemTitle)).getText().toString());
        }
        return titles;
    }

    private static void pick(String title) {
        // popupTitles walks the same LinearLayout in child order, so the index of a title is also
        // the index of its row.
        popupRows().getChildAt(popupTitles().indexOf(title)).performClick();
    }

    @Test
    public void sleepTimerPopupCountsDownAndCancels() {
        MainActivity main = launchMain();
        TextView display = (TextView) main.findViewById(R.id.timerDisplay);

        main.findViewById(R.id.mediaTimerButton).performClick();
        TextView header = (TextView) shadowOf(TestDevice.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.actionMenuHeader);
        assertEquals("SLEEP TIMER", header.getText().toString());
        // The 30-minute choice comes first, followed by six hour choices in order; pick relies on
        // these exact titles.
        assertEquals(Arrays.asList("30 MINUTES", "1 HOUR", "2 HOURS", "3 HOURS", "4 HOURS", "5 HOURS", "6 HOURS"),
                popupTitles());
        pick("30 MINUTES");
        // runUntil moves the clock along with real time, so only a second or two of the 30 minutes
        // passes before the check; 00:29:58 and 00:29:59 both match.
        assertTrue(TestDevice.runUntil(() -> display.getText().toString().matches("00:29:5[89]"), 3000));
        assertEquals(View.VISIBLE, display.getVisibility());

        main.findViewById(R.id.mediaTimerButton).performClick();
        // While a timer runs, the first row becomes CANCEL TIMER.
        assertEquals("CANCEL TIMER", popupTitles().get(0));
        pick("CANCEL TIMER");
        assertEquals("SLEEP TIMER CANCELLED", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, display.getVisibility());
    }

    @Test
    public void sleepTimerAtZeroStopsPlayback() throws Exception {
        startStation("Artist - Song");
        // Started directly instead of through launchMain, so the test holds the service instance
        // whose playback it waits for.
        MainRadioService service = TestDevice.startRadioService();
        MainActivity main = TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
        assertTrue(TestDevice.runUntil(service::isPlaying, 10000));

        main.findViewById(R.id.mediaTimerButton).performClick();
        pick("30 MINUTES");
        // Called on the service right after the popup pick, so the countdown runs out within the 6
        // s wait.
        service.startShutdownTimer(2);

        assertTrue(TestDevice.runUntil(
                () -> "TIMERS UP - RADIO STOP".equals(ShadowToast.getTextOfLatestToast()), 6000));
        assertFalse(service.getRadioStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mediaPlayButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.timerDisplay).getVisibility());
        // When the countdown ends, the stored timer state is set back to off.
        assertEquals("off", gt.getThisString("timer", ""));
    }

    @Test
    public void volumeBarAndKeysFollowTheMusicStream() {
        AudioManager audio = (AudioManager) TestDevice.app().getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set before launch, so the bar has to read it when the screen is created.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainActivity main = launchMain();
        SeekBar bar = (SeekBar) main.findViewById(R.id.mediaVolume);
        TextView label = (TextView) main.findViewById(R.id.timeVolumeDisplay);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(7, bar.getProgress());

        // the user moves the bar one step
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Moving the bar writes through to the stream: one step up from 7 gives 8.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("VOL:53%", label.getText().toString());

        // The activity consumes the key (it returns true) and lowers the stream by one; the bar
        // follows it back to 7.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(7, bar.getProgress());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("VOL:46%", label.getText().toString());
    }

    @Test
    public void volumeLabelIsTheShareOfTheDeviceMaximum() {
        AudioManager audio = (AudioManager) TestDevice.app().getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 25 makes the shares exact: 7 of 25 is 28% and 24 of 25 is 96%. At 0 and 25
        // the label shows MUTE and MAX instead of 0% and 100%.
        shadowOf(audio).setStreamMaxVolume(25);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        MainActivity main = launchMain();
        SeekBar bar = (SeekBar) main.findViewById(R.id.mediaVolume);
        TextView label = (TextView) main.findViewById(R.id.timeVolumeDisplay);
        int[] steps = {0, 7, 24, 25};
        String[] labels = {"VOL:MUTE", "VOL:28%", "VOL:96%", "VOL:MAX"};
        for (int i = 0; i < steps.length; i++) {
            // The progress is set from code, not by the user, and the label must still change.
            bar.setProgress(steps[i]);
            assertEquals(labels[i], label.getText().toString());
        }
    }

    @Test
    public void homeTabShowsLogoAndBannerOnlyWhenConfigured() throws Exception {
        // Clears the album art so the Home tab shows the bundled station logo.
        MainRadioService.clearAlbum();
        // Setting the banner id, show_banner and the interstitial id turns both kinds of ad on.
        gt.saveThisString("banner_id", "banner-1");
        gt.saveThisString("show_banner", "true");
        gt.saveThisString("int_id", "int-1");
        MainActivity main = launchMain();
        ImageView logo = (ImageView) main.findViewById(R.id.stationLogos);
        assertEquals(R.drawable.station_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.adsBanner.getVisibility());
        assertTrue(main.adsBanner.getChildAt(0) instanceof AdView);
        main.updateContents(); // as a data update does
        // A second contents update must not add another AdView to the banner holder.
        assertEquals(1, main.adsBanner.getChildCount());
        // The interstitial is a private field, so it is read by reflection.
        java.lang.reflect.Field interstitial = MainActivity.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        assertTrue(interstitial.get(main) != null);
        // Ends the first screen and the service partway through, so the second launch starts
        // fresh; the @After call then finds nothing left to end.
        TestDevice.shutDown();

        // Without show_banner and int_id, neither ad is set up.
        gt.removeThisKey("show_banner");
        gt.removeThisKey("int_id");
        main = launchMain();
        assertEquals(View.GONE, main.adsBanner.getVisibility());
        assertNull(interstitial.get(main));
    }

    @Test
    public void bigBannerIsSizedInDpAndReplacedOnEachStart() {
        // Landscape at xxhdpi gives the wide screen from which the ad size is worked out.
        RuntimeEnvironment.setQualifiers("+land-xxhdpi");
        TestDevice.startRadioService();
        // Built directly instead of through TestDevice, so the finally block has to end it itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // Runs the work posted during setup, where the ad size is chosen and logged.
            shadowOf(Looper.getMainLooper()).idle();
            // 470 dp wide less 2 x 16 dp padding: too narrow for a 728 dp leaderboard
            assertTrue(ShadowLog.getLogsForTag("ContentValues").stream()
                    .anyMatch(l -> l.msg.equals("ADS - Ads Size : LARGE_BANNER")));
            // A full stop and restart, so the start path builds the banner again.
            main.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // A single child after the restart shows that the old banner was replaced, not added
            // to.
            assertEquals(1, ((LinearLayout) main.get().findViewById(R.id.adView)).getChildCount());
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" followed by a number, so this counts the live
        // Timer threads in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void eachStoppedBroadcastReplacesThePlayTimeTicker() {
        launchMain();
        // Lets the screen start its first ticker before the baseline count is taken.
        TestDevice.runFor(100);
        long before = timerThreads();
        for (int i = 0; i < 3; i++) {
            // Each STOPPED broadcast must cancel the previous ticker's Timer before starting a new
            // one, so the thread count does not rise.
            TestDevice.app().sendBroadcast(new Intent("STOPPED"));
        }
        // Gives cancelled Timer threads time to exit before they are counted.
        TestDevice.runFor(200);
        assertTrue(timerThreads() <= before);
    }

    /** The support AlertDialog showing "Update Available", or null. */
    private static AlertDialog updateDialog() {
        // Scans every dialog shown so far, because other dialogs may have been shown after the
        // update dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView message = (TextView) d.findViewById(android.R.id.message);
                // The update dialog is recognised by a message starting "Version "; any other
                // dialog is skipped.
                if (message != null && message.getText().toString().startsWith("Version ")) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    @Test
    public void newerStoreVersionOffersTheStorePage() throws Exception {
        startStation();
        // A store version whose major part is above the installed 1.1.7.
        server.storeVersion("2.0.0");
        MainActivity main = launchMain();
        assertTrue(TestDevice.runUntil(() -> updateDialog() != null, 8000));

        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the app's package name.
        assertEquals(Uri.parse("market://details?id=com.lanmetia.hotradio"), store.getData());
    }

    @Test
    public void storeCheckAtLevelZeroIgnoresANewerMinor() throws Exception {
        startStation();
        server.storeVersion("1.2.0");
        launchMain();
        // This log line shows the check has compared the two versions; only after it appears does
        // the lack of a dialog mean anything.
        assertTrue(TestDevice.runUntil(() -> ShadowLog.getLogsForTag("MarketServices").stream()
                .anyMatch(l -> l.msg.equals("store 1.2.0, installed 1.1.7")), 8000));
        // Leaves 300 ms for any dialog the comparison might post.
        TestDevice.runFor(300);
        assertNull(updateDialog());
    }

    @Test
    public void updateCheckOfARecreatedScreenShowsNothing() throws Exception {
        startStation();
        server.storeVersion("2.0.0");
        TestDevice.startRadioService();
        // recreated, as a station's themecolor does, before the first screen's check has answered
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().recreate();
        try {
            assertTrue(TestDevice.runUntil(() -> updateDialog() != null, 8000));
            // A further second gives the first instance's answer time to arrive; exactly one
            // dialog in total means only one of the two screens showed it.
            TestDevice.runFor(1000);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            // This controller is not in TestDevice's list, so it is ended here.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void rotationKeepsTitleNowPlayingAndPlayerState() throws Exception {
        startStation("Artist - Song");
        MainActivity main = launchMain();
        TextView nowPlaying = (TextView) main.findViewById(R.id.nowplaying);
        // Waits until the stream title served by the server reaches the screen.
        assertTrue(TestDevice.runUntil(() -> "Artist - Song".equals(nowPlaying.getText().toString()), 10000));

        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = TestDevice.app().getResources().getConfiguration();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, land.orientation);
        // Called directly, as the system does for an activity that handles orientation changes
        // itself, so the same instance must carry on with its state.
        main.onConfigurationChanged(land);
        shadowOf(Looper.getMainLooper()).idle();

        // The title comes from the saved station name, and after the rotation the player must
        // still show Stop rather than Play.
        assertEquals("Hot FM", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("Artist - Song", nowPlaying.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mediaStopButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mediaPlayButton).getVisibility());
    }
}
