/*
 * Drives a charge-hold loop for a test screen. A singleton takes battery snapshots from a
 * BatteryMonitor, caches the latest one and passes it on to registered listeners. A single-thread
 * scheduler checks every five seconds whether the battery level is above, at or below a capacity
 * target and switches charging through ChargerTestUtils to steer toward it. initialized() must run
 * before startChargingProcess() or stopChargingProcess(), because both use the executor it
 * creates, and uninitialized() shuts that executor down. A foreground target overrides the
 * background one, and stopping takes effect only once both targets are back to
 * INVALID_BATTERY_CAPACITY_TARGET.
 */
package com.oplus.engineermode.charge.base;

import android.os.BatteryManager;

import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ChargeModule {
    private static final String TAG = "ChargeModule";

    /**
     * These record the last command the loop sent. The loop sends again only when the wanted state
     * differs from this one or the battery status no longer matches it.
     */
    private static final int STATE_INIT = -1;
    private static final int STATE_CHARGE = 0;
    private static final int STATE_DISCHARGE = 1;
    private static final int STATE_STABLE = 2;

    private static final int BATTERY_CAPACITY_MAX = 100;

    /**
     * Marks a target as unset, so getCapacityTarget falls through to the next source when it sees
     * this value.
     */
    public static final int INVALID_BATTERY_CAPACITY_TARGET = -1;

    private static final int DELAY_DEFAULT_IN_SECONDS = 5;

    private boolean mInitialized;

    private BatteryProperties mBatteryProperties;

    private final BatteryMonitor mBatteryMonitor;

    private final Object mLock = new Object();

    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;

    /**
     * There are two independent requesters; getChargeToFull ORs these two flags.
     */
    private boolean mChargeToFullForForeground;
    private boolean mChargeToFullForBackground;

    private int mBatteryCapacityTargetForForeground;
    private int mBatteryCapacityTargetForBackground;

    /**
     * Written only by the scheduled loop; it stays STATE_INIT until a command is sent while a USB
     * or AC charger is online.
     */
    private int mLastState = STATE_INIT;

    private static ChargeModule sChargeModule = null;

    private final List<BatteryPropertiesListener> mBatteryPropertiesListeners;

    /**
     * The only listener handed to BatteryMonitor. It caches each snapshot for the charge loop and
     * then replays it to registered listeners under mLock, so registration changes can't
     * interleave with a dispatch.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
            mBatteryProperties = batteryProperties;
            synchronized (mLock) {
                if (!mBatteryPropertiesListeners.isEmpty()) {
                    for (BatteryPropertiesListener listener : mBatteryPropertiesListeners) {
                        if (listener != null) {
                            listener.onBatteryStatusChanged(batteryProperties);
                        }
                    }
                }
            }
        }
    };

    /**
     * Both targets start unset, so startChargingProcess throws until one of the setters has been
     * called.
     */
    private ChargeModule() {
        mBatteryCapacityTargetForForeground = INVALID_BATTERY_CAPACITY_TARGET;
        mBatteryCapacityTargetForBackground = INVALID_BATTERY_CAPACITY_TARGET;
        synchronized (mLock) {
            mBatteryPropertiesListeners = new ArrayList<>();
        }
        mBatteryMonitor = new BatteryMonitor();
    }

    public static synchronized ChargeModule getInstance() {
        if (sChargeModule == null) {
            sChargeModule = new ChargeModule();
        }
        return sChargeModule;
    }

    /**
     * A second call while initialized does nothing. A new executor is created on each cycle
     * because uninitialized() shuts down the old one, and a shut-down executor cannot be reused.
     */
    public void initialized() {
        Log.i(TAG, "initialized mInitialized = " + mInitialized);
        if (!mInitialized) {
            mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
            mBatteryMonitor.startMonitor();
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // Clears any handle left from an earlier cycle so that startChargingProcess can
            // schedule again.
            mScheduledFuture = null;
            mInitialized = true;
        }
    }

    public void setSampleDelayInMillis(int delayInMillis) {
        mBatteryMonitor.setSampleDelayInMillis(delayInMillis);
    }

    /**
     * After shutdown() the periodic charge task no longer recurs, and the executor rejects new
     * tasks until initialized() runs again.
     */
    public void uninitialized() {
        Log.i(TAG, "uninitialized mInitialized = " + mInitialized);
        if (mInitialized) {
            mBatteryMonitor.unregisterBatteryStatusListener();
            mBatteryMonitor.stopMonitor();
            mScheduledExecutorService.shutdown();
            mScheduledFuture = null;
            mInitialized = false;
        }
    }

    /**
     * The replay runs on the caller's thread, outside mLock, before the listener is added to the
     * list. A listener already in the list is neither replayed to nor added again.
     */
    public boolean registerBatteryStatusListener(BatteryPropertiesListener listener) {
        synchronized (mLock) {
            if (mBatteryPropertiesListeners.contains(listener)) {
                return false;
            }
        }
        // make the listener get battery properties when no battery status changed
        if (mBatteryProperties != null) {
            listener.onBatteryStatusChanged(mBatteryProperties);
        }
        synchronized (mLock) {
            return mBatteryPropertiesListeners.add(listener);
        }
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean unregisterBatteryStatusListener(BatteryPropertiesListener listener) {
        synchronized (mLock) {
            return mBatteryPropertiesListeners.remove(listener);
        }
    }

    /**
     * Passing INVALID_BATTERY_CAPACITY_TARGET clears the foreground request so the background
     * target, if set, applies again; any other value is stored as given.
     */
    public void setForegroundCapacityTarget(int capacityTarget, boolean chargeToFull) {
        Log.i(TAG, "mBatteryCapacityTargetForForeground = " + capacityTarget
                + ", mChargeToFullForForeground = " + chargeToFull);
        mBatteryCapacityTargetForForeground = capacityTarget;
        mChargeToFullForForeground = chargeToFull;
    }

    public void setBackgroundCapacityTarget(int capacityTarget, boolean chargeToFull) {
        Log.i(TAG, "setBackgroundCapacityTarget = " + capacityTarget
                + ", mChargeToFullForBackground = " + chargeToFull);
        mBatteryCapacityTargetForBackground = capacityTarget;
        mChargeToFullForBackground = chargeToFull;
    }

    /**
     * Full charging counts only when the active target is exactly 100 and either requester asked
     * for it; a target of 80 with both flags true still yields false.
     */
    private boolean getChargeToFull() {
        int capacityTarget = getCapacityTarget();
        return (capacityTarget == BATTERY_CAPACITY_MAX) && (mChargeToFullForForeground || mChargeToFullForBackground);
    }

    /**
     * Throws if neither target is set. The loop is scheduled only once, so repeated calls while a
     * future is held just log. The first check runs after five seconds, and each later check
     * starts five seconds after the previous run ends.
     */
    public void startChargingProcess() {
        final int capacityTarget = getCapacityTarget();
        if (capacityTarget == INVALID_BATTERY_CAPACITY_TARGET) {
            throw new RuntimeException("invalid battery capacity target parameter");
        }
        Log.i(TAG, "startChargingProcess, battery capacity target = " + capacityTarget
                + ", charge to full = " + getChargeToFull());
        if (mScheduledFuture == null && !mScheduledExecutorService.isShutdown()) {
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Nothing happens until the monitor has delivered a first snapshot.
                            if (mBatteryProperties != null) {
                                // A level above the target calls for discharge; for example,
                                // target 80 with level 85 takes this branch.
                                if (getCapacityTarget() < mBatteryProperties.mBatteryLevel) {
                                    // Skips resending when the loop is already in discharge and
                                    // the battery reports discharging or not charging.
                                    if (mLastState != STATE_DISCHARGE
                                            || (mBatteryProperties.mBatteryStatus != BatteryManager.BATTERY_STATUS_DISCHARGING
                                                && mBatteryProperties.mBatteryStatus != BatteryManager.BATTERY_STATUS_NOT_CHARGING)) {
                                        ChargerTestUtils.setWirelessRXEnable(false);
                                        // The state is recorded only when a USB or AC charger is
                                        // present, so without one the commands repeat on every
                                        // tick.
                                        if (mBatteryProperties.mChargerUsbOnline
                                                || mBatteryProperties.mChargerAcOnline) {
                                            ChargerTestUtils.disableChargeFull();
                                            mLastState = STATE_DISCHARGE;
                                        }
                                    }
                                } else {
                                    // Since a level above the target was handled above, this
                                    // branch means level equals target. It holds steady unless
                                    // full charging is wanted and the battery is not yet reported
                                    // full; target 100 with charge-to-full set, level 100 and
                                    // status charging falls through to the charge branch.
                                    if (getCapacityTarget() <= mBatteryProperties.mBatteryLevel
                                            && (!getChargeToFull() || (mBatteryProperties.mBatteryStatus
                                            == BatteryManager.BATTERY_STATUS_FULL))) {
                                        if (mLastState != STATE_STABLE
                                                    || mBatteryProperties.mBatteryStatus
                                                    != BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                                            ChargerTestUtils.setWirelessRXEnable(false);
                                            if (mBatteryProperties.mChargerUsbOnline
                                                    || mBatteryProperties.mChargerAcOnline) {
                                                Log.i(TAG, "mBatteryStatus= " + mBatteryProperties.mBatteryStatus
                                                        + ", charge to full = " + getChargeToFull());
                                                // A battery already reported full only records
                                                // STATE_STABLE, with no charger command.
                                                if (mBatteryProperties.mBatteryStatus
                                                        != BatteryManager.BATTERY_STATUS_FULL) {
                                                    ChargerTestUtils.enableChargeFull();
                                                    ChargerTestUtils.disableCharge();
                                                }
                                                mLastState = STATE_STABLE;
                                            }
                                        }
                                    } else {
                                        // Reached when the level is below the target, or at the
                                        // target while still waiting for full; commands are resent
                                        // unless the loop is already in charge state with status
                                        // charging.
                                        if (mLastState != STATE_CHARGE
                                                || mBatteryProperties.mBatteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
                                            ChargerTestUtils.setWirelessRXEnable(true);
                                            if (mBatteryProperties.mChargerUsbOnline
                                                    || mBatteryProperties.mChargerAcOnline) {
                                                // enableChargeFull is skipped when the status is
                                                // already charging, but the state is still recorded.
                                                if (mBatteryProperties.mBatteryStatus
                                                        != BatteryManager.BATTERY_STATUS_CHARGING) {
                                                    ChargerTestUtils.enableChargeFull();
                                                }
                                                mLastState = STATE_CHARGE;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                     }, DELAY_DEFAULT_IN_SECONDS, DELAY_DEFAULT_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Acts only once both targets are cleared; while either requester still holds a target, the
     * loop keeps running. The restore task is queued on the same single thread, so it runs after
     * any loop iteration already in progress.
     */
    public void stopChargingProcess() {
        final int capacityTarget = getCapacityTarget();
        Log.i(TAG, "stopChargingProcess, battery capacity target = " + capacityTarget);
        if (capacityTarget == INVALID_BATTERY_CAPACITY_TARGET) {
            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }
            mScheduledExecutorService.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            ChargerTestUtils.setWirelessRXEnable(true);
                            ChargerTestUtils.enableChargeFull();
                        }
                    });
        }
    }

    /**
     * The foreground target wins: foreground 60 with background 90 gives 60, and an unset
     * foreground with background 90 gives 90.
     */
    private int getCapacityTarget() {
        if (mBatteryCapacityTargetForForeground != INVALID_BATTERY_CAPACITY_TARGET) {
            return mBatteryCapacityTargetForForeground;
        }
        if (mBatteryCapacityTargetForBackground != INVALID_BATTERY_CAPACITY_TARGET) {
            return mBatteryCapacityTargetForBackground;
        }
        return INVALID_BATTERY_CAPACITY_TARGET;
    }
}
