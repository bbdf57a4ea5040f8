/*
 * Stand-in for the Facebook SDK's sign-in button, which can't be had here: a button whose tap
 * signs in at once with a stand-in access token, with a plain blue square as its logo.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LoginButton extends AppCompatButton {
    public static final String STAND_IN_TOKEN = "facebook-stand-in-token";

    /**
     * Told how the sign-in ended.
     */
    public interface Callback {
        void onSuccess(String accessToken);

        void onCancel();

        void onError(Exception e);
    }

    public LoginButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawables(new ColorDrawable(0xFF1877F2), null, null, null);
    }

    public void registerCallback(final Callback callback) {
        setOnClickListener(v -> callback.onSuccess(STAND_IN_TOKEN));
    }
}
