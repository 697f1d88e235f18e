/*
 * Stress-test screen that shows the board's PCB number as text and as a QR code while a
 * five-minute countdown runs, then requests a shutdown with no confirmation. onCreate sets a
 * shutdown-detect value, and onDestroy sets it back to a second value. While resumed, a key
 * interceptor only logs home, back and volume-up. Three volume-down releases, each within a second
 * of the previous one, close the screen. The PCB views are filled by a main-thread message posted
 * at the end of onCreate.
 */
package com.oplus.engineermode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.OplusProjectHelper;

/**
 * create show pcb code and timer
 */
public class MachinePressureTest extends Activity {

    private static final String TAG = "MachinePressureTest";
    /**
     * Number of closely spaced volume-down releases that closes the screen.
     */
    private static final int PRESS_VOLUME_KEY_TO_QUIT_COUNT = 3;
    /**
     * Tick interval of the countdown in milliseconds, so the text updates about once a second.
     */
    private static final long WAIT_FOR_STATE_TIMEOUT = 1000;
    private static final long SECOND_IN_MILLIS = 1000;

    private TextView mTextViewForPcb;
    private ImageView mImageView;
    private int mCodeSize;
    private String mTitle;
    private TextView mTextViewForCountdown;
    /**
     * Time of the last volume-down release, or of the last onResume; used to measure the gap to
     * the next release.
     */
    private long mStartTime;
    /**
     * Count of volume-down releases in the current run; it restarts at 1 after a gap of more than
     * a second.
     */
    private int mVolumeDownKeyClickedCount;

    private static final long TIMEOUT_AUTO_QUIT = 5 * 60 * 1000; // 5 minutes timer

    /**
     * Passed to setShutDownDetect in onCreate; CANCLE_SHUT_DOWN_TIME is passed in onDestroy.
     */
    private static final String FORCE_SHUT_DOWN_TIME = "252";
    private static final String CANCLE_SHUT_DOWN_TIME = "128";

    private final CountDownTimer mCountDownTimer =
            new CountDownTimer(TIMEOUT_AUTO_QUIT, WAIT_FOR_STATE_TIMEOUT) {

        @Override
        public void onTick(long millisUntilFinished) {
            // With 125,400 ms left: 125 s, giving 2 minutes and 5 seconds in the text.
            long leftSecond = millisUntilFinished / SECOND_IN_MILLIS;
            long minute = leftSecond / 60;
            long second = leftSecond % 60;
            String toastInfo = "手机将在" + minute + "分" + second + "秒后关机";
            mTextViewForCountdown.setText(toastInfo);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "time's up, auto shutdown");
            // If the activity is already closing, no shutdown is requested.
            if (!MachinePressureTest.this.isFinishing()) {
                shutdown();
            }
        }
    };


    private void shutdown() {
        Log.i(TAG, "shutdown now!!!!");
        // Shutdown request with no confirmation dialog, marked as user-requested; NEW_TASK is set
        // on the intent.
        Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        intent.putExtra(Intent.EXTRA_USER_REQUESTED_SHUTDOWN, true);
        intent.putExtra(Intent.EXTRA_REASON, "MachinePressureTest");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d(TAG, "handleMessage");
                // The fixed prefix is part of both the text shown and the QR content.
                String pcbNum = "ZJBY" + ExternFunction.getPCBNumber();
                Log.d(TAG, "handleMessage after " + pcbNum);

                // Shows the title, a line break, then the prefixed number.
                String pcbNumTrue =
                        (mTitle + " : " + System.getProperty("line.separator")) + pcbNum;
                mTextViewForPcb.setText(pcbNumTrue);
                // Square QR code of mCodeSize pixels; if it returns null, the image view stays
                // empty.
                Bitmap pcbPic = BarCodeHelper.createQRImage(pcbNum, mCodeSize, mCodeSize);
                if (pcbPic != null) {
                    mImageView.setImageBitmap(pcbPic);
                }
            }
        }
    };

    private final KeyEventInterceptor mKeyEventInterceptor =
            new KeyEventInterceptor(this, TAG, event -> {
                Log.i(TAG, event.toString());
                switch (event.getKeyCode()) {
                    // These keys are only logged and do not touch the volume-down count.
                    case KeyEvent.KEYCODE_HOME:
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        Log.i(TAG, "ignore home/back/volume_up key");
                        break;
                    default:
                        int mVolumeDownKeyMaxInterval = 1000;
                        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode()
                                == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            // After onResume at time T, releases at T+500, T+1100 and T+1700 give
                            // counts 1, 2 and 3 and close the screen. A gap of 1200 ms would reset
                            // the count to 1.
                            if ((System.currentTimeMillis() - mStartTime) > mVolumeDownKeyMaxInterval) {
                                mVolumeDownKeyClickedCount = 1;
                            } else {
                                Log.d(TAG, "mVolumeDownKeyClickedCount: " +
                                        mVolumeDownKeyClickedCount);
                                mVolumeDownKeyClickedCount++;
                            }
                            mStartTime = System.currentTimeMillis();
                        }
                        // Checked on every key that reaches this branch, but only a volume-down
                        // release changes the count.
                        if (mVolumeDownKeyClickedCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT) {
                            finish();
                        }
                        break;
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        initViewSetting();

        // Set before the layout is built; it stays set until onDestroy.
        OplusProjectHelper.setShutDownDetect(FORCE_SHUT_DOWN_TIME);
        Log.i(TAG, "setShutDownDetect(FORCE_SHUT_DOWN_TIME) = " + FORCE_SHUT_DOWN_TIME);

        setContentView(R.layout.machine_pressure_test);
        mTextViewForPcb = findViewById(R.id.tv_pcb_show);
        mImageView = findViewById(R.id.iv_pcb_show);
        mTextViewForCountdown = findViewById(R.id.tv_pcb_countdown);

        // The QR side is 75% of the DP_200 dimension; for example, 600 px gives 450 px.
        double scale = 0.75;
        mCodeSize = (int) Math.round(getResources().getDimensionPixelOffset(R.dimen.DP_200) * scale);
        mTitle = getString(R.string.pcb_num);

        // Handled on a later pass of the main loop, after the views and mCodeSize above are set.
        mHandler.sendEmptyMessage(1);
        mCountDownTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        mStartTime = System.currentTimeMillis();
        // Registered on resume and unregistered on pause, so keys are intercepted only while this
        // screen is in the foreground.
        mKeyEventInterceptor.registerKeyEventInterceptor(127);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from requesting a shutdown after the screen has closed.
        mCountDownTimer.cancel();
        OplusProjectHelper.setShutDownDetect(CANCLE_SHUT_DOWN_TIME);
        Log.i(TAG, "setShutDownDetect(CANCLE_SHUT_DOWN_TIME) = " + CANCLE_SHUT_DOWN_TIME);
    }


    private void initViewSetting() {
        // requestWindowFeature only works before content is set, which is why initViewSetting runs
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTurnScreenOn(true);
        setShowWhenLocked(true);
    }

    private void hideBottomUIMenu() {
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                getWindow().getInsetsController(), getWindow().getDecorView(),
                getContentResolver(), false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full brightness applies to this window only.
        layoutParams.screenBrightness = 1.0f;
        getWindow().setAttributes(layoutParams);
    }
}
