package com.lanmetia.hotradio;

import android.os.Bundle;

import com.lanmetia.utilities.ToolbarScreen;

/**
 * Shows the terms of use. The text itself comes from the layout (@string/terms_of_use).
 */
public class TermsOfUse extends ToolbarScreen {
    public TermsOfUse() {
        super(R.layout.activity_terms_of_use, R.string.title_activity_terms_of_use);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);
    }
}
