/*
 * Hosts the login form view as the whole screen, and lets the form prepare itself before a back
 * press leaves the screen.
 */
package com.nornetia.ui.intro.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the login form.
 */
public class LoginActivity extends AppCompatActivity {
    private LoginConnectViewAppart mLoginView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginView = new LoginConnectViewAppart(this);
        setContentView(mLoginView);
    }

    @Override
    public void onBackPressed() {
        // The form is told first, while it is still intact, and then the default handling finishes
        // the activity.
        mLoginView.advisePageBeforeGoToPrevPage();
        super.onBackPressed();
    }
}
