/*
 * Starts the app the way the home screen does, then checks that the splash screen fills its
 * progress bar and hands over to the main screen. The real-time wait lets the splash run on its
 * own timing instead of the test stepping the looper by hand.
 */
package com.lanmetia.hotradio;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.lanmetia.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    @Test
    public void launcherSplashRunsToOneHundredThenOpensMain() {
        TestDevice.installPlayServices();
        // Taking the launch intent from the package manager ties the test to the manifest's
        // launcher entry instead of naming the activity directly.
        Intent launcher = TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());

        SplashActivity splash = (SplashActivity) TestDevice.launch(SplashActivity.class, launcher);
        assertEquals(R.drawable.sp_red, shadowOf(splash.logoBgHolder.getBackground()).getCreatedFromResId());
        // Waits up to 20 s of real time; finishing is the splash's sign that it has started the
        // next screen.
        assertTrue(TestDevice.runUntil(splash::isFinishing, 20000));

        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, splash.networkLogo.getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
