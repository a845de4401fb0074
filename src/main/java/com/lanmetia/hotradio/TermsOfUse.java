package com.lanmetia.hotradio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanmetia.utilities.GetThis;

/**
 * Shows the terms of use. The text itself comes from the layout (@string/terms_of_use).
 */
public class TermsOfUse extends AppCompatActivity {
    private GetThis gt;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme has to be set before setContentView, or the layout is inflated with the
        // manifest theme.
        setTheme(gt.getTheme());
        setContentView(R.layout.activity_terms_of_use);
        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.title_activity_terms_of_use);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen; the item is still passed to super.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
