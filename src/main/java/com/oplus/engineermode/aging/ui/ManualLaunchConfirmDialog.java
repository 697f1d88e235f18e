/*
 * Shows a confirmation dialog that asks the user to confirm, with positive and negative buttons,
 * and accepts on its own after a 30 second countdown. The user can confirm, decline, or let the
 * countdown run out, and the result goes to an OnTriggerCallback. The constructor builds the timer
 * and showDialog builds, shows and starts everything. Every way the dialog closes passes through
 * the shared mIsDismissed flag, so at most one callback result is reported per instance.
 */
package com.oplus.engineermode.aging.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

public class ManualLaunchConfirmDialog {
    /**
     * The countdown length is also the number shown on the positive button before the first tick
     * replaces it.
     */
    private static final long DEFAULT_COUNT_DOWN_TIME_IN_SECOND = 30;
    private static final long PER_SECOND_MILLIS = 1000;

    private Context mContext;
    private AlertDialog mAlertDialog;
    private CountDownTimer mCountDownTimer;
    private OnTriggerCallback mOnTriggerCallback;
    /**
     * Set by dismissDialog and by the dismiss listener, and checked before each callback. Of a
     * positive click, a negative click and timer expiry, only the first reports to the callback.
     */
    private boolean mIsDismissed;
    private String mDialogMessage;

    private static final String TAG = "ManualLaunchConfirmDialog";

    public ManualLaunchConfirmDialog(Context context, String message) {
        mContext = context;
        mDialogMessage = message;

        // A 30,000 ms timer with 1,000 ms ticks; it is built here but started only by showDialog,
        // after the dialog is shown.
        mCountDownTimer = new CountDownTimer(DEFAULT_COUNT_DOWN_TIME_IN_SECOND * PER_SECOND_MILLIS,
                PER_SECOND_MILLIS) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mContext == null || mAlertDialog == null) {
                    return;
                }

                // Integer division truncates the remaining time, so a tick with 29,400 ms left
                // shows 29 on the positive button.
                String positiveButtonTitle = mContext.getString(
                        R.string.aging_dialog_positive_title,
                        millisUntilFinished / PER_SECOND_MILLIS);
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(positiveButtonTitle);
                }
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "CountDownTimer onFinish");
                // Expiry counts as acceptance: unless the dialog was already dismissed it reports
                // onPositive, then closes the dialog.
                if (!mIsDismissed && mOnTriggerCallback != null) {
                    mOnTriggerCallback.onPositive();
                }
                dismissDialog();
            }
        };
    }

    public void setOnTriggerCallback(OnTriggerCallback callback) {
        mOnTriggerCallback = callback;
    }

    public void showDialog() {
        AlertDialog.Builder builder;
        // Looks up a dialog theme by reflection; when the lookup yields null, the builder uses the
        // context's default alert theme.
        final Object themeId = ReflectionHelper.getDeclaredField(null,
                "com.oplus.internal.R$style", "Theme_Dialog_Alert");
        if (themeId != null) {
            builder = new AlertDialog.Builder(mContext, (int) themeId);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        // Back presses and outside taps cannot close the dialog. It closes only through a button,
        // timer expiry or dismissDialog.
        builder.setCancelable(false);
        builder.setTitle(R.string.manual_launch_aging_confirm_title);
        builder.setPositiveButton(mContext.getString(
                R.string.aging_dialog_positive_title, DEFAULT_COUNT_DOWN_TIME_IN_SECOND),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "positive onClick");
                        if (!mIsDismissed && mOnTriggerCallback != null) {
                            mOnTriggerCallback.onPositive();
                        }
                        dismissDialog();
                    }
                });

        builder.setNegativeButton(R.string.aging_dialog_negative_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "negative onClick");
                        if (!mIsDismissed && mOnTriggerCallback != null) {
                            mOnTriggerCallback.onCancel();
                        }
                        dismissDialog();
                    }
                });
        // Runs for every way the dialog closes, including the automatic dismiss after a button
        // click, so the timer stops and the flag is set even when dismissDialog is not called.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "onDismiss");
                mIsDismissed = true;
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
            }
        });
        builder.setMessage(mDialogMessage);
        mAlertDialog = builder.create();

        // Lets the dialog appear over the lock screen and keeps the screen on while it waits for
        // an answer. The overlay window type draws it above other apps' windows.
        final Window window = mAlertDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mAlertDialog.show();

        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    /**
     * Also makes the instance single-use: the timer is dropped and mIsDismissed stays set, so a
     * later showDialog shows no countdown and reports nothing to the callback.
     */
    public void dismissDialog() {
        mIsDismissed = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public interface OnTriggerCallback {
        void onPositive();
        void onCancel();
    }
}
