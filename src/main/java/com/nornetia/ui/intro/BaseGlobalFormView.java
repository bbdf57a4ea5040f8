package com.nornetia.ui.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.util.connector.signup.ProviderHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Base of the intro form pages: a layout with a title, two images, the fields and a footer button.
 */
public abstract class BaseGlobalFormView extends FrameLayout {
    /**
     * The host activity of the form pages.
     */
    public interface PageHost {
        /**
         * Shows the page after the given one.
         */
        void nextPage(boolean animate, int position);
    }

    private static long sLastUniqueId;

    protected AppCompatButton mFooterButton;
    /**
     * The index of this page.
     */
    protected int mPosition;
    /**
     * Tells the events of this form instance apart.
     */
    protected final long mUniqueId = ++sLastUniqueId;
    protected boolean mIsProcessInProgress;
    protected WeakReference<AlertDialogFragment> mCurrentDialogFragment;

    public BaseGlobalFormView(Context context) {
        super(context);
        init();
    }

    public BaseGlobalFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseGlobalFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutResource(), this);
        final ViewGroup fieldsContainer = findViewById(R.id.form_fields);
        final View fields = inflater.inflate(getFieldsLayout(), fieldsContainer, false);
        fieldsContainer.addView(fields);
        bindFields(fields);
        mFooterButton = findViewById(R.id.form_footer_button);
        ((TextView) findViewById(R.id.form_title)).setText(getTitle());
        ((ImageView) findViewById(R.id.form_male_image)).setImageResource((Integer) getMaleImage());
        ((ImageView) findViewById(R.id.form_female_image)).setImageResource((Integer) getFemaleImage());
    }

    protected abstract int getLayoutResource();

    protected abstract int getFieldsLayout();

    protected abstract void bindFields(View layout);

    protected abstract String getTitle();

    /**
     * @return The drawable id of the first image.
     */
    protected abstract Serializable getMaleImage();

    /**
     * @return The drawable id of the second image.
     */
    protected abstract Serializable getFemaleImage();

    public abstract void clear();

    /**
     * Called before the host goes back to the previous page.
     */
    public abstract void advisePageBeforeGoToPrevPage();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    protected FragmentActivity getActivity() {
        return (FragmentActivity) getContext();
    }

    protected void exit() {
        getActivity().finish();
    }

    /**
     * Asks the host for the page after the given position.
     */
    protected void nextPage(final boolean animate, final int position) {
        if (getActivity() instanceof PageHost) {
            ((PageHost) getActivity()).nextPage(animate, position);
        }
    }

    protected void showWaitingDialog() {
        destroyCurrentDialog();
        mCurrentDialogFragment = new WeakReference<>(new AlertDialogFragment.Builder(getActivity()).setContent(getContext().getString(R.string.waiting)).create());
    }

    protected void destroyCurrentDialog() {
        if (mCurrentDialogFragment != null && mCurrentDialogFragment.get() != null) {
            mCurrentDialogFragment.get().dismissAllowingStateLoss();
        }
        mCurrentDialogFragment = null;
    }

    protected void showErrorMessage(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Ends a failed process.
     *
     * @param cancelSession Whether the current provider session is cancelled.
     * @param showMessage   Whether the message is shown.
     * @param message       The message.
     */
    protected void failedProcess(final boolean cancelSession, final boolean showMessage, final String message) {
        mIsProcessInProgress = false;
        final ProviderHelper plateformConnect = MyApplication.getInstance().getDataHolder().getPlateformConnect();
        if (cancelSession && plateformConnect != null) {
            plateformConnect.logout();
        }
        if (showMessage) {
            showErrorMessage(message);
        }
    }

    /**
     * Stores the session of a successful login, then leaves the form.
     *
     * @param response The backend's login answer.
     */
    protected void saveSuccessfulContext(final JSONObject response) {
        MyApplication.getInstance().getDataHolder().setSession(response.optString("session"));
        exit();
    }

    protected void refreshMoreDataVisibility(final boolean force) {
        if (force) {
            findViewById(R.id.form_more_data).setVisibility(View.VISIBLE);
        }
    }
}
