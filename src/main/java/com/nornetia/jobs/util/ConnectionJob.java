/*
 * Runs a login call on the job queue and reports the result as one LoginEvent on the default
 * EventBus. The event is tagged with the id of the form that asked, so subscribers can ignore
 * events meant for other forms. A parsed answer, a backend HTTP error (as its exception) and an
 * I/O failure (as its message) each end in a posted event. Any other throwable skips the post and,
 * through shouldReRunOnThrowable, cancels the job without a retry.
 */
package com.nornetia.jobs.util;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiException;
import com.nornetia.network.RestApiUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Logs the user in on the backend, then posts a LoginEvent.
 */
public class ConnectionJob extends Job {
    /**
     * Transient, so the credentials are left out if the job is ever serialized.
     */
    private final transient UserLogin mUser;
    private final long mUniqueId;

    private ConnectionJob(final UserLogin user, final long uniqueId) {
        // Priority 1 in the queue.
        super(new Params(1));
        mUser = user;
        mUniqueId = uniqueId;
    }

    /**
     * @param uniqueId The id of the form that asks.
     */
    public static ConnectionJob login(final UserLogin user, final long uniqueId) {
        return new ConnectionJob(user, uniqueId);
    }

    @Override
    public void onAdded() {
        // NOP
    }

    @Override
    public void onRun() throws Throwable {
        final LoginEvent event = new LoginEvent();
        event.mUniqueId = mUniqueId;
        try {
            event.mResponse = RestApiUser.login(mUser);
            // getString throws JSONException when "code" is missing, and valueOf throws
            // IllegalArgumentException for a name outside the enum; neither is caught here. For
            // example, "SUCCESS" maps to SUCCESS.
            event.mCode = RestApiUser.LoginResultCode.valueOf(event.mResponse.getString("code"));
            // Set only once both the call and the code parse have succeeded.
            event.mIsSuccessful = true;
        } catch (RestApiException e) {
            event.mLoginException = e;
        } catch (IOException e) {
            event.mErrorMessage = e.getMessage();
        }
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable) {
        // NOP
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(final Throwable throwable, final int runCount, final int maxRunCount) {
        // A failed run is never retried.
        return RetryConstraint.CANCEL;
    }

    /**
     * The end of a login.
     */
    public static class LoginEvent {
        public long mUniqueId;
        /**
         * Whether the backend answered the call.
         */
        public boolean mIsSuccessful;
        public RestApiUser.LoginResultCode mCode;
        public JSONObject mResponse;
        public RestApiException mLoginException;
        public String mErrorMessage;
    }
}
