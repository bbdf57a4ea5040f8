/*
 * Builds a message dialog whose buttons exist only when their text was set, and tells one listener
 * which way the dialog was left. The Builder writes straight into a new fragment's plain fields,
 * not into its arguments, and shows the fragment in create(). So every setter must be called
 * before create.
 */
package com.nornetia.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A message dialog with optional positive and negative buttons.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Told which way the dialog was left.
     */
    public interface OnActionDialogSelectedListener {
        void onPositiveClick();

        void onNegativeClick();

        /**
         * The dialog was dismissed by the back key or a touch outside.
         */
        void onCancelClick();
    }

    /**
     * Used as the dialog message; when it is null the dialog shows no message text.
     */
    private String mContent;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    /**
     * The button handlers call it without a null check, so a listener is needed whenever a button
     * text is given. onCancel does check for null.
     */
    private OnActionDialogSelectedListener mListener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(mContent);
        if (mPositiveButtonText != null) {
            // A button click also dismisses the dialog but does not cancel it, so onCancelClick
            // covers only the back key or a touch outside.
            builder.setPositiveButton(mPositiveButtonText, (dialog, which) -> mListener.onPositiveClick());
        }
        if (mNegativeButtonText != null) {
            builder.setNegativeButton(mNegativeButtonText, (dialog, which) -> mListener.onNegativeClick());
        }
        // With neither button set, as in the waiting dialog, the dialog can only be left by
        // cancelling it or by code dismissing it.
        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // The waiting dialog sets no listener, hence the check.
        if (mListener != null) {
            mListener.onCancelClick();
        }
    }

    /**
     * Builds the dialog and shows it on the activity.
     */
    public static class Builder {
        private final FragmentActivity mActivity;
        /**
         * One fragment per Builder; each setter writes into it directly.
         */
        private final AlertDialogFragment mFragment = new AlertDialogFragment();

        public Builder(final FragmentActivity activity) {
            mActivity = activity;
        }

        public Builder setContent(final String content) {
            mFragment.mContent = content;
            return this;
        }

        public Builder setPositiveButtonText(final String text) {
            mFragment.mPositiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(final String text) {
            mFragment.mNegativeButtonText = text;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(final OnActionDialogSelectedListener listener) {
            mFragment.mListener = listener;
            return this;
        }

        /**
         * @return The dialog, now shown.
         */
        public AlertDialogFragment create() {
            // The tag is null, so the returned reference is the way to reach the fragment. show
            // commits its transaction asynchronously.
            mFragment.show(mActivity.getSupportFragmentManager(), null);
            return mFragment;
        }
    }
}
