/*
 * Drives MainRadioService directly, without the main screen. It builds Shoutcast Metadata objects
 * through the library's hidden constructor and checks the now-playing text and notification each
 * one produces. It also checks that destroying the service stops the sleep timer and the call
 * handling. The last test covers how GetThis counts and rotates the stored stream URLs.
 */
package com.lanmetia.services;

import android.app.Notification;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanmetia.TestDevice;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import se.greenbird.exoplayershoutcast.Metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The service's rules: ICY metadata to the now-playing text, and the stream list with its rotation. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceRulesTest {

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    /** A metadata block as the Shoutcast data source reports it (its constructor is the library's own). */
    private static Metadata metadata(String artist, String song, String show) throws Exception {
        // The eight String parameters must match the library's constructor exactly, or
        // getDeclaredConstructor throws.
        Constructor<Metadata> make = Metadata.class.getDeclaredConstructor(String.class, String.class, String.class,
                String.class, String.class, String.class, String.class, String.class);
        make.setAccessible(true);
        // Only the first three arguments change per case; "128" is the value getBitrate reports at
        // the end of the test.
        return make.newInstance(artist, song, show, "128", "Various", "2", "Stub FM", null);
    }

    @Test
    public void metadataBecomesTheNowPlayingText() throws Exception {
        MainRadioService service = TestDevice.startRadioService();
        // Each row is artist, song and show, followed by the expected text. A null show gives
        // "LIVE" but an empty show gives "LIVE!", and an artist of "Advert:" gives "COMMERCIAL
        // BREAK!".
        String[][] cases = {
                {null, null, null, "LIVE"},
                {null, null, "", "LIVE!"},
                {null, null, "The Morning Show with Dana", "The Morning Show with Dana"},
                {"", "", null, "LIVE!"},
                {"Advert:", "Stub Shop Summer Sale", null, "COMMERCIAL BREAK!"},
                {"Kilo Harbour", "Afterglow Avenue", null, "Kilo Harbour - Afterglow Avenue"},
                {null, "Afterglow Avenue", null, "Afterglow Avenue"},
                {"Kilo Harbour", null, null, "Kilo Harbour"},
        };
        for (String[] c : cases) {
            service.onMetadataReceived(metadata(c[0], c[1], c[2]));
            assertEquals(c[3], service.getMetaData());
            // Every case must also reach the foreground notification, prefixed with "[Playing] ".
            Notification shown = shadowOf(service).getLastForegroundNotification();
            assertEquals("[Playing] " + c[3], String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertEquals("128", service.getBitrate());
    }

    @Test
    public void aDestroyedServiceStopsItsSleepTimerAndHearsNoMoreCalls() {
        MainRadioService service = TestDevice.startRadioService();
        service.startShutdownTimer(100);
        // Destroys the service while the timer is running; the reference kept here still lets its
        // fields be read.
        TestDevice.shutDown();
        // The count at destruction, which must not change while the clock runs on.
        int left = service.shutdownSeconds;
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100");
        // More than a second of clock time, so a timer that was still running would have counted
        // down.
        TestDevice.runFor(1500);
        assertEquals(left, service.shutdownSeconds);
        assertNull(shadowOf(service).getLastForegroundNotification()); // no "Incoming Call..." after the end
    }

    @Test
    public void streamsAreCountedListedAndRotated() {
        MainRadioService service = TestDevice.startRadioService();
        GetThis gt = new GetThis(TestDevice.app());
        gt.saveThisString("stream1", "http://a");
        gt.saveThisString("stream2", "http://b");
        gt.saveThisString("stream3", "http://c");
        // An empty stream is not counted, so three URLs give a count of 3.
        gt.saveThisString("stream4", "");
        assertEquals(3, gt.getStreamCount());
        assertEquals(Arrays.asList("http://a", "http://b", "http://c"), service.getStreamArray());
        gt.saveThisString("stream5", "http://e");
        // stream5 is counted even though stream4 is empty, so the count goes to 4 and does not
        // stop at the first gap.
        assertEquals(4, gt.getStreamCount());

        int[] turns = new int[5];
        for (int i = 0; i < turns.length; i++) {
            // Consecutive calls with 3 go 1, 2, 3 and then wrap to 1, so the rotation position is
            // kept between calls.
            turns[i] = gt.getRotateServer(3);
        }
        assertEquals("[1, 2, 3, 1, 2]", Arrays.toString(turns));
        // With a single stream, the rotation stays on 1.
        assertEquals(1, gt.getRotateServer(1));
        assertEquals(1, gt.getRotateServer(1));
    }
}
