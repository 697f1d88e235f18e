/*
 * Shows a modal prompt for a numeric key and reports to a caller-supplied callback whether the
 * typed text matches the stored key. The key comes from the two-argument constructor or from
 * setVerifyKeyMode, which reads one of two system properties, and it must be set before show,
 * because show returns without a dialog when the key is empty or longer than KEY_LENGTH_MAX. OK
 * passes a match flag to onPositiveClick, Cancel calls onNegativeClick, and both buttons then
 * dismiss the dialog, which calls onDismiss.
 */
package com.oplus.engineermode.core.sdk.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

/**
 * ShowVerifyDialog used for password check
 */
public class ShowVerifyDialog {
    private static final String TAG = "ShowVerifyDialog";
    private static final String DEFAULT_TITLE = "Confirm";
    /**
     * Longest key that show accepts; the input filter caps typed text at the same length, so the
     * user can never type more characters than a valid key has.
     */
    private static final int KEY_LENGTH_MAX = 10;
    /**
     * Modes for setVerifyKeyMode; each one selects a different system property as the key.
     */
    public static final int WARN = 0;
    public static final int LOG = 1;
    private final Context mContext;
    private String mTitle;
    /**
     * Stays null until the two-argument constructor or setVerifyKeyMode sets it.
     */
    private String mVerifyKey;

    /**
     * Construct a dialog without verifyKey
     * @param context Current context, used to create alertDialog
     */
    public ShowVerifyDialog(Context context) {
        mContext = context;
    }

    /**
     * Construct a dialog with a verifyKey
     * @param context Current context, used to create alertDialog
     * @param verifyKey Password for verify
     */
    public ShowVerifyDialog(Context context, String verifyKey) {
        mContext = context;
        mVerifyKey = verifyKey;
    }

    /**
     * Specify the title of alertDialog
     * @param title The title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Set VerifyKeyMode, pick original password according to mode param
     * @param mode Pick original password
     */
    public void setVerifyKeyMode(int mode) {
        // Any mode other than WARN or LOG leaves the current key unchanged; a blank property value
        // makes a later show return without a dialog.
        switch (mode) {
            case WARN:
                mVerifyKey = SystemProperties.get(
                        "persist.vendor.engineer.hide.warn");
                break;

            case LOG:
                mVerifyKey = SystemProperties.get(
                        "persist.vendor.engineer.hide.log");
                break;
            default:
                break;
        }
    }

    /**
     * Start a verify dialog, and process result
     */
    public void show(VerifyCallback verifyCallback) {
        // When this guard returns, no dialog appears and no callback fires, so callers cannot
        // count on any callback being called.
        if (mContext == null || TextUtils.isEmpty(mVerifyKey)
                || mVerifyKey.length() > KEY_LENGTH_MAX) {
            return;
        }
        final EditText inputView = new EditText(mContext);
        // Keeps autofill services from filling or saving what is typed into the key field.
        inputView.setImportantForAutofill(EditText.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        // Phone-class input brings up a dialer-style keypad for digits and phone symbols.
        inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(KEY_LENGTH_MAX)});
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so back presses and outside taps do not close it and the user must pick
        // a button; the title falls back to "Confirm" when setTitle was never called.
        builder.setCancelable(false)
                .setTitle(mTitle != null ? mTitle : DEFAULT_TITLE)
                .setIcon(android.R.drawable.sym_def_app_icon)
                .setView(inputView)
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            Log.i(TAG, "dialog cancel");
                            if (verifyCallback != null) {
                                verifyCallback.onNegativeClick();
                            }
                            dialog.dismiss();
                        })
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            // Exact, case-sensitive comparison against the key held at click time,
                            // so a setVerifyKeyMode call made while the dialog is open changes
                            // what matches.
                            if (inputView.getText().toString().equals(mVerifyKey)) {
                                if (verifyCallback != null) {
                                    verifyCallback.onPositiveClick(true);
                                }
                            } else {
                                if (verifyCallback != null) {
                                    verifyCallback.onPositiveClick(false);
                                }
                            }
                            // Dismissing fires the dismiss listener, so onDismiss always follows
                            // onPositiveClick or onNegativeClick.
                            dialog.dismiss();
                        })
                .setOnDismissListener(dialog -> {
                    Log.i(TAG, "dismiss");
                    if (verifyCallback != null) {
                        verifyCallback.onDismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // When a secure keyguard is locked, FLAG_SHOW_WHEN_LOCKED lets the dialog appear above the
        // lock screen; the flag is added before show so it applies from the start.
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(
                Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()
                && keyguardManager.isKeyguardLocked()) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        dialog.show();
    }

    /**
     * onPositiveClick gets true only when the typed text equals the key exactly.
     */
    public interface VerifyCallback {
        void onNegativeClick();

        void onPositiveClick(boolean isVerityOk);

        void onDismiss();
    }
}
