/*
 * Static UI helpers. They start an activity with a fade, resize the drawables beside a button,
 * switch a password field between hidden and shown, and raise the soft keyboard on a field.
 */
package com.nornetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.R;

/**
 * UI helpers.
 */
public final class UIUtils {
    private UIUtils() {
    }

    /**
     * Starts the activity with a fade transition.
     */
    public static void startActivityFade(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
        // Must come right after startActivity to replace the default transition of that start.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Sizes the compound drawables of the Facebook button.
     */
    public static void setFacebookButtonImageSize(final Context context, final TextView button) {
        // A pixel size from a dimension resource; for example 24dp on a density-2 screen gives 48.
        final int size = context.getResources().getDimensionPixelSize(R.dimen.facebook_button_image_size);
        final Drawable[] drawables = button.getCompoundDrawables();
        for (final Drawable drawable : drawables) {
            if (drawable != null) {
                // Each drawable becomes a square of that size anchored at the top-left; empty
                // slots are skipped.
                drawable.setBounds(0, 0, size, size);
            }
        }
        // getCompoundDrawables always returns four slots (start or left, top, end or right,
        // bottom). setCompoundDrawables, unlike the WithIntrinsicBounds form, keeps the bounds
        // just set.
        button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * @param visible Whether the password shows in clear.
     */
    public static void setupPasswordField(final EditText editText, final boolean visible) {
        // The text class must be combined with a variation. For example, visible gives
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    public static void showKeyboard(final EditText editText, final Activity activity) {
        // Focus comes first because showSoftInput works on the focused view. SHOW_IMPLICIT is a
        // request the system may decline.
        editText.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
