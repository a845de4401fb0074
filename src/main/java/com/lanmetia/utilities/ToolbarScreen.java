/*
 * Base screen that only shows a layout under a toolbar. A subclass passes its layout and title
 * string resources to the constructor; onCreate applies the theme GetThis returns, sets the layout
 * and writes the title into the layout's own toolbarTitle view. The Up arrow finishes the screen.
 */
package com.lanmetia.utilities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanmetia.hotradio.R;

/**
 * A themed screen with a toolbar title and an Up arrow that closes it (Terms of use, Register,
 * Forgot password).
 */
public abstract class ToolbarScreen extends AppCompatActivity {
    private final int layout;
    private final int title;

    protected ToolbarScreen(int layout, int title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetThis gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        // The layout must contain toolbar and toolbarTitle views; otherwise the lookups below
        // return null and onCreate throws.
        setContentView(layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clears the action bar's own title so that only toolbarTitle shows it.
        getSupportActionBar().setTitle(null);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(title);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
