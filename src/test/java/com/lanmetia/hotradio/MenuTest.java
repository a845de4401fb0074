/*
 * Drives the main screen's toolbar menu through ShadowActivity.clickMenuItem and reads what each
 * item starts or shows. The share, settings, rate, policy and suggestion items each start one
 * intent, read back in click order. The Exit item and the Back key open a dialog whose buttons
 * cancel it, send the task back, or finish the screen. The theme picker saves the pick and
 * recreates the screen. GetThis's theme lookups are also checked directly, including the default
 * when nothing is saved and the fallback for an unknown name.
 */
package com.lanmetia.hotradio;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lanmetia.TestDevice;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar overflow of the main screen, the Exit dialog and the theme picker with its mappings. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final GetThis gt = new GetThis(TestDevice.app());

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    private static MainActivity launchMain() {
        TestDevice.startRadioService();
        return TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
    }

    @Test
    public void overflowActionsHandOverTheirIntents() {
        gt.saveThisString("name", "Hot FM");
        // With an interstitial id set, the rate item tries the interstitial before it opens the
        // store.
        gt.saveThisString("int_id", "int-1");
        MainActivity main = launchMain();
        ShadowActivity shadow = shadowOf(main);

        shadow.clickMenuItem(R.id.action_share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The space in the name is URL-encoded as %20; the link itself is the failure message, so
        // a mismatch shows what was sent.
        assertTrue(link, link.contains("appname=com.lanmetia.hotradio&name=Hot%20FM"));

        shadow.clickMenuItem(R.id.action_settings);
        // getNextStartedActivity removes each intent it returns, so every check reads the start
        // caused by the click just before it.
        assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // the interstitial stand-in never loads, so the store page opens at once
        shadow.clickMenuItem(R.id.action_rate);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.lanmetia.hotradio"), rate.getData());

        shadow.clickMenuItem(R.id.action_policy);
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the scheme is checked: the policy has to open over https.
        assertEquals("https", policy.getData().getScheme());

        shadow.clickMenuItem(R.id.action_suggestion);
        assertEquals(Suggestion.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogCancelsHidesOrCloses() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_exit);
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());

        // The activity consumes Back (it returns true) and shows its own exit dialog instead of
        // closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog back = ShadowDialog.getLatestDialog();
        // Back opens a new dialog, not the dismissed one shown again.
        assertNotSame(exit, back);
        assertTrue(back.isShowing());
        back.findViewById(R.id.btn_hide).performClick();
        assertFalse(back.isShowing());
        // Hide sends the task to the back without finishing the activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Close is the only button that finishes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void themePickerAppliesThePickAndRecreates() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_theme);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.themeLists);
        // The picker's adapter offers 21 themes.
        assertEquals(21, list.getAdapter().getCount());
        // Lets the ListView lay out its rows; before layout, getChildAt returns null.
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(1).findViewById(R.id.themeHolder).performClick(); // Pink
        picker.findViewById(R.id.applyButton).performClick();
        // Runs pending main-looper work so the recreate is done before the new instance is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The pick is saved under themecolor, in lower case.
        assertEquals("pink", gt.getThisString("themecolor", ""));
        MainActivity again = TestDevice.latest(MainActivity.class);
        assertNotSame(main, again);
        assertEquals(R.drawable.gradient_player_pink,
                shadowOf(again.findViewById(R.id.playerHolder).getBackground()).getCreatedFromResId());
    }

    @Test
    public void themeNamesMapToStylesAndDrawablesWithBlackWhiteFallback() {
        // The null case has to come first, while nothing is saved, because it checks the default;
        // the later cases overwrite the same key.
        String[] names = {null, "deeppurple", "nosuchcolour"};
        // Red is the result with no saved theme, and an unknown name falls back to black and
        // white.
        int[][] expected = {
                {R.style.AppTheme_Red, R.drawable.gradient_player_red, R.drawable.button_radius_red,
                        R.drawable.button_effect_red},
                {R.style.AppTheme_DeepPurple, R.drawable.gradient_player_deeppurple,
                        R.drawable.button_radius_deeppurple, R.drawable.button_effect_deeppurple},
                {R.style.AppTheme_BlackWhite, R.drawable.gradient_player_blackwhite,
                        R.drawable.button_radius_blackwhite, R.drawable.button_effect_blackwhite}};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                gt.saveThisString("themecolor", names[i]);
            }
            // The theme name is the failure message, so a failing row names its own case.
            assertEquals(names[i], expected[i][0], gt.getTheme());
            assertEquals(names[i], expected[i][1], gt.getGradientTheme());
            assertEquals(names[i], expected[i][2], gt.getButtonTheme());
            assertEquals(names[i], expected[i][3], gt.getPlayerButtonTheme());
        }
    }
}
