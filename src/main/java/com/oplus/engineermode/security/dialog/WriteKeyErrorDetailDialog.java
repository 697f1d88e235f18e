/*
 * Dialog that explains the outcome of an online key write. The caller sets result and, for server
 * errors, errCode, and then calls show(). show() picks a string resource from the current pair of
 * values each time before it displays the dialog. The exit button only dismisses the dialog. The
 * retry button dismisses it and then calls the optional callback, so the caller decides what a
 * retry does.
 */
package com.oplus.engineermode.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oplus.engineermode.R;

public class WriteKeyErrorDetailDialog extends Dialog {
    private final TextView errorDetailView;
    /**
     * Defaults to 0, which shows the success text if show() is called without setResult.
     */
    private int result = 0;
    /**
     * Only read when result is -6.
     */
    private int errCode = 0;
    private View.OnClickListener callback = null;

    public WriteKeyErrorDetailDialog(@NonNull Context context) {
        super(context);
        // Inflated against a throwaway FrameLayout with attachToRoot false, so the root's layout
        // params are resolved without attaching the view anywhere.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_write_key_error_detail, new FrameLayout(context), false);
        Button exitButton = view.findViewById(R.id.exit);
        Button retryButton = view.findViewById(R.id.retry);
        errorDetailView = view.findViewById(R.id.errorDetailView);
        exitButton.setOnClickListener(v -> WriteKeyErrorDetailDialog.this.dismiss());
        // Dismiss runs before the callback, so the dialog is already closed when the retry action
        // starts and the callback may show it again.
        retryButton.setOnClickListener(v -> {
            WriteKeyErrorDetailDialog.this.dismiss();
            if (callback != null) {
                callback.onClick(v);
            }
        });
        super.setContentView(view);
    }

    @Override
    public void show() {
        // Text is chosen on every show from the current fields, so setters called while the dialog
        // is visible only take effect on the next show(). For example, result -6 with errCode 801
        // shows the 801 detail, while result -6 with errCode 700 shows the generic failure text.
        switch (result) {
            case -13:
                errorDetailView.setText(R.string.write_key_online_device_freeze_detail);
                break;
            case -12:
                errorDetailView.setText(R.string.write_key_online_invaid_token_detail);
                break;
            case -11:
                errorDetailView.setText(R.string.write_key_online_server_key_not_exist_detail);
                break;
            case -10:
                errorDetailView.setText(R.string.write_key_online_auth_timeout_detail);
                break;
            case -8:
                errorDetailView.setText(R.string.write_key_online_dns_error_detail);
                break;
            case -6:
                // server side error, detail depends on the server error code
                switch (errCode) {
                    case 600:
                        errorDetailView.setText(R.string.write_key_online_server_error_600_detail);
                        break;
                    case 601:
                        errorDetailView.setText(R.string.write_key_online_server_error_601_detail);
                        break;
                    case 801:
                        errorDetailView.setText(R.string.write_key_online_server_error_801_detail);
                        break;
                    case 802:
                        errorDetailView.setText(R.string.write_key_online_server_error_802_detail);
                        break;
                    case 806:
                        errorDetailView.setText(R.string.write_key_online_server_error_806_detail);
                        break;
                    case 1002:
                        errorDetailView.setText(R.string.write_key_online_server_error_1002_detail);
                        break;
                    case 1009:
                        errorDetailView.setText(R.string.write_key_online_server_error_1009_detail);
                        break;
                    case 1010:
                        errorDetailView.setText(R.string.write_key_online_server_error_1010_detail);
                        break;
                    // Server codes not listed above fall back to the generic failure detail.
                    default:
                        errorDetailView.setText(R.string.write_key_online_write_failed_detail);
                        break;
                }
                break;
            case -5:
                errorDetailView.setText(R.string.write_key_online_ta_not_support_detail);
                break;
            case -4:
                errorDetailView.setText(R.string.write_key_online_get_cert_fail_detail);
                break;
            case -3:
                errorDetailView.setText(R.string.write_key_online_write_noimei_detail);
                break;
            case -2:
                errorDetailView.setText(R.string.write_key_online_not_supprot_detail);
                break;
            case 0:
                errorDetailView.setText(R.string.write_key_online_write_success_detail);
                break;
            // Result 1 has its own text, separate from success (0) and from the failures.
            case 1:
                errorDetailView.setText(R.string.write_key_online_no_need_detail);
                break;
            // Covers codes with no case of their own, such as -1, -7, -9 or anything above 1.
            default:
                errorDetailView.setText(R.string.write_key_online_write_failed_detail);
                break;
        }
        super.show();
    }

    public int getErrCode() {
        return errCode;
    }

    public int getResult() {
        return result;
    }

    /**
     * May be null, in which case retry just dismisses the dialog.
     */
    public void setCallback(View.OnClickListener callback) {
        this.callback = callback;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
