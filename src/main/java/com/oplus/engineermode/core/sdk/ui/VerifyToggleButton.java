/*
 * Toggle button whose checked state flips only after the user enters the WARN-mode key in a verify
 * dialog.
 */
package com.oplus.engineermode.core.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.oplus.engineermode.utils.Log;

/**
 * VerifyToggleButton only be toggle when verify ok
 */
public class VerifyToggleButton extends ToggleButton {
    private static final String TAG = "VerifyToggleButton";
    private final Context mContext;

    public VerifyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void toggle() {
        // Replaces the default flip, so a click does not change the state at once; the change
        // happens later in the callback, if at all.
        doVerify();
    }

    private void doVerify() {
        // A new dialog is made per toggle; if the WARN property is blank, no dialog appears and
        // the state never changes.
        ShowVerifyDialog mShowVerifyDialog = new ShowVerifyDialog(mContext);
        mShowVerifyDialog.setVerifyKeyMode(ShowVerifyDialog.WARN);
        mShowVerifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick(boolean ok) {
                if (ok) {
                    // Flips the state as it is when OK is pressed.
                    setChecked(!isChecked());
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }
}
