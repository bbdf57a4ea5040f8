/*
 * Registration screen that shows only its title text. newInstance builds the explicit intent that
 * opens it, using the application context.
 */
package com.nornetia.ui.intro.signup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

/**
 * The registration screen.
 */
public class SignupActivity extends AppCompatActivity {
    /**
     * @return The intent that opens this screen.
     */
    public static Intent newInstance() {
        // The application context is enough to build the intent, so the caller needs no Activity
        // here. Starting the intent from a non-Activity context still needs
        // FLAG_ACTIVITY_NEW_TASK.
        return new Intent(MyApplication.getInstance(), SignupActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView title = new TextView(this);
        title.setText(R.string.registration);
        setContentView(title);
    }
}
