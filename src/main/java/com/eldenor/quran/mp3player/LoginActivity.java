/*
 * Signs a user in: the login button runs validateForm, which checks the email and password fields
 * locally and, only when every check passes, calls submitLogin to send a user_login request
 * through LoginTask. The callback returns result and status codes. On success it stores the user
 * in AppState and updates SessionManager's remember-me and logged-in flags. It then either opens
 * MainActivity or just finishes, when the "from" extra was "app". onCreate must run first, since
 * it creates the session, helper, progress dialog and view references the other methods use, and
 * it pre-fills the fields when credentials were remembered.
 */
package com.eldenor.quran.mp3player;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.eldenor.quran.R;
import com.eldenor.quran.callback.SongsRequestCallback;
import com.eldenor.quran.model.SongInfo;
import com.eldenor.quran.network.LoginTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    /**
     * Holds the "from" intent extra read in onCreate; after a successful login, the value "app"
     * makes the activity only finish instead of opening MainActivity.
     */
    private String fromSource = "";
    ListHelper uiHelper;
    SessionManager session;
    ProgressDialog progressDialog;
    LinearLayout rememberMeLayout;
    SmoothCheckBox rememberMeCheckBox;

    Button loginButton, skipButton;
    EditText emailField, passwordField;
    TextView signUpText, forgotPasswordText;

    /**
     * validation for email: must contain @ and no spaces
     * @param email String email
     * @return boolean
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * check the string is not empty
     * @param string String
     * @return boolean
     */
    private boolean isNotEmpty(String string){
        // True for any string of length one or more, so a password of a single space passes here
        // and is caught by the trailing-space check in validateForm instead.
        boolean flg;
        if (string.length() > 0){
            flg = true;
        }
        else{
            flg = false;
        }
        return flg;
    }

    /**
     * validation for form fields email and password
     */
    private void validateForm() {

        // focusView ends up as the last field that failed and cancel records whether any check
        // failed; they stay null and false only when every check passes, the one case that reaches
        // submitLogin.
        View focusView = null;
        boolean cancel = false;
        // clear previous errors
        emailField.setError(null);
        passwordField.setError(null);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        //check for password
        if(!isNotEmpty(password)){
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }
        //check for password ends with empty space
        if(passwordField.getText().toString().endsWith(" ")){
            // A password such as "abc " is rejected even though it is not empty; if the empty
            // check also fired, this error replaces that one on the same field.
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }
        //check for email
        if(TextUtils.isEmpty(email)){
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        }
        //check for email format
        else if(!isValidEmail(email)) {
            // Reached only for a non-empty email, so the empty and format errors never show
            // together; because the email checks run after the password checks, focus lands on the
            // email field when both fields fail.
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the form field with an error.
            focusView.requestFocus();
        } else {
            submitLogin();
        }
    }

    /**
     * submit user information to server for login.
     */
    private void submitLogin() {

        // Without a network no request is built; the user only gets a toast.
        if (uiHelper.isNetworkAvailable()) {
            // The request uses the action name user_login with the email and password read from
            // the fields at submit time; every other request argument is empty, zero or null.
            LoginTask loginTask = new LoginTask(new SongsRequestCallback() {
                @Override
                public void onFinished() {
                    // Shows the non-cancelable progress dialog when LoginTask calls onFinished;
                    // onSongsFetched dismisses it, so the dialog relies on the task calling them
                    // in that order.
                    progressDialog.show();
                }

                @Override
                public void onSongsFetched(String result, String status,
                                           String message, String userId, String userName) {
                    progressDialog.dismiss();
                    // Result "1" means the server replied; within it, status "1" means the login
                    // was accepted, otherwise the server's own message is shown. Any other result
                    // shows a generic server error.
                    if (result.equals("1")) {
                        if (status.equals("1")) {
                            // The email is taken from the field rather than from the server reply;
                            // the last argument is passed empty.
                            AppState.currentUser = new SongInfo(userId, userName, emailField.getText().toString(), "");

                            // Remember-me saves the user, the flag and the typed password so
                            // onCreate can pre-fill them next time; unticking only clears the
                            // remember flag.
                            if (rememberMeCheckBox.isChecked()) {
                                session.setLoginDetails(AppState.currentUser, rememberMeCheckBox.isChecked(), passwordField.getText().toString());
                            } else {
                                session.setRememberMe(false);
                            }

                            // Login state is kept both in the persisted session and in the
                            // in-memory AppState flag that MainActivity reads when it updates its
                            // drawer menu.
                            session.setLoggedIn(true);
                            AppState.isLoggedIn = true; //user logged in
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (!fromSource.equals("app")) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the
                                // task forward instead of stacking a second one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.buildRequest(
                    "user_login", 0, "", "", "", "", "", "", "",
                    "", "", emailField.getText().toString(), passwordField.getText().toString(), "", "", "", "", null));

            loginTask.execute();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * open mainactivity
     */
    private void openMainScreen() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Used by the skip button, so the user reaches the main screen without logging in;
        // finishing removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * initialization requires stuff.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read once here; submitLogin compares it with "app" after a successful login.
        fromSource = getIntent().getStringExtra("from");
        session = new SessionManager(this);

        uiHelper = new ListHelper(this);
        uiHelper.setStatusBarColor(getWindow());
        uiHelper.setNavigationBarColor(getWindow()); //navigation bar color

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        rememberMeLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        rememberMeCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);

        //getting reference
        emailField = (EditText) findViewById(R.id.et_login_email);
        passwordField = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        signUpText = (TextView) findViewById(R.id.tv_login_signup);
        forgotPasswordText = (TextView) findViewById(R.id.tv_forgotpass);

        loginButton.setBackground(uiHelper.getRoundDrawable(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(uiHelper.getRoundDrawable(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        //set typeface
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        forgotPasswordText.setTypeface(forgotPasswordText.getTypeface(), Typeface.BOLD);
        signUpText.setTypeface(signUpText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Restores the email and password saved by a remembered login and re-ticks the box, so
        // logging in again keeps the remember flag on.
        if (session.isRemembered()) {
            emailField.setText(session.getEmail());
            passwordField.setText(session.getPassword());
            rememberMeCheckBox.setChecked(true);
        }

        rememberMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the checkbox, not only the box itself.
                rememberMeCheckBox.setChecked(!rememberMeCheckBox.isChecked());
            }
        });

        //execute when skip button is clicked
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainScreen();
            }
        });

        //execute when text view signup is clicked
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //execute when text view forgot password is clicked
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        //execute when login button is clicked
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every login from the UI goes through validation; submitLogin is reached only
                // from validateForm.
                validateForm();
            }
        });

    }
}
