/*
 * Launches SplashActivity through the package's launcher intent on its less common branches.
 * Without TestDevice.installPlayServices, an error dialog is shown, and dismissing it finishes the
 * splash without opening another screen. With Play services installed, one test rotates the device
 * mid-countdown and checks that MainActivity starts exactly once. Another cuts the network and
 * walks through the retry and cancel buttons of the splash's own dialog.
 */
package com.lanmetia.hotradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.lanmetia.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's other branches: no Play services on the device, and a first run without a network. */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    private static Intent launcher() {
        // Uses the same intent a home-screen launch would send, so the splash starts as it does on
        // a device.
        return TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndDismissingEndsTheSplash() {
        // Play services are not installed in this test, so the splash takes the error branch.
        SplashActivity splash = TestDevice.launch(SplashActivity.class, launcher());

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().contains("Google Play services"));
        assertFalse(splash.isFinishing());
        error.dismiss();
        assertTrue(TestDevice.runUntil(splash::isFinishing, 1000));
        // Dismissing only ends the splash; no next screen is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRotationDuringTheCountdownOpensMainOnce() {
        TestDevice.installPlayServices();
        SplashActivity splash = TestDevice.launch(SplashActivity.class, launcher());
        // Advances partway into the countdown, so the rotation below happens before it ends.
        TestDevice.runFor(500);
        RuntimeEnvironment.setQualifiers("+land");
        splash.onConfigurationChanged(TestDevice.app().getResources().getConfiguration());
        assertTrue(TestDevice.runUntil(splash::isFinishing, 20000));
        TestDevice.runFor(500);
        // Each getNextStartedActivity call takes one entry from the shadow's queue, so the null on
        // the next line means no second MainActivity start.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anOfflineFirstRunAsksToRetryOrCancel() {
        TestDevice.installPlayServices();
        ConnectivityManager cm = (ConnectivityManager) TestDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a Wi-Fi network that exists but is disconnected, which counts as offline for the
        // first run.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        SplashActivity splash = TestDevice.launch(SplashActivity.class, launcher());
        assertTrue(splash.dialog.isShowing());
        Button retry = (Button) splash.dialog.findViewById(R.id.btn_retry);
        assertEquals("Retry", retry.getText().toString());
        // Retry finishes this splash and starts a new one.
        retry.performClick();
        assertTrue(splash.isFinishing());

        // The relaunched splash is still offline, so it shows the dialog again.
        SplashActivity again = (SplashActivity) TestDevice.follow(splash);
        assertTrue(again.dialog.isShowing());
        Button cancel = (Button) again.dialog.findViewById(R.id.btn_cancel);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertTrue(again.isFinishing());
        assertFalse(again.dialog.isShowing());
        // Cancel closes the dialog and ends the app's start without opening any screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
