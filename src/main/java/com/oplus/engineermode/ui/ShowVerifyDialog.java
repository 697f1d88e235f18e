/*
 * Asks the user to type a verification code in a modal dialog and reports through VerifyCallback
 * whether it matched. The expected code comes from the constructor, or setVerifyKeyMode loads it
 * from a system property. show builds the dialog, and its button and dismiss listeners compare the
 * input with the code and call the callback. Call setVerifyKeyMode and setTitle before show, or
 * they have no effect on that dialog.
 */
package com.oplus.engineermode.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class ShowVerifyDialog {

    private static final String TAG = "ShowVerifyDialog";

    /**
     * These are the modes accepted by setVerifyKeyMode; each one selects the system property that
     * holds the code.
     */
    public static final int WARN = 0;
    public static final int LOG = 1;

    private static final String DEFAULT_TITLE = "Confirm";
    /**
     * This limit applies to both the expected code and the input. The input filter stops typing
     * beyond it, so a longer code could never be matched, and show refuses to open for one.
     */
    private static final int KEY_LENGTH_MAX = 10;
    private final Context mContext;
    private String mVerifyKey;
    private String mTitle;

    public ShowVerifyDialog(Context context) {
        mContext = context;
    }

    public ShowVerifyDialog(Context context, String key) {
        mContext = context;
        mVerifyKey = key;
    }

    /**
     * Any other mode value leaves the current key unchanged. An empty property value makes show
     * return without a dialog.
     */
    public void setVerifyKeyMode(int setType) {
        switch (setType) {
            case WARN:
                mVerifyKey = SystemProperties.get("persist.vendor.engineer.hide.warn");
                break;
            case LOG:
                mVerifyKey = SystemProperties.get("persist.vendor.engineer.hide.log");
                break;
            default:
                break;
        }
    }

    public void show(final VerifyCallback verifyCallback) {
        // In these cases no dialog opens and no callback runs at all, so a caller waiting for
        // onDismiss will not get it.
        if (mContext == null || TextUtils.isEmpty(mVerifyKey)
                || mVerifyKey.length() > KEY_LENGTH_MAX) {
            return;
        }
        // using edit dialog
        final EditText inputView = new EditText(mContext);
        // Autofill must neither fill nor save the code, and the phone input type brings up a phone
        // keypad.
        inputView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        inputView.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(KEY_LENGTH_MAX)});
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled, so back presses and outside taps do not close it. Only
        // the two buttons end it, and each is followed by onDismiss.
        builder.setCancelable(false)
                .setTitle(mTitle == null ? DEFAULT_TITLE : mTitle)
                .setIcon(android.R.drawable.sym_def_app_icon)
                .setView(inputView)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.i(TAG, "dialog cancel");
                                if (verifyCallback != null) {
                                    verifyCallback.onNegativeClick();
                                }
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The comparison is exact: with key 1234, the input 01234 reports
                                // false. The callback runs before dismiss, so onPositiveClick
                                // comes before onDismiss.
                                if (inputView.getText().toString().equals(mVerifyKey)) {
                                    if (verifyCallback != null) {
                                        verifyCallback.onPositiveClick(true);
                                    }
                                } else {
                                    if (verifyCallback != null) {
                                        verifyCallback.onPositiveClick(false);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.i(TAG, "dismiss");
                                if (verifyCallback != null) {
                                    verifyCallback.onDismiss();
                                }
                            }
                        }
                );
        AlertDialog dialog = builder.create();
        KeyguardManager keyguardManager = (KeyguardManager)
                mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // The window may appear above the lock screen only while a secure keyguard is actually
        // locked.
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()
                && keyguardManager.isKeyguardLocked()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        dialog.show();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public interface VerifyCallback {
        void onPositiveClick(boolean successOrNot);

        void onNegativeClick();

        void onDismiss();
    }
}
