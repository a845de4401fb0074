/*
 * Checks how station data from the network changes the main screen. A StationServer started once
 * for the class serves the normal station and its stream. A test that needs a particular reply
 * points the database address system property at a MockWebServer, which holds its answer until a
 * latch is released, so the screen can be checked both before and after the reply arrives. After
 * each test the address goes back to the shared server and any held database is stopped, so one
 * test's reply does not carry into the next.
 */
package com.lanmetia.hotradio;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the station data does to the main screen: no network, a disabled station, a theme colour. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
    /**
     * Shared by every test in the class, so it is static and lives from startServer to stopServer.
     */
    private static StationServer server;
    private final GetThis gt = new GetThis(TestDevice.app());
    /**
     * JUnit makes a new instance for each test, so this is null unless the current test called
     * heldDatabase.
     */
    private MockWebServer database;

    @BeforeClass
    public static void startServer() throws Exception {
        Map<String, String> station = new LinkedHashMap<>();
        station.put("name", "Stub FM");
        station.put("status_active", "true");
        station.put("stream1", "{url}/stream");
        server = StationServer.start(station, "Northern Static - Lanterns on the Water");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void shutDown() throws Exception {
        TestDevice.shutDown();
        // Reset after every test, because heldDatabase pointed the property at a server that is
        // about to be shut down.
        System.setProperty("hotradio.database.url", server.url);
        if (database != null) {
            database.shutdown();
        }
    }

    /** The station database, answering with the given station only when the test releases it. */
    private CountDownLatch heldDatabase(String station) throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        database = new MockWebServer();
        database.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Each request blocks here until the test counts the latch down or 20 s pass;
                // either way it then gets the same body.
                release.await(20, TimeUnit.SECONDS);
                return new MockResponse().setBody(station);
            }
        });
        database.start();
        // Set after start so that the URL carries the port the server actually bound.
        System.setProperty("hotradio.database.url", database.url("/").toString());
        return release;
    }

    private static MainActivity launchMain() {
        return TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
    }

    @Test
    public void offlineTheServiceSaysNoInternetAndTheScreenShowsConnectionProblem() {
        ConnectivityManager cm = (ConnectivityManager) TestDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a disconnected Wi-Fi network the active one, so connectivity checks report no
        // internet.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With this setting false, the service does not skip its connection check.
        gt.saveThisBoolean("ignoreconnection", false, "Settings");
        gt.saveThisString("stream1", server.url + "/stream");

        MainRadioService service = TestDevice.startRadioService();
        assertTrue(TestDevice.runUntil(() -> TestDevice.broadcastActions().contains("NO_INTERNET_CONNECTION"), 5000));
        // Exactly these two actions in this order: the data update is still broadcast ahead of the
        // offline notice.
        assertEquals("[DATA_UPDATED, NO_INTERNET_CONNECTION]", TestDevice.broadcastActions().toString());
        launchMain();
        // Gives the dialog that the screen posts on start time to show.
        TestDevice.runFor(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CONNECTION PROBLEM", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Please check your internet connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While offline, the service must not have started the radio.
        assertFalse(service.getRadioStatus());
    }

    @Test
    public void aDisabledStationStopsPlayAndShowsTheDisabledDialog() throws Exception {
        CountDownLatch release = heldDatabase("{\"name\":\"Stub FM\",\"status_active\":\"false\"}");
        gt.saveThisString("stream1", server.url + "/stream");
        MainRadioService service = TestDevice.startRadioService();
        launchMain();
        // Playback starts from the stored stream1 while the station data is still held back.
        assertTrue(TestDevice.runUntil(service::isPlaying, 10000));

        // Only now does the database answer, with status_active false.
        release.countDown();
        assertTrue(TestDevice.runUntil(() -> !service.getRadioStatus(), 10000));
        TestDevice.runFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This app has been disabled. Please contact the developer.",
                ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stopped", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Each default is the opposite of the expected value, so these checks fail unless the
        // service actually wrote both keys.
        assertFalse(gt.getThisBoolean("autoplay", true));
        assertTrue(gt.getThisBoolean("autoplay_current", false));
    }

    @Test
    public void aThemeColourRecreatesTheMainScreenInThatTheme() throws Exception {
        CountDownLatch release = heldDatabase("{\"status_active\":\"true\",\"themecolor\":\"green\"}");
        TestDevice.startRadioService();
        MainActivity first = launchMain();
        // No reply has arrived yet and no theme is stored, so the player shows the red gradient.
        assertEquals(R.drawable.gradient_player_red, shadowOf(first.findViewById(R.id.playerHolder).getBackground()).getCreatedFromResId());

        release.countDown();
        // latest reads each controller's current instance, so a recreate shows up as a different
        // object.
        assertTrue(TestDevice.runUntil(() -> TestDevice.latest(MainActivity.class) != first, 10000));
        MainActivity recreated = TestDevice.latest(MainActivity.class);
        assertEquals(R.drawable.gradient_player_green,
                shadowOf(recreated.findViewById(R.id.playerHolder).getBackground()).getCreatedFromResId());
        // The recreated instance must also carry the matching green style, not only the green
        // drawable.
        assertEquals(R.style.AppTheme_Green, recreated.getThemeResId());
    }
}
