package com.nornetia.ui.intro.login;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.model.Provider;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.UserLogin;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ExtendEditText;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.NornetiaConnect;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.ProviderHelper;
import com.facebook.login.widget.LoginButton;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Custom Android UI view.
 */
public class LoginConnectViewAppart extends BaseGlobalFormView implements ProviderHelper.OnConnectionListener {
    /**
     * The TAG of the class for a debugging purpose.
     */
    private static final String TAG = LogUtils.makeLogTag(LoginConnectViewAppart.class);

    /**
     * UI element for the email value.
     */
    private AppCompatEditText mEmailEditText;
    /**
     * ExtendEditText provides setEnableCatchBackKey, used in init.
     */
    private ExtendEditText mPasswordEditText;
    AppCompatButton mSsoButton;
    LoginButton mFacebookButton;

    TextView mLostPasswordTextView;
    View mLostPasswordButton;
    View mOrContainer;
    View mOrTextView;
    /**
     * remove multiple click events
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public LoginConnectViewAppart(final Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The set of attributes; may be null.
     */
    public LoginConnectViewAppart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs    The set of attributes specified when the view is defined.
     * @param defStyle An optional default style to apply to this view.
     */
    public LoginConnectViewAppart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.login_view_appart;
    }

    @Override
    protected void init() {
        // Runs first: the rest of this method uses mFooterButton and the fields set in bindFields,
        // and relies on them being set by now.
        super.init();

        // sso
        mSsoButton = findViewById(R.id.step_sso_button);
        // facebook
        mFacebookButton = findViewById(R.id.step_facebook);
        // lost password
        mLostPasswordButton = findViewById(R.id.step_lost_password_button);
        mLostPasswordTextView = findViewById(R.id.step_lost_password);

        // "or" separator
        mOrContainer = findViewById(R.id.step_or_container);
        mOrTextView = findViewById(R.id.step_or);

        // validate button
        mFooterButton.setText(getContext().getString(R.string.validate));
        // Constrain the length of the user input.
        mEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        // Input caps are 255 characters for the email and 64 for the password. With the
        // 6-character minimum in onValidateUserFields, an accepted password has 6 to 64
        // characters.
        mPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        // clear hint text
        mEmailEditText.setHint("");
        mPasswordEditText.setHint("");

        // Init button visibility
        mFacebookButton.setVisibility((RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED")) ? View.VISIBLE : View.GONE);
        // The Facebook button follows a remote parameter. The SSO button shows when either SSO
        // flag is on.
        mSsoButton.setVisibility((MyApplication.getInstance().getDataHolder().isSSOOneConciergerieEnabled() || HelpUtils.isLoginBySSOConnectionEnabled()) ? View.VISIBLE : View.GONE);
        // The separator depends only on the Facebook parameter and the SSO-connection flag.
        // isSSOOneConciergerieEnabled shows the SSO button but not the separator.
        mOrContainer.setVisibility((RemoteSetup.getSetup().getBooleanParam("SSO_FACEBOOK_ENABLED") || HelpUtils.isLoginBySSOConnectionEnabled()) ? View.VISIBLE : View.GONE);

        // lost password underline
        final SpannableString lostPasswordText = new SpannableString(getContext().getString(R.string.login_lost_password));
        // The underline covers the whole text, from 0 to its length.
        lostPasswordText.setSpan(new UnderlineSpan(), 0, lostPasswordText.length(), 0);
        mLostPasswordTextView.setText(lostPasswordText);

        mLostPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage(false, mPosition);
            }
        });

        // update facebook button size
        UIUtils.setFacebookButtonImageSize(getContext(), mFacebookButton);

        // catch the back key on the password field
        mPasswordEditText.setEnableCatchBackKey(true);

        // password field setup
        UIUtils.setupPasswordField(mPasswordEditText, false);
        // validate the form on enter / done
        mPasswordEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The Enter key or IME Done acts like tapping validate. Returning false leaves the
            // action unconsumed, so the editor's default handling still runs.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                mFooterButton.callOnClick();
            }
            return false;
        });

        // FACEBOOK connection process starting
        FacebookConnect.getInstance().login(mFacebookButton, this);
        // NORNETIA connection process starting
        NornetiaConnect.getInstance().login(mSsoButton, this);
        // The validate footer and the SSO button both start the NORNETIA connection with this view as
        // listener, so they share onClick, onSuccess and onEvent.
        NornetiaConnect.getInstance().login(mFooterButton, this);

        // fill form by default
        fillFormByDefault();

        // show keyboard
        UIUtils.showKeyboard(mEmailEditText, getActivity());

        // force display of extra content
        refreshMoreDataVisibility(true);
    }

    @Override
    protected int getFieldsLayout() {
        return R.layout.login_connect_fields;
    }

    @Override
    protected void bindFields(final View layout) {
        // email
        mEmailEditText = findViewById(R.id.step_email);
        // password
        mPasswordEditText = findViewById(R.id.step_password);
    }

    /**
     * Set the email.
     *
     * @param email The new email.
     */
    public void setEmail(final String email) {
        mEmailEditText.setText(email);
        // Places the cursor after the last character; a 12-character email leaves the selection at
        // 12.
        mEmailEditText.setSelection(mEmailEditText.getText().length());
    }

    /**
     * Fill the login form with user default information.
     */
    private void fillFormByDefault() {
        // Only a non-empty stored signup email replaces the field. Otherwise the field keeps
        // whatever it holds.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            mEmailEditText.setText(MyApplication.getInstance().getDataHolder().getSignupEmail());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Fields are cleared before the view leaves the window, so typed credentials do not remain
        // in it.
        clearAll();
        super.onDetachedFromWindow();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.login);
    }

    @Override
    protected Serializable getMaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    @Override
    protected Serializable getFemaleImage() {
        return RemoteSetup.getSetup().getImage("onboarding", getContext());
    }

    private void clearAll() {
        // clear all fields
        if (TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getSignupEmail())) {
            // A stored signup email is kept so the prefill from fillFormByDefault survives;
            // otherwise the email is cleared. The password is always cleared.
            mEmailEditText.setText("");
        }
        mPasswordEditText.setText("");

        // clear errors if exits
        mEmailEditText.setError(null);
        mPasswordEditText.setError(null);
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
        // Only the NORNETIA provider shows the waiting dialog. refresh() runs even for a filtered
        // click, so the saved click time updates on every tap. Always returns true.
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
        // The waiting dialog stays open through the profile fetch and the login job. Only the
        // profile error path and onEvent dismiss it.
        showWaitingDialog();
        MyApplication.getInstance().getDataHolder().getPlateformConnect().getUserProfile(new ProviderHelper.OnUserProfileListener() {
            @Override
            public String onGetUserPassword() {
                // Read from the field when the provider asks, so the value is the one at that
                // moment, not at click time.
                return mPasswordEditText.getText().toString();
            }

            @Override
            public String onGetUserEmail() {
                return mEmailEditText.getText().toString();
            }

            @Override
            public String onGetUserFirstname() {
                return null;
            }

            @Override
            public String onGetUserLastname() {
                return null;
            }

            @Override
            public void onSuccess(UserLogin user) {
                final Provider provider = MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider();
                // The provider code comes from the current platform connection, and the device id
                // is attached before the login job is queued.
                user.provider = provider.getProviderValue();
                user.deviceId = HelpUtils.getDeviceID();
                login(user);
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsUtils.log(TAG, e);
                destroyCurrentDialog();
                // e.getMessage() can be null here.
                failedProcess(false, true, e.getMessage());
            }
        });
    }

    /* (non-Javadoc)
     * @see com.nornetia.util.connector.signup.ProviderHelper.OnConnectionListener#onError(java.lang.Exception)
     */
    @Override
    public void onError(Exception e) {
        CrashlyticsUtils.log(TAG, e);
        // Every provider error is shown as a connection problem. The exception goes only to the
        // crash log.
        failedProcess(false, true, getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void onConnectivityError() {
        // Only shows a message. Unlike onError, it does not call failedProcess.
        showErrorMessage(getContext().getString(R.string.no_internet_connection_subtitle));
    }

    @Override
    public void advisePageBeforeGoToPrevPage() {
        // Going back clears the form with the same rules as on detach.
        clearAll();
    }

    /**
     * @param user The logged in user.
     */
    private void login(final UserLogin user) {
        // The stored app version is blanked before each login job is queued.
        MyApplication.getInstance().getDataHolder().setAppVersion("");
        // The job is tagged with this form's mUniqueId.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectionJob.login(user, mUniqueId));
    }

    /**
     * Receipt of event LoginEvent
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionJob.LoginEvent event) {
        // Only handle the event if it has been generated for this UI form object. There is no 409
        // case, so a session conflict ends in the generic error below.
        if (event.mUniqueId != mUniqueId) {
            return;
        }
        LogUtils.LOGD(TAG, "LoginEvent received:");
        // Runs for every outcome, so the waiting dialog is gone before any result dialog or
        // message.
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            // mIsSuccessful means the call completed. Any code other than SUCCESS is reported as
            // wrong credentials, and the password is kept.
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
                // Falls back to the generic server message when the error text is null or empty.
                // The password is not cleared on this path.
                failedProcess(true, true, (!TextUtils.isEmpty(event.mErrorMessage)) ? event.mErrorMessage : getContext().getString(R.string.remote_server_communication_failed));
                return;
            }
            else if (event.mLoginException.getStatusCode() == 401 && event.mLoginException.isStatusErrorFieldFound(null, "must")) {
                // application must be upgraded
                LogUtils.LOGE(TAG, "App must be upgraded!");
            }
            // case of SSO connection when user is not yet registered!
            else if (event.mLoginException.getStatusCode() == 401 && MyApplication.getInstance().getDataHolder().getPlateformConnect().getProvider() != Provider.NORNETIA) {
                // Reached for a 401 only without a "must" field and with a non-NORNETIA provider. An
                // upgrade-required 401 only logs above, then falls through to clearing the
                // password and showing the generic message.
                LogUtils.LOGW(TAG, "User not yet register; go to signin screen ?");
                final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                // Only a WeakReference is kept, so this field does not keep the dialog fragment
                // alive.
                mCurrentDialogFragment = new WeakReference<>(builder.setContent(getContext().getString(R.string.login_failed_on_nornetia_not_register)).setPositiveButtonText(getContext().getString(R.string.registration)).setNegativeButtonText(getContext().getString(R.string.cancel)).setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        // cancel the current SSO session
                        failedProcess(true, false, null);

                        // open SignupActivity
                        UIUtils.startActivityFade(getActivity(), SignupActivity.newInstance());
                        // The SSO session is cancelled without a message before the signup screen
                        // opens, then this view exits.
                        exit();
                    }

                    @Override
                    public void onNegativeClick() {
                        // cancel the current SSO session
                        failedProcess(true, false, null);
                    }

                    // Dismissing the dialog this way calls nothing, so failedProcess is not run.
                    @Override
                    public void onCancelClick() {
                        // NOP
                    }

                }).create());
                // Returns before the password is cleared, so the typed password survives this
                // dialog.
                return;
            }
            // clear password
            mPasswordEditText.setText("");
            // display server error message
            failedProcess(true, true, (!TextUtils.isEmpty(event.mLoginException.getMessage())) ? event.mLoginException.getMessage() : getContext().getString(R.string.remote_server_communication_failed));
        }
    }

    @Override
    public void clear() {
        // NOP
    }

    @Override
    public boolean onValidateUserFields() {
        // Both fields are checked before returning, so both errors can show at once.
        boolean valid = true;

        // An empty field and one not matching Patterns.EMAIL_ADDRESS get the same error.
        if (TextUtils.isEmpty(mEmailEditText.getText()) || !Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText()).matches()) {
            mEmailEditText.setError(getContext().getString(R.string.error_email_invalid));
            valid = false;
        }
        // Check the password length.
        if (mPasswordEditText.getText().length() < 6) {
            // The minimum is 6 characters, and the same 6 fills the message placeholder, so change
            // both together.
            mPasswordEditText.setError(getContext().getString(R.string.error_password_too_short, 6));
            valid = false;
        }

        // stop the process when a field is invalid
        if (!valid) {
            // Only failure resets the flag. A valid form leaves mIsProcessInProgress as it was,
            // unlike the base form, which sets it to true.
            mIsProcessInProgress = false;
        }
        return valid;
    }

    @Override
    public void onCancel() {
        // NOP
    }
}
