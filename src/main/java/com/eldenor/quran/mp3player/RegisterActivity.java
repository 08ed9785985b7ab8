/*
 * Collects sign-up details, checks them locally and only then sends them to the server. A tap on
 * the button runs validateForm. That method clears the old errors, marks every failing field and
 * either focuses one of them or calls submitRegister. submitRegister sends the four values through
 * StatusTask, with FormStatusCallback handling the dialog and the reply.
 */
package com.eldenor.quran.mp3player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eldenor.quran.R;
import com.eldenor.quran.network.StatusTask;
import com.eldenor.quran.utils.ListHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-up form: name, email, password and phone are sent to the server ("user_register"), whose
 * message is shown. After a successful sign-up the screen closes, back to the login.
 */
public class RegisterActivity extends AppCompatActivity {

    ListHelper uiHelper;
    ProgressDialog progressDialog;
    EditText nameField, emailField, passwordField, phoneField;
    Button registerButton;

    /**
     * validation for email: must contain @ and no spaces
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * validation of the form fields; every field is required
     */
    private void validateForm() {
        View focusView = null;
        boolean cancel = false;
        // Errors from an earlier attempt are cleared first, so only the current problems are
        // shown.
        nameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);
        phoneField.setError(null);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // The fields are checked from the bottom up (phone, password, email, name), and each
        // failure overwrites focusView. Focus therefore lands on the topmost failing field: with
        // both the email and the phone empty, the email gets focus while both show errors.
        if (TextUtils.isEmpty(phoneField.getText().toString())) {
            phoneField.setError(getString(R.string.cannot_empty));
            focusView = phoneField;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.cannot_empty));
            focusView = passwordField;
            cancel = true;
        } else if (password.endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        if (TextUtils.isEmpty(nameField.getText().toString())) {
            nameField.setError(getString(R.string.cannot_empty));
            focusView = nameField;
            cancel = true;
        }

        if (cancel) {
            // focusView is never null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            submitRegister();
        }
    }

    /**
     * send the user's details to the server
     */
    private void submitRegister() {
        if (uiHelper.isNetworkAvailable()) {
            // buildRequest takes positional arguments; the name, email, password and phone sit in
            // the slots after the user id slot, which stays empty here.
            new StatusTask(new FormStatusCallback(this, progressDialog),
                    uiHelper.buildRequest("user_register", 0, "", "", "", "", "", "", "", "",
                    nameField.getText().toString(), emailField.getText().toString(),
                    passwordField.getText().toString(), phoneField.getText().toString(), "", "", "", null)).execute();
        } else {
            // Offline, a toast is shown and nothing is sent; the form keeps its input for another
            // try.
            Toast.makeText(RegisterActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        uiHelper = new ListHelper(this);
        uiHelper.setStatusBarColor(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameField = (EditText) findViewById(R.id.et_register_name);
        emailField = (EditText) findViewById(R.id.et_register_email);
        passwordField = (EditText) findViewById(R.id.et_register_password);
        phoneField = (EditText) findViewById(R.id.et_register_phone);
        registerButton = (Button) findViewById(R.id.button_register);

        // Validation runs on every tap, so a rejected form can be corrected and sent again.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
    }
}
