/*
 * Shows the fingerprint module's QR-code string as text and as a QR image, and in diagnostic mode
 * returns a pass or fail result to the caller. The string comes either from a system property or
 * from FingerprintQRCodeTask, whose answer arrives in onQRCodeShowUpdate. Both paths build the
 * bitmap first and then send MSG_UPDATE_QRCODE, so updateQRCode sets the views on the main looper.
 * In diagnostic mode, a 5-second countdown, a back press or the first QR update each set a result
 * and finish the activity.
 */
package com.oplus.engineermode.fingerprint.modeltest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.fingerprint.base.CommonFingerprintQRCodeTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintQRCodeCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintQRCodeTask;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class FingerprintQRTest extends ModelTestItemBaseActivity implements FingerprintQRCodeCallback {
    private static final String TAG = "FingerprintQRTest";
    private static final int MSG_UPDATE_QRCODE = 10000;
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    private static final int DELAY_CHECK = 100;
    /**
     * Total run of the diagnostic countdown, ticking once a second (SECOND_IN_MILLIS); the ticks
     * do nothing.
     */
    private static final long TIMEOUT_AUTO_QUIT = 5000L;
    private static final long SECOND_IN_MILLIS = 1000L;
    private ImageView mFingerprintQRCode;
    private TextView mFingerprintInfo;
    private Bitmap mQRCodeBitmap;
    private FingerprintQRCodeTask mFingerprintQRCodeTask;
    /**
     * Side length in pixels of the square QR bitmap, set once in onCreate.
     */
    private int mCodeSize;
    private String mQRcodeInfo;
    private boolean mIsDiagnosticTest = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg:" + msg.what);
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_QRCODE) {
                updateQRCode();
            }
        }
    };
    /**
     * Started only for diagnostic runs; on finish it reports a timeout failure unless an earlier
     * result already ended the activity.
     */
    private final CountDownTimer mCountDownTimer = new CountDownTimer(TIMEOUT_AUTO_QUIT, SECOND_IN_MILLIS) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            // The toast is skipped when the activity is already closing.
            if (!isFinishing()) {
                Toast.makeText(FingerprintQRTest.this, "time to quit", Toast.LENGTH_LONG).show();
            }
            setDiagnosticResult(RESULT_CODE_FAIL, getResources().getString(
                    R.string.diagnostic_test_timeout));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_qrtest);

        mFingerprintQRCode = (ImageView) findViewById(R.id.fingerprint_qrcode);
        mFingerprintInfo = (TextView) findViewById(R.id.fingerprint_info);
        float codeScaleWidthFactor = 0.75f;
        // The DP_200 dimension scaled by 0.75 and rounded; for example, 600 px becomes 450 px.
        mCodeSize = Math.round(getResources().getDimensionPixelOffset(R.dimen.DP_200)
                * codeScaleWidthFactor);
        Log.i(TAG, "mCodeSize = " + mCodeSize);

        mFingerprintQRCodeTask = new CommonFingerprintQRCodeTask(this);
        mFingerprintQRCodeTask.init(this);
        // The caller sets this extra to ask for a result; without it, the activity only displays
        // the code and never finishes on its own.
        mIsDiagnosticTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        if (mIsDiagnosticTest) {
            mCountDownTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // The failure result is set before super.onBackPressed() so it is in place when the
        // activity finishes.
        setDiagnosticResult(RESULT_CODE_FAIL, getResources().getString(
                R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "get QRCode");
        // On the Oplus architecture without optical fingerprint support, the task is always
        // queried; otherwise the system property is tried first.
        if (FingerprintHelper.isSupportUffSystem()
                && !OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            mFingerprintQRCodeTask.getQRCodeInfo();
        } else {
            // Use the QR code value from the system property if present, else query it
            mQRcodeInfo = SystemProperties.get(
                    "oplus.fingerprint.qrcode.value", "");
            if (mQRcodeInfo == null || mQRcodeInfo.equals("")) {
                mFingerprintQRCodeTask.getQRCodeInfo();
            } else {
                // The bitmap is built here, and the view update is posted 100 ms later on the
                // handler.
                mQRCodeBitmap = BarCodeHelper.createQRImage(mQRcodeInfo, mCodeSize, mCodeSize);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_QRCODE, DELAY_CHECK);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the task that init() set up in onCreate.
        mFingerprintQRCodeTask.deinit();
        if (mIsDiagnosticTest) {
            // Stops the countdown so onFinish cannot run after the activity is destroyed.
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onQRCodeShowUpdate(String str) {
        Log.i(TAG, "receive info:" + str);
        mQRcodeInfo = str;
        // The bitmap is built before the message is sent, so updateQRCode finds both fields set.
        mQRCodeBitmap = BarCodeHelper.createQRImage(mQRcodeInfo, mCodeSize, mCodeSize);
        mHandler.sendEmptyMessage(MSG_UPDATE_QRCODE);

    }

    private void updateQRCode() {
        mFingerprintInfo.setText(mQRcodeInfo);
        mFingerprintQRCode.setImageBitmap(mQRCodeBitmap);
        // A string containing ':' is reported as a failure, and the string itself is sent back as
        // the phenomenon; for example, "ab:cd" fails and "abcd" passes.
        if (mQRcodeInfo != null && mQRcodeInfo.contains(":")) {
            setDiagnosticResult(RESULT_CODE_FAIL, mQRcodeInfo);
        } else {
            setDiagnosticResult(RESULT_CODE_PASS, mQRcodeInfo);
        }

    }

    /**
     * Does nothing outside diagnostic mode; otherwise it puts testPhenomenon under "PHENOMENON",
     * sets the result code and finishes the activity.
     */
    private void setDiagnosticResult(int resultCode, String testPhenomenon) {
        if (mIsDiagnosticTest) {
            Intent intent = new Intent();
            intent.putExtra("PHENOMENON", testPhenomenon);
            setResult(resultCode, intent);
            finish();
        }
    }
}
