package com.lanmetia.chat;

import com.lanmetia.hotradio.R;
import com.lanmetia.utilities.ToolbarScreen;

/**
 * Account registration screen. It only shows the screen; no account is created.
 */
public class Register extends ToolbarScreen {
    public Register() {
        super(R.layout.social_register, R.string.title_activity_register);
    }
}
