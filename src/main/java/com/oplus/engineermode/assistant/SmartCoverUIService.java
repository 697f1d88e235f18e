/*
 * Shows a full-screen overlay window that can appear over the lock screen and turn the screen on.
 * The overlay removes itself and stops the service after a countdown, or when volume-down and
 * volume-up are each released at least three times in a quick sequence. onStartCommand reads an
 * optional timeout extra, then addView registers the key observer and builds the overlay once;
 * removeView undoes both and runs on timer expiry, on the key sequence and in onDestroy. The key
 * observer shares the press counters and mStartTime with the service, and a touch briefly reveals
 * a hidden panel with quit instructions and the remaining time.
 */
package com.oplus.engineermode.assistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.KeyEventInterceptor;

public class SmartCoverUIService extends Service {
    private static final String TAG = "SmartCoverUIService";

    /**
     * Counts key releases for the quit sequence: a release more than one second after the previous
     * counted one restarts the count at one for that key and zeroes the other, while a quicker one
     * adds to its key's count. For example, down, down, down, then up, up, up, each within a
     * second of the last, gives counts 3 and 3 and triggers the quit.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // remove the view by press volume_down and volume_up key
                        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            if ((System.currentTimeMillis() - mStartTime) > WAIT_FOR_STATE_TIMEOUT) {
                                mVolumeDownKeyCount = 1;
                                mVolumeUpKeyCount = 0;
                            } else {
                                mVolumeDownKeyCount++;
                            }
                            // Every volume release refreshes the timestamp, so the one-second gap
                            // is measured between consecutive presses, not from the first one.
                            mStartTime = System.currentTimeMillis();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                            if ((System.currentTimeMillis() - mStartTime) > WAIT_FOR_STATE_TIMEOUT) {
                                mVolumeUpKeyCount = 1;
                                mVolumeDownKeyCount = 0;
                            } else {
                                mVolumeUpKeyCount++;
                            }
                            mStartTime = System.currentTimeMillis();
                        }
                    }
                    Log.i(TAG,
                            "mVolumeDownKeyCount = " + mVolumeDownKeyCount + ", mVolumeUpKeyCount = "
                                    + mVolumeUpKeyCount);
                    // The check runs for every event, not only ACTION_UP.
                    if (mVolumeDownKeyCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT
                            && mVolumeUpKeyCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT) {
                        // Posting to the main looper keeps the toast and the window removal on the
                        // UI thread, whatever thread delivers the key event.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SmartCoverUIService.this, "quit by key!",
                                        Toast.LENGTH_LONG).show();
                                removeView();
                                stopSelf();
                            }
                        });
                    }
                }
            });

    /**
     * Longest gap in milliseconds between volume key releases that still continues a sequence.
     */
    private static final long WAIT_FOR_STATE_TIMEOUT = 1000;
    private static final int PRESS_VOLUME_KEY_TO_QUIT_COUNT = 3;
    /**
     * Default auto-quit countdown of 600000 ms, which is ten minutes.
     */
    private static final int AUTO_QUIT_TIME_OUT_IN_MILLIS = 10 * 60 * 1000;
    /**
     * Intent extra, an int in milliseconds, that overrides the auto-quit countdown.
     */
    private static final String EXTRA_AUTO_QUIT_TIME_OUT = "AUTO_QUIT_TIME_OUT";

    private FloatLinearLayout mFloatLinearLayout;
    private WindowManager mWindowManager;
    private Chronometer mChronometer;
    private int mVolumeDownKeyCount;
    private int mVolumeUpKeyCount;
    /**
     * Read only when the overlay is first built, so a later start command's timeout does not
     * change a chronometer that is already running.
     */
    private int mTimeOutMillis = AUTO_QUIT_TIME_OUT_IN_MILLIS;
    /**
     * Time of the last counted volume key release, in wall-clock milliseconds; it starts at
     * creation time.
     */
    private long mStartTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mStartTime = System.currentTimeMillis();
        mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        if (intent != null) {
            if (intent.hasExtra(EXTRA_AUTO_QUIT_TIME_OUT)) {
                mTimeOutMillis = intent.getIntExtra(EXTRA_AUTO_QUIT_TIME_OUT, AUTO_QUIT_TIME_OUT_IN_MILLIS);

                Log.i(TAG, "mTimeOutMillis set to " + mTimeOutMillis);
                // Zero or negative values from the extra fall back to the ten-minute default.
                if (mTimeOutMillis <= 0) {
                    mTimeOutMillis = AUTO_QUIT_TIME_OUT_IN_MILLIS;
                    Log.i(TAG, "mTimeOutMillis reset to " + mTimeOutMillis);
                }
            }
        }
        // A repeated start command reuses the existing overlay, because addView builds it only
        // when the field is null.
        addView();
        // The service is not recreated after its process is killed, so no overlay comes back
        // without a new start command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        removeView();
        super.onDestroy();
    }

    private void addView() {
        Log.i(TAG, "addView");
        mKeyEventInterceptor.registerKeyEventInterceptor(126);
        // The null check stops a second window from being added when the service gets more than
        // one start command.
        if (mFloatLinearLayout == null) {
            mFloatLinearLayout = new FloatLinearLayout(SmartCoverUIService.this);
            final LinearLayout linearLayout = new LinearLayout(SmartCoverUIService.this);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);

            final TextView textView = new TextView(SmartCoverUIService.this);
            textView.setTextSize(24);
            textView.setBackgroundColor(getResources().getColor(R.color.black, null));
            textView.setTextColor(getResources().getColor(R.color.color_text_color, null));
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.how_to_quit);
            linearLayout.addView(textView);
            // The instruction panel starts hidden and appears only for a short time after a touch.
            linearLayout.setVisibility(View.INVISIBLE);
            // show quit time remain
            mChronometer = new Chronometer(SmartCoverUIService.this);
            mChronometer.setCountDown(true);
            mChronometer.setTextSize(20);
            mChronometer.setGravity(Gravity.CENTER);
            mChronometer.setBackgroundColor(getResources().getColor(R.color.black, null));
            mChronometer.setTextColor(getResources().getColor(R.color.color_text_color, null));
            mChronometer.setFormat("remove after %s");
            // In count-down mode the base is the moment the countdown ends, so with the default
            // timeout the display starts at ten minutes and falls toward zero.
            mChronometer.setBase(SystemClock.elapsedRealtime() + mTimeOutMillis);
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The tick listener fires while the chronometer runs; once the current elapsed
                    // time passes the base, the countdown has ended and the overlay and service
                    // shut down.
                    if (chronometer.getBase() < SystemClock.elapsedRealtime()) {
                        Log.i(TAG, "time's up");
                        removeView();
                        stopSelf();
                    }
                }
            });
            linearLayout.addView(mChronometer);

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mFloatLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mFloatLinearLayout.addView(linearLayout, lp);
            mFloatLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Log.i(TAG, "touch");
                    // Only a touch-down while the panel is hidden starts a timer, so repeated taps
                    // while it is visible do not stack timers.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN &&
                            linearLayout.getVisibility() != View.VISIBLE) {
                        Log.i(TAG, "set visibility");
                        linearLayout.setVisibility(View.VISIBLE);
                        // Hides the panel again three seconds later; the one-second tick does
                        // nothing.
                        CountDownTimer countDownTimer = new CountDownTimer(3 * 1000, 1000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                Log.i(TAG, "time's up");
                                // Skips the change when the overlay has already been removed
                                // before the timer ends.
                                if (linearLayout.isAttachedToWindow()) {
                                    linearLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        };
                        countDownTimer.start();
                    }
                    // Returning true consumes every touch event the overlay receives.
                    return true;
                }
            });

            // Ties the chronometer to the window's lifetime: it counts only while attached, and
            // detaching also unregisters the key observer.
            mFloatLinearLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    if (mChronometer != null) {
                        mChronometer.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    if (mChronometer != null) {
                        mChronometer.stop();
                    }
                    mKeyEventInterceptor.unregisterKeyEventInterceptor();
                }
            });

            WindowManager.LayoutParams pl = new WindowManager.LayoutParams();
            pl.setTitle("SMART_COVER_UI");
            pl.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            pl.format = PixelFormat.TRANSLUCENT;
            pl.x = 0;
            pl.y = 0;
            pl.width = WindowManager.LayoutParams.MATCH_PARENT;
            pl.height = WindowManager.LayoutParams.MATCH_PARENT;
            pl.gravity = Gravity.START | Gravity.TOP;
            pl.type = 2021;
            pl.screenBrightness = -1;
            pl.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

            // If adding the window throws, the field is reset so the next start command tries to
            // build the overlay again.
            try {
                mWindowManager.addView(mFloatLinearLayout, pl);
            } catch (Exception e) {
                Log.e(TAG, "addView failed!", e);
                mFloatLinearLayout = null;
            }
        }
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        // Unregistering comes first and happens even when no overlay exists, so calling it again
        // is harmless. This matters because the key and timer paths call removeView and then
        // stopSelf, which leads to onDestroy calling it once more.
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        if (mFloatLinearLayout != null) {
            try {
                mFloatLinearLayout.removeAllViews();
                // The window manager call is made only when the view has a parent, which avoids
                // removing a view that was never attached.
                if (mFloatLinearLayout.getParent() != null) {
                    mWindowManager.removeView(mFloatLinearLayout);
                }
                mFloatLinearLayout = null;
            } catch (Exception e) {
                Log.e(TAG, "removeView failed!", e);
            } finally {
                // The finally block clears the field even if removal throws, so later calls skip
                // straight past the view handling.
                mFloatLinearLayout = null;
            }
        }
    }
}
