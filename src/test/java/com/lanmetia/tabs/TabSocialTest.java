package com.lanmetia.tabs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.TestDevice;
import com.lanmetia.chat.Chat;
import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.social.Request;
import com.lanmetia.social.SendMail;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabSocialTest {
    static final String FB = "https://fb.example/hot", TW = "https://tw.example/hot", REQ = "request@hot.example",
            MAIL = "contact@hot.example";
    MainActivity main;

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    /** Stores the station values as the service does, then opens the main screen with its tabs. */
    public static MainActivity openMain(String... values) {
        store("status_active", "true");
        store(values);
        TestDevice.startRadioService();
        return TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
    }

    public static void store(String... values) {
        for (int i = 0; i < values.length; i += 2) {
            new GetThis(TestDevice.app()).saveThisString(values[i], values[i + 1]);
        }
    }

    /** The service's news that new station values are stored. */
    public static void dataUpdated() {
        TestDevice.app().sendBroadcast(new Intent("DATA_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TabSocial socialTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabSocial) return (TabSocial) f;
        }
        return null;
    }

    /** The grid's buttons as key=value, in order. */
    public static List<String> grid(MainActivity main) {
        GridView grid = socialTab(main).gridView;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) cell.findViewById(R.id.grid_item_key)).getText() + "="
                    + ((TextView) cell.findViewById(R.id.grid_item_value)).getText());
        }
        return shown;
    }

    /** Taps the grid button of the key; the intent the app hands over. */
    public static Intent tap(MainActivity main, String key) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        GridView grid = socialTab(main).gridView;
        int at = grid(main).indexOf(key + "=" + new GetThis(main).getThisString(key, ""));
        assertTrue("no button " + key, at >= 0);
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void install(String pkg, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        shadowOf(TestDevice.app().getPackageManager()).installPackage(info);
    }

    public static void assertView(String link, Intent opened) {
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void gridShowsOneButtonPerLinkAndTapsOpenTheirTargets() {
        main = openMain("name", "Wave FM", "facebook", FB, "facebookid", "123", "twitter", TW, "twitterid", "42",
                "instagram", "https://ig.example/hot", "youtube", "https://yt.example/hot", "website", "https://hot.example",
                "contact_email", MAIL, "contact_enable", "true", "request_email", REQ, "request_enable", "true");
        assertEquals(Arrays.asList("facebook=" + FB, "twitter=" + TW, "instagram=https://ig.example/hot",
                "youtube=https://yt.example/hot", "contact_email=" + MAIL, "request_email=" + REQ, "chat_enable=",
                "website=https://hot.example"), grid(main));

        assertView(FB, tap(main, "facebook"));
        assertView(TW, tap(main, "twitter"));
        install("com.facebook.katana", 3002849);
        assertView("fb://profile/123", tap(main, "facebook"));
        install("com.facebook.katana", 3002850);
        install("com.twitter.android", 1);
        assertView("fb://facewebmodal/f?href=" + FB, tap(main, "facebook"));
        assertView("twitter://user?user_id=42", tap(main, "twitter"));
        assertView("https://ig.example/hot", tap(main, "instagram"));
        assertView("https://yt.example/hot", tap(main, "youtube"));
        assertView("https://hot.example", tap(main, "website"));

        Intent request = tap(main, "request_email");
        assertEquals(Request.class.getName(), request.getComponent().getClassName());
        assertEquals("Wave FM", request.getStringExtra("station_name"));
        assertEquals(REQ, request.getStringExtra("request_email"));
        Intent contact = tap(main, "contact_email");
        assertEquals(SendMail.class.getName(), contact.getComponent().getClassName());
        assertEquals("Wave FM", contact.getStringExtra("station_name"));
        assertEquals(MAIL, contact.getStringExtra("contact_email"));
        assertEquals(Chat.class.getName(), tap(main, "chat_enable").getComponent().getClassName());
    }

    @Test
    public void dataUpdateUpdatesInPlaceRemovesAndAppendsAtTheEnd() {
        main = openMain("facebook", FB, "twitter", TW, "contact_email", MAIL, "contact_enable", "true", "request_email", REQ,
                "chat_enable", "false");
        assertEquals(Arrays.asList("facebook=" + FB, "twitter=" + TW, "contact_email=" + MAIL), grid(main));

        store("facebook", FB + "/new", "twitter", "", "contact_enable", "yes", "request_enable", "true", "chat_enable", "");
        dataUpdated();
        assertEquals(Arrays.asList("facebook=" + FB + "/new", "request_email=" + REQ, "chat_enable="), grid(main));

        store("twitter", TW, "contact_enable", "true", "request_email", "");
        dataUpdated();
        assertEquals(Arrays.asList("facebook=" + FB + "/new", "chat_enable=", "twitter=" + TW, "contact_email=" + MAIL),
                grid(main));
    }
}
