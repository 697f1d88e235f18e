/*
 * Shows a full-screen black overlay window with white corner brackets drawn at physical millimetre
 * sizes, and closes it on a key combination or after a timeout. onStartCommand reads optional size
 * and timeout extras and calls addView. addView converts millimetres to pixels with getPixelPerMM,
 * draws the brackets with getMarkImage, adds the window and creates a CountDownTimer. The layout's
 * attach listener then starts key interception and that timer and hides the system UI; removeView
 * undoes this. On foldable devices the service also turns a fold-continuation setting on for its
 * lifetime and rebuilds or drops the overlay when the screen configuration or folding mode
 * changes.
 */
package com.oplus.engineermode.assistant;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.wireless.WifiAdbHelper;

import java.util.Locale;

/**
 * Service for smart assistant mark ui show.
 */
public class SmartMarkUIService extends Service {
    private static final String TAG = "SmartMarkUIService";
    /**
     * Checked once in onCreate; when present, the setting handling, receiver and observer below
     * are used, and onDestroy undoes them.
     */
    private static final String FEATURE_HARDWARE_TYPE_FOLD = "oplus.hardware.type.fold";
    private static final String SETTINGS_COUNTINUE_USING_APP_WHEN_FOLDED = "continue_using_apps_when_folded";
    /**
     * Values stored in the continue-using-apps setting; anything other than TYPE_CONTINUE counts
     * as "not continuing".
     */
    private static final int TYPE_NO_CONTINUE = 0;
    private static final int TYPE_CONTINUE = 1;
    private static final long SECOND_IN_MILLIS = 1000;
    /**
     * Wait between a configuration-change broadcast and the addView attempt it triggers.
     */
    private static final long DELAY_MILLIS = 100;
    /**
     * Optional int extras read by onStartCommand; an absent extra leaves the current field value
     * unchanged.
     */
    private static final String EXTRA_MARK_WIDTH = "MARK_WIDTH";
    private static final String EXTRA_MARK_HEIGHT = "MARK_HEIGHT";
    private static final String EXTRA_RECT_WIDTH = "RECT_WIDTH";
    private static final String EXTRA_RECT_HEIGHT = "RECT_HEIGHT";
    private static final String EXTRA_RECT_BOUND = "RECT_BOUND";
    private static final String EXTRA_TIMEOUT_IN_SECOND = "TIMEOUT_IN_SECOND";
    /**
     * Defaults are in millimetres and are scaled by the pixels-per-millimetre pair from
     * getPixelPerMM before drawing.
     */
    private static final int DEFAULT_MARK_WIDTH_MM = 58;
    private static final int DEFAULT_MARK_HEIGHT_MM = 130;
    private static final int DEFAULT_RECT_WIDTH_MM = 15;
    private static final int DEFAULT_RECT_HEIGHT_MM = 15;
    private static final int DEFAULT_RECT_BOUND_MM = 3;
    private static final int DEFAULT_TIMEOUT_IN_SECOND = 600;
    private static boolean isFoldDevice = false;
    private SwitchScreenReceiver mSwitchScreenReceiver;
    private WindowManager mWindowManager;
    private FloatRelativeLayout mFloatRelativeLayout;
    private CountDownTimer mCountDownTimer;
    private IntentFilter mIntentFilter;
    /**
     * True only when this service itself switched the setting to TYPE_CONTINUE, so onDestroy
     * restores TYPE_NO_CONTINUE only in that case and leaves a user's own choice alone.
     */
    private boolean isNoTypeContinue = false;
    /**
     * These keep their last values across start commands, since onStartCommand only overwrites the
     * ones supplied as extras.
     */
    private int mMarkWidth = DEFAULT_MARK_WIDTH_MM;
    private int mMarkHeight = DEFAULT_MARK_HEIGHT_MM;
    private int mRectWidth = DEFAULT_RECT_WIDTH_MM;
    private int mRectHeight = DEFAULT_RECT_HEIGHT_MM;
    private int mRectBound = DEFAULT_RECT_BOUND_MM;
    private int mTimeOutInSeconds = DEFAULT_TIMEOUT_IN_SECOND;
    private Handler delayHadler = new Handler();
    private final SettingsObserver mSettingsObserver = new SettingsObserver(new Handler());

    /**
     * Tracks the pressed state of volume-down and power from the key events it receives; the
     * overlay closes while both are held at once.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, event.toString());
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeDownKeyDown = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
                            mPowerKeyDown = true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeDownKeyDown = false;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
                            mPowerKeyDown = false;
                        }
                    }

                    // Reached on every event after the state update, so pressing the second key
                    // while the first is still held triggers the exit.
                    if (mPowerKeyDown && mVolumeDownKeyDown) {
                        // Posts to the main looper so the Toast, window removal and activity start
                        // run on the main thread, whatever thread delivered the key event.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SmartMarkUIService.this, "quit by key!",
                                        Toast.LENGTH_LONG).show();
                                // Removes the overlay before starting WifiAdbHelper in a new,
                                // cleared task and stopping the service.
                                removeView();
                                // Back to wifi adb help page
                                Intent intent = new Intent(SmartMarkUIService.this, WifiAdbHelper.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                stopSelf();
                            }
                        });

                    }
                }
            });

    /**
     * Written only by the key observer above; both start false.
     */
    private boolean mPowerKeyDown;
    private boolean mVolumeDownKeyDown;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The setting is read with TYPE_NO_CONTINUE as its default, so a missing setting is
        // treated as not continuing and gets switched on.
        isFoldDevice = OplusFeatureConfigManager.hasFeature(FEATURE_HARDWARE_TYPE_FOLD);
        if (isFoldDevice) {
            isNoTypeContinue = !(Settings.System.getInt(getContentResolver(),
                    SETTINGS_COUNTINUE_USING_APP_WHEN_FOLDED, TYPE_NO_CONTINUE) == TYPE_CONTINUE);
            if (isNoTypeContinue) {
                Settings.System.putInt(getContentResolver(),
                        SETTINGS_COUNTINUE_USING_APP_WHEN_FOLDED, TYPE_CONTINUE);
            }
            // The receiver re-adds the overlay after configuration changes, and the observer drops
            // it when the folding mode setting changes; onDestroy unregisters both only when
            // isFoldDevice is true.
            mIntentFilter = new IntentFilter();
            mSwitchScreenReceiver = new SwitchScreenReceiver();
            mIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(mSwitchScreenReceiver, mIntentFilter);
            mSettingsObserver.register();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // A null intent skips all extras and keeps the current sizes and timeout.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_MARK_WIDTH)) {
                mMarkWidth = intent.getIntExtra(EXTRA_MARK_WIDTH, DEFAULT_MARK_WIDTH_MM);
                Log.i(TAG, "mark width from intent : " + mMarkWidth);
            }
            if (intent.hasExtra(EXTRA_MARK_HEIGHT)) {
                mMarkHeight = intent.getIntExtra(EXTRA_MARK_HEIGHT, DEFAULT_MARK_HEIGHT_MM);
                Log.i(TAG, "mark height from intent : " + mMarkHeight);
            }
            if (intent.hasExtra(EXTRA_RECT_WIDTH)) {
                mRectWidth = intent.getIntExtra(EXTRA_RECT_WIDTH, DEFAULT_RECT_WIDTH_MM);
                Log.i(TAG, "rect width from intent : " + mRectWidth);
            }
            if (intent.hasExtra(EXTRA_RECT_HEIGHT)) {
                mRectHeight = intent.getIntExtra(EXTRA_RECT_HEIGHT, DEFAULT_RECT_HEIGHT_MM);
                Log.i(TAG, "rect height from intent : " + mRectHeight);
            }
            if (intent.hasExtra(EXTRA_RECT_BOUND)) {
                mRectBound = intent.getIntExtra(EXTRA_RECT_BOUND, DEFAULT_RECT_BOUND_MM);
                Log.i(TAG, "rect bound from intent : " + mRectBound);
            }
            if (intent.hasExtra(EXTRA_TIMEOUT_IN_SECOND)) {
                mTimeOutInSeconds = intent.getIntExtra(EXTRA_TIMEOUT_IN_SECOND,
                        DEFAULT_TIMEOUT_IN_SECOND);
                Log.i(TAG, "timeout in seconds from intent : " + mTimeOutInSeconds);
            }
        }
        Log.i(TAG, String.format(Locale.US,
                "mMarkWidth=%d, mMarkHeight=%d, mRectWidth=%d, mRectHeight=%d, " +
                        "mRectBound=%d, mTimeOutInSeconds=%d",
                mMarkWidth, mMarkHeight, mRectWidth, mRectHeight, mRectBound, mTimeOutInSeconds));
        // addView builds nothing while a layout already exists, so extras from a second start only
        // take effect after the current overlay is removed.
        addView();
        // The service is not recreated with a null intent if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Removal comes first so the key interceptor and timer stop before the fold setting is
        // restored and the listeners are unregistered.
        removeView();
        if (isFoldDevice) {
            if (isNoTypeContinue) {
                Settings.System.putInt(getContentResolver(),
                        SETTINGS_COUNTINUE_USING_APP_WHEN_FOLDED, TYPE_NO_CONTINUE);
            }
            unregisterReceiver(mSwitchScreenReceiver);
            mSettingsObserver.unregister();
        }
        super.onDestroy();
    }

    private void addView() {
        Log.i(TAG, "addView");
        // The null check makes addView idempotent; removeFloatRelativeLayoutViews and a failed add
        // both clear the field so a later call can rebuild.
        if (mFloatRelativeLayout == null) {
            mFloatRelativeLayout = new FloatRelativeLayout(SmartMarkUIService.this);
            mFloatRelativeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    // Key interception is tied to the window attach state and is released again in
                    // onViewDetachedFromWindow.
                    mKeyEventInterceptor.registerKeyEventInterceptor(127);
                    // Starts whichever timer addView created after the window was added.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.start();
                    }
                    // Hides the system bars on attach; the detach callback resets them.
                    SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                            view.getWindowInsetsController(), view, getContentResolver(), false);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    mKeyEventInterceptor.unregisterKeyEventInterceptor();
                    SystemUiVisibilityManager.getInstance()
                            .resetSystemUiElement(getContentResolver());
                }
            });
            mFloatRelativeLayout.setBackgroundColor(Color.BLACK);
            // Example: xdpi 400 gives 16 px/mm, so the default 58 x 130 mm mark becomes 928 x 2080
            // px, the 15 mm rectangle 240 px and the 3 mm bound 48 px.
            Size onePixel = getPixelPerMM();
            Size markUIShowSize = new Size(mMarkWidth * onePixel.getWidth(),
                    mMarkHeight * onePixel.getHeight());
            int rectWidth = mRectWidth * onePixel.getWidth();
            int rectHeight = mRectHeight * onePixel.getHeight();
            // use same size to handle every rounded screen situation
            int markHorizontalBound = mRectBound * onePixel.getWidth();
            int markVerticalBound = mRectBound * onePixel.getWidth();
            Log.i(TAG, String.format(Locale.US,
                    "markWidth=%d, markHeight=%d, markHorizontalBound=%d, markVerticalBound=%d",
                    rectWidth, rectHeight, markHorizontalBound, markVerticalBound));
            Point physicalDisplaySize = EngineerDisplayManager.getPhysicalDisplaySize(this);
            if (physicalDisplaySize != null) {
                Log.i(TAG, "PhysicalDisplaySize = " + physicalDisplaySize.toString());
            } else {
                Log.i(TAG, EngineerDisplayManager.getDisplaySize(this).toString());
            }
            // The rectangle sizes go into the markWidth and markHeight parameters of getMarkImage,
            // which are the bracket arm lengths.
            Bitmap markBitmap = getMarkImage(markUIShowSize, rectWidth, rectHeight,
                    markHorizontalBound, markVerticalBound);
            ImageView markImageView = new ImageView(this);
            markImageView.setImageBitmap(markBitmap);
            markImageView.setLayoutParams(new ViewGroup.LayoutParams(markUIShowSize.getWidth(),
                    markUIShowSize.getHeight()));
            // The bitmap view keeps its exact pixel size and is centred in the full-screen black
            // layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(markUIShowSize.getWidth(),
                    markUIShowSize.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFloatRelativeLayout.addView(markImageView, layoutParams);
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.setTitle("MARK_UI");
            // Keeps the display on, wakes it when the window appears and shows the overlay over
            // the lock screen.
            wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            wmParams.format = PixelFormat.TRANSLUCENT;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.gravity = Gravity.START | Gravity.TOP;
            // boot progress window layer
            wmParams.type = 2021;
            wmParams.screenBrightness =
                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            // Fixes orientation so sensor rotation does not relayout the millimetre-scaled image.
            wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            try {
                mWindowManager.addView(mFloatRelativeLayout, wmParams);
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // The long multiplication avoids int overflow: with the default 600 seconds the
                // timer runs 600000 ms. Any earlier timer is cancelled above, so only one is ever
                // pending.
                mCountDownTimer = new CountDownTimer(SECOND_IN_MILLIS * mTimeOutInSeconds, SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto quit");
                        Toast.makeText(SmartMarkUIService.this, "time to quit",
                                Toast.LENGTH_LONG).show();
                        // On timeout the device is put to sleep, then the overlay is removed and
                        // the service stops.
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        powerManager.goToSleep(SystemClock.uptimeMillis());
                        removeView();
                        stopSelf();
                    }
                };
            } catch (Exception e) {
                Log.e(TAG, "addView failed!", e);
                // Clearing the field lets the next addView retry; no timer is created when the add
                // fails.
                mFloatRelativeLayout = null;
            }
        }
    }

    private class SwitchScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                // Delayed by DELAY_MILLIS; if the layout is still present when the runnable runs,
                // addView returns without change.
                delayHadler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addView();
                    }
                }, DELAY_MILLIS);
            }
        }
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        // Unregisters explicitly as well as in the detach callback, so interception stops even if
        // the layout never attached.
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        removeFloatRelativeLayoutViews();
    }

    /**
     * The finally block always clears the reference, so the next addView rebuilds even if removal
     * threw. removeView is only called while the layout is added, which avoids removing a view
     * the window manager does not hold.
     */
    private void removeFloatRelativeLayoutViews() {
        // A layout without a parent is only dropped, not passed to the window manager, as after a
        // failed add.
        if (mFloatRelativeLayout != null) {
            try {
                mFloatRelativeLayout.removeAllViews();
                if (mFloatRelativeLayout.getParent() != null) {
                    mWindowManager.removeView(mFloatRelativeLayout);
                }
            } catch (Exception e) {
                Log.e(TAG, "removeView failed!", e);
            } finally {
                mFloatRelativeLayout = null;
            }
        }
    }

    /**
     * Rounds each axis separately, so the x and y scales can differ on non-square pixels.
     */
    private Size getPixelPerMM() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.i(TAG, dm.toString());
        // dpi means dot per inch, 1 inch = 2.54 cm
        int widthPixelPerMM = Math.round(dm.xdpi * 10.0f / 254.0f);
        int heightPixelPerMM = Math.round(dm.ydpi * 10.0f / 254.0f);
        return new Size(widthPixelPerMM, heightPixelPerMM);
    }

    /**
     * Draws eight opaque white rectangles on a transparent bitmap of the mark size, two per corner
     * forming an L: a horizontal arm markWidth long and markVerticalBound thick, and a vertical
     * arm markHorizontalBound wide and markHeight long.
     */
    private Bitmap getMarkImage(Size markUIShowSize, int markWidth, int markHeight,
                                int markHorizontalBound, int markVerticalBound) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap markImage = Bitmap.createBitmap(markUIShowSize.getWidth(), markUIShowSize.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markImage);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(Color.WHITE);
        // Top-left corner: horizontal arm, then vertical arm.
        canvas.drawRect(0, 0, markWidth, markVerticalBound, paint);
        canvas.drawRect(0, 0, markHorizontalBound, markHeight, paint);
        // Top-right corner, measured back from the bitmap's right edge.
        canvas.drawRect(markUIShowSize.getWidth() - markWidth, 0, markUIShowSize.getWidth(),
                markVerticalBound, paint);
        canvas.drawRect(markUIShowSize.getWidth() - markHorizontalBound, 0,
                markUIShowSize.getWidth(), markHeight, paint);
        // Bottom-left corner, measured up from the bitmap's bottom edge.
        canvas.drawRect(0, markUIShowSize.getHeight() - markHeight, markHorizontalBound,
                markUIShowSize.getHeight(), paint);
        canvas.drawRect(0, markUIShowSize.getHeight() - markVerticalBound, markWidth,
                markUIShowSize.getHeight(), paint);
        // Bottom-right corner: horizontal arm here, vertical arm below.
        canvas.drawRect(markUIShowSize.getWidth() - markWidth, markUIShowSize.getHeight()
                        - markVerticalBound, markUIShowSize.getWidth(), markUIShowSize.getHeight(),
                paint);

        canvas.drawRect(markUIShowSize.getWidth() - markHorizontalBound, markUIShowSize.getHeight()
                        - markHeight, markUIShowSize.getWidth(), markUIShowSize.getHeight(), paint);
        return markImage;
    }

    private final class SettingsObserver extends ContentObserver {
        /**
         * Global setting whose changes the service reacts to on foldable devices.
         */
        private static final String OPLUS_SYSTEM_FOLDING_MODE = "oplus_system_folding_mode";
        private final Uri OPLUS_SYSTEM_FOLDING_MODE_URI = Settings.Global.getUriFor(
                OPLUS_SYSTEM_FOLDING_MODE);

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // Watches only this exact URI, not descendant URIs.
            SmartMarkUIService.this.getContentResolver().registerContentObserver(
                    OPLUS_SYSTEM_FOLDING_MODE_URI, false, this);
        }

        public void unregister() {
            SmartMarkUIService.this.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Drops only the layout, not the timer: the detach callback releases keys and system
            // UI, and the old timer keeps running until a rebuilt addView cancels and replaces it.
            if (OPLUS_SYSTEM_FOLDING_MODE_URI.equals(uri)) {
                removeFloatRelativeLayoutViews();
            }
        }
    }
}
