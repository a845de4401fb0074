/*
 * Runs the radio service and the main screen under Robolectric against one StationServer, which is
 * started before all tests and closed after them, and whose station map is shared by every test.
 * Most tests go through openPlaying: it starts the service, waits until the station data is stored
 * in GetThis, launches MainActivity, and then waits until autoplay shows the stop button. The
 * helpers then read views, the text of the latest foreground notification, and the rows of the
 * server popup. TestDevice.shutDown runs after each test.
 */
package com.lanmetia.hotradio;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmetia.StationServer;
import com.lanmetia.TestDevice;
import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback: the real service and main screen against the stub server's station and stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The title the stub server's stream carries; the tests expect it in the now-playing view and
     * as "[Playing] " + SONG in the notification.
     */
    private static final String SONG = "Northern Static - Lanterns on the Water";
    /**
     * Filled once in startServer and read by every test; "{url}" stands where server.url is
     * substituted when values are compared (see stationDataIsStoredAndFillsTheMainScreen).
     */
    private static final Map<String, String> STATION = new LinkedHashMap<>();
    private static StationServer server;

    /**
     * Set afresh by each test, through openPlaying or directly.
     */
    private MainRadioService service;
    private MainActivity main;
    private final GetThis gt = new GetThis(TestDevice.app());

    /**
     * Static, so a single server serves every test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        STATION.put("name", "Stub FM");
        STATION.put("slogan", "Your local test signal");
        STATION.put("status_active", "true");
        // stream1 and stream2 become rows 0 and 1 of the SELECT SERVER popup.
        STATION.put("stream1", "{url}/stream");
        // The reconnect test plays this stream and then waits for RECONNECTING, so this is the
        // stream expected to end.
        STATION.put("stream2", "{url}/stream/2?seconds=2");
        server = StationServer.start(STATION, SONG, "The Paper Moths - Slow Parade");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    /** The service stores the station first (its first DATA_UPDATED), then the main screen opens and autoplays. */
    private void openPlaying() {
        service = TestDevice.startRadioService();
        // The empty default keeps the condition false until the stream1 key has been stored.
        assertTrue(TestDevice.runUntil(() -> !"".equals(gt.getThisString("stream1", "")), 10000));
        main = TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
        // A visible stop button is the sign that autoplay has started playback.
        assertTrue(TestDevice.runUntil(() -> shown(R.id.mediaStopButton), 10000));
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String notificationText() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // String.valueOf turns a missing EXTRA_TEXT into "null" instead of throwing, so the
        // equality asserts fail with a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps the server button and returns the "SELECT SERVER" popup's rows. */
    private ViewGroup serverPopup() {
        main.findViewById(R.id.mediaServerListButton).performClick();
        // The popup the click just opened is the latest popup window the shadow application
        // recorded.
        PopupWindow popup = shadowOf(TestDevice.app()).getLatestPopupWindow();
        assertEquals("SELECT SERVER", ((TextView) popup.getContentView().findViewById(R.id.actionMenuHeader)).getText().toString());
        return (ViewGroup) popup.getContentView().findViewById(R.id.actionMenuItems);
    }

    @Test
    public void stationDataIsStoredAndFillsTheMainScreen() {
        service = TestDevice.startRadioService();
        main = TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));

        // Waiting on the toolbar title proves the station data reached the screen before the
        // stored values are checked.
        assertTrue(TestDevice.runUntil(() -> "Stub FM".equals(text(R.id.toolbarTitle)), 10000)); // was "Hot Radio"
        for (Map.Entry<String, String> child : STATION.entrySet()) {
            // For example, "{url}/stream" must be stored as server.url + "/stream"; the null
            // default makes a missing key fail the assert.
            assertEquals(child.getValue().replace("{url}", server.url), gt.getThisString(child.getKey(), null));
        }
        assertEquals("Your local test signal", text(R.id.toolbarSlogan));
        assertTrue(shown(R.id.toolbarSlogan));
        assertTrue(shown(R.id.mediaServerListButton));
    }

    @Test
    public void autoplayPlaysAndStopStops() {
        openPlaying();
        // Either text is accepted, because the stream title may not have arrived yet when playback
        // starts.
        assertTrue(Arrays.asList("Playing...", SONG).contains(text(R.id.nowplaying)));
        List<String> told = TestDevice.broadcastActions();
        // If PLAYING was never broadcast, indexOf returns -1, and CONNECTING's index (0 or more)
        // is not less than -1, so the assert fails.
        assertTrue(told.indexOf("CONNECTING") >= 0 && told.indexOf("CONNECTING") < told.indexOf("PLAYING"));
        assertFalse(shown(R.id.mediaPlayButton) || shown(R.id.mediaLoadingButton));
        assertTrue(TestDevice.runUntil(() -> "@128K".equals(text(R.id.bitrateDisplay)), 5000));
        // Elapsed time from 00:01 to 00:09 proves the clock has started ticking.
        assertTrue(TestDevice.runUntil(() -> text(R.id.timeVolumeDisplay).matches("00:0[1-9]"), 5000));
        String first = text(R.id.timeVolumeDisplay);
        // String comparison works because the display is zero-padded at a fixed width, so "00:02"
        // sorts after "00:01".
        assertTrue(TestDevice.runUntil(() -> text(R.id.timeVolumeDisplay).compareTo(first) > 0, 3000));

        main.findViewById(R.id.mediaStopButton).performClick();
        // Lets the stop click's UI and notification updates run before they are checked.
        TestDevice.runFor(100);
        assertTrue(shown(R.id.mediaPlayButton));
        assertFalse(shown(R.id.mediaStopButton));
        assertEquals("Stopped", notificationText());
        assertFalse(service.getRadioStatus());
    }

    @Test
    public void streamTitleIsNowPlaying() {
        openPlaying();
        assertTrue(TestDevice.runUntil(() -> SONG.equals(text(R.id.nowplaying)), 5000));
        assertEquals("[Playing] " + SONG, notificationText());
    }

    @Test
    public void albumCoverReplacesTheLogoUntilStop() {
        // The album cover is static in MainRadioService, so it is cleared here; otherwise a cover
        // left by an earlier test could satisfy the wait below.
        MainRadioService.clearAlbum();
        gt.saveThisBoolean("enablealbum", true, "test");
        openPlaying();
        ImageView logo = (ImageView) main.findViewById(R.id.stationLogos);
        // Before any cover arrives, the logo shows the station_logo resource.
        assertEquals(R.drawable.station_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // The drawable no longer coming from station_logo is what shows that the cover has
        // replaced the logo.
        assertTrue(TestDevice.runUntil(() -> MainRadioService.getAlbumCover() != null && logo.getDrawable() != null
                && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.station_logo, 10000));
        assertEquals("Quiet Frequencies", service.getAlbum());

        main.findViewById(R.id.mediaStopButton).performClick();
        TestDevice.runFor(100);
        // Stopping puts the resource logo back and clears the static cover.
        assertEquals(R.drawable.station_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNull(MainRadioService.getAlbumCover());
    }

    @Test
    public void serverPickerPlaysThePickOrReadiesItForPlay() {
        openPlaying();
        ViewGroup rows = serverPopup();
        // Two rows, one for each stored stream (stream1 and stream2).
        assertEquals(2, rows.getChildCount());
        assertEquals("STREAMING SERVER URL 2", ((TextView) rows.getChildAt(1).findViewById(R.id.actionMenuItemTitle)).getText().toString());
        // Autoplay is still on here, so picking a row starts playback at once.
        rows.getChildAt(1).performClick();
        assertTrue(TestDevice.runUntil(service::isPlaying, 5000));
        // The stored lastserver is the picked URL with {url} already resolved.
        assertEquals(server.url + "/stream/2?seconds=2", gt.getThisString("lastserver", ""));

        // With autoplay off, a pick only readies the server; playback then waits for the play
        // button.
        gt.saveThisBoolean("autoplay", false, "Settings");
        serverPopup().getChildAt(0).performClick();
        assertEquals("Server 1 is Ready", text(R.id.nowplaying));
        main.findViewById(R.id.mediaPlayButton).performClick();
        assertTrue(TestDevice.runUntil(service::isPlaying, 5000));
        assertEquals(server.url + "/stream", gt.getThisString("lastserver", ""));
    }

    @Test
    public void anEndedStreamReconnectsToTheNextInRotation() {
        openPlaying();
        serverPopup().getChildAt(1).performClick();
        assertTrue(TestDevice.runUntil(service::isPlaying, 5000));
        // Clears earlier broadcasts, so the checks below see only what follows the switch to
        // server 2.
        shadowOf(TestDevice.app()).clearBroadcastIntents();

        // RECONNECTING ("Reconnecting...") starts a 5 s wait during which the main looper goes on
        assertTrue(TestDevice.runUntil(() -> TestDevice.broadcastActions().contains("RECONNECTING"), 10000));
        // Lets the RECONNECTING broadcast reach the main screen before its text is read.
        TestDevice.runFor(100);
        assertEquals("Reconnecting...", text(R.id.nowplaying));
        // During the wait, no new CONNECTING has been sent yet.
        assertFalse(TestDevice.broadcastActions().contains("CONNECTING"));
        assertTrue(TestDevice.runUntil(() -> service.isPlaying() && shown(R.id.mediaStopButton), 10000));
        // The rotation moved on from server 2 to server 1, whose URL is "/stream".
        assertEquals(server.url + "/stream", gt.getThisString("lastserver", ""));
    }

    @Test
    public void aRingingPhonePausesAndIdleResumes() {
        openPlaying();
        // Waits for the song title, so the paused text below is seen replacing it.
        assertTrue(TestDevice.runUntil(() -> SONG.equals(text(R.id.nowplaying)), 5000));
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100");
        TestDevice.runFor(100);
        assertTrue(service.isPaused() && !service.isPlaying());
        assertEquals("Paused...", text(R.id.nowplaying));
        assertEquals("Incoming Call...", notificationText());

        // Going back to idle resumes playback without a tap and shows the stop button again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        TestDevice.runFor(100);
        assertTrue(service.isPlaying() && !service.isPaused());
        assertTrue(shown(R.id.mediaStopButton));
    }
}
