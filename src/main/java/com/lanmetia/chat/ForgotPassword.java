package com.lanmetia.chat;

import com.lanmetia.hotradio.R;
import com.lanmetia.utilities.ToolbarScreen;

/**
 * Password reset screen. It only shows the screen; no reset is sent.
 */
public class ForgotPassword extends ToolbarScreen {
    public ForgotPassword() {
        super(R.layout.social_forgot_password, R.string.title_activity_forgot_password);
    }
}
