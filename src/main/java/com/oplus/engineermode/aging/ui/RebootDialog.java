/*
 * Shows a dialog that reboots the device after a five second countdown unless the user presses
 * cancel. The dialog title is the reboot reason, and the message is rewritten each second with the
 * time left. When the timer finishes, the same reason string is passed to the power manager's
 * reboot call. The timer is kept in a field so the cancel handler can stop it.
 */
package com.oplus.engineermode.aging.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

public class RebootDialog {
    private static final String TAG = "RebootDialog";
    private CountDownTimer mCountDownTimer;
    private static final long PER_SECOND_MILLIS = 1000;
    /**
     * 5,000 ms before the reboot. The first message shows 5, and each tick counts down from there.
     */
    private static final long REBOOT_DELAY_MILLIS = PER_SECOND_MILLIS * 5;

    public void showCountDownRebootDialog(final Context context, final String rebootReason,
            final DialogInterface.OnClickListener onClickListener) {
        Log.i(TAG, "showCountDownRebootDialog : rebootReason = " + rebootReason);
        // Without a reason, nothing is shown and no reboot is scheduled.
        if (rebootReason == null) {
            return;
        }
        AlertDialog.Builder builder;
        final Object themeId = ReflectionHelper.getDeclaredField(null,
                "com.oplus.internal.R$style", "Theme_Dialog_Alert");
        if (themeId != null) {
            builder = new AlertDialog.Builder(context, (int) themeId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setCancelable(false);
        builder.setTitle(rebootReason);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "showCountDownRebootDialog : onClick");
                // Cancels the pending reboot, then forwards the click to the caller's listener if
                // one was given. The dialog is not cancelable, so this button is the user's only
                // way to stop the reboot.
                mCountDownTimer.cancel();
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                }
            }
        });
        builder.setMessage(context.getString(R.string.aging_reboot_message,
                REBOOT_DELAY_MILLIS / PER_SECOND_MILLIS));
        final AlertDialog dialog = builder.create();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();

        // The timer is created and started only after show(). Once started, only the cancel
        // handler stops it, so expiry reboots whether or not the dialog is still visible.
        mCountDownTimer = new CountDownTimer(REBOOT_DELAY_MILLIS,
                PER_SECOND_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining whole seconds come from truncating division; for example, 3,800 ms
                // left shows 3.
                String message = context.getString(R.string.aging_reboot_message,
                        millisUntilFinished / PER_SECOND_MILLIS);
                if (dialog.isShowing()) {
                    dialog.setMessage(message);
                }
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "showCountDownRebootDialog : onFinish");
                IPowerManagerImpl.reboot(rebootReason);
            }
        };
        mCountDownTimer.start();
    }
}
