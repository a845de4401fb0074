/*
 * Settings screen with four switches, each mirroring a stored boolean. The stored value sets the
 * switch, and every toggle writes the new value back at once. The row holding the
 * ignore-connection switch is shown only while auto-reconnect is on. Turning auto-reconnect off
 * also stores false for ignore-connection and unchecks it. initializeView does all binding and
 * loading, and runs again against the freshly inflated layout after a configuration change.
 */
package com.lanmetia.hotradio;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanmetia.utilities.GetThis;

public class Settings extends AppCompatActivity {
    private Switch autoplay,albumCover,autoconnect,ignoreconnection;
    private LinearLayout ignoreHolder;
    private GetThis gt;
    private TextView toolbarTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme must be set before setContentView to affect the inflated views.
        setTheme(gt.getTheme());
        setContentView(R.layout.activity_settings);

        initializeView();
    }

    /**
     * Called from onCreate and onConfigurationChanged. Each call looks up the views anew, so it
     * must follow a setContentView.
     */
    private void initializeView() {
        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.title_activity_settings);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);

        autoplay = (Switch) findViewById(R.id.settingsAutoPlay);
        autoconnect = (Switch) findViewById(R.id.settingAutoReconnect);
        ignoreconnection = (Switch) findViewById(R.id.settingsIgnoreInternet);
        albumCover = (Switch) findViewById(R.id.settingsAlbumCover);
        ignoreHolder = (LinearLayout) findViewById(R.id.ignoreHolder);

        // Unset keys default to on for autoplay and autoconnect, and to off for ignoreconnection
        // and enablealbum.
        if (gt.getThisBoolean("autoplay",true)){
            autoplay.setChecked(true);
        } else {
            autoplay.setChecked(false);
        }

        if (gt.getThisBoolean("autoconnect",true)){
            autoconnect.setChecked(true);
            ignoreHolder.setVisibility(View.VISIBLE);
        } else {
            autoconnect.setChecked(false);
            ignoreHolder.setVisibility(View.GONE);
        }

        if (gt.getThisBoolean("ignoreconnection", false)){
            ignoreconnection.setChecked(true);
        } else {
            ignoreconnection.setChecked(false);
        }

        if (gt.getThisBoolean("enablealbum",false)) {
            albumCover.setChecked(true);
        } else {
            albumCover.setChecked(false);
        }

        // Listeners are attached after the initial setChecked calls, so loading the stored state
        // does not write it back.
        autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    gt.saveThisBoolean("autoplay",true,"Settings");}
                else {
                    gt.saveThisBoolean("autoplay",false,"Settings");}
            }
        });
        autoconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    gt.saveThisBoolean("autoconnect",true,"Settings");
                    ignoreHolder.setVisibility(View.VISIBLE);
                }else {
                    // Storing false and then unchecking keeps the hidden switch and the stored
                    // value in step. If the switch was on, setChecked(false) also fires its
                    // listener, which saves false again.
                    gt.saveThisBoolean("autoconnect",false,"Settings");
                    gt.saveThisBoolean("ignoreconnection",false,"Settings");
                    ignoreconnection.setChecked(false);
                    ignoreHolder.setVisibility(View.GONE);
            }}
        });
        ignoreconnection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){gt.saveThisBoolean("ignoreconnection", true,"Settings");}
                else {gt.saveThisBoolean("ignoreconnection",false,"Settings");}
            }
        });
        // The album cover switch is stored under the key "enablealbum".
        albumCover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    gt.saveThisBoolean("enablealbum",true,"Settings");
                } else {
                    gt.saveThisBoolean("enablealbum",false,"Settings");
                }
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, and initializeView rebinds every view and reloads the
        // switches from storage. The screen therefore shows the saved state rather than the old
        // views' state.
        setContentView(R.layout.activity_settings);
        initializeView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up button finishes the screen, and the item is then still passed to the
                // superclass.
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
