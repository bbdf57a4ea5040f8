/*
 * Writes a throwable to the error log under the given tag.
 */
package com.nornetia.util;

import android.util.Log;

/**
 * Crash report helpers.
 */
public final class CrashlyticsUtils {
    private CrashlyticsUtils() {
    }

    public static void log(final String tag, final Throwable throwable) {
        // valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
