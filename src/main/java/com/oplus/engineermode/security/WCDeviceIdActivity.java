/*
 * Shows the device id reported by SecurityInterface as a QR code and lets taps resize it. onCreate
 * sizes the code against the display, posts getDeviceIdTask to the main-thread handler and starts
 * a three-minute timer that closes the screen. The task stores a valid id in mDeviceId and sends
 * MSG_SHOW_DEVICE_ID. The handler then redraws the code at mCodeSize, which taps also change
 * before asking for a redraw.
 */
package com.oplus.engineermode.security;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;

import java.util.regex.Pattern;

public class WCDeviceIdActivity extends Activity {
    private static final String TAG = "WCDeviceIdActivity";
    private static final int QR_WIDTH = 300;
    private static final int QR_HEIGHT = 300;

    private ImageView mImageView;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Zoom direction: 1 grows the code on each tap and -1 shrinks it. 0 turns tap resizing off,
     * which happens when even the first size did not fit the display.
     */
    private int mZoom = 1;

    private static final int MSG_SHOW_DEVICE_ID = 1;
    /**
     * Exactly 32 hexadecimal characters of either case. The id is trimmed both before this check
     * and before it is stored.
     */
    private static final String DEVICE_ID_REG_STRING = "[a-f0-9A-F]{32}";

    private String mDeviceId;
    private int mCodeSize;


    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DEVICE_ID:
                    Log.d(TAG, "handleMessage MSG_SHOW_DEVICE_ID");
                    // Nothing is drawn until the task has stored a valid id, so taps before then
                    // only change mCodeSize.
                    if (mDeviceId == null) {
                        return;
                    }

                    Log.i(TAG, "mCodeSize=" + mCodeSize);
                    if (!isFinishing()) {
                        Bitmap deviceIdBitmap = BarCodeHelper.createQRImage(mDeviceId, mCodeSize, mCodeSize);
                        if (null != deviceIdBitmap) {
                            mImageView.setImageBitmap(deviceIdBitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_device_id);

        // Three quarters of the DP_200 dimension in pixels, rounded; for example, 600 px gives
        // 450. If that exceeds either display side, tap zoom is disabled and the code is halved
        // once.
        mCodeSize = (int) Math.round(getResources().getDimensionPixelOffset(R.dimen.DP_200) * 0.75);
        Log.i(TAG, "mCodeSize = " + mCodeSize);

        Point point = EngineerDisplayManager.getDisplaySize(this);
        mDisplayWidth = point.x;
        mDisplayHeight = point.y;
        if (mCodeSize > mDisplayWidth || mCodeSize > mDisplayHeight) {
            mZoom = 0;
            mCodeSize = mCodeSize / 2;
        } else {
            Toast.makeText(this, this.getString(R.string.aftersale_zoom_tips), Toast.LENGTH_LONG).show();
        }
        Log.i(TAG, "mDisplayWidth=" + mDisplayWidth + ", mDisplayHeight=" + mDisplayHeight);

        mImageView = findViewById(R.id.security_iv_pcb_show);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mZoom == 1) {
                    // Taps step the size by QR_WIDTH and bounce between limits. Starting at 450 on
                    // a 1080 by 2400 display, taps give 750 and 1050. Then 1050 + 300 reaches
                    // 1080, so the direction flips and the next sizes are 750 and 450. Since 450 -
                    // 300 is below 300, the following tap grows it again to 750.
                    if (((mCodeSize + QR_WIDTH) >= mDisplayWidth) || ((mCodeSize + QR_HEIGHT) >= mDisplayHeight)) {
                        mZoom = -1;
                    }
                } else if (mZoom == -1) {
                    if ((mCodeSize - QR_WIDTH) < QR_WIDTH) {
                        mZoom = 1;
                    }
                } else if (mZoom == 0) {
                    return;
                }

                if (mZoom == 1) {
                    mCodeSize = mCodeSize + QR_WIDTH;

                } else if (mZoom == -1) {
                    mCodeSize = mCodeSize - QR_WIDTH;
                }

                mHandler.sendEmptyMessage(MSG_SHOW_DEVICE_ID);
            }
        });


        // The check keeps a second copy of the task from being queued; the task runs on the main
        // looper.
        if (!mHandler.hasCallbacks(getDeviceIdTask)) {
            mHandler.post(getDeviceIdTask);
        }

        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling keeps onFinish from firing after the activity is gone.
        mCountDownTimer.cancel();
    }

    private static final long SECOND_IN_MILLIS = 1000L;
    /**
     * 3 × 60 × 1000 = 180000 ms, ticking once a second. onTick does nothing, so only onFinish
     * matters.
     */
    private static final long TIMEOUT_AUTO_QUIT = 3L * 60L * SECOND_IN_MILLIS;

    private final CountDownTimer mCountDownTimer = new CountDownTimer(TIMEOUT_AUTO_QUIT, SECOND_IN_MILLIS) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            if (!isFinishing()) {
                Toast.makeText(WCDeviceIdActivity.this, "time to quit", Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };


    private final Runnable getDeviceIdTask = new Runnable() {
        @Override
        public void run() {
            SoterKeyResult result = SecurityInterface.getDeviceId();
            String deviceId = result.getData();
            // A non-zero return code, empty data or a string that is not 32 hex characters after
            // trimming is only logged. That leaves mDeviceId null and the image empty.
            if (result.getRet() == 0
                    && !TextUtils.isEmpty(deviceId)
                    && Pattern.matches(DEVICE_ID_REG_STRING, deviceId.trim())) {
                mDeviceId = deviceId.trim();
                mHandler.sendEmptyMessage(MSG_SHOW_DEVICE_ID);
            } else {
                Log.i(TAG, "invalid data");
            }
        }
    };
}
