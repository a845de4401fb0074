package com.lanmetia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app from its launcher on the Robolectric device against the server program of
 * stubs/ (README: Start). Only Android's part is done here; everything shown comes from the app.
 * Run with: mvn -q test -Dtest=StartApp [-Dstub.server=http://127.0.0.1:8765] [-Dstart.seconds=30]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("stub.server", "http://127.0.0.1:8765");
        System.setProperty("hotradio.database.url", server);
        System.setProperty("hotradio.lastfm.url", server + "/2.0/");
        System.setProperty("hotradio.market.url", server);
        long seconds = Long.getLong("start.seconds", 30);

        TestDevice.installPlayServices();
        TestDevice.addGoogleAccount("listener@example.org");
        Intent launcher = TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());
        SplashActivity splash = TestDevice.launch(SplashActivity.class, launcher);
        System.out.println("START splash shown, waiting for it to finish");
        TestDevice.runUntil(splash::isFinishing, 20000);

        // the system creates the service when MainActivity binds to it
        TestDevice.startRadioService();
        Activity next = TestDevice.follow(splash);
        System.out.println("START splash finished, started " + (next == null ? "nothing" : next.getClass().getSimpleName()));
        for (long shown = 0; shown < seconds; shown += 3) {
            TestDevice.runFor(3000);
            print(TestDevice.latest(MainActivity.class));
        }
        File png = new File("target/start-main.png");
        screenshot(TestDevice.latest(MainActivity.class), png);
        System.out.println("START screenshot " + png.getAbsolutePath());
        TestDevice.shutDown();
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? "'" + ((TextView) v).getText() + "'" : "(hidden)";
    }

    private static void print(MainActivity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " / ").append(tabs.getTabAt(i).getText());
        }
        String buttons = (a.findViewById(R.id.mediaPlayButton).getVisibility() == View.VISIBLE ? "PLAY " : "")
                + (a.findViewById(R.id.mediaStopButton).getVisibility() == View.VISIBLE ? "STOP " : "")
                + (a.findViewById(R.id.mediaLoadingButton).getVisibility() == View.VISIBLE ? "LOADING " : "");
        System.out.println("SCREEN title=" + text(a, R.id.toolbarTitle) + " slogan=" + text(a, R.id.toolbarSlogan)
                + " tabs=" + titles + " nowplaying=" + text(a, R.id.nowplaying)
                + " time/volume=" + text(a, R.id.timeVolumeDisplay) + " bitrate=" + text(a, R.id.bitrateDisplay)
                + " timer=" + text(a, R.id.timerDisplay) + " buttons=" + buttons.trim());
    }

    private static void screenshot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
