/*
 * An edit text that, once enabled, gives up its focus when the back key is released while the
 * keyboard has it.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that can drop its focus when the back key closes the keyboard.
 */
public class ExtendEditText extends AppCompatEditText {
    private boolean mEnableCatchBackKey;

    public ExtendEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableCatchBackKey(final boolean enable) {
        mEnableCatchBackKey = enable;
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // onKeyPreIme sees the key before the keyboard does, and only the release is acted on, so
        // one press clears focus once. The super call still runs, so the keyboard closes as usual.
        if (mEnableCatchBackKey && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
