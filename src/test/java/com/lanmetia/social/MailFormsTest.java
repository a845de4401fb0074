/*
 * Tests the Request and SendMail forms and also provides the static form helpers that
 * SuggestionTest imports. Forms are reached from the Social tab, with station values served by a
 * StationServer, or launched directly with the mail endpoint stored as a MockWebServer URL. send
 * clicks a form's button and gathers the titles and messages of the dialogs that the endpoint's
 * reply caused. checkFields walks the field checks in their fixed order, and the last test maps
 * each endpoint reply code to its dialog text.
 */
package com.lanmetia.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.lanmetia.StationServer;
import com.lanmetia.TestDevice;
import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.tabs.TabSocialTest;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailFormsTest {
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
     * Sets a field's text directly, without simulating typing.
     */
    public static void fill(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    public static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity form, int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** "Title: message" of an alert dialog. */
    public static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** Points the stored mail endpoint at the test's own server answering with the replies given. */
    public static MockWebServer endpoint(MockResponse... replies) throws Exception {
        // Replies are queued before start, and the server hands them out one per request in the
        // order given.
        MockWebServer mock = new MockWebServer();
        for (MockResponse reply : replies) mock.enqueue(reply);
        mock.start();
        // The forms read their mail URL from suggestion_hash, stored as Base64 of the mock's
        // "/mail" URL; NO_WRAP keeps the encoded value on one line.
        new GetThis(TestDevice.app()).saveThisString("suggestion_hash",
                Base64.encodeToString(mock.url("/mail").toString().getBytes("UTF-8"), Base64.NO_WRAP));
        return mock;
    }

    public static MockResponse reply(String success) {
        // For example, reply("failed") gives {"response":{"success":"failed"}}.
        return new MockResponse().setBody("{\"response\":{\"success\":\"" + success + "\"}}");
    }

    /** Sends and waits for the endpoint's answer: the dialogs it showed. */
    public static String send(Activity form, int button) {
        // Counting the dialogs shown before the click limits the result to dialogs this send
        // opened.
        int before = ShadowDialog.getShownDialogs().size();
        form.findViewById(button).performClick();
        // The send is finished once the latest dialog is no longer the progress dialog.
        assertTrue(TestDevice.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            // Progress dialogs are skipped, and two result dialogs come back as "A: x | B: y".
            if (!(d instanceof ProgressDialog)) shown.append(shown.length() > 0 ? " | " : "").append(dialogText(d));
        }
        return shown.toString();
    }

    public static Request request() {
        // The request_email extra is the address a Request form mails to.
        Intent intent = new Intent(TestDevice.app(), Request.class).putExtra("request_email", "request@wave.example");
        Request form = TestDevice.launch(Request.class, intent);
        fill(form, R.id.requestName, "Ann");
        fill(form, R.id.requestEmail, "ann@example.com");
        fill(form, R.id.requestMessage, "Play it");
        return form;
    }

    /** Opens the Social tab with the station's values delivered by the service and taps the button of the key. */
    private <T extends Activity> T fromSocialTab(Class<T> screen, String key, String... values) throws Exception {
        TestDevice.addGoogleAccount("ann@example.com");
        Map<String, String> station = new HashMap<>();
        station.put("name", "Wave FM");
        station.put("status_active", "true");
        for (int i = 0; i < values.length; i += 2) station.put(values[i], values[i + 1]);
        server = StationServer.start(station);
        TestDevice.startRadioService();
        MainActivity main = TestDevice.launch(MainActivity.class, new Intent(TestDevice.app(), MainActivity.class));
        // Waits until the Social tab grid shows the key with its station value, which means the
        // service has delivered the station.
        assertTrue(TestDevice.runUntil(() -> TabSocialTest.grid(main).contains(key + "=" + station.get(key)), 10000));
        Intent intent = TabSocialTest.tap(main, key);
        // The tapped button must target the expected screen before that screen is launched with
        // the tab's intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return TestDevice.launch(screen, intent);
    }

    private String keptMail() throws Exception {
        return new String(Files.readAllBytes(server.keptMails()[0].toPath()), "UTF-8");
    }

    @Test
    public void songRequestFromTheSocialTabIsMailedToTheRequestAddress() throws Exception {
        Activity form = fromSocialTab(Request.class, "request_email", "request_email", "request@wave.example", "request_enable", "true");
        // The email field is prefilled from the added Google account.
        assertEquals("ann@example.com", text(form, R.id.requestEmail));
        fill(form, R.id.requestName, "Ann");
        fill(form, R.id.requestPhone, "+1 555 0100");
        fill(form, R.id.requestMessage, "Play it");
        form.findViewById(R.id.requestSend).performClick();
        assertTrue(TestDevice.runUntil(() -> shown(form, R.id.requestSentLayout), 10000));
        assertEquals(View.GONE, form.findViewById(R.id.requestScroller).getVisibility());
        // The subject carries today's date in MM-dd-yy form, so the expected text is built at run
        // time.
        String date = new SimpleDateFormat("MM-dd-yy").format(new Date());
        assertTrue(keptMail(), keptMail().startsWith("to: request@wave.example\ntoname: Wave FM\nname: Ann\n"
                + "email: ann@example.com\nphone: +1 555 0100\nsubject: Song Request (" + date + ")\nmessage: Play it<br/>"));
    }

    @Test
    public void contactMailFromTheSocialTabIsMailedToTheContactAddress() throws Exception {
        Activity form = fromSocialTab(SendMail.class, "contact_email", "contact_email", "contact@wave.example", "contact_enable", "true");
        assertEquals("ann@example.com", text(form, R.id.sendmailEmail));
        fill(form, R.id.sendmailName, "Ann");
        fill(form, R.id.sendmailSubject, "Hello");
        fill(form, R.id.sendmailMessage, "Nice show");
        form.findViewById(R.id.sendmailSend).performClick();
        assertTrue(TestDevice.runUntil(() -> shown(form, R.id.suggestionSentLayout), 10000));
        assertEquals(View.GONE, form.findViewById(R.id.sendmailScroller).getVisibility());
        // The phone field was left empty, so the mail has an empty phone line.
        assertTrue(keptMail(), keptMail().startsWith("to: contact@wave.example\ntoname: Wave FM\nname: Ann\n"
                + "email: ann@example.com\nphone: \nsubject: Hello\nmessage: Nice show<br/>"));
    }

    private static void expect(Activity form, int send, String toast) {
        form.findViewById(send).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Name, email, its form, subject (when the form has one), a given phone's form, message: the first wrong one is told. */
    private static void checkFields(Activity form, int name, int email, int subject, int phone, int send) {
        expect(form, send, "Name Required");
        fill(form, name, "Ann");
        expect(form, send, "Email Required");
        fill(form, email, "ann@example");
        expect(form, send, "Email Invalid");
        fill(form, email, "ann@wave-fm.example");
        // An invalid phone is set before the subject check, so "Subject Required" coming first
        // shows that the subject is checked before the phone.
        fill(form, phone, "call me");
        if (subject != 0) {
            expect(form, send, "Subject Required");
            fill(form, subject, "Hello");
        }
        expect(form, send, "Invalid Phone Number");
        // An empty phone passes, so the phone field is optional.
        fill(form, phone, "");
        expect(form, send, "Message Required");
    }

    @Test
    public void formChecksStopAtTheFirstWrongField() {
        checkFields(TestDevice.launch(SendMail.class, new Intent(TestDevice.app(), SendMail.class)), R.id.sendmailName,
                R.id.sendmailEmail, R.id.sendmailSubject, R.id.sendmailPhone, R.id.sendmailSend);
        // Request has no subject field, so 0 skips the subject step.
        checkFields(TestDevice.launch(Request.class, new Intent(TestDevice.app(), Request.class)), R.id.requestName,
                R.id.requestEmail, 0, R.id.requestPhone, R.id.requestSend);
    }

    @Test
    public void eachReplyOfTheMailEndpointGetsItsDialog() throws Exception {
        String[] codes = {"emailbanned", "invalidemail", "failed", "notsent", "ipbanned", "error", "unknown"};
        String[] dialogs = {"Error: Your email has been banned!", "Invalid: Required valid email!",
                "Failed to send: Please try again later!",
                "Failed to send: There's a problem with the server at the moment. Please try again later.",
                "Failed to send: Your IP has been banned.", "Data Error: Your entry could not be processed!",
                "Failed: Unknown problem. Please try again later"};
        // The first reply is an HTTP 504; the codes follow in order, and a final "ok" reply makes
        // the send succeed.
        mock = endpoint(new MockResponse().setResponseCode(504));
        for (String code : codes) mock.enqueue(reply(code));
        mock.enqueue(reply("ok"));
        Request form = request();
        // The 504 gives the server-problem dialog before any reply code is read.
        assertEquals("Server Problem: Our server might have problem. Please try again later.", send(form, R.id.requestSend));
        for (int i = 0; i < codes.length; i++) {
            // The reply code is used as the assertion message, so a failure names the code whose
            // dialog was wrong.
            assertEquals(codes[i], dialogs[i], send(form, R.id.requestSend));
        }
        // The "ok" reply is the last one queued; it swaps the form for the sent layout.
        form.findViewById(R.id.requestSend).performClick();
        assertTrue(TestDevice.runUntil(() -> shown(form, R.id.requestSentLayout), 10000));
        assertEquals(View.GONE, form.findViewById(R.id.requestScroller).getVisibility());
    }
}
