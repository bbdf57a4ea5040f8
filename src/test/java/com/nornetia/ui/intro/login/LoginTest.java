/*
 * Robolectric tests that drive the login screens against a LoginBackend built from account text,
 * recording the EventBus events the login emits. Each test opens screens through start, which
 * destroys earlier activities, resets toasts and clears the recorded events, so every assertion
 * sees only the newest screen. Login steps run off the main thread, so awaitLogin polls the event
 * list and runs the main looper until an answer has arrived and its toasts, dialogs or finish have
 * followed. setUp gives each test a new backend and tearDown closes the activities, unregisters
 * from the bus and stops the backend. A test that swaps backends stops the old one first, since
 * LoginBackend always binds the same port.
 */
package com.nornetia.ui.intro.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.widget.LoginButton;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.network.RestApiUser;
import com.nornetia.ui.event.ConflictSessionEvent;
import com.nornetia.ui.intro.BaseGlobalFormView;
import com.nornetia.ui.intro.signup.SignupActivity;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.NornetiaConnect;

import backend.LoginBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String ACCOUNTS = "user user@nornetia.com secret1\nuser busy@nornetia.com secret2 another-device\n"
            + "facebook " + LoginButton.STAND_IN_TOKEN + " user@nornetia.com";

    /**
     * Kept so closeActivities can take every opened activity through pause, stop and destroy.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * Filled by the two onEvent subscribers; awaitLogin treats a non-empty list as the sign that
     * the backend answered.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private LoginBackend mBackend;

    /**
     * Smallest BaseLoginConnectView that can log in, used to test the base class's event handling
     * outside LoginActivity; its credentials match the ACCOUNTS entries for the given email.
     */
    public static class CredentialsForm extends BaseLoginConnectView {
        String mEmail;

        public CredentialsForm(final Context context, final String email) {
            super(context);
            mEmail = email;
        }

        @Override
        protected void init() {
            // super.init runs before the login is bound, so the base view is set up before
            // NornetiaConnect gets the footer button and this form.
            super.init();
            NornetiaConnect.getInstance().login(mFooterButton, this);
        }

        /**
         * Lets a test forge an event for a different id and match the id in a
         * ConflictSessionEvent.
         */
        long uniqueId() {
            return mUniqueId;
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.login_view_appart;
        }

        @Override
        protected int getFieldsLayout() {
            return R.layout.login_connect_fields;
        }

        @Override
        protected void bindFields(final View layout) {
        }

        @Override
        protected String getTitle() {
            return "";
        }

        @Override
        public void clear() {
        }

        @Override
        protected String onGetUserEmail() {
            return mEmail;
        }

        @Override
        protected String onGetUserPassword() {
            return mEmail.startsWith("busy") ? "secret2" : "secret1";
        }
    }

    /**
     * Implementing PageHost lets the lost-password tap call nextPage here; the position stays -1
     * until that call.
     */
    public static class PagedLoginActivity extends LoginActivity implements BaseGlobalFormView.PageHost {
        int mNextPagePosition = -1;

        @Override
        public void nextPage(final boolean animate, final int position) {
            mNextPagePosition = position;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The backend starts listening in its constructor, so it answers from the first test step.
        mBackend = new LoginBackend(ACCOUNTS);
        // Registration is needed for the onEvent methods below to receive anything.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Activities are destroyed before the subscriber leaves the bus and the backend stops, so
        // work they still have pending finds both in place.
        closeActivities();
        EventBus.getDefault().unregister(this);
        mBackend.stop();
    }

    /**
     * MAIN mode delivers the LoginEvent through the main looper, so it reaches the list while
     * idle() runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectionJob.LoginEvent event) {
        mEvents.add(event);
    }

    /**
     * Default mode: the ConflictSessionEvent is recorded on whatever thread posts it.
     */
    @Subscribe
    public void onEvent(final ConflictSessionEvent event) {
        mEvents.add(event);
    }

    private void closeActivities() {
        for (final ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        mControllers.clear();
    }

    private <T extends Activity> T start(final Class<T> activityClass) {
        // Earlier activities, toasts and events are dropped so the following assertions only see
        // this activity's output.
        closeActivities();
        ShadowToast.reset();
        mEvents.clear();
        // setup() takes the activity through create, start and resume until it is visible, as a
        // user would see it.
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        mControllers.add(controller);
        return controller.get();
    }

    private static EditText field(final Activity activity, final int id) {
        return activity.findViewById(id);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as event deliveries, toasts and dialog
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the login job to answer.
     */
    private void awaitLogin() throws InterruptedException {
        // Waits up to 100 × 50 ms = 5 s for the first event. When nothing is sent, as with invalid
        // fields or no network, it waits the full 5 s.
        for (int i = 0; i < 100 && mEvents.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Extra 300 ms and one more idle let the screen react to the answer: toast, dialog,
        // cleared field or finish.
        Thread.sleep(300);
        idle();
    }

    private LoginActivity login(final String email, final String password) throws InterruptedException {
        final LoginActivity activity = start(LoginActivity.class);
        field(activity, R.id.step_email).setText(email);
        field(activity, R.id.step_password).setText(password);
        // Taps the Validate footer button, the same path a user takes.
        activity.findViewById(R.id.form_footer_button).performClick();
        awaitLogin();
        return activity;
    }

    private static String string(final int id) {
        // Resolves the string through the application, so it matches what the screen shows.
        return MyApplication.getInstance().getString(id);
    }

    @Test
    public void startShowsLoginForm() {
        final LoginActivity activity = start(LoginActivity.class);
        assertEquals("Login", ((TextView) activity.findViewById(R.id.form_title)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.form_male_image)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.form_female_image)).getDrawable());
        assertEquals("Validate", ((TextView) activity.findViewById(R.id.form_footer_button)).getText().toString());
        assertTrue(activity.findViewById(R.id.step_facebook).isShown());
        assertTrue(activity.findViewById(R.id.step_or).isShown());
        assertFalse(activity.findViewById(R.id.step_sso_button).isShown());
        final TextView lostPassword = activity.findViewById(R.id.step_lost_password);
        // The lost-password text must carry exactly one underline span across its full length.
        assertEquals(1, ((Spanned) lostPassword.getText()).getSpans(0, lostPassword.length(), UnderlineSpan.class).length);
        final EditText email = field(activity, R.id.step_email);
        final EditText password = field(activity, R.id.step_password);
        // 300 characters typed into each field are cut to the input limits: 255 for the email and
        // 64 for the password.
        email.setText("e".repeat(300));
        password.setText("p".repeat(300));
        assertEquals(255, email.length());
        assertEquals(64, password.length());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void invalidFieldsShowErrorsAndSendNothing() throws Exception {
        // "user@" is rejected as an email, and "12345" is five characters, one under the minimum
        // of 6 that appears in the error message.
        final LoginActivity activity = login("user@", "12345");
        assertEquals(string(R.string.error_email_invalid), field(activity, R.id.step_email).getError().toString());
        assertEquals(activity.getString(R.string.error_password_too_short, 6), field(activity, R.id.step_password).getError().toString());
        // With a valid email only the password error remains.
        final LoginActivity goodEmail = login("user@nornetia.com", "12345");
        assertNull(field(goodEmail, R.id.step_email).getError());
        assertNotNull(field(goodEmail, R.id.step_password).getError());
        // No platform connector is set and no event was recorded, so invalid input never reaches
        // the backend.
        assertNull(MyApplication.getInstance().getDataHolder().getPlateformConnect());
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void emailLoginEndsAsTheBackendAnswers() throws Exception {
        final LoginActivity activity = start(LoginActivity.class);
        field(activity, R.id.step_email).setText("user@nornetia.com");
        field(activity, R.id.step_password).setText("secret1");
        // The keyboard's Done action on the password field submits the form as the footer button
        // does.
        field(activity, R.id.step_password).onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitLogin();
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        assertNotNull(MyApplication.getInstance().getDataHolder().getSession());
        assertTrue(activity.isFinishing());

        // A wrong password gets a WRONG_CREDENTIALS answer, shown as the wrong-credential toast.
        login("user@nornetia.com", "secret9");
        assertEquals(string(R.string.login_failed_on_nornetia_wrong_credential), ShadowToast.getTextOfLatestToast());

        final LoginActivity conflict = login("busy@nornetia.com", "secret2");
        assertEquals("The session is open on another device", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(conflict, R.id.step_password).getText().toString());

        // With the backend stopped nothing listens on the port, and the toast shows the socket
        // error text.
        mBackend.stop();
        login("user@nornetia.com", "secret1");
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outdatedAppGetsTheGenericFailure() throws Exception {
        mBackend.stop();
        // The backend now requires version 2.0, so a request with a lower version or no
        // App-Version header gets a 401 carrying "must". The screen maps that to the generic
        // communication failure and empties the password.
        mBackend = new LoginBackend("version 2.0\n" + ACCOUNTS);
        final LoginActivity activity = login("user@nornetia.com", "secret1");
        assertEquals(string(R.string.remote_server_communication_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(activity, R.id.step_password).getText().toString());
    }

    /**
     * The tap returns a token at once, so the newest dialog after the wait is the one the Facebook
     * answer produced.
     */
    private AlertDialog facebookLogin(final Activity activity) throws InterruptedException {
        activity.findViewById(R.id.step_facebook).performClick();
        awaitLogin();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void facebookLoginAsksUnknownUsersToRegister() throws Exception {
        mBackend.stop();
        // "".split gives one empty line, which matches no case, so no token is linked and the
        // Facebook login gets a 401.
        mBackend = new LoginBackend("");
        LoginActivity activity = start(LoginActivity.class);
        AlertDialog dialog = facebookLogin(activity);
        assertEquals(string(R.string.login_failed_on_nornetia_not_register), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining to register drops the Facebook token and keeps the login screen open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(FacebookConnect.getInstance().getAccessToken());
        assertFalse(activity.isFinishing());

        activity = start(LoginActivity.class);
        dialog = facebookLogin(activity);
        // Accepting opens SignupActivity and finishes the login screen. The token is dropped here
        // too.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(FacebookConnect.getInstance().getAccessToken());

        mBackend.stop();
        mBackend = new LoginBackend(ACCOUNTS);
        activity = start(LoginActivity.class);
        facebookLogin(activity);
        assertTrue(activity.isFinishing());
        assertNotNull(MyApplication.getInstance().getDataHolder().getSession());
    }

    @Test
    public void doubleTapStartsOneLogin() throws Exception {
        final LoginActivity activity = start(LoginActivity.class);
        field(activity, R.id.step_email).setText("user@nornetia.com");
        field(activity, R.id.step_password).setText("secret9");
        // The second tap lands before the answer, yet only one LoginEvent may be recorded.
        activity.findViewById(R.id.form_footer_button).performClick();
        activity.findViewById(R.id.form_footer_button).performClick();
        awaitLogin();
        assertEquals(1, mEvents.size());
    }

    @Test
    public void noNetworkShowsMessageAndSendsNothing() throws Exception {
        // A null active network reads as offline. The screen toasts and sends nothing, so
        // awaitLogin runs its full 5 s.
        shadowOf((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login("user@nornetia.com", "secret1");
        assertEquals(string(R.string.no_internet_connection_subtitle), ShadowToast.getTextOfLatestToast());
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void signupEmailFillsTheFormAndBackClearsIt() {
        LoginActivity activity = start(LoginActivity.class);
        field(activity, R.id.step_email).setText("user@nornetia.com");
        field(activity, R.id.step_password).setText("secret1");
        // Back on an unprefilled form empties both fields.
        activity.onBackPressed();
        assertEquals("", field(activity, R.id.step_email).getText().toString());
        assertEquals("", field(activity, R.id.step_password).getText().toString());

        // commit writes the signup email at once, so the next LoginActivity finds it when it is
        // created.
        MyApplication.getInstance().getSharedPreferences("nornetia", Context.MODE_PRIVATE).edit().putString("signup_email", "new@nornetia.com").commit();
        activity = start(LoginActivity.class);
        assertEquals("new@nornetia.com", field(activity, R.id.step_email).getText().toString());
        field(activity, R.id.step_password).setText("secret1");
        // Back now restores the signup email and empties only the password.
        activity.onBackPressed();
        assertEquals("new@nornetia.com", field(activity, R.id.step_email).getText().toString());
        assertEquals("", field(activity, R.id.step_password).getText().toString());

        ((LoginConnectViewAppart) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).setEmail("me@nornetia.com");
        assertEquals(15, field(activity, R.id.step_email).getSelectionStart());
    }

    @Test
    public void lostPasswordAsksTheHostForTheNextPage() {
        final PagedLoginActivity activity = start(PagedLoginActivity.class);
        activity.findViewById(R.id.step_lost_password_button).performClick();
        // The lost-password tap asks the host for page 0.
        assertEquals(0, activity.mNextPagePosition);
    }

    @Test
    public void baseFormHandlesOnlyItsOwnLogin() throws Exception {
        // SignupActivity hosts the form, so only the form's own login can finish this activity.
        Activity activity = start(SignupActivity.class);
        CredentialsForm form = new CredentialsForm(activity, "user@nornetia.com");
        activity.setContentView(form);
        final ConnectionJob.LoginEvent other = new ConnectionJob.LoginEvent();
        // An event with an id one above the form's must be ignored, even though it reports
        // SUCCESS.
        other.mUniqueId = form.uniqueId() + 1;
        other.mIsSuccessful = true;
        other.mCode = RestApiUser.LoginResultCode.SUCCESS;
        other.mResponse = new JSONObject();
        EventBus.getDefault().post(other);
        assertFalse(activity.isFinishing());
        // The forged event is dropped so awaitLogin waits for the real answer.
        mEvents.clear();
        form.findViewById(R.id.form_footer_button).performClick();
        awaitLogin();
        assertTrue(activity.isFinishing());

        activity = start(SignupActivity.class);
        form = new CredentialsForm(activity, "busy@nornetia.com");
        activity.setContentView(form);
        form.findViewById(R.id.form_footer_button).performClick();
        awaitLogin();
        // start cleared the list, so the second recorded event must be the conflict, and it must
        // carry this form's id.
        assertEquals(form.uniqueId(), ((ConflictSessionEvent) mEvents.get(1)).mUniqueId);
    }
}
