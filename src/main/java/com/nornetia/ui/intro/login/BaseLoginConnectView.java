/*
 * An abstract login form that listens to a provider connection and turns a successful connection
 * into a background login job. onClick debounces taps and shows a waiting dialog for NORNETIA.
 * onSuccess requests the user profile from the platform connector, stamps it with the provider and
 * device id, and queues ConnectionJob.login tagged with mUniqueId. onEvent receives the matching
 * LoginEvent on the main thread, closes the dialog and routes it to success, a failure message, a
 * session-conflict event or a registration prompt. Subclasses supply credentials through
 * onGetUserEmail and onGetUserPassword, which return null by default.
 */
package com.nornetia.ui.intro.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Provider;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.ConflictSessionEvent;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.ProviderHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Custom Android UI view.
 */
public abstract class BaseLoginConnectView extends BaseGlobalFormView implements ProviderHelper.OnConnectionListener {
    /**
     * The TAG of the class for a debugging purpose.
     */
    private static final String TAG = LogUtils.makeLogTag(BaseLoginConnectView.class);

    /**
     * remove multiple click events
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    public BaseLoginConnectView(Context context) {
        super(context);
    }

    public BaseLoginConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoginConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Serializable getMaleImage() {
        // getMaleImage and getFemaleImage both return the same remote-setup "onboarding" image, so
        // the two variants show identical artwork.
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    /* (non-Javadoc)
     * @see com.nornetia.util.connector.signup.ProviderHelper.OnConnectionListener#isClickEnable()
     */
    @Override
    public boolean isClickEnable() {
        return mMultiClicksFilter.isClickEnable();
    }

    /* (non-Javadoc)
     * @see com.nornetia.util.connector.signup.ProviderHelper.OnConnectionListener#onClick(com.nornetia.model.Provider)
     */
    @Override
    public boolean onClick(final Provider provider) {
        // Only the NORNETIA provider shows the waiting dialog here. refresh() runs even for a
        // filtered click, so the saved click time is updated on every tap. Always returns true.
        if (mMultiClicksFilter.isClickEnable() && provider == Provider.NORNETIA) {
            showWaitingDialog();
        }
        // save current click time
        mMultiClicksFilter.refresh();
        return true;
    }

    /* (non-Javadoc)
     * @see com.nornetia.util.connector.signup.ProviderHelper.OnConnectionListener#onSuccess()
     */
    @Override
    public void onSuccess() {
        // The waiting dialog opens before the profile request. It is closed by
        // destroyCurrentDialog, either in the profile onError below or in onEvent once the login
        // job reports back.
        showWaitingDialog();
        // The platform connector that completed the connection also fetches the profile. Its email
        // and password callbacks defer to this view's overridable hooks, and first and last names
        // are always null.
        MyApplication.getInstance().getDataHolder().getPlateformConnect().getUserProfile(new ProviderHelper.OnUserProfileListener() {
            @Override
            public void onSuccess(UserLogin user) {
                // The provider is read from the same connector that produced the profile. Its
                // provider value and the device id are written onto the user before the login job
                // is queued.
                final Provider provider = MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider();
                user.provider = provider.getProviderValue();
                user.deviceId = HelpUtils.getDeviceID();
                login(user);
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsUtils.log(TAG, e);
                // The dialog is closed before failing. Here failedProcess gets a first flag of
                // false, while the login-event failures in onEvent pass true.
                destroyCurrentDialog();
                failedProcess(false, true, e.getMessage());
            }

            @Override
            public String onGetUserPassword() {
                // The outer-class qualifier is required. An unqualified call would resolve to this
                // anonymous listener's own onGetUserPassword and recurse endlessly. The same holds
                // for the email callback below.
                return BaseLoginConnectView.this.onGetUserPassword();
            }

            @Override
            public String onGetUserEmail() {
                return BaseLoginConnectView.this.onGetUserEmail();
            }

            @Override
            public String onGetUserFirstname() {
                return null;
            }

            @Override
            public String onGetUserLastname() {
                return null;
            }
        });
    }

    @Override
    public void onCancel() {
        // NOP
    }

    /* (non-Javadoc)
     * @see com.nornetia.util.connector.signup.ProviderHelper.OnConnectionListener#onError(java.lang.Exception)
     */
    @Override
    public void onError(Exception e) {
        CrashlyticsUtils.log(TAG, e);
        // Every connection error shows the no-internet text, whatever the exception says; the
        // exception itself only goes to the crash log.
        failedProcess(false, true, getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void onConnectivityError() {
        // This only shows the message. Unlike onError, it does not log anything and does not call
        // failedProcess.
        showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public boolean onValidateUserFields() {
        // No fields are checked here: validation always succeeds and marks a process as in
        // progress. A subclass that needs real checks must override this.
        mIsProcessInProgress = true;
        return true;
    }

    /**
     * Both credential hooks default to null. Subclasses override them so the profile request
     * started in onSuccess receives the form's values.
     */
    protected String onGetUserEmail() {
        return null;
    }

    protected String onGetUserPassword() {
        return null;
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        // NOP
    }

    /**
     * @param user The logged in user.
     */
    private void login(final UserLogin user) {
        // The stored app version is reset to an empty string before every login job is queued.
        MyApplication.getInstance().getDataHolder().setAppVersion("");
        // The job carries this form's mUniqueId. onEvent compares it to skip LoginEvents produced
        // by other forms' jobs.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.login(user, mUniqueId));
    }

    /**
     * Receipt of event LoginEvent
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionJob.LoginEvent event) {
        /*-----------------------------------------------------------------------------------
         * Only handle the event if it has been generated for this UI form object.
         * -----------------------------------------------------------------------------------*/
        if (event.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "LoginEvent received:");
            // Every matching event closes the waiting dialog first, whichever branch follows.
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                // A request that completed but returned a code other than SUCCESS is reported as
                // wrong credentials.
                if (event.mCode == RestApiUser.LoginResultCode.SUCCESS) {
                    saveSuccessfulContext(event.mResponse);
                } else {
                    failedProcess(true, true, getContext().getString(R.string.login_failed_on_nornetia_wrong_credential));
                }
            } else {
                /*-----------------------------------------------------------------------------------
                 * server or network error
                 * -----------------------------------------------------------------------------------*/
                if (event.mLoginException == null) {
                    // With no exception attached, the server's error message is shown if it is
                    // non-empty; otherwise the generic communication-failure text is shown.
                    failedProcess(true, true, (!TextUtils.isEmpty(event.mErrorMessage)) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
                    return;
                }
                // Case when app has to be upgraded before do a new login
                else if (event.mLoginException.getStatusCode() == 401 && event.mLoginException.isStatusErrorFieldFound(null, "must")) {
                    // application must be upgraded
                    LogUtils.LOGE(TAG, "App must be upgraded!");
                } else if (event.mLoginException.getStatusCode() == 409) {
                    LogUtils.LOGE(TAG, "Session conflict!");
                    // A 409 posts a ConflictSessionEvent carrying the status error and this form's
                    // id, then returns without calling failedProcess. Handling is left to that
                    // event's subscribers.
                    EventBus.getDefault().post(new ConflictSessionEvent(event.mLoginException.getStatusError(), mUniqueId));
                    return;
                }
                // case of SSO connection when user is not yet registered!
                else if (event.mLoginException.getStatusCode() == 401 && MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider() != Provider.NORNETIA) {
                    // Reached for a 401 only when the status error has no "must" field and the
                    // connected provider is not NORNETIA. An upgrade-required 401 only logs above and
                    // then falls through to the generic failure message at the end.
                    LogUtils.LOGW(TAG, "User not yet register; go to signin screen ?");
                    final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    // The registration prompt is kept in mCurrentDialogFragment as a
                    // WeakReference, so the field itself does not keep the dialog alive.
                    mCurrentDialogFragment = new WeakReference<>(builder.setContent(getContext().getString(R.string.login_failed_on_nornetia_not_register)).setPositiveButtonText(getContext().getString(R.string.registration)).setNegativeButtonText(getContext().getString(R.string.cancel)).setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {
                            // cancel the current SSO session
                            failedProcess(true, false, null);

                            // open SignupActivity
                            UIUtils.startActivityFade(getActivity(), SignupActivity.newInstance());
                            // Positive choice: the SSO attempt is cancelled first, then the signup
                            // screen opens, then this view exits.
                            exit();
                        }

                        // Negative choice: the SSO attempt is only cancelled, and the user stays
                        // on the login form.
                        @Override
                        public void onNegativeClick() {
                            // cancel the current SSO session
                            failedProcess(true, false, null);
                        }

                        @Override
                        public void onCancelClick() {
                            // NOP
                        }

                    }).create());
                    // This return keeps the generic failure message below from being shown on top
                    // of the registration prompt.
                    return;
                }
                // display server error message
                failedProcess(true, true, (!TextUtils.isEmpty(event.mLoginException.getMessage())) ? event.mLoginException.getMessage() : getContext().getString(R.string.remote_server_communication_failed));
            }
        }
    }
}
