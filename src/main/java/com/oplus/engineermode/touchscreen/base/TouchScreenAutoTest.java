/*
 * Drives a two-stage touch panel self-test on a worker looper: first a screen-on baseline test,
 * then a screen-off baseline test in which the device is put to sleep and woken again. When a
 * background color is set, start first shows a colored view on the UI looper and begins testing
 * half a second after the view is attached. Each stage runs as a posted task on the worker
 * handler, and the end of the screen-on stage sends a message that removes the view and launches
 * the screen-off stage. The callback hears about each stage as it ends, and the listener gets both
 * results at the end. stop sets a quit flag and clears the worker queue.
 */
package com.oplus.engineermode.touchscreen.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.utils.Log;

/**
 * an class use for implement tp auto test.
 */
public class TouchScreenAutoTest {
    private static final String TAG = "TouchScreenAutoTest";

    private static final int DEFAULT_BACKGROUND_COLOR = 0;
    private static final long DELAY_HALF_SECOND = 500L;
    /**
     * Message codes handled by InternalHandler; any other code throws.
     */
    private static final int MSG_UPDATE_SCREEN_ON_TP_AUTO_TEST_RESULT = 10000;
    private static final int MSG_START_SCREEN_OFF_TP_AUTO_TEST = 10001;
    /**
     * Upper bound in milliseconds on the wake lock held during the screen-off stage; the lock
     * lapses after this time even if it has not been released.
     */
    private static final long TIMEOUT_LOCK = 10000L;

    /**
     * Worker handler. All test stages and their callbacks run on its looper, so the shared result
     * fields are written from that thread.
     */
    private Handler mSubHandler;
    private Handler mUiHandler;
    private boolean mQuitTest;
    private int mTpIcId;
    private boolean mScreenOnTpAutoTestEnable;
    private boolean mScreenOffTpAutoTestEnable;
    private boolean mAgingMode;
    private boolean mSubScreenAgingMode;
    private AutoTestResult mScreenOnTestResult;
    private AutoTestResult mScreenOffTestResult;
    private TpUiManager mTpUiManager;
    /**
     * Zero means no test view is shown and testing starts at once. Any other value is passed to
     * TpUiManager as the view's background.
     */
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private AutoTestListener mAutoTestListener;
    private AutoTestCallback mAutoTestCallback;
    private KeyguardManager mKeyguardManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Null arguments leave the matching members null, and with a null subLooper start never runs a
     * test.
     */
    public TouchScreenAutoTest(Context context, Looper uiLooper, Looper subLooper) {
        if (context != null) {
            mTpUiManager = new TpUiManager(context);
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = IPowerManagerImpl.newWakeLock(context,
                    PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }

        if (uiLooper != null) {
            mUiHandler = new Handler(uiLooper);
        }

        if (subLooper != null) {
            mSubHandler = new InternalHandler(subLooper);
        }
    }

    private class InternalHandler extends Handler {

        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg = " + msg.what);
            // After stop, messages that reach this handler are dropped, so a stage boundary
            // reached after stop goes no further.
            if (mQuitTest) {
                Log.i(TAG, "already quit test, no handle message");
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_SCREEN_ON_TP_AUTO_TEST_RESULT:
                    // The view exists only when a background color was set, so it is removed only
                    // in that case, before the screen-off stage turns the screen off.
                    if (mBackgroundColor != DEFAULT_BACKGROUND_COLOR && mTpUiManager != null) {
                        mTpUiManager.removeView();
                    }
                    sendEmptyMessage(MSG_START_SCREEN_OFF_TP_AUTO_TEST);
                    break;
                case MSG_START_SCREEN_OFF_TP_AUTO_TEST:
                    if (mSubHandler != null) {
                        mSubHandler.post(() -> {
                            if (mScreenOffTpAutoTestEnable) {
                                // The steps run in this order: arm the screen-off test, put the
                                // device to sleep, wait half a second, read the result, then wake
                                // the device and release the lock. The wake lock keeps the CPU
                                // running while the screen is off.
                                mWakeLock.acquire(TIMEOUT_LOCK);

                                CommonTpAutoTest.enableScreenOffBaselineTest(mTpIcId);
                                mPowerManager.goToSleep(SystemClock.uptimeMillis());
                                SystemClock.sleep(DELAY_HALF_SECOND);

                                mScreenOffTestResult = CommonTpAutoTest.screenOffBaselineTest(mTpIcId);

                                mPowerManager.wakeUp(SystemClock.uptimeMillis(),
                                        PowerManager.WAKE_REASON_APPLICATION,
                                        PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                                mWakeLock.release();

                                // The keyguard is dismissed only when it is not secure, so a
                                // device with a secure lock stays locked after waking.
                                if (mKeyguardManager != null && !mKeyguardManager.isKeyguardSecure()) {
                                    IWindowManagerWrapper.dismissKeyguard();
                                }
                            } else {
                                mScreenOffTestResult = new AutoTestResult(null, true);
                            }

                            if (mAutoTestCallback != null) {
                                mAutoTestCallback.onScreenOffTpAutoTestDone(mScreenOffTestResult);
                            }

                            // The listener is called only here, after both stages, so it receives
                            // the screen-on and screen-off results of the same run together.
                            if (mAutoTestListener != null) {
                                mAutoTestListener.onAutoTestDone(mScreenOnTestResult, mScreenOffTestResult);
                            }
                        });
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs the screen-on stage as a task on the worker looper and, when it ends, sends the message
     * that leads on to the screen-off stage.
     */
    private void startAutoTest() {
        Log.i(TAG, "startAutoTest");
        if (mSubHandler != null) {
            mSubHandler.post(() -> {
                if (mScreenOnTpAutoTestEnable) {
                    // The order of the nested conditions sets the priority: aging mode wins over
                    // sub-screen aging mode, and with neither set the model-mode test runs.
                    mScreenOnTestResult = mAgingMode ? CommonTpAutoTest.baselineTestForAging(mTpIcId)
                            : mSubScreenAgingMode ? CommonTpAutoTest.baselineSubTestForAging(mTpIcId)
                            : CommonTpAutoTest.baselineTestForExcludeAging(mTpIcId);
                } else {
                    mScreenOnTestResult = new AutoTestResult(null, true);
                }
                if (mAutoTestCallback != null) {
                    mAutoTestCallback.onScreenOnTpAutoTestDone(mScreenOnTestResult);
                }
                if (mSubHandler != null) {
                    mSubHandler.sendMessage(mSubHandler.obtainMessage(MSG_UPDATE_SCREEN_ON_TP_AUTO_TEST_RESULT));
                }
            });
        }
    }

    /**
     * start tp auto test
     */
    public void start() {
        Log.i(TAG, "start");
        // Clearing both results keeps a new run from reporting values left over from an earlier
        // one.
        mScreenOnTestResult = null;
        mScreenOffTestResult = null;

        // With a background color set, testing waits until the view is attached on the UI looper
        // and then a further half second, so the screen-on test runs while the colored view is
        // shown.
        if (mBackgroundColor != DEFAULT_BACKGROUND_COLOR) {
            if (mTpUiManager != null) {
                mUiHandler.post(() -> {
                    mTpUiManager.addView(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            if (mSubHandler != null) {
                                mSubHandler.postDelayed(() -> startAutoTest(), DELAY_HALF_SECOND);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // do nothing
                        }
                    }, mBackgroundColor);
                });
            }
        } else {
            startAutoTest();
        }
    }

    /**
     * stop tp auto test
     */
    public void stop() {
        Log.i(TAG, "stop");
        // The flag makes InternalHandler ignore later messages. The view is removed on the UI
        // looper where it was added, and pending worker tasks and messages are cleared, though a
        // task that is already running still finishes.
        mQuitTest = true;

        mUiHandler.post(() -> {
            if (mTpUiManager != null) {
                mTpUiManager.removeView();
            }
        });

        if (mSubHandler != null) {
            mSubHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * init
     *
     * @param screenOnEnable  screen on test enable
     * @param screenOffEnable screen off test enable
     */
    public void init(boolean screenOnEnable, boolean screenOffEnable) {
        // The flags are read when each stage task runs, so a change applies to any stage that has
        // not yet begun. A disabled stage reports a pass with null info.
        mScreenOnTpAutoTestEnable = screenOnEnable;
        mScreenOffTpAutoTestEnable = screenOffEnable;
    }

    /**
     * tp auto test listener
     */
    public interface AutoTestListener {
        /**
         * result callback
         *
         * @param screenOnResult  screen on result
         * @param screenOffResult screen off result
         */
        void onAutoTestDone(AutoTestResult screenOnResult, AutoTestResult screenOffResult);
    }

    /**
     * register AutoTestListener
     *
     * @param listener register callback
     */
    public void registerAutoTestListener(AutoTestListener listener) {
        mAutoTestListener = listener;
    }

    /**
     * auto test callback
     */
    public interface AutoTestCallback {
        /**
         * result callback
         *
         * @param result screen on result
         */
        void onScreenOnTpAutoTestDone(AutoTestResult result);

        /**
         * result callback
         *
         * @param result screen off result
         */
        void onScreenOffTpAutoTestDone(AutoTestResult result);
    }

    /**
     * register callback
     *
     * @param callback callback
     */
    public void setAutoTestCallback(AutoTestCallback callback) {
        mAutoTestCallback = callback;
    }

    /**
     * set background color
     *
     * @param bgColor background color
     */
    public void setBackgroundColor(int bgColor) {
        mBackgroundColor = bgColor;
    }

    /**
     * In aging mode the screen-on test runs in the panel's aging test mode.
     */
    public void setAgingMode(boolean agingMode) {
        mAgingMode = agingMode;
    }

    public void setSubScreenAgingMode(boolean agingMode) {
        // This is used only when aging mode is off, and it selects the sub-display aging variant
        // of the screen-on test.
        mSubScreenAgingMode = agingMode;
    }

    /**
     * tp ic id
     *
     * @param id ic id
     */
    public void setTpIcId(int id) {
        // The panel id passed to every test call in both stages.
        mTpIcId = id;
    }
}
