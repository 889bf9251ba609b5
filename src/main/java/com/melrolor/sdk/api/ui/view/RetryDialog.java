/*
 * Shows a fixed message with a negative and a positive button and reports which one was tapped to
 * a RetryDialogListener, handing it that button's view; the texts come from a MessageInfo.
 */
package com.melrolor.sdk.api.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message with a negative and a positive button; each closes the dialog and tells the listener.
 */
public class RetryDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final RetryDialogListener listener;

    public RetryDialog(Activity activity, MessageInfo info, RetryDialogListener listener) {
        super(activity);
        this.listener = listener;
        setTitle(info.title);
        setMessage(info.message);
        // Back and outside touches do not close it, so it ends through a button or through code.
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, info.negative, this);
        setButton(BUTTON_POSITIVE, info.positive, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one goes to onNegativeClick.
        if (which == BUTTON_POSITIVE) {
            listener.onPositiveClick(getButton(which));
        } else {
            listener.onNegativeClick(getButton(which));
        }
    }

    public interface RetryDialogListener {
        void onNegativeClick(View view);

        void onPositiveClick(View view);
    }
}
