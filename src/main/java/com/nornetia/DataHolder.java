package com.nornetia;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornetia.util.connector.signup.ProviderHelper;

/**
 * The app state: the current provider connection in memory, the rest in the app's preferences.
 */
public class DataHolder {
    private final SharedPreferences mPreferences;
    private ProviderHelper mPlateformConnect;

    DataHolder(final Context context) {
        mPreferences = context.getSharedPreferences("nornetia", Context.MODE_PRIVATE);
    }

    public ProviderHelper getPlateformConnect() {
        return mPlateformConnect;
    }

    public void setPlateformConnect(final ProviderHelper plateformConnect) {
        mPlateformConnect = plateformConnect;
    }

    /**
     * @return The email given at signup, or null.
     */
    public String getSignupEmail() {
        return mPreferences.getString("signup_email", null);
    }

    public boolean isSSOOneConciergerieEnabled() {
        return mPreferences.getBoolean("sso_one_conciergerie", false);
    }

    public void setAppVersion(final String appVersion) {
        mPreferences.edit().putString("app_version", appVersion).apply();
    }

    /**
     * @return The session token of the logged in user, or null.
     */
    public String getSession() {
        return mPreferences.getString("session", null);
    }

    public void setSession(final String session) {
        mPreferences.edit().putString("session", session).apply();
    }
}
