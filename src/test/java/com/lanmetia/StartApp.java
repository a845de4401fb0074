/*
 * Runs one start of the app and reports what its main screen shows. The database, Last.fm and
 * store addresses are pointed at one server through system properties. The splash screen is then
 * launched from the launcher intent and run until it finishes, and the radio service is started.
 * After that, a one-line summary of the newest MainActivity is printed repeatedly, and the last
 * screen is drawn into a PNG.
 */
package com.lanmetia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The start: runs the app from its launcher on the Robolectric device against the server program of
 * stubs/ (README: Start). Only Android's part is done here; everything shown comes from the app. As on a
 * device, the main looper runs on its own thread, in real time, between the steps taken here.
 * Run with: mvn -q test -Dtest=StartApp [-Dstub.server=http://127.0.0.1:8765] [-Dstart.seconds=30]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartApp {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("stub.server", "http://127.0.0.1:8765");
        System.setProperty("hotradio.database.url", server);
        System.setProperty("hotradio.lastfm.url", server + "/2.0/");
        System.setProperty("hotradio.market.url", server);
        // Long.getLong falls back to 30 when the property is missing or not a number.
        long seconds = Long.getLong("start.seconds", 30);

        TestDevice.installPlayServices();
        TestDevice.addGoogleAccount("listener@example.org");
        Intent launcher = TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());
        SplashActivity splash = TestDevice.launch(SplashActivity.class, launcher);
        System.out.println("START splash shown, waiting for it to finish");
        // Blocks until the splash screen is finishing, within runUntil's limit of 20000.
        TestDevice.runUntil(splash::isFinishing, 20000);

        // the system creates the service when MainActivity binds to it
        TestDevice.startRadioService();
        // follow may return null; the printed line then says nothing.
        Activity next = TestDevice.follow(splash);
        System.out.println("START splash finished, started " + (next == null ? "nothing" : next.getClass().getSimpleName()));
        // Steps of three: with 30 seconds, shown takes 0, 3, …, 27, so ten summaries print.
        for (long shown = 0; shown < seconds; shown += 3) {
            TestDevice.runFor(3000);
            System.out.println(TestDevice.onMain(() -> screen(TestDevice.latest(MainActivity.class))));
        }
        File png = new File("target/start-main.png");
        TestDevice.onMain(() -> screenshot(TestDevice.latest(MainActivity.class), png));
        System.out.println("START screenshot " + png.getAbsolutePath());
        TestDevice.shutDown();
    }

    /**
     * The id must name a TextView; its text comes back quoted, or (hidden) when the view is
     * invisible or gone.
     */
    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? "'" + ((TextView) v).getText() + "'" : "(hidden)";
    }

    private static String screen(MainActivity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are joined with ' / ', so three tabs give A / B / C.
            titles.append(i == 0 ? "" : " / ").append(tabs.getTabAt(i).getText());
        }
        // Each visible media button adds its name and a space; trim drops the last space, and with
        // none visible the value is empty.
        String buttons = (a.findViewById(R.id.mediaPlayButton).getVisibility() == View.VISIBLE ? "PLAY " : "")
                + (a.findViewById(R.id.mediaStopButton).getVisibility() == View.VISIBLE ? "STOP " : "")
                + (a.findViewById(R.id.mediaLoadingButton).getVisibility() == View.VISIBLE ? "LOADING " : "");
        return "SCREEN title=" + text(a, R.id.toolbarTitle) + " slogan=" + text(a, R.id.toolbarSlogan)
                + " tabs=" + titles + " nowplaying=" + text(a, R.id.nowplaying)
                + " time/volume=" + text(a, R.id.timeVolumeDisplay) + " bitrate=" + text(a, R.id.bitrateDisplay)
                + " timer=" + text(a, R.id.timerDisplay) + " buttons=" + buttons.trim() + " dialogs=" + dialogs(a);
    }

    /** The first text of each dialog that the screen shows (a destroyed screen's dialogs went with it). */
    private static String dialogs(Activity a) {
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            // A dialog's context may wrap the activity, so the chain is unwrapped until it reaches
            // a or a context that wraps nothing.
            while (owner instanceof ContextWrapper && owner != a) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Only dialogs still showing and owned by a count; two give 'X' / 'Y', and none gives
            // (none).
            if (d.isShowing() && owner == a) {
                shown.append(shown.length() == 0 ? "'" : " / '").append(firstText(d.getWindow().getDecorView())).append("'");
            }
        }
        return shown.length() == 0 ? "(none)" : shown.toString();
    }

    /**
     * Searches depth first in child order and returns the first non-empty text, or an empty string
     * when no view has any.
     */
    private static CharSequence firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CharSequence text = firstText(((ViewGroup) v).getChildAt(i));
            if (text.length() > 0) {
                return text;
            }
        }
        return "";
    }

    private static File screenshot(Activity a, File png) {
        View root = a.getWindow().getDecorView();
        // The exact 720 by 1280 measure and layout make the drawn view match the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target folder when it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Rethrown unchecked so the failure can leave the lambda passed to onMain.
            throw new UncheckedIOException(e);
        }
        return png;
    }
}
