package com.nornetia.util.connector.signup;

import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;

/**
 * A sign-in provider connection.
 */
public abstract class ProviderHelper {
    /**
     * Follows a connection started by a tap.
     */
    public interface OnConnectionListener {
        boolean isClickEnable();

        boolean onClick(Provider provider);

        void onSuccess();

        void onCancel();

        void onError(Exception e);

        void onConnectivityError();

        boolean onValidateUserFields();
    }

    /**
     * Gives what the profile needs and gets it back.
     */
    public interface OnUserProfileListener {
        void onSuccess(UserLogin user);

        void onError(Exception e);

        String onGetUserPassword();

        String onGetUserEmail();

        String onGetUserFirstname();

        String onGetUserLastname();
    }

    public abstract Provider getProvider();

    /**
     * Builds the login of the connected user.
     */
    public abstract void getUserProfile(OnUserProfileListener listener);

    /**
     * Cancels the provider session.
     */
    public abstract void logout();
}
