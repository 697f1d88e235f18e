/*
 * Shows a full-screen black overlay with white corner brackets, sized in millimetres, on a
 * secondary display. That display is the one whose name matches the default display. onCreate
 * finds the display, builds a WindowManager bound to it, and registers an observer on the
 * folding-mode setting. Each start command calls addView, which builds and attaches the overlay
 * only when none exists. Attaching starts a countdown and hides the system UI. When the countdown
 * ends, the device is put to sleep, the overlay is removed and the service stops. A folding-mode
 * change removes only the overlay. onDestroy removes the overlay and the timer and unregisters the
 * observer.
 */
package com.oplus.engineermode.assistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oplus.engineermode.utils.SystemUiVisibilityManager;

import java.util.Locale;

public class MiniMarkUIService extends Service {
    private static final String TAG = "MiniMarkUIService";
    /**
     * 600 seconds, so the overlay quits on its own after ten minutes.
     */
    private static final int DEFAULT_TIMEOUT_IN_SECOND = 600;
    private static final long SECOND_IN_MILLIS = 1000;
    private static final int DEFAULT_MARK_WIDTH_MM = 58;
    private static final int DEFAULT_MARK_HEIGHT_MM = 130;
    private static final int DEFAULT_RECT_WIDTH_MM = 15;
    private static final int DEFAULT_RECT_HEIGHT_MM = DEFAULT_RECT_WIDTH_MM;
    private static final int DEFAULT_RECT_BOUND_MM = 3;

    private WindowManager mWindowManager;
    private int mMarkWidth = DEFAULT_MARK_WIDTH_MM;
    private int mMarkHeight = DEFAULT_MARK_HEIGHT_MM;
    private int mRectWidth = DEFAULT_RECT_WIDTH_MM;
    private int mRectHeight = DEFAULT_RECT_HEIGHT_MM;
    private int mRectBound = DEFAULT_RECT_BOUND_MM;
    private int mTimeOutInSeconds = DEFAULT_TIMEOUT_IN_SECOND;
    private CountDownTimer mCountDownTimer;
    /**
     * Non-null means an overlay is built, and addView does nothing while it is set. It is cleared
     * by removeFloatRelativeLayoutViews or by a failed window add.
     */
    private RelativeLayout mFloatRelativeLayout;

    /**
     * The Handler is made on the thread that constructs the service, so onChange runs on that
     * thread.
     */
    private final SettingsObserver mSettingsObserver = new SettingsObserver(new Handler());

    private final class SettingsObserver extends ContentObserver {
        private static final String OPLUS_SYSTEM_FOLDING_MODE = "oplus_system_folding_mode";
        private final Uri OPLUS_SYSTEM_FOLDING_MODE_URI = Settings.Global.getUriFor(OPLUS_SYSTEM_FOLDING_MODE);

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // With notifyForDescendants false, only changes to this exact setting URI are
            // reported.
            getContentResolver().registerContentObserver(OPLUS_SYSTEM_FOLDING_MODE_URI, false, this);
        }

        public void unregister() {
            getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            if (OPLUS_SYSTEM_FOLDING_MODE_URI.equals(uri)) {
                // Only the overlay is removed here; the countdown timer and the service keep
                // running.
                removeFloatRelativeLayoutViews();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Display secondaryDisplay = getSecondaryDisplay(this);
        // With no matching display the service stops itself, and mWindowManager stays null.
        if (secondaryDisplay == null) {
            Log.e(TAG, "no secondary display found");
            stopSelf();
            return;
        }
        // A window context of the overlay type on the secondary display makes mWindowManager place
        // windows on that display. The type must match wmParams.type set in addView.
        Context wContext = createDisplayContext(secondaryDisplay)
                .createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
        mWindowManager = (WindowManager) wContext.getSystemService(Context.WINDOW_SERVICE);
        mSettingsObserver.register();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Finds a non-default display that has the same name as the default display.
    public Display getSecondaryDisplay(Context context){
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display defaultDisplay = manager.getDisplay(Display.DEFAULT_DISPLAY);
        // This category also returns disabled displays, so a panel that is currently off can still
        // be matched. The first match in array order is returned.
        Display[] displays = manager.getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED");
        for(Display display : displays){
            if(display.getDisplayId() != Display.DEFAULT_DISPLAY
                    && display.getName().equals(defaultDisplay.getName())) {
                return display;
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // addView is a no-op while the overlay exists, so repeated start commands do not stack
        // windows. START_NOT_STICKY means the service is not restarted after being killed.
        addView();
        return START_NOT_STICKY;
    }

    private void addView() {
        Log.i(TAG, "addView");
        if (mFloatRelativeLayout == null) {
            mFloatRelativeLayout = new RelativeLayout(this);
            mFloatRelativeLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG,"onViewAttachedToWindow");
                    // The attach callback comes after addView has assigned the new timer, so this
                    // is where the countdown actually begins.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.start();
                    }
                    SystemUiVisibilityManager.getInstance().hideSystemUiElement(v.getWindowInsetsController(), v,
                            getContentResolver(), false);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG,"onViewDetachedFromWindow");
                    // Undoes the system UI hiding done on attach.
                    SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
                }
            });
            mFloatRelativeLayout.setBackgroundColor(Color.argb(0xff, 0, 0, 0));

            final Size pixelPerMM = getPixelPerMM();
            // Millimetre values are scaled by the screen's pixels per millimetre. At 16 pixels a
            // millimetre the defaults give a 928x2080 bitmap, each bracket arm 240 long and 48 thick.
            final Size markSize = new Size(mMarkWidth * pixelPerMM.getWidth(), mMarkHeight * pixelPerMM.getHeight());
            final int markWidth = mRectWidth * pixelPerMM.getWidth();
            final int markHeight = mRectHeight * pixelPerMM.getHeight();
            final int markHorizontalBound = mRectBound * pixelPerMM.getWidth();
            final int markVerticalBound = mRectBound * pixelPerMM.getHeight();
            Log.i(TAG, String.format(Locale.US,
                    "markWidth=%d, markHeight=%d, markHorizontalBound=%d, markVerticalBound=%d",
                    markWidth, markHeight, markHorizontalBound, markVerticalBound));
            // The bitmap is exactly markSize, transparent except for the corner brackets, so the
            // layout's black background shows through the rest.
            final Bitmap bitmap = getMarkImage(markSize, markWidth, markHeight, markHorizontalBound, markVerticalBound);

            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParamsImageView = new ViewGroup.LayoutParams(
                    markSize.getWidth(), markSize.getHeight());
            imageView.setLayoutParams(layoutParamsImageView);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(markSize.getWidth(), markSize.getHeight());
            // Centring puts the brackets in the middle of the full-screen layout.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFloatRelativeLayout.addView(imageView, layoutParams);

            final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.setTitle("MARK_UI");
            // These flags keep the screen on, hide the status bar, show over the lock screen and
            // wake the screen when the window is added.
            wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            wmParams.format = PixelFormat.TRANSLUCENT;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.gravity = Gravity.TOP | Gravity.START;
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            // BRIGHTNESS_OVERRIDE_NONE leaves the user's brightness as it is.
            wmParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            // NOSENSOR keeps the orientation fixed regardless of how the device is rotated.
            wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            try {
                mWindowManager.addView(mFloatRelativeLayout, wmParams);

                // Any earlier timer is cancelled before it is replaced, so two countdowns never
                // run together.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // Runs for 1000 × 600 = 600000 ms with ticks every second. The ticks do nothing;
                // only onFinish acts.
                mCountDownTimer = new CountDownTimer(SECOND_IN_MILLIS * mTimeOutInSeconds, SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto quit");
                        Toast.makeText(MiniMarkUIService.this, "time to quit", Toast.LENGTH_LONG)
                                .show();
                        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                        // Turns the screen off, using the uptime clock that PowerManager expects
                        // for the event time.
                        powerManager.goToSleep(SystemClock.uptimeMillis());
                        // The overlay is removed before stopSelf, so the window is gone even
                        // before onDestroy repeats the removal.
                        removeView();
                        stopSelf();
                    }
                };
            } catch (Exception e) {
                Log.e(TAG, "addView failed!", e);
                mFloatRelativeLayout = null;
            }
        }
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        if (mCountDownTimer != null) {
            // The timer is cancelled first so it cannot fire after the overlay is gone.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        removeFloatRelativeLayoutViews();
    }

    private void removeFloatRelativeLayoutViews() {
        if (mFloatRelativeLayout != null) {
            try {
                // Removal from the window manager is attempted only while it holds the layout.
                // The finally block clears the field even if removal throws, so the next addView
                // starts afresh.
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

    private Size getPixelPerMM() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.i(TAG, displayMetrics.toString());
        // Dots per inch divided by 25.4 gives pixels per millimetre, rounded separately for each
        // axis. For example, an xdpi of 403 gives 403 × 10 / 254 ≈ 15.87, which rounds to 16.
        int markPixelW = Math.round(displayMetrics.xdpi * 10 / 254);
        int markPixelH = Math.round(displayMetrics.ydpi * 10 / 254);
        return new Size(markPixelW, markPixelH);
    }

    private Bitmap getMarkImage(Size markSize,
                                int markWidth,
                                int markHeight,
                                int markHorizontalBound,
                                int markVerticalBound) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap bitmap = Bitmap.createBitmap(markSize.getWidth(), markSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 绘制透明色
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(Color.WHITE);
        // Top-left corner: a horizontal bar markWidth long and markVerticalBound thick, then a
        // vertical bar markHorizontalBound thick and markHeight long, both starting at the origin.
        canvas.drawRect(0, 0, markWidth, markVerticalBound, paint);
        canvas.drawRect(0, 0, markHorizontalBound, markHeight, paint);
        // Top-right corner: the bars are anchored to the right edge. With a 928-wide bitmap and
        // 240-long arms, the top bar spans x from 688 to 928.
        canvas.drawRect(markSize.getWidth() - markWidth, 0, markSize.getWidth(), markVerticalBound, paint);
        canvas.drawRect(markSize.getWidth() - markHorizontalBound, 0, markSize.getWidth(), markHeight, paint);
        // Bottom-left corner: the vertical bar rises markHeight from the bottom edge, and the
        // horizontal bar lies along that edge.
        canvas.drawRect(0, markSize.getHeight() - markHeight, markHorizontalBound, markSize.getHeight(), paint);
        canvas.drawRect(0, markSize.getHeight() - markVerticalBound, markWidth, markSize.getHeight(), paint);
        // Bottom-right corner mirrors the top-right one against the bottom edge.
        canvas.drawRect(markSize.getWidth() - markWidth, markSize.getHeight() - markVerticalBound, markSize.getWidth(), markSize.getHeight(), paint);
        canvas.drawRect(markSize.getWidth() - markHorizontalBound, markSize.getHeight() - markHeight, markSize.getWidth(), markSize.getHeight(), paint);
        return bitmap;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The overlay and timer are removed before the observer is unregistered and the service
        // finishes.
        removeView();
        mSettingsObserver.unregister();
        super.onDestroy();
    }
}
