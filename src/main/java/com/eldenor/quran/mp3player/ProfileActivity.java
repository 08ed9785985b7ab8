/*
 * Fetches the profile once when the screen is created and fills the three text views from
 * AppState.currentUser. A blocking progress dialog covers the request: it is shown from the task's
 * onFinished callback and dismissed in onStatus. The user id from the current user is the only
 * field the request carries. Without a network, only a toast is shown and the views stay empty.
 */
package com.eldenor.quran.mp3player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eldenor.quran.R;
import com.eldenor.quran.callback.StatusCallback;
import com.eldenor.quran.network.ProfileTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.ListHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The logged-in user's profile, loaded from the server ("user_profile") into AppState.currentUser:
 * name, email and phone (SongInfo's title, artist and url).
 */
public class ProfileActivity extends AppCompatActivity {

    ListHelper uiHelper;
    ProgressDialog progressDialog;
    TextView nameView, emailView, phoneView;

    private void loadProfile() {
        // The network is checked first so no task is started offline.
        if (uiHelper.isNetworkAvailable()) {
            new ProfileTask(new StatusCallback() {
                @Override
                public void onFinished() {
                    progressDialog.show();
                }

                @Override
                public void onStatus(String result, String status, String message) {
                    progressDialog.dismiss();
                    // Both the result and status flags must be "1"; any other pair, such as a
                    // valid result with a refused status, ends in the server error toast.
                    if (result.equals("1") && status.equals("1")) {
                        // The views are filled from AppState.currentUser rather than from the
                        // callback arguments, so the task must have updated that object before
                        // calling onStatus.
                        nameView.setText(AppState.currentUser.getTitle());
                        emailView.setText(AppState.currentUser.getArtist());
                        phoneView.setText(AppState.currentUser.getUrl());
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.buildRequest("user_profile", 0, "", "", "", "", "", "", "", AppState.currentUser.getId(),
                    "", "", "", "", "", "", "", null)).execute();
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets the Calligraphy library apply its font settings to every view
        // this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        uiHelper = new ListHelper(this);
        uiHelper.setStatusBarColor(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request is running.
        progressDialog.setCancelable(false);

        nameView = (TextView) findViewById(R.id.tv_profile_name);
        emailView = (TextView) findViewById(R.id.tv_profile_email);
        phoneView = (TextView) findViewById(R.id.tv_profile_phone);

        loadProfile();
    }
}
