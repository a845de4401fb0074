package com.lanmetia.tabs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetia.TestDevice;
import com.lanmetia.hotradio.MainActivity;
import com.lanmetia.hotradio.R;
import com.lanmetia.hotradio.TermsOfUse;
import com.lanmetia.social.SendMail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanmetia.tabs.TabSocialTest.assertView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabAboutTest {
    MainActivity main;

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private Intent click(int id) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The rows of the number dialog the row opens, after checking its title. */
    private ListView numbers(int row, String title) {
        click(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        return (ListView) dialog.findViewById(R.id.phoneLists);
    }

    private static View row(ListView list, int position, String number) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(number, ((TextView) row.findViewById(R.id.dialog_calltext_action_phoneNumber)).getText().toString());
        return row;
    }

    private Intent tap(View view) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheStoredRowsAndOpensTheirActions() {
        main = TabSocialTest.openMain("name", "Wave FM", "description", "We play hits", "phone", "111;222",
                "mobile", "0917", "fax", "333", "email", "hi@hot.example", "developer_website", "https://dev.example");
        assertEquals("We play hits", text(R.id.aboutContentText));
        assertEquals("Build Version: 1.1.7", text(R.id.buildVersion));
        assertEquals("333", text(R.id.contactFax));
        for (int row : new int[]{R.id.phoneHolder, R.id.mobileHolder, R.id.faxHolder, R.id.emailHolder}) {
            assertEquals(View.VISIBLE, shown(row));
        }

        ListView phones = numbers(R.id.phoneHolder, "TELEPHONE NUMBER");
        assertEquals(2, phones.getAdapter().getCount());
        row(phones, 1, "222");
        View phone = row(phones, 0, "111");
        assertEquals(View.GONE, phone.findViewById(R.id.dialog_calltext_actionSMS).getVisibility());
        Intent dial = tap(phone.findViewById(R.id.dialog_calltext_actionCall));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:111", dial.getDataString());

        ListView mobiles = numbers(R.id.mobileHolder, "MOBILE NUMBER");
        assertEquals(1, mobiles.getAdapter().getCount());
        View mobile = row(mobiles, 0, "0917");
        assertEquals("tel:0917", tap(mobile.findViewById(R.id.dialog_calltext_actionCall)).getDataString());
        assertView("smsto:0917", tap(mobile.findViewById(R.id.dialog_calltext_actionSMS)));

        Intent mail = click(R.id.emailHolder);
        assertEquals(SendMail.class.getName(), mail.getComponent().getClassName());
        assertEquals("Wave FM", mail.getStringExtra("station_name"));
        assertEquals("hi@hot.example", mail.getStringExtra("contact_email"));

        TermsOfUse terms = TestDevice.launch(TermsOfUse.class, click(R.id.termsOfUse));
        assertEquals(terms.getString(R.string.terms_of_use),
                ((TextView) terms.findViewById(R.id.termsText)).getText().toString());
        assertView("https://www.stationapp.example/privacy-policy-app/", click(R.id.privacyPolicy));
        assertView("https://dev.example", click(R.id.developerLogo));
    }

    @Test
    public void rowsFollowTheStoredValuesOnEachUpdate() {
        main = TabSocialTest.openMain("description", "Old text", "phone", "111");
        assertEquals(View.VISIBLE, shown(R.id.phoneHolder));
        for (int row : new int[]{R.id.mobileHolder, R.id.faxHolder, R.id.emailHolder}) {
            assertEquals(View.GONE, shown(row));
        }
        TabSocialTest.store("description", "", "phone", "", "fax", "333");
        TabSocialTest.dataUpdated();
        assertEquals(View.GONE, shown(R.id.phoneHolder));
        assertEquals(View.VISIBLE, shown(R.id.faxHolder));
        assertEquals("Old text", text(R.id.aboutContentText));
    }
}
