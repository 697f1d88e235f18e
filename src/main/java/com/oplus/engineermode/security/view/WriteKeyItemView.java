/*
 * Shows one key's status in a row and lets the user write that key online. initKeyStatus hides the
 * button, runs the key checks on the given executor and sends one of three codes to a main-looper
 * handler, which shows the button and the status text. A click writes at once, or, when the last
 * write returned a non-zero result, first opens an error-detail dialog whose callback retries the
 * write. The write goes through the WriteKeyOnlineManager given to setWriteKeyOnlineManager. Its
 * completion callback is posted back to this view, stores the result and error code, and maps the
 * result to a status text and colour.
 */
package com.oplus.engineermode.security.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.security.KeyInstance;
import com.oplus.engineermode.security.sdk.WriteKeyOnlineManager;
import com.oplus.engineermode.security.dialog.WriteKeyErrorDetailDialog;
import com.oplus.engineermode.utils.Log;

import java.util.concurrent.Executor;

public final class WriteKeyItemView extends FrameLayout {
    private static final String TAG = "WriteKeyItemView";
    // key init success
    private static final int initKeyStatusPass = 0;

    // key init fail
    private static final int initKeyStatusFail = 1;

    // key not support
    private static final int initKeyStatusNotSupport = 2;

    /**
     * Result of the last finished write, 0 until one finishes; any non-zero value makes the next
     * click open the error dialog instead of writing.
     */
    private int lastResult = 0;

    /**
     * Error code of the last finished write, handed to the error dialog and shown in the text for
     * result -6.
     */
    private int lastErrorCode = 0;

    /**
     * Built on the first click after a failed write and reused later, so its retry callback is set
     * only once.
     */
    private WriteKeyErrorDetailDialog errorDetailDialog = null;

    private WriteKeyOnlineManager writeKeyOnlineManager = null;

    private final TextView keyTitleView;

    private final Button writeKeyButton;
    private final View progressBar;
    private final TextView keyStatusView;

    /**
     * Bound to the main looper so that codes sent from the executor thread update views on the UI
     * thread. Every message makes the button visible again; an unknown code only does that and
     * leaves the status text as it was.
     */
    private final Handler initKeyStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            writeKeyButton.setVisibility(View.VISIBLE);
            switch (msg.what) {
                case initKeyStatusPass:
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
                    keyStatusView.setText(R.string.write_key_online_key_pass);
                    break;
                case initKeyStatusFail:
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_key_fail);
                    break;
                // A key that is not supported is shown in the pass colour, not as a failure.
                case initKeyStatusNotSupport: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
                    keyStatusView.setText(R.string.write_key_online_key_not_support);
                    break;
                }
               default:
                   break;
            }
        }
    };

    public WriteKeyItemView(Context context) {
        this(context, null);
    }

    public WriteKeyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WriteKeyItemView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WriteKeyItemView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with this view as root attaches the layout to it, so lookups through
        // inflatedView or through this view find the same children.
        final View inflatedView = LayoutInflater.from(context).inflate(R.layout.item_write_key, this);
        writeKeyButton = inflatedView.findViewById(R.id.writeKey);
        progressBar = inflatedView.findViewById(R.id.progressBar);
        keyTitleView = findViewById(R.id.keyTitle);
        keyStatusView = findViewById(R.id.keyStatus);

        writeKeyButton.setOnClickListener(this::onClickWriteKey);
    }

    /**
     * Initialize keystatus.
     * Exposed interface to call.
     */
    public void initKeyStatus(KeyInstance instance, Executor executor) {
        // The button stays hidden while the check runs, so no write can start before a status is
        // known; the handler shows it again.
        writeKeyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
        keyStatusView.setText(R.string.write_key_online_init_key);
        // isSupport and isKeyImported run on the executor, off the UI thread; only the handler
        // touches views. isKeyImported is asked only when the key is supported.
        executor.execute(() -> {
            if (instance.isSupport()) {
                boolean keyImported = instance.isKeyImported();
                if (keyImported) {
                    initKeyStatusHandler.sendEmptyMessage(initKeyStatusPass);
                } else {
                    initKeyStatusHandler.sendEmptyMessage(initKeyStatusFail);
                }
            } else {
                initKeyStatusHandler.sendEmptyMessage(initKeyStatusNotSupport);
            }
        });
    }

    public void setKeyTitle(int resId) {
        keyTitleView.setText(resId);
    }

    private void onClickWriteKey(View v) {
        // For example, after a write returned -8, lastResult is -8, so the click shows the dialog
        // with -8 and its error code, and confirming the dialog calls writeKeyImpl to try again.
        if (lastResult != 0) {
            if (errorDetailDialog == null) {
                // mContext is the context this view was built with.
                errorDetailDialog = new WriteKeyErrorDetailDialog(mContext);
                errorDetailDialog.setCallback(dialog -> writeKeyImpl());
            }

            errorDetailDialog.setErrCode(lastErrorCode);
            errorDetailDialog.setResult(lastResult);
            errorDetailDialog.show();
        } else {
            writeKeyImpl();
        }
    }

    private void writeKeyImpl() {
        // With no manager set, the click only logs: no progress is shown and the button stays as
        // it was.
        if (writeKeyOnlineManager == null) {
            Log.e(TAG, "writeKeyOnlineManager is null");
            return;
        }

        // The button is hidden and the progress shown before the manager is asked to write, so the
        // result callback always finds the view in its writing state.
        startWriteKey();
        // endWriteKey is passed as the callback and receives the result and the error code.
        writeKeyOnlineManager.startWriteKey(this::endWriteKey);
    }

    private void startWriteKey() {
        writeKeyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
        keyStatusView.setText(R.string.write_key_online_writing_key);
    }

    private void endWriteKey(int result, int errorCode) {
        // post runs the update through this view's message queue on the UI thread, since the
        // callback may arrive on another thread. Views change only there.
        post(() -> {
            lastErrorCode = errorCode;
            lastResult = result;

            // The label matches the click path: a non-zero result offers error details, which
            // onClickWriteKey opens as the dialog.
            if (result != 0) {
                writeKeyButton.setText(R.string.write_key_get_error_detail);
            } else {
                writeKeyButton.setText(R.string.write_key);
            }

            writeKeyButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // Results 0, 1 and -5 use the pass colour. The other listed negative codes use the
            // fail colour, and any unlisted value, such as -7 or 2, falls to the default generic
            // failure text.
            switch (result) {
                case 0: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
                    keyStatusView.setText(R.string.write_key_online_write_success);
                    break;
                }
                case 1: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
                    keyStatusView.setText(R.string.write_key_online_no_need);
                    break;
                }
                case -2: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_not_supprot);
                    break;
                }
                case -3: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_write_noimei);
                    break;
                }
                case -4: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_get_cert_fail);
                    break;
                }
                case -5: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_pass));
                    keyStatusView.setText(R.string.write_key_online_ta_not_support);
                    break;
                }
                case -6: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    // Only this case puts errorCode into the text, filling the format argument of
                    // the server-error string.
                    keyStatusView.setText(mContext.getString(R.string.write_key_online_server_error, errorCode));
                    break;
                }
                case -8: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_dns_error);
                    break;
                }
                case -9: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_http_res_null);
                    break;
                }
                case -10: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_auth_timeout);
                    break;
                }
                case -11: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_server_key_not_exist);
                    break;
                }
                case -12: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_invaid_token);
                    break;
                }
                case -13: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_device_freeze);
                    break;
                }
                default: {
                    keyStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.test_fail));
                    keyStatusView.setText(R.string.write_key_online_write_failed);
                    break;
                }
            }
        });

    }

    /**
     * Must be called before the first click; until then writeKeyImpl logs and returns without
     * writing.
     */
    public void setWriteKeyOnlineManager(WriteKeyOnlineManager writeKeyOnlineManager) {
        this.writeKeyOnlineManager = writeKeyOnlineManager;
    }
}
