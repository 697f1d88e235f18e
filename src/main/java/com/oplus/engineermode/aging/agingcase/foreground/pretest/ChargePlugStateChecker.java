/*
 * Watches whether the device is charging and whether the charger reading is high enough, and
 * raises a looping sound plus a repeated toast when it is not. Two sources feed checkChargeState:
 * a receiver for battery-changed broadcasts sets the charging flag, and a poll that reschedules
 * itself every 5 s parses a properties string for the voltage. The mCanceled flag makes the alert
 * start once per failure and stop when both conditions recover. getInstance keeps a single shared
 * instance. StopCheckChargeState releases the player, unregisters the receiver and clears that
 * instance, so the next getInstance builds a fresh checker.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Charge State Checker.
 */
public class ChargePlugStateChecker {
    private static final String TAG = "ChargePlugStateChecker";

    /**
     * Cleared by StopCheckChargeState, so a later getInstance constructs a new checker with the
     * context passed at that time.
     */
    private static ChargePlugStateChecker sInstance = null;

    private Context mContext;
    /**
     * Set from BatteryManager.isCharging at construction and then by the receiver on each battery
     * broadcast.
     */
    private boolean mIsInChargeState = false;
    /**
     * True while no alert is active. notifyChargeStateErr starts the alert only when this is true,
     * and the toast loop stops rescheduling once it becomes true again.
     */
    private boolean mCanceled = true;
    private boolean mCheckStarted = false;
    private Handler mHandler;
    /**
     * Holds the last value that parsed successfully. While nothing has parsed it stays 0, which
     * keeps the check failing.
     */
    private int mChargerVoltage = 0;
    private Toast mChargeStateErrToast;
    private BatteryManager mBatteryManager;
    private MediaPlayer mMediaPlayer;

    /**
     * The reading must be strictly greater than this value: 4600 fails and 4601 passes while
     * charging.
     */
    private final int VOL_THRESHOLD = 4600;

    /**
     * Charge Check Constructor.
     * @param context Context
     */
    private ChargePlugStateChecker(Context context) {
        mContext = context;
        mHandler = new Handler();

        mBatteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        // mCheckStarted is still false here, so the checkChargeState call inside returns early.
        // The first real check comes from the receiver or from the next poll.
        updateChargeVoltage();
        checkChargeStateOnce();

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mChargeReceiver, filter);
        mCheckStarted = true;
    }

    /**
     * Get Instance.
     * @param context Context
     * @return ChargePlugStateChecker
     */
    public static ChargePlugStateChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChargePlugStateChecker(context);
        }
        return sInstance;
    }

    private void checkChargeStateOnce() {
        if (mBatteryManager == null) {
            Log.e(TAG, "BatteryManager is null, fail to get Charing state");
            return;
        }
        mIsInChargeState = mBatteryManager.isCharging();
    }

    /**
     * For example, charging with a reading of 4700 cancels the alert, while a reading of 4600, or
     * not charging at all, raises it.
     */
    public void checkChargeState() {
        if (!mCheckStarted) {
            return;
        }
        Log.d(TAG, "mIsInChargeState=" + mIsInChargeState + " mChargerVoltage=" + mChargerVoltage);
        //check charge state and voltage together to sure device in power mode
        if (mIsInChargeState && mChargerVoltage > VOL_THRESHOLD) {
            cancelNotify();
        } else {
            notifyChargeStateErr();
        }
    }

    /**
     * Stop Check Charge.
     */
    public void StopCheckChargeState() {
        // cancelNotify stops the player before it is released here.
        cancelNotify();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCheckStarted = false;
        // After this, mCheckStarted is false, so a poll that is still pending does nothing and the
        // 5 s chain ends.
        mContext.unregisterReceiver(mChargeReceiver);
        sInstance = null;
    }

    private void playMultimedia() {
        Log.d(TAG, "playMultimedia");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // A player that is already looping is left alone, so repeated calls do not restart the
            // sound.
            if (!mMediaPlayer.isPlaying()) {
                // reset returns the player to idle, so a new data source can be set after a
                // previous stop.
                mMediaPlayer.reset();
                SystemClock.sleep(100);
                assetFileDescriptor = mContext.
                        getResources().openRawResourceFd(R.raw.charge_off);
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                mMediaPlayer.prepare();
                SystemClock.sleep(100);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setVolume(0.1f, 0.1f);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            // Any failure while loading or starting the sound is only logged, and
            // notifyChargeStateErr still goes on to show the toast.
            Log.i(TAG, e.getMessage());
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close assetFileDescriptor :"
                            + assetFileDescriptor);
                }
            }
        }
    }

    private void notifyChargeStateErr() {
        Log.d(TAG, "Now is not in right charging");
        // While an alert is already running, repeated failures from the poll or the receiver do
        // not restart the sound or start a second toast loop.
        if (!mCanceled) {
            return;
        }

        playMultimedia();
        // This must be cleared before showToastUntilCancel runs, because that method returns at
        // once while mCanceled is true.
        mCanceled = false;
        showToastUntilCancel();
    }

    private void cancelNotify() {
        Log.d(TAG, "Now is Charging state, and voltage is correct");

        if (mMediaPlayer != null) {
            // A stopped player needs a reset before it can be reused, which playMultimedia
            // performs.
            mMediaPlayer.stop();
        }

        if (mChargeStateErrToast != null) {
            mChargeStateErrToast.cancel();
        }

        // Once this is true, the pending toast loop ends at its next tick and the next failure can
        // start a new alert.
        mCanceled = true;
    }

    private void updateChargeVoltage() {
        // The result is read as properties text with key=value lines, and the voltage comes from
        // the battery_charge_now key.
        String properties = OplusChargerHelper.queryChargeInfo();
        Properties mdProperties = new Properties();
        String targetKey = "battery_charge_now";

        if (!TextUtils.isEmpty(properties)) {
            StringReader stringReader = new StringReader(properties);
            try {
                mdProperties.load(stringReader);
                Log.i(TAG, mdProperties.toString());
            } catch (IOException e) {
                Log.e(TAG, "queryChargeInfo catch exception, e = " + e.getMessage());
            } finally {
                stringReader.close();
            }
        }

        // If the query was empty or the key is missing, value is null and trim throws. The catch
        // then keeps the previous voltage.
        String value = mdProperties.getProperty(targetKey);
        try {
            mChargerVoltage = Integer.parseInt(value.trim());
            Log.d(TAG, "Current charge voltage: " + mChargerVoltage);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        // Every poll re-evaluates the state even without a battery broadcast, so a voltage drop
        // while plugged in is still caught within about 5 s.
        checkChargeState();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mCheckStarted) {
                    updateChargeVoltage();
                }
            }
        }, 5000);
    }

    private BroadcastReceiver mChargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, -1 is used, which matches no status or plug type and so
            // counts as not charging.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isChargeStateOn = (status == BatteryManager.BATTERY_STATUS_CHARGING);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // 15 covers every plug type combined
            boolean isChargePlugOn = (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                    || (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                    || (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                    || (plugged == 15);

            Log.d(TAG, "isChargeStateOn: " + isChargeStateOn + ", isChargePlugOn: " + isChargePlugOn);
            // Either a charging status or a recognised plug type is enough, so a device that is
            // plugged in but not reporting charging still passes this half of the check.
            mIsInChargeState = isChargeStateOn || isChargePlugOn;
            checkChargeState();
        }
    };

    /**
     * Reschedules itself every 3 s until mCanceled is true and shows a fresh long toast each
     * round. Cancelling the previous toast first keeps toasts from piling up.
     */
    private void showToastUntilCancel() {
        if (mCanceled) {
            Log.d(TAG, "Notice is canceled");
            return;
        }

        if (mChargeStateErrToast != null) {
            mChargeStateErrToast.cancel();
        }

        // A toast is shown only while the same condition that checkChargeState tests still fails.
        // Otherwise the loop keeps ticking without showing anything.
        if (!mIsInChargeState || mChargerVoltage <= VOL_THRESHOLD) {
            mChargeStateErrToast = Toast.makeText(mContext,
                    R.string.charge_off_notice, Toast.LENGTH_LONG);
            mChargeStateErrToast.show();
        }

        mHandler.postDelayed(new Runnable() {
            public void run() {
                showToastUntilCancel();
            }
        }, 3000);
    }
}
