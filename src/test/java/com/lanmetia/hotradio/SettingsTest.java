/*
 * Opens the Settings screen and checks that each switch writes its value to GetThis as it is
 * clicked. Turning auto-reconnect off also turns off and hides the ignore-internet switch.
 * Reopening the screen, or rebuilding its layout after rotation, shows the stored states again.
 */
package com.lanmetia.hotradio;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.lanmetia.TestDevice;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Settings screen: four switches kept through GetThis. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads the same stored values the screen writes, so each click can be checked without
     * reopening the screen.
     */
    private final GetThis gt = new GetThis(TestDevice.app());

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    private static Settings open() {
        return TestDevice.launch(Settings.class, new Intent(TestDevice.app(), Settings.class));
    }

    private static Switch view(Settings settings, int id) {
        return (Switch) settings.findViewById(id);
    }

    @Test
    public void switchesPersistAndReopenInTheirStoredState() {
        Settings settings = open();
        // The defaults on a fresh run are autoplay and auto-reconnect on, with the ignore-internet
        // row visible.
        assertTrue(view(settings, R.id.settingsAutoPlay).isChecked());
        assertTrue(view(settings, R.id.settingAutoReconnect).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ignoreHolder).getVisibility());

        // Each click flips a switch and stores the new value at once, which the reads right below
        // confirm.
        view(settings, R.id.settingsAutoPlay).performClick();
        view(settings, R.id.settingsAlbumCover).performClick();
        view(settings, R.id.settingsIgnoreInternet).performClick();
        assertFalse(gt.getThisBoolean("autoplay", true));
        assertTrue(gt.getThisBoolean("enablealbum", false));
        assertTrue(gt.getThisBoolean("ignoreconnection", false));

        // turning auto-reconnect off hides and clears ignore-internet
        view(settings, R.id.settingAutoReconnect).performClick();
        assertFalse(gt.getThisBoolean("autoconnect", true));
        // The default of true makes this assert prove that false was actually stored, not just
        // that the key is missing.
        assertFalse(gt.getThisBoolean("ignoreconnection", true));
        assertFalse(view(settings, R.id.settingsIgnoreInternet).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.ignoreHolder).getVisibility());

        // A new instance can only show these states by reading them back from storage.
        Settings reopened = open();
        assertFalse(view(reopened, R.id.settingsAutoPlay).isChecked());
        assertFalse(view(reopened, R.id.settingAutoReconnect).isChecked());
        assertFalse(view(reopened, R.id.settingsIgnoreInternet).isChecked());
        assertTrue(view(reopened, R.id.settingsAlbumCover).isChecked());
        assertEquals(View.GONE, reopened.findViewById(R.id.ignoreHolder).getVisibility());
    }

    @Test
    public void rotationKeepsTheSwitchStates() {
        Settings settings = open();
        view(settings, R.id.settingsAutoPlay).performClick();
        view(settings, R.id.settingsAlbumCover).performClick();
        Switch before = view(settings, R.id.settingsAutoPlay);

        // The qualifiers are changed and onConfigurationChanged is called by hand, so the activity
        // rebuilds its layout in the landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        settings.onConfigurationChanged(TestDevice.app().getResources().getConfiguration());

        // A different Switch instance proves the layout was re-inflated; the checked states below
        // must therefore come from the kept values.
        assertTrue(before != view(settings, R.id.settingsAutoPlay));
        assertFalse(view(settings, R.id.settingsAutoPlay).isChecked());
        assertTrue(view(settings, R.id.settingsAlbumCover).isChecked());
        assertTrue(view(settings, R.id.settingAutoReconnect).isChecked());
    }
}
