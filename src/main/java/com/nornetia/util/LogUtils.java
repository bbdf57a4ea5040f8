/*
 * Thin wrappers over android.util.Log at debug, warning and error level, plus a tag built from a
 * class's simple name.
 */
package com.nornetia.util;

import android.util.Log;

/**
 * Log helpers.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static String makeLogTag(final Class<?> cls) {
        // getSimpleName gives an empty tag for an anonymous class.
        return cls.getSimpleName();
    }

    public static void LOGD(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void LOGW(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void LOGE(final String tag, final String message) {
        Log.e(tag, message);
    }
}
