/*
 * Static helpers for toasts and progress dialogs; each resource-id overload resolves its strings
 * from the context's resources and delegates to the matching String overload.
 */
package com.oplus.engineermode.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class MessageCenter {
    private MessageCenter() {
    }

    public static void showShortMessage(Context context, int msgId) {
        showShortMessage(context, context.getResources().getString(msgId));
    }

    public static void showShortMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, int msgId) {
        showLongMessage(context, context.getResources().getString(msgId));
    }

    public static void showLongMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Passes no cancel listener.
     */
    public static ProgressDialog showProgress(Context context, int titleId, int msgId) {
        return showProgress(context, null, titleId, msgId);
    }

    public static ProgressDialog showProgress(Context context, String title, String msg) {
        return showProgress(context, null, title, msg);
    }

    public static ProgressDialog showProgress(Context context,
                                            DialogInterface.OnCancelListener listener,
                                            int titleId, int msgId) {
        return showProgress(context, listener,
                context.getResources().getString(titleId),
                context.getResources().getString(msgId));
    }

    /**
     * The dialog is shown as determinate and cancelable, and the listener runs on cancel; it stays
     * open until the caller dismisses the returned dialog.
     */
    public static ProgressDialog showProgress(Context context,
                                            DialogInterface.OnCancelListener listener,
                                            String title, String msg) {
        return ProgressDialog.show(context, title, msg, false, true, listener);
    }
}
