/*
 * A toggle button whose checked state flips only after the user enters the WARN-mode verification
 * code in ShowVerifyDialog.
 */
package com.oplus.engineermode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.oplus.engineermode.utils.Log;

public class VerifyToggleButton extends ToggleButton {

    private static final String TAG = "VerifyToggleButton";

    private final Context mContext;

    public VerifyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * This replaces the normal flip on click: the state stays unchanged until the dialog reports a
     * match. If no code is configured, no dialog appears and the state does not change.
     */
    @Override
    public void toggle() {
        doVerify();
    }

    private void doVerify() {
        ShowVerifyDialog showVerifyDialog = new ShowVerifyDialog(mContext);
        showVerifyDialog.setVerifyKeyMode(ShowVerifyDialog.WARN);
        showVerifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onPositiveClick(boolean successOrNot) {
                if (successOrNot) {
                    // Inverts whatever state the button has at the moment OK is confirmed.
                    setChecked(!isChecked());
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }
}
