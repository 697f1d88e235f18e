/*
 * Shows a dialog with no buttons that counts down a given number of seconds and then closes
 * itself. Each tick rewrites the message with the seconds left. The dismiss listener, not the
 * timer, reports onTrigger, so the callback fires whenever the dialog closes, whether by expiry or
 * by an outside dismissDialog call.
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

public class ScheduleDialog {
    private static final long DEFAULT_COUNT_DOWN_TIME_IN_SECOND = 3;
    private static final long PER_SECOND_MILLIS = 1000;

    private Context mContext;
    private AlertDialog mAlertDialog;
    private CountDownTimer mCountDownTimer;
    private OnTriggerCallback mOnTriggerCallback;
    private long mCountDownTimeInSeconds;
    private String mDialogTitle;

    private static final String TAG = "ScheduleDialog";

    public ScheduleDialog(Context context, String dialogTitle, long countDownTimeInSeconds) {
        mContext = context;
        mDialogTitle = dialogTitle;
        // A null title becomes empty. A length of zero or less falls back to 3 seconds, so passing
        // 0 gives a 3,000 ms timer.
        if (mDialogTitle == null) {
            mDialogTitle = "";
        }
        mCountDownTimeInSeconds = countDownTimeInSeconds;
        if (mCountDownTimeInSeconds <= 0) {
            mCountDownTimeInSeconds = DEFAULT_COUNT_DOWN_TIME_IN_SECOND;
        }

        mCountDownTimer = new CountDownTimer(
                mCountDownTimeInSeconds * PER_SECOND_MILLIS, PER_SECOND_MILLIS) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mContext == null || mAlertDialog == null) {
                    return;
                }

                // Shows the truncated remaining seconds; for example, 1,700 ms left shows 1.
                String message = mContext.getString(R.string.schedule_dialog_message,
                        millisUntilFinished / PER_SECOND_MILLIS);
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.setMessage(message);
                }
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "CountDownTimer onFinish");
                // Expiry only closes the dialog; the dismiss listener then reports onTrigger.
                dismissDialog();
            }
        };
    }

    public void setOnTriggerCallback(OnTriggerCallback callback) {
        mOnTriggerCallback = callback;
    }

    public void showDialog() {
        AlertDialog.Builder builder;
        final Object themeId = ReflectionHelper.getDeclaredField(null,
                "com.oplus.internal.R$style", "Theme_Dialog_Alert");
        if (themeId != null) {
            builder = new AlertDialog.Builder(mContext, (int) themeId);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        // With no buttons and no cancel, the dialog closes only on timer expiry or a dismissDialog
        // call.
        builder.setCancelable(false);
        builder.setTitle(mDialogTitle);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "onDismiss");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Fires on every dismissal, so closing the dialog early with dismissDialog
                // triggers just as the countdown finishing does.
                if (mOnTriggerCallback != null) {
                    mOnTriggerCallback.onTrigger();
                }
            }
        });
        // The first message shows the full length until the first tick replaces it.
        builder.setMessage(mContext.getString(R.string.schedule_dialog_message,
                mCountDownTimeInSeconds));
        mAlertDialog = builder.create();

        final Window window = mAlertDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mAlertDialog.show();

        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    /**
     * Dropping the timer makes the instance single-use: a later showDialog shows the dialog with
     * no countdown.
     */
    public void dismissDialog() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public interface OnTriggerCallback {
        void onTrigger();
    }
}
