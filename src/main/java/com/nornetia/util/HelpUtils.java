/*
 * Reads the device's ANDROID_ID and the SSO_CONNECTION_ENABLED flag from the bundled setup.
 */
package com.nornetia.util;

import android.provider.Settings;

import com.nornetia.MyApplication;
import com.nornetia.model.setup.RemoteSetup;

/**
 * Device and setup helpers.
 */
public final class HelpUtils {
    private HelpUtils() {
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isLoginBySSOConnectionEnabled() {
        // Gives false when the key is absent. The first call also loads the setup, which throws
        // IllegalStateException if it cannot be read.
        return RemoteSetup.getSetup().getBooleanParam("SSO_CONNECTION_ENABLED");
    }
}
