/*
 * Tests the Suggestion form. A full send from the main menu lands as a mail kept by a
 * StationServer. The other tests point the mail endpoint at a MockWebServer through
 * MailFormsTest.endpoint: one where it answers non-JSON pages, and one with no network at all. The
 * form helpers (fill, text, shown, send, request) are shared with MailFormsTest. shutDown closes
 * whichever server a test created.
 */
package com.lanmetia.hotradio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.lanmetia.StationServer;
import com.lanmetia.TestDevice;
import com.lanmetia.social.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.lanmetia.social.MailFormsTest.endpoint;
import static com.lanmetia.social.MailFormsTest.fill;
import static com.lanmetia.social.MailFormsTest.request;
import static com.lanmetia.social.MailFormsTest.send;
import static com.lanmetia.social.MailFormsTest.shown;
import static com.lanmetia.social.MailFormsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    /**
     * Only some tests create a server or mock, so each is closed in shutDown only when it is set.
     */
    StationServer server;
    MockWebServer mock;

    @After
    public void shutDown() throws Exception {
        TestDevice.shutDown();
        if (server != null) server.close();
        if (mock != null) mock.shutdown();
    }

    /**
     * Fills every required field with valid values, so a send reaches the network step.
     */
    private static Suggestion filledSuggestion() {
        Suggestion form = TestDevice.launch(Suggestion.class, new Intent(TestDevice.app(), Suggestion.class));
        fill(form, R.id.suggestionName, "Ann");
        fill(form, R.id.suggestionEmail, "ann@wave-fm.example");
        fill(form, R.id.suggestionSubject, "Idea");
        fill(form, R.id.suggestionMessage, "More jazz");
        return form;
    }

    @Test
    public void suggestionFromTheMenuIsMailedToTheDeveloper() throws Exception {
        // The form prefills its email field from this account, as checked after the form opens.
        TestDevice.addGoogleAccount("ann@example.com");
        Map<String, String> station = new HashMap<>();
        station.put("name", "Wave FM");
        station.put("status_active", "true");
        // The mail's "to" line comes from this station value.
        station.put("developer_email", "dev@wave.example");
        server = StationServer.start(station);
        TestDevice.startRadioService();
        MainActivity main = TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
        assertTrue(TestDevice.runUntil(() -> "Wave FM".equals(text(main, R.id.toolbarTitle)), 10000));

        shadowOf(main).clickMenuItem(R.id.action_suggestion);
        // Follows the activity started by the menu click, so the form is the one opened from
        // MainActivity.
        Suggestion form = (Suggestion) TestDevice.follow(main);
        assertEquals("ann@example.com", text(form, R.id.suggestionEmail));
        fill(form, R.id.suggestionName, "Ann");
        fill(form, R.id.suggestionSubject, "Idea");
        fill(form, R.id.suggestionPhone, "+1 555 0100");
        fill(form, R.id.suggestionMessage, "More jazz");
        form.findViewById(R.id.suggestionSend).performClick();
        assertTrue(TestDevice.runUntil(() -> shown(form, R.id.suggestionSentLayout), 10000));
        assertEquals(View.GONE, form.findViewById(R.id.suggestionScroller).getVisibility());
        // The first mail the stub server kept is the one this send produced.
        String mail = new String(Files.readAllBytes(server.keptMails()[0].toPath()), "UTF-8");
        // Here toname is "Hot Radio", while a song request in MailFormsTest carries the station
        // name "Wave FM".
        assertTrue(mail, mail.startsWith("to: dev@wave.example\ntoname: Hot Radio\nname: Ann\nemail: ann@example.com\n"
                + "phone: +1 555 0100\nsubject: Idea\nmessage: More jazz<br/>"));
    }

    @Test
    public void aReplyThatIsNotJsonFailsOnceAndClosesTheProgress() throws Exception {
        // The same page is queued twice, one reply for each of the two sends below.
        MockResponse page = new MockResponse().setBody("<html>Bad gateway</html>");
        mock = endpoint(page, page);
        assertEquals("Failed: Unknown problem. Please try again later", send(request(), R.id.requestSend));
        // Both forms map a reply that cannot be parsed to the same "Unknown problem" dialog.
        assertEquals("Failed: Unknown problem. Please try again later", send(filledSuggestion(), R.id.suggestionSend));
        // After a failed send, no progress dialog may stay on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void withoutConnectionNothingIsSent() throws Exception {
        mock = endpoint();
        // A null active network means no connection at all.
        shadowOf((ConnectivityManager) TestDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        filledSuggestion().findViewById(R.id.suggestionSend).performClick();
        // The two forms report the missing connection with different toasts.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        request().findViewById(R.id.requestSend).performClick();
        assertEquals("Problem with the server. Please try again later!", ShadowToast.getTextOfLatestToast());
        // Neither form made any request to the endpoint.
        assertEquals(0, mock.getRequestCount());
    }
}
