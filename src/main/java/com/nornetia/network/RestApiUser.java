/*
 * Posts the login as JSON to the backend URL from resources, with "login" appended and the app's
 * version name in a header, then returns the parsed JSON answer. Any status outside 2xx becomes a
 * RestApiException carrying the status and the parsed error body. ConnectionJob reports that
 * exception on its LoginEvent.
 */
package com.nornetia.network;

import android.content.Context;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.UserLogin;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The backend's user calls.
 */
public final class RestApiUser {
    /**
     * The codes of a login answer.
     */
    public enum LoginResultCode {
        /**
         * The constant names must match the "code" strings in the answer, because ConnectionJob
         * maps them with valueOf.
         */
        SUCCESS,
        WRONG_CREDENTIALS
    }

    private RestApiUser() {
    }

    /**
     * Posts the login to the backend.
     *
     * @return The backend's answer.
     * @throws RestApiException When the backend answers an HTTP error.
     */
    public static JSONObject login(final UserLogin user) throws Exception {
        final Context context = MyApplication.getInstance();
        // The resource string is joined directly with "login", so it must end with a path
        // separator.
        final HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.backend_url) + "login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("App-Version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        // JSONObject.put with a null value removes the key, so fields that are not set, such as
        // the token of an email login, are left out of the body.
        final JSONObject body = new JSONObject().put("email", user.email).put("password", user.password).put("firstname", user.firstname)
                .put("lastname", user.lastname).put("token", user.token).put("provider", user.provider).put("deviceId", user.deviceId);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        final int status = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream, because getInputStream throws
        // for them.
        try (InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream()) {
            // A body that is not a JSON object throws JSONException, not RestApiException.
            final JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A status below 400 but outside 2xx is read from the input stream and still thrown;
            // for example 304 / 100 = 3, which is not 2.
            if (status / 100 != 2) {
                throw new RestApiException(status, answer);
            }
            return answer;
        }
    }
}
