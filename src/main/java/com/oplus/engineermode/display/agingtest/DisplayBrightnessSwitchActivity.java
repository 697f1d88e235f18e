/*
 * Runs a display brightness aging test. The operator enters a switch interval in seconds, a test
 * length in hours and two brightness levels, which checkPass validates. startAgingTest then holds
 * a wake lock and adds a full-screen white overlay window that shows the current level. A handler
 * message that re-posts itself alternates the backlight between the two levels, and an alarm is
 * set for the end of the test. The alarm's broadcast, four quick volume-down presses on the
 * overlay, or onDestroy all lead to stopAging. stopAging uses the mHasReg and mStartAging flags to
 * undo only what was actually set up.
 */
package com.oplus.engineermode.display.agingtest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lights.base.LightsManager;

public class DisplayBrightnessSwitchActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DisplayBrightnessSwitchActivity";
    private static final int MSG_SWITCH_BRIGHTNESS = 1000;
    private static final int MSG_STOP_AGING = 1001;
    private static final String ACTION_DISPLAY_STOP = "com.oplus.engineermode.brightness.STOP";
    private EditText mBrightnessTimeEt;
    private EditText mAgingTimeEt;
    private EditText mEtFromBrightness;
    private EditText mEtToBrightness;
    private Button mStartAgingBt;
    private boolean mHasReg = false;
    private PowerManager.WakeLock mFullWakeLock;
    private LightsManager lightsManager;
    private int mPictureTimeValue;
    private TextView mTopView;
    private FloatLinearLayout mRelativeLayout;
    private boolean mStartAging = false;
    private WindowManager mWindowManager;
    /**
     * Time of the last volume-down press that did not end the test; the next press is counted only
     * if it comes within one second of it.
     */
    private long mFirstTime = 0;
    private int mCountToQuit = 0;
    private static final int VOLUME_DOWN_PRESS_COUNT_FOR_QUIT = 4;
    private PendingIntent pendingIntentStop;
    private AlarmManager mAlarmManager;
    /**
     * Its parity picks the level: even selects mFromBrightness and odd selects mToBrightness.
     * stopAging resets it to 0, so every run starts on the "from" level.
     */
    private int mCircleTime;
    private int mFromBrightness;
    private int mToBrightness;
    private int mAgingTimeValue;

    /**
     * Bound to the main looper, so brightness switches, overlay text updates and stopAging all run
     * on the UI thread in message order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Msg:" + msg.toString());
            switch (msg.what) {
                case MSG_STOP_AGING:
                    stopAging();
                    break;
                case MSG_SWITCH_BRIGHTNESS:
                    // Example: from 100, to 2000, interval 5 gives 100 at 0 s, 2000 at 5 s and 100
                    // at 10 s, and the cycle repeats.
                    setBrightness(mCircleTime % 2 == 0 ? mFromBrightness : mToBrightness);
                    mCircleTime++;
                    // Re-posts itself, so the cycle only ends when stopAging clears the handler
                    // queue.
                    mHandler.sendEmptyMessageDelayed(MSG_SWITCH_BRIGHTNESS, mPictureTimeValue * 1000L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The mHasReg flag keeps repeated starts from registering twice; stopAging reads the same flag
     * to decide whether to unregister.
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DISPLAY_STOP);
        if (!mHasReg) {
            mHasReg = true;
            registerReceiver(mAgingStateChangeReceiver, filter);
        }
        Log.d(TAG, "register broadcast receiver done");
    }

    /**
     * Receives the alarm's stop broadcast and queues MSG_STOP_AGING on the handler instead of
     * stopping inline.
     */
    private final BroadcastReceiver mAgingStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAction = intent.getAction();
            Log.d(TAG, " Receiver = " + receivedAction);
            if (receivedAction.equals(ACTION_DISPLAY_STOP)) {
                mHandler.sendEmptyMessage(MSG_STOP_AGING);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_brightness_switch);

        lightsManager = new LightsManager(getApplicationContext());

        mBrightnessTimeEt = findViewById(R.id.brightness_time);
        mAgingTimeEt = findViewById(R.id.aging_time);
        mEtFromBrightness = findViewById(R.id.etFromBrightness);
        mEtToBrightness = findViewById(R.id.etToBrightness);
        mStartAgingBt = findViewById(R.id.start_aging);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The wake lock is created once here but acquired only while a test runs.
        mFullWakeLock = IPowerManagerImpl.newWakeLock(this,
                26,
                TAG);
        mRelativeLayout = new FloatLinearLayout(this);
        mTopView = new TextView(this);

        mStartAgingBt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock, receiver, alarm and overlay if the activity goes away mid-test;
        // the guards inside stopAging make this a no-op when no test was started.
        stopAging();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_aging) {
            if (checkPass()) {
                startAgingTest();
                // Disabling the button blocks a second overlapping start; stopAging enables it
                // again.
                mStartAgingBt.setEnabled(false);
            }
        }
    }

    private boolean checkPass() {
        try {
            // An empty or non-numeric field throws NumberFormatException. Fields parsed before the
            // failing one keep their new values.
            mPictureTimeValue = Integer.parseInt(mBrightnessTimeEt.getText().toString());
            mAgingTimeValue = Integer.parseInt(mAgingTimeEt.getText().toString());
            mFromBrightness = Integer.parseInt(mEtFromBrightness.getText().toString());
            mToBrightness = Integer.parseInt(mEtToBrightness.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid value", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.d(TAG, "mPictureTimeValue:" + mPictureTimeValue + ", mAgingTimeValue:" + mAgingTimeValue + ", mFromBrightness:" + mFromBrightness + ", mToBrightness:" + mToBrightness);

        // The switch interval must be positive; zero passes for the other fields.
        if (0 >= mPictureTimeValue || mAgingTimeValue < 0 || mFromBrightness < 0 || mToBrightness < 0) {
            Toast.makeText(this, "Invalid value", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void startAgingTest() {
        mStartAging = true;
        if (mFullWakeLock != null && !mFullWakeLock.isHeld()) {
            mFullWakeLock.acquire();
        }
        setTextViewParams();
        setBackground();
        regReceiver();
        // Sent with no delay, so the "from" level is applied as soon as the overlay is up.
        mHandler.sendEmptyMessage(MSG_SWITCH_BRIGHTNESS);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same broadcast.
        // stopAging cancels the alarm with this instance.
        pendingIntentStop = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_DISPLAY_STOP, null),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + mAgingTimeValue * 60L * 60 * 1000,
                pendingIntentStop);
    }

    private void stopAging() {
        Log.d(TAG, "stopAging");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked first.
        if (mHasReg) {
            mHasReg = false;
            unregisterReceiver(mAgingStateChangeReceiver);
        }
        if (mFullWakeLock != null && mFullWakeLock.isHeld()) {
            mFullWakeLock.release();
        }
        mCircleTime = 0;
        // Dropping all queued messages ends the self-reposting brightness cycle.
        mHandler.removeCallbacksAndMessages(null);
        // The alarm is cancelled and the overlay removed only when a test was actually started.
        if (mStartAging) {
            mStartAging = false;
            Log.d(TAG, "cancel Stop intent");
            mAlarmManager.cancel(pendingIntentStop);

            removeView();
        }
        mStartAgingBt.setEnabled(true);
    }

    private void setTextViewParams() {

        // Makes the level text black, 40 dip and centred, filling the overlay.
        LinearLayout.LayoutParams textParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.START | Gravity.TOP;
        mTopView.setLayoutParams(textParams);
        mTopView.setTextColor(Color.parseColor("#000000"));
        mTopView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        mTopView.setGravity(Gravity.CENTER);
    }

    /**
     * Builds the white overlay around mTopView and adds it as its own window. mTopView must have
     * no parent here, which removeView ensures.
     */
    private void setBackground() {

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(layoutParams);
        mRelativeLayout.addView(mTopView);
        mRelativeLayout.setBackgroundColor(Color.WHITE);
        mRelativeLayout.setGravity(Gravity.CENTER);
        mRelativeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.i(TAG, "onViewDetachedFromWindow");

            }
        });
        // Counts volume-down presses on the overlay so the operator can end the test while the
        // overlay covers the screen.
        mRelativeLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, "onKey keyCode = " + event.toString());
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Trace: the first press is far from mFirstTime, so the count is 0.
                        // Presses two, three and four, each within a second of the one before,
                        // raise it to 1, 2 and 3. At 3, which equals
                        // VOLUME_DOWN_PRESS_COUNT_FOR_QUIT - 1, stopAging runs. A gap of a second
                        // or more resets the count to 0.
                        if (System.currentTimeMillis() - mFirstTime < 1000) {
                            mCountToQuit++;
                        } else {
                            mCountToQuit = 0;
                        }
                        Log.i(TAG, "mCountToQuit=" + mCountToQuit);
                        if (mCountToQuit >= VOLUME_DOWN_PRESS_COUNT_FOR_QUIT - 1) {
                            stopAging();
                        } else {
                            mFirstTime = System.currentTimeMillis();
                        }
                    }
                }
                // Returns true for every key, so the overlay consumes all key events while it is
                // shown.
                return true;
            }
        });

        // 2021 is a hidden system window type
        WindowManager.LayoutParams windowLayoutParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        2021,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSLUCENT);
        // Fixes the overlay's orientation so device rotation does not change it during the test.
        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        windowLayoutParams.setTitle("Brightness");
        // Lets the overlay take focus so its key listener receives volume-down events.
        mRelativeLayout.setFocusableInTouchMode(true);
        mWindowManager.addView(mRelativeLayout, windowLayoutParams);
    }

    private void removeView() {
        if (mRelativeLayout != null) {
            try {
                // Removes the overlay only if it is attached; any exception is logged and not
                // rethrown.
                if (mRelativeLayout.isAttachedToWindow()) {
                    // Detaching mTopView here lets the next setBackground add it again; otherwise
                    // addView would throw because the child already has a parent.
                    mRelativeLayout.removeAllViews();
                    mRelativeLayout.setFocusableInTouchMode(false);
                    mWindowManager.removeView(mRelativeLayout);
                }
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage());
            }
        }
    }

    private void setBrightness(int brightness) {
        // Applies the level through LightsManager and shows the same number on the overlay.
        lightsManager.setLcdBackLightBrightness(getApplicationContext(), brightness);
        mTopView.setText(String.valueOf(brightness));
    }
}
