/*
 * Drives the chat login screen as a user would. A saved station name must appear in the login
 * prompt. The register and forgot-password links must each start a screen, which TestDevice.follow
 * then launches so that its toolbar title can be read. Finally, the toolbar's up item must finish
 * the chat screen.
 */
package com.lanmetia.chat;

import android.content.Intent;
import android.widget.TextView;

import com.lanmetia.TestDevice;
import com.lanmetia.hotradio.R;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void shutDown() {
        TestDevice.shutDown();
    }

    private static String title(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    @Test
    public void loginNamesTheStationsChatroomOpensRegisterAndForgotAndUpCloses() {
        // The prompt is built from this saved value, so it has to be stored before the launch runs
        // onCreate.
        new GetThis(TestDevice.app()).saveThisString("name", "Wave FM");
        Chat chat = TestDevice.launch(Chat.class, new Intent(TestDevice.app(), Chat.class));
        assertEquals("Login to Join Wave FM Chatroom",
                ((TextView) chat.findViewById(R.id.loginMessage)).getText().toString());

        chat.findViewById(R.id.loginRegister).performClick();
        assertEquals(chat.getString(R.string.title_activity_register), title(TestDevice.follow(chat)));
        // follow has already taken the register intent, so this call sees only the forgot-password
        // start.
        chat.findViewById(R.id.loginForgotPassword).performClick();
        assertEquals(chat.getString(R.string.title_activity_forgot_password), title(TestDevice.follow(chat)));

        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }
}
