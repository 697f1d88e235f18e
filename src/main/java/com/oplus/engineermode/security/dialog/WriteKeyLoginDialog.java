/*
 * Non-cancelable dialog that collects a user ID and password and forwards them through a Callback.
 * The buttons have no listeners until setCallback runs, so it must be called before the user can
 * act. Login keeps the dialog open and passes the raw field texts, while cancel dismisses first
 * and then reports. setLoginButtonEnable greys out both buttons together.
 */
package com.oplus.engineermode.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oplus.engineermode.security.R;

/**
 * User login for write key
 */
public final class WriteKeyLoginDialog extends Dialog {

    private final EditText userIDView;
    private final EditText passwordView;

    private final Button loginButton;
    private final Button cancelButton;
    private boolean loginButtonEnable = true;

    public WriteKeyLoginDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_write_key_login);
        setTitle(R.string.write_key_login_dialog_login_btn);
        // Back and outside touches cannot close the dialog, so cancel or the caller must dismiss
        // it.
        setCancelable(false);

        loginButton = findViewById(R.id.login);
        cancelButton = findViewById(R.id.cancel);
        userIDView = findViewById(R.id.userID);
        passwordView = findViewById(R.id.password);
    }

    public void setCallback(Callback callback) {
        loginButton.setOnClickListener(view -> {
            // The flag also blocks clicks that reach the listener despite setEnabled, for example
            // clicks already queued.
            if (!loginButtonEnable) {
                return;
            }
            callback.onInputComplete(userIDView.getText().toString(), passwordView.getText().toString());
        });

        cancelButton.setOnClickListener(view -> {
            dismiss();
            callback.onCancel();
        });
    }

    public void setLoginButtonEnable(boolean loginButtonEnable) {
        this.loginButtonEnable = loginButtonEnable;
        loginButton.setEnabled(loginButtonEnable);
        cancelButton.setEnabled(loginButtonEnable);
    }

    public interface Callback {
        void onInputComplete(String userID, String password);

        void onCancel();
    }
}
