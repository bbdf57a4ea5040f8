/*
 * Email-and-password provider. A tap on the button runs the listener's checks and tests for a
 * connected network, then records this connection in DataHolder and reports success.
 * getUserProfile fills a login from the listener's field getters; no session is kept, so logout
 * does nothing.
 */
package com.nornetia.util.connector.signup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.model.Provider;
import com.nornetia.model.user.UserLogin;

/**
 * The connection with the user's email and password.
 */
public class NornetiaConnect extends ProviderHelper {
    private static final NornetiaConnect INSTANCE = new NornetiaConnect();

    public static NornetiaConnect getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the connection on each tap of the button.
     */
    public void login(final View button, final OnConnectionListener listener) {
        button.setOnClickListener(v -> {
            // The click filter is checked first, then field validation. Either one returning false
            // drops the tap with no other callback.
            if (!listener.isClickEnable() || !listener.onValidateUserFields()) {
                return;
            }
            // getActiveNetworkInfo returns null when there is no network, which counts as a
            // connectivity error here.
            final NetworkInfo network = ((ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onConnectivityError();
                return;
            }
            // onClick runs before the connection is recorded, and its return value does not change
            // the flow.
            listener.onClick(Provider.NORNETIA);
            // Recorded before onSuccess, so the listener can read this connection back from
            // DataHolder.
            MyApplication.getInstance().getDataHolder().setPlateformConnect(this);
            listener.onSuccess();
        });
    }

    @Override
    public Provider getProvider() {
        return Provider.NORNETIA;
    }

    @Override
    public void getUserProfile(final OnUserProfileListener listener) {
        final UserLogin user = new UserLogin();
        user.email = listener.onGetUserEmail();
        user.password = listener.onGetUserPassword();
        user.firstname = listener.onGetUserFirstname();
        user.lastname = listener.onGetUserLastname();
        // token, provider and deviceId are not set here.
        listener.onSuccess(user);
    }

    @Override
    public void logout() {
        // NOP: no session is kept here
    }
}
