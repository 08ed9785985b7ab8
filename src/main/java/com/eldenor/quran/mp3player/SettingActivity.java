/*
 * Displays the app's details in a list of text views, once, when the screen is created. The values
 * are read straight from the shared AppState.about object, which this screen never changes. Each
 * labelled row is built with a format string resource that takes the field's value as its
 * argument. The name and the description are set as they are, without a label.
 */
package com.eldenor.quran.mp3player;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldenor.quran.R;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.ListHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the app details held in AppState.about (sent by the server or restored from the
 * database): name, version, author, contact, email, website, developer and description.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The helper is used only to color the status bar, so it is not kept.
        new ListHelper(this).setStatusBarColor(getWindow());

        // no details yet when the app never reached the server
        if (AppState.about != null) {
            ((TextView) findViewById(R.id.tv_setting_name)).setText(AppState.about.getName());
            ((TextView) findViewById(R.id.tv_setting_version)).setText(getString(R.string.setting_version, AppState.about.getVersion()));
            ((TextView) findViewById(R.id.tv_setting_author)).setText(getString(R.string.setting_author, AppState.about.getAuthor()));
            ((TextView) findViewById(R.id.tv_setting_contact)).setText(getString(R.string.setting_contact, AppState.about.getContact()));
            ((TextView) findViewById(R.id.tv_setting_email)).setText(getString(R.string.setting_email, AppState.about.getEmail()));
            ((TextView) findViewById(R.id.tv_setting_website)).setText(getString(R.string.setting_website, AppState.about.getWebsite()));
            ((TextView) findViewById(R.id.tv_setting_developed)).setText(getString(R.string.setting_developed, AppState.about.getDeveloped()));
            ((TextView) findViewById(R.id.tv_setting_desc)).setText(AppState.about.getDesc());
        }
    }
}
