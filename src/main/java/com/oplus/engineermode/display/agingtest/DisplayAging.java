/*
 * Runs a display aging test. The user enters seconds per picture and hours to run, and a
 * full-screen overlay window then cycles through the DisplayAgingConstant drawables on a Handler
 * loop while a wake lock is held. An elapsed-time alarm broadcasts ACTION_DISPLAY_STOP when the
 * hours have passed, and the registered receiver posts MSG_STOP_PICTURE so that stopAging tears
 * everything down. stopAging is also reached from onDestroy and from a run of volume-down presses
 * on the overlay. It must undo each step startAgingTest took: the receiver, the wake lock, pending
 * messages, the alarm, the overlay and the button state.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;

public class DisplayAging extends Activity implements View.OnClickListener {

    private final static String TAG = "DisplayAging";
    private static final String ACTION_DISPLAY_STOP = "com.oplus.engineermode.display.STOP";
    private static final int MSG_UPDATE_PICTURE = 1000;
    private static final int MSG_STOP_PICTURE = MSG_UPDATE_PICTURE + 1;
    private  static final int VOLUME_DOWN_PRESS_COUNT_FOR_QUIT =4;

    private EditText mPictureTimeEt, mAgingTimeEt;
    private Button mStartAgingBt;

    /**
     * Seconds each picture stays on screen. checkPass overwrites it with the entered value before
     * every start.
     */
    private int mPictureTimeValue = 1;
    /**
     * Length of the run in hours, which startAgingTest turns into the alarm delay.
     */
    private long mAgingTimeValue = 8;

    private PowerManager.WakeLock mFullWakeLock;
    private PowerManager mPowerManager;
    private AlarmManager mAlarmManager;
    private FloatLinearLayout mRelativeLayout;
    private ImageView mTopView;

    private LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Time of the last volume-down event that did not end the test. A new event within 1000 ms of
     * it extends the current run of presses.
     */
    private long mFirstTime = 0;
    private int mCountToQuit;
    private boolean mHasReg = false;
    /**
     * Count of pictures shown since the last start. setImage takes it modulo the array length to
     * pick the image, and stopAging resets it to 0.
     */
    private int mCirleTime = 0;
    /**
     * True only between startAgingTest and stopAging. It tells stopAging whether there is an alarm
     * to cancel and an overlay to remove.
     */
    private boolean mStartAging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.display_aging_layout);

        mPictureTimeEt = findViewById(R.id.picture_time);
        mAgingTimeEt = findViewById(R.id.aging_time);
        mStartAgingBt = findViewById(R.id.start_aging);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // May be null; every use below checks for null first.
        mFullWakeLock = IPowerManagerImpl.newWakeLock(this, 26, TAG);


        // The overlay container and its image view are built once and reused on every start.
        // removeview empties the container so mTopView can be added again.
        mRelativeLayout = new FloatLinearLayout(this);
        mTopView = new ImageView(this);
        mStartAgingBt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any running test so the receiver, wake lock, alarm and overlay window do not
        // outlive the activity.
        stopAging();
    }

    @Override
    public void onClick(View view) {
        final Button button = findViewById(view.getId());
        Log.d(TAG, "onClick View:" + button.getText().toString());
        if (view.getId() == R.id.start_aging) {
            if (checkPass()) {
                startAgingTest();
                // Stays disabled until stopAging runs, so a second start cannot add the overlay
                // window again while one is shown.
                mStartAgingBt.setEnabled(false);
            }
        }
    }

    private void regReceiver() {
        IntentFilter agingStateFilter = new IntentFilter();
        agingStateFilter.addAction(ACTION_DISPLAY_STOP);
        // The mHasReg guard makes repeated starts register only once, and stopAging unregisters
        // only when the flag is set, which keeps the two calls paired.
        if (!mHasReg) {
            mHasReg = true;
            this.registerReceiver(mAgingStateChangeReceiver, agingStateFilter);
        }
        Log.d(TAG, "register broadcast receiver done");
    }

    /**
     * Empty or non-numeric text fails to parse and is rejected. A picture time of 0 is rejected;
     * 0 hours is accepted and sets the alarm for now.
     */
    private boolean checkPass() {
        try {
            mPictureTimeValue = Integer.parseInt(mPictureTimeEt.getText().toString());
            mAgingTimeValue = Long.parseLong(mAgingTimeEt.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(DisplayAging.this, "Invalid value", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        Log.d(TAG, "mPictureTimeValue:" + mPictureTimeValue
                + ", mAgingTimeValue:" + mAgingTimeValue);
        if (mPictureTimeValue <= 0 || mAgingTimeValue < 0) {
            Toast.makeText(DisplayAging.this, "Invalid value", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    private void startAgingTest() {
        mStartAging = true;
        // Held for the whole run and released in stopAging.
        if (mFullWakeLock != null && !mFullWakeLock.isHeld()) {
            mFullWakeLock.acquire();
        }

        setImageParams();

        setBackground();

        regReceiver();

        // Shows the first picture at once. Each handled message re-posts itself, so this one send
        // starts the cycle.
        mHandler.sendEmptyMessage(MSG_UPDATE_PICTURE);

        Intent intent = new Intent(ACTION_DISPLAY_STOP, null);
        intent.setPackage(this.getPackageName());
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same action, package and
        // request code, so only the newest one exists. setPackage limits delivery to this app.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Hours become milliseconds: 8 hours gives 8 × 3600000 = 28800000 ms from now.
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device to deliver the
        // stop.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + mAgingTimeValue * 3600000,
                pendingIntent);
    }

    private void stopAging() {
        if (mHasReg) {
            mHasReg = false;
            this.unregisterReceiver(mAgingStateChangeReceiver);
        }

        if (mFullWakeLock != null && mFullWakeLock.isHeld()) {
            mFullWakeLock.release();
        }
        mCirleTime = 0;
        // Removes every pending MSG_UPDATE_PICTURE and MSG_STOP_PICTURE, which ends the picture
        // loop.
        mHandler.removeCallbacksAndMessages(null);

        if (mStartAging) {
            mStartAging = false;
            Log.d(TAG, "cancel Stop intent");
            // Action, package and request code must match startAgingTest, or FLAG_NO_CREATE will
            // not find the alarm to cancel.
            Intent intent = new Intent(ACTION_DISPLAY_STOP, null);
            intent.setPackage(this.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                    PendingIntent.FLAG_NO_CREATE
                            | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                mAlarmManager.cancel(pendingIntent);
            }
            // An overlay exists to remove only after a start.
            removeview();
        }
        // Re-enabled even when nothing was running, so another run can always be started.
        mStartAgingBt.setEnabled(true);
    }

    private void setImageParams() {
        Log.d(TAG, "setImage ");
        LinearLayout.LayoutParams imageLayoutParmas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        imageLayoutParmas.gravity = Gravity.START | Gravity.TOP;
        mTopView.setLayoutParams(imageLayoutParmas);
        mTopView.setImageResource(DisplayAgingConstant.DISPLAY_PICTURE_LIST_ID[0]);
    }

    private void setBackground() {
        Log.d(TAG, "setBackground ");
        LinearLayout.LayoutParams cameraLayoutParmas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mRelativeLayout.setLayoutParams(cameraLayoutParmas);
        // mTopView must have no parent at this point; removeview's removeAllViews detaches it at
        // the end of each run.
        mRelativeLayout.addView(mTopView);
        mRelativeLayout.setBackgroundColor(Color.BLACK);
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
        mRelativeLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, "onKey keyCode = " + event.toString());
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                    // Counts volume-down events that arrive within 1000 ms of the previous one. A
                    // slower event resets the run to 0, and so does the first event, because
                    // mFirstTime starts at 0. Key-down and key-up events are not told apart, so
                    // each of them counts.
                    if(System.currentTimeMillis() - mFirstTime < 1000) {
                        mCountToQuit ++;
                    } else {
                        mCountToQuit = 0;
                    }
                    Log.i(TAG, "mCountToQuit=" + mCountToQuit);
                    // With the threshold at 4, mCountToQuit only has to reach 3. For example,
                    // events at 0, 400, 800 and 1200 ms give counts 0, 1, 2 and 3, and the fourth
                    // event ends the test.
                    if (mCountToQuit >= VOLUME_DOWN_PRESS_COUNT_FOR_QUIT -1) {
                        stopAging();
                    } else {
                        mFirstTime = System.currentTimeMillis();
                    }
                }
                // Returning true consumes every key sent to the overlay, so other keys do nothing
                // while it is shown.
                return true;
            }
        });

        mLayoutParams = new LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                2021,// keyevent callback for it
                LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        // Keeps the overlay in a fixed orientation that ignores the sensor.
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        mLayoutParams.setTitle("DISPLAY");

        // Lets the overlay take focus in touch mode so that its OnKeyListener receives the volume
        // keys.
        mRelativeLayout.setFocusableInTouchMode(true);
        mWindowManager.addView(mRelativeLayout, mLayoutParams);
    }

    private void removeview() {
        Log.d(TAG, "removeview ");
        if (mRelativeLayout != null) {
            try {
                // Only an attached overlay is removed, so a repeated stop, or a stop before any
                // start, does nothing. Any exception is logged, not thrown.
                if (mRelativeLayout.isAttachedToWindow()) {
                    mRelativeLayout.removeAllViews();
                    mRelativeLayout.setFocusableInTouchMode(false);
                    mWindowManager.removeView(mRelativeLayout);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    private void setImage(int pictureIndex) {
        // Both picture collections hold 11 entries, so the logged index matches the picture shown.
        // For example, mCirleTime 11 gives 11 % 11 = 0, and the cycle restarts at the first
        // drawable.
        Log.d(TAG, "pictureId : " + pictureIndex % DisplayAgingConstant.DISPLAY_PICTURE_LIST.size());
        mTopView.setImageResource(DisplayAgingConstant.DISPLAY_PICTURE_LIST_ID[pictureIndex
                % DisplayAgingConstant.DISPLAY_PICTURE_LIST_ID.length]);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Msg:" + msg.toString());
            switch (msg.what) {
                case MSG_UPDATE_PICTURE:
                    setImage(mCirleTime);
                    mCirleTime++;
                    // The delay is seconds times 1000, so a picture time of 2 re-posts after 2000
                    // ms. mCirleTime keeps growing; only its remainder is used.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PICTURE, mPictureTimeValue * 1000);
                    break;
                case MSG_STOP_PICTURE:
                    stopAging();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mAgingStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, " Receiver = " + action);
            if (action.equals(ACTION_DISPLAY_STOP)) {
                // The stop is handed to mHandler on the main looper, which then runs stopAging.
                mHandler.sendEmptyMessage(MSG_STOP_PICTURE);
            }
        }
    };
}
