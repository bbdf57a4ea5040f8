/*
 * Turns the Facebook login button into a provider connection. On success it keeps the access token
 * in the single shared instance, records itself as the current connection in DataHolder, and tells
 * the listener. getUserProfile then builds a login holding only that token, and logout drops it.
 */
package com.nornetia.util.connector.signup;

import com.facebook.login.widget.LoginButton;
import com.nornetia.MyApplication;
import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;

/**
 * The connection through the Facebook sign-in.
 */
public class FacebookConnect extends ProviderHelper {
    /**
     * One instance for the app, so the token stored by the button callback is the one that
     * getUserProfile later reads.
     */
    private static final FacebookConnect INSTANCE = new FacebookConnect();

    private String mAccessToken;

    public static FacebookConnect getInstance() {
        return INSTANCE;
    }

    /**
     * Follows the sign-in of the button.
     */
    public void login(final LoginButton button, final OnConnectionListener listener) {
        // Each call registers a new callback on the button.
        button.registerCallback(new LoginButton.Callback() {
            @Override
            public void onSuccess(final String accessToken) {
                mAccessToken = accessToken;
                // Recorded before listener.onSuccess, so the listener already finds this
                // connection in DataHolder.
                MyApplication.getInstance().getDataHolder().setPlateformConnect(FacebookConnect.this);
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(final Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * @return The access token of the Facebook session, or null.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public Provider getProvider() {
        return Provider.FACEBOOK;
    }

    @Override
    public void getUserProfile(final OnUserProfileListener listener) {
        final UserLogin user = new UserLogin();
        // Only the token is filled; email, password, names, provider and deviceId are not set
        // here. The token is null before a successful sign-in or after logout.
        user.token = mAccessToken;
        listener.onSuccess(user);
    }

    @Override
    public void logout() {
        // After this, getUserProfile gives a login with a null token.
        mAccessToken = null;
    }
}
