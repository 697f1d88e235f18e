/*
 * Runs a whole aging session as a foreground service. It moves through aging set items that
 * AgingScheduleManager hands out, and for each item it starts a background service, which it also
 * binds, and a foreground activity. On a manual launch it may ask to clear an older record and
 * check the test environment, then resets the global record and starts the first item. On a boot
 * launch it turns stored abnormal-boot info, or the last global state, into a boot event and
 * resumes. The public on… callbacks record an item's outcome and wait for the background process
 * to quit before the next item is fetched. When no item is left, the service saves the test
 * result, restores settings and shows the record screen. Throughout, it relays battery,
 * skin-temperature and screen events to registered listeners and keeps the running extremes in the
 * global aging record.
 */
package com.oplus.engineermode.aging.schedule;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.ChargePlugStateChecker;
import com.oplus.engineermode.aging.constant.AgingAppBlockErrType;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.monitor.BatteryStatusListener;
import com.oplus.engineermode.aging.monitor.BatteryStatusMonitor;
import com.oplus.engineermode.aging.monitor.DeviceSkinTemperatureListener;
import com.oplus.engineermode.aging.monitor.DeviceSkinTemperatureMonitor;
import com.oplus.engineermode.aging.monitor.ScreenOnOffListener;
import com.oplus.engineermode.aging.monitor.ScreenOnOffMonitor;
import com.oplus.engineermode.aging.record.AgingCountRecordManager;
import com.oplus.engineermode.aging.record.AgingSetItemRecord;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.record.SystemSettingManager;
import com.oplus.engineermode.aging.record.activity.AgingRecordActivity;
import com.oplus.engineermode.aging.setting.GlobalAgingSetting;
import com.oplus.engineermode.aging.ui.ManualLaunchConfirmDialog;
import com.oplus.engineermode.aging.ui.RebootDialog;
import com.oplus.engineermode.aging.ui.ScheduleDialog;
import com.oplus.engineermode.aging.utils.FactoryModeUtils;
import com.oplus.engineermode.aging.utils.LCDBrightnessManager;
import com.oplus.engineermode.aging.utils.LogAndDumpUtils;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingService;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingStateListener;
import com.oplus.engineermode.aidl.aging.schedule.IAgingScheduleCoreService;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.util.AgingModeSwitch;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * onCreate sets up the monitors, settings and foreground notification before any onStartCommand
 * arrives. onDestroy tears the same monitors down. Clients that bind receive only the keep-alive
 * binder.
 */
public class AgingScheduleCoreService extends Service {
    private static final String TAG = "AgingScheduleCoreService";

    /**
     * Sentinel for the min/max fields below, meaning "not loaded yet". The first callback that
     * sees it replaces it with the value stored in the current global aging record, and each new
     * aging session sets it again.
     */
    public static final int INVALID_PARAMETER = -100;

    /**
     * Id of the notification that keeps the service in the foreground; onAllAgingDone removes it
     * with stopForeground(true).
     */
    private static final int NOTIFICATION_ID = 909;

    private ChargeModule mChargeModule;

    /**
     * Set only by the BatteryStatusMonitor callback; replayed to late registrants and false until
     * the first event.
     */
    private boolean mIsCharging;
    /**
     * Derived from the charger-online flags in the ChargeModule callback, with 0 meaning battery
     * only; replayed to late registrants.
     */
    private int mPlugType;
    /**
     * Stays null until ChargeModule reports once; registerBatteryStatusListener uses that to tell
     * whether the cached capacity, temperature and status are real readings.
     */
    private BatteryProperties mBatteryProperties;

    private int mBatteryCapacity;
    /**
     * Read from the global aging setting in onCreate and handed to ChargeModule as the background
     * charge target.
     */
    private int mBatteryCapacityLimit;
    /**
     * Running extremes of battery level for this session, mirrored into the global aging record
     * whenever they widen.
     */
    private int mBatteryCapacityMin = INVALID_PARAMETER;
    private int mBatteryCapacityMax = INVALID_PARAMETER;

    private int mBatteryTemperature;
    /**
     * Read from the global aging setting in onCreate.
     */
    private int mBatteryTemperatureLimit;
    /**
     * Highest battery temperature seen this session; loaded lazily from the record, then only
     * raised.
     */
    private int mBatteryTemperatureMax = INVALID_PARAMETER;

    private int mBatteryStatus;

    private int mDeviceSkinTemperature;
    /**
     * Highest skin temperature seen this session, kept with the same lazy-load pattern as the
     * battery extremes.
     */
    private int mDeviceSkinTemperatureMax = INVALID_PARAMETER;

    /**
     * Last thermal status reported by the skin temperature monitor; it is 0 until the first report
     * and is replayed to new listeners.
     */
    private int mDeviceThermalStatus;

    /**
     * Listeners that receive the relayed battery events. Every shown iteration, add and remove on
     * this list holds mLock.
     */
    private List<BatteryStatusListener> mBatteryStatusListenerList;
    private BatteryStatusMonitor mBatteryStatusMonitor;

    private List<DeviceSkinTemperatureListener> mDeviceSkinTemperatureListenerList;
    private DeviceSkinTemperatureMonitor mDeviceSkinTemperatureMonitor;

    private ScreenOnOffMonitor mScreenOnOffMonitor;

    /**
     * When true, the environment check task may show a confirmation dialog instead of starting
     * aging at once.
     */
    private boolean mIsAgingEnvironmentCheckEnable;
    /**
     * Each of these flags gates one kind of battery error record in batteryNotifyCodeChanged; all
     * are read once in onCreate.
     */
    private boolean mIsBatteryI2CErrMonitorEnable;
    private boolean mIsBatteryParallelErrMonitorEnable;
    private boolean mIsBatterySocStuckMonitorEnable;
    private boolean mIsBatterySocJumpErrMonitorEnable;

    /**
     * Captured from the record in onAllAgingDone. Together with mSwitchOffLog it decides whether
     * onDestroy disables logging, so it stays false if the service dies before every item is done.
     */
    private boolean mAgingUninitialized;
    private boolean mSwitchOffLog;

    /**
     * Non-null while the countdown dialog waits for the background process to exit; onAgingStop
     * dismisses it and clears it.
     */
    private ScheduleDialog mScheduleDialog;
    private NotificationManager mNotificationManager;
    /**
     * Kept so later calls can test whether the background service runs and can stop it. It is null
     * until the first non-interrupt launch, so until then the running check returns false.
     */
    private Intent mBGAgingProcess;

    /**
     * Proxy to the bound background service; set on connect and cleared on disconnect, on
     * onAgingStop, and when the wait dialog triggers.
     */
    private IBackgroundAgingService mBackgroundAgingService;

    /**
     * Bound to the looper of the thread that runs onCreate, so every task posted here runs one at
     * a time on that thread.
     */
    private Handler mHandler;

    /**
     * Created once per service instance. Because of the null check, a second environment check
     * that fails its thresholds shows nothing new.
     */
    private ManualLaunchConfirmDialog mManualLaunchConfirmDialog;

    /**
     * Guards mBatteryStatusListenerList between dispatch and register/unregister calls.
     */
    private final Object mLock = new Object();

    /**
     * Intercepts KEYCODE_FUNCTION while aging runs. It is registered on start and on screen-on,
     * and unregistered on screen-off, when all items are done, and on destroy.
     */
    private final KeyEventInterceptor mKeyEventInterceptor =
            new KeyEventInterceptor(this, TAG, null);

    /**
     * Receives full battery snapshots from ChargeModule and dispatches them in a fixed order:
     * capacity, then temperature, then charge status, then plug type. Each is a separate pass over
     * the listener list under mLock.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                @Override
                public void onBatteryStatusChanged(BatteryProperties status) {
                    mBatteryProperties = status;
                    int newBatteryCapacity = status.mBatteryLevel;
                    // Lazy load: after creation or a reset, the stored extremes come from the
                    // current record before any comparison. For example, with stored max 80 and
                    // min 30, a new level of 85 raises the max to 85 and writes it back, while the
                    // min stays 30.
                    if (mBatteryCapacityMax == INVALID_PARAMETER) {
                        mBatteryCapacityMax =
                                GlobalAgingRecordFactory.getInstance()
                                        .getCurrentGlobalAgingRecord()
                                        .getAgingMaxBatteryCapacity();
                    }
                    if (mBatteryCapacityMin == INVALID_PARAMETER) {
                        mBatteryCapacityMin =
                                GlobalAgingRecordFactory.getInstance()
                                        .getCurrentGlobalAgingRecord()
                                        .getAgingMinBatteryCapacity();
                    }
                    // The cached level is updated before the comparisons, so a listener
                    // registering later replays the newest value.
                    mBatteryCapacity = newBatteryCapacity;
                    if (newBatteryCapacity > mBatteryCapacityMax) {
                        mBatteryCapacityMax = newBatteryCapacity;
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateAgingMaxBatteryCapacity(mBatteryCapacityMax);
                    }
                    if (newBatteryCapacity < mBatteryCapacityMin) {
                        mBatteryCapacityMin = newBatteryCapacity;
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateAgingMinBatteryCapacity(mBatteryCapacityMin);
                    }
                    // Holding mLock keeps register and unregister calls from other threads out
                    // while the loop walks the list.
                    synchronized (mLock) {
                        for (BatteryStatusListener listener : mBatteryStatusListenerList) {
                            if (listener != null) {
                                listener.batteryCapacityCallback(newBatteryCapacity);
                            }
                        }
                    }

                    // dispatch battery temperature changed event
                    int newBatteryTemperature = status.mBatteryTemperature;
                    // Same lazy load as the capacity extremes, applied to the stored maximum
                    // battery temperature.
                    if (mBatteryTemperatureMax == INVALID_PARAMETER) {
                        mBatteryTemperatureMax =
                                GlobalAgingRecordFactory.getInstance()
                                        .getCurrentGlobalAgingRecord()
                                        .getAgingMaxBatteryTemperature();
                    }
                    // Updated even for readings of zero or below, which are still cached and
                    // compared against the max but are not forwarded.
                    mBatteryTemperature = newBatteryTemperature;
                    if (newBatteryTemperature > mBatteryTemperatureMax) {
                        mBatteryTemperatureMax = newBatteryTemperature;
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateAgingMaxBatteryTemperature(mBatteryTemperatureMax);
                    }
                    synchronized (mLock) {
                        for (BatteryStatusListener listener : mBatteryStatusListenerList) {
                            // Only positive temperatures reach listeners. A reading of 0 updates
                            // the cached value, but registerBatteryStatusListener also skips a
                            // cached 0 on replay.
                            if ((listener != null) && (newBatteryTemperature > 0)) {
                                listener.batteryTemperatureCallback(newBatteryTemperature);
                            }
                        }
                    }

                    // dispatch charging status event
                    int newBatteryStatus = status.mBatteryStatus;
                    // Raw battery status is cached and forwarded unchanged.
                    mBatteryStatus = newBatteryStatus;
                    synchronized (mLock) {
                        for (BatteryStatusListener listener : mBatteryStatusListenerList) {
                            if (listener != null) {
                                listener.batteryStatusCallback(newBatteryStatus);
                            }
                        }
                    }

                    // dispatcher plug type callback, 0 means battery only
                    int newPlugType = 0;
                    // USB is tested first, so when USB and AC are both reported online the plug
                    // type is USB; wireless is chosen only when neither wired source is online.
                    if (status.mChargerUsbOnline) {
                        newPlugType = BatteryManager.BATTERY_PLUGGED_USB;
                    } else if (status.mChargerAcOnline) {
                        newPlugType = BatteryManager.BATTERY_PLUGGED_AC;
                    } else if (status.mChargerWirelessOnline) {
                        newPlugType = BatteryManager.BATTERY_PLUGGED_WIRELESS;
                    }
                    // Cached so registerBatteryStatusListener can give a new listener the current
                    // plug type.
                    mPlugType = newPlugType;
                    synchronized (mLock) {
                        for (BatteryStatusListener listener : mBatteryStatusListenerList) {
                            if (listener != null) {
                                listener.plugTypeCallback(newPlugType);
                            }
                        }
                    }
                }
            };

    /**
     * Fed by BatteryStatusMonitor. Only the charging flag and notify codes are handled here;
     * capacity, temperature, plug type and status come from the ChargeModule listener, so those
     * callbacks are empty.
     */
    private final BatteryStatusListener mBatteryStatusListener =
            new BatteryStatusListener() {
                @Override
                public void chargingStatusChanged(boolean isCharging) {
                    // The cached flag is set before dispatch, so a listener registering during the
                    // loop still replays the new value.
                    mIsCharging = isCharging;
                    synchronized (mLock) {
                        for (BatteryStatusListener listener : mBatteryStatusListenerList) {
                            if (listener != null) {
                                listener.chargingStatusChanged(isCharging);
                            }
                        }
                    }
                }

                @Override
                public void batteryCapacityCallback(int newCapacity) {}

                @Override
                public void batteryTemperatureCallback(int newTemperature) {}

                @Override
                public void plugTypeCallback(int plugType) {}

                @Override
                public void batteryStatusCallback(int batteryStatus) {}

                // Each error kind is recorded only when its monitor flag is on and the
                // ChargerTestUtils check matches the code. A code that matches several checks
                // updates several records in one call.
                @Override
                public void batteryNotifyCodeChanged(int code) {
                    Log.i(TAG, "batteryNotifyCodeChanged:" + code);
                    if (mIsBatteryI2CErrMonitorEnable
                            && ChargerTestUtils.isBatteryI2CError(code)) {
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateBatteryI2CErrorRecord();
                    }

                    if (mIsBatterySocStuckMonitorEnable
                            && ChargerTestUtils.isBatterySocStuckError(code)) {
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateBatterySocStuckErrorRecord();
                    }

                    if (mIsBatterySocJumpErrMonitorEnable
                            && ChargerTestUtils.isBatterySocJumpError(code)) {
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateBatterySocJumpErrorRecord();
                    }

                    // The three parallel-charging error kinds are checked only on devices that
                    // report parallel charging MOS support, and all three share one monitor flag.
                    if (DevicesFeatureOptions.isParallelChgMosSupport()) {
                        if (mIsBatteryParallelErrMonitorEnable
                                && ChargerTestUtils.isBatteryFastChgEndError(code)) {
                            GlobalAgingRecordFactory.getInstance()
                                    .getCurrentGlobalAgingRecord()
                                    .updateBatteryFastChgEndErrorRecord();
                        }
                        if (mIsBatteryParallelErrMonitorEnable
                                && ChargerTestUtils.isBatteryMosOpenError(code)) {
                            GlobalAgingRecordFactory.getInstance()
                                    .getCurrentGlobalAgingRecord()
                                    .updateBatteryMosOpenErrorRecord();
                        }
                        if (mIsBatteryParallelErrMonitorEnable
                                && ChargerTestUtils.isBatteryChargingStateError(code)) {
                            GlobalAgingRecordFactory.getInstance()
                                    .getCurrentGlobalAgingRecord()
                                    .updateBatteryChargingStateErrorRecord();
                        }
                    }
                }
            };

    /**
     * Receives skin temperature and thermal status from DeviceSkinTemperatureMonitor and relays
     * them to mDeviceSkinTemperatureListenerList.
     */
    private final DeviceSkinTemperatureListener mDeviceSkinTemperatureListener =
            new DeviceSkinTemperatureListener() {
                @Override
                public void deviceSkinTemperatureChanged(int temperature) {
                    int newDeviceSkinTemperature = temperature;
                    // Lazy load of the stored maximum skin temperature, as with the battery
                    // extremes; after it, the max only rises and is written back each time it
                    // does.
                    if (mDeviceSkinTemperatureMax == INVALID_PARAMETER) {
                        mDeviceSkinTemperatureMax =
                                GlobalAgingRecordFactory.getInstance()
                                        .getCurrentGlobalAgingRecord()
                                        .getAgingMaxDeviceSkinTemperature();
                    }
                    mDeviceSkinTemperature = newDeviceSkinTemperature;
                    if (newDeviceSkinTemperature > mDeviceSkinTemperatureMax) {
                        mDeviceSkinTemperatureMax = newDeviceSkinTemperature;
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .updateAgingMaxDeviceSkinTemperature(mDeviceSkinTemperatureMax);
                    }
                    // Listeners receive the cached field, which was just set to the new reading.
                    for (DeviceSkinTemperatureListener listener : mDeviceSkinTemperatureListenerList) {
                        listener.deviceSkinTemperatureChanged(mDeviceSkinTemperature);
                    }
                }

                @Override
                public void notifyThermalStatus(int status) {
                    Log.i(TAG, "notifyThermalStatus status=" + status);
                    // Cached before dispatch so registerDeviceSkinTemperatureListener can replay
                    // it to a later listener.
                    mDeviceThermalStatus = status;
                    for (DeviceSkinTemperatureListener listener : mDeviceSkinTemperatureListenerList) {
                        listener.notifyThermalStatus(mDeviceThermalStatus);
                    }
                }
            };

    /**
     * Ties the function-key interception to the screen state, so the key is intercepted only while
     * the screen is on.
     */
    private final ScreenOnOffListener mScreenOnOffListener =
            new ScreenOnOffListener() {
                @Override
                public void onScreenOn() {
                    Log.i(TAG, "onScreenOn");
                    mKeyEventInterceptor.registerKeyEventInterceptor(KeyEvent.KEYCODE_FUNCTION);
                }

                @Override
                public void onScreenOff() {
                    Log.i(TAG, "onScreenOff");
                    mKeyEventInterceptor.unregisterKeyEventInterceptor();
                }
            };

    /**
     * Handed to the background service once it connects. Start, pause and resume only log;
     * onAgingStop releases the binding and ends the wait or the service.
     */
    private final IBackgroundAgingStateListener.Stub mBackgroundAgingStateListener =
            new IBackgroundAgingStateListener.Stub() {
                @Override
                public void onAgingStart() throws RemoteException {
                    Log.i(TAG, "onAgingStart");
                }

                @Override
                public void onAgingPause() throws RemoteException {
                    Log.i(TAG, "onAgingPause");
                }

                @Override
                public void onAgingResume() throws RemoteException {
                    Log.i(TAG, "onAgingResume");
                }

                @Override
                public void onAgingStop(String agingFinalState) throws RemoteException {
                    Log.i(TAG, "onAgingStop");
                    // The binding is dropped first, so the wait dialog's trigger later sees a null
                    // proxy and skips its own unbind.
                    if (mBackgroundAgingService != null) {
                        // unbindService throws when the connection is not bound, so the failure is
                        // logged and ignored here and the proxy is still cleared.
                        try {
                            unbindService(mBackgroundAgingServiceConnection);
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                        }
                        mBackgroundAgingService = null;
                    }
                    // While waitForQuitBackgroundAgingProcess has its dialog up, the dialog is
                    // dismissed here and the service is not stopped from this branch. Without a
                    // dialog, the background service is stopped directly if it still runs.
                    if (mScheduleDialog != null) {
                        mScheduleDialog.dismissDialog();
                        mScheduleDialog = null;
                    } else {
                        if (isBackgroundAgingProcessRunning()) {
                            if (stopService(mBGAgingProcess)) {
                                Log.i(TAG, "stop bg aging process success");
                            } else {
                                Log.i(TAG, "stop bg aging process fail");
                            }
                        } else {
                            Log.i(TAG, "stop bg aging process fail");
                        }
                    }
                }
            };

    /**
     * Connection for the background service bound in launchBackgroundAgingProcess.
     */
    private final ServiceConnection mBackgroundAgingServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i(TAG, "onServiceConnected");
                    // Registering the state listener right after connecting is what lets
                    // onAgingStop reach this service.
                    mBackgroundAgingService = IBackgroundAgingService.Stub.asInterface(service);
                    if (mBackgroundAgingService != null) {
                        try {
                            mBackgroundAgingService.setAgingStateListener(mBackgroundAgingStateListener);
                        } catch (RemoteException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The listener is removed from the old proxy before the proxy is dropped.
                    Log.i(TAG, "onServiceDisconnected");
                    try {
                        mBackgroundAgingService.setAgingStateListener(null);
                    } catch (RemoteException e) {
                        Log.i(TAG, e.getMessage());
                    }
                    mBackgroundAgingService = null;
                }
            };

    /**
     * Asks whether to clear an existing record on a manual launch; created once per service
     * instance, like the environment dialog.
     */
    private ManualLaunchConfirmDialog mClearOldRecordConfirmDialog;

    /**
     * Starts a fresh session on the handler thread. It prepares the manager and boot component,
     * clears old flags and abnormal info, and turns the aging mode switches off. It then opens a
     * new global record stamped with time and settings, saves the current system settings and
     * applies the aging ones, resets the extremes, and starts the first item.
     */
    private final Runnable mManualStartNewAgingTask =
            new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "mManualStartNewAgingTask");
                    // Called on the manager before any record work, so the manager is initialised
                    // for the fresh session before items are fetched.
                    AgingScheduleManager.getInstance().initAging(AgingScheduleCoreService.this);
                    AgingScheduleManager.getInstance().enableBootCompletedComponent(AgingScheduleCoreService.this);

                    FactoryModeUtils.clearAgingTestFlag();
                    FactoryModeUtils.clearAgingTestAbnormalInfo();
                    // 关闭老化模式的开关
                    AgingModeSwitch.switchAgingMode(false);
                    AgingModeSwitch.switchFullAgingMode(false);

                    // Set only after the clear calls above, so no flag or abnormal info from an
                    // earlier run survives into this session.
                    FactoryModeUtils.setAgingTestFlag();
                    // 更新老化时间戳
                    GlobalAgingRecordFactory.getInstance()
                            .getCurrentGlobalAgingRecord()
                            .newGlobalAgingRecord();
                    // The start timestamp written here is what onStartCommand later checks to
                    // decide whether a record already exists.
                    GlobalAgingRecordFactory.getInstance()
                            .getCurrentGlobalAgingRecord()
                            .updateAgingStartTimeStamp();
                    GlobalAgingRecordFactory.getInstance()
                            .getCurrentGlobalAgingRecord()
                            .updateGlobalAgingSetting(
                                    GlobalAgingSetting.getInstance().getGlobalAgingSetting());
                    // 记录老化前的一些配置
                    SystemSettingManager.initSystemSetting(AgingScheduleCoreService.this);
                    // 设置老化需要的设置
                    SystemSettingManager.setAgingSetting(AgingScheduleCoreService.this);
                    // 每次新的老化都需要重新记录电量、电池温度、机身温度的最大最小值
                    mBatteryCapacityMax = INVALID_PARAMETER;
                    // These resets come after newGlobalAgingRecord, so the next callbacks reload
                    // the extremes from the new record instead of carrying the previous run's
                    // values.
                    mBatteryCapacityMin = INVALID_PARAMETER;
                    mBatteryTemperatureMax = INVALID_PARAMETER;
                    mDeviceSkinTemperatureMax = INVALID_PARAMETER;
                    // No boot reason is given, so the launched intents carry no boot_reason extra;
                    // interrupt is false, so the background service is started too.
                    startNextAgingSetItem(null, AgingState.AGING, false);
                }
            };
    /**
     * Runs before a manual session starts. Enabled microphone or camera privacy stops the flow
     * with a dialog and leaves the service running without aging. Otherwise a fresh battery
     * reading decides between the confirmation dialog and starting at once.
     */
    private final Runnable mAgingEnvironmentCheckTask =
            new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "mAgingEnvironmentCheckTask");
                    if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(
                            AgingScheduleCoreService.this)) {
                        SensorPrivacyManagerImpl.showMicrophoneUserDialog(
                                AgingScheduleCoreService.this);
                        return;
                    }
                    if (SensorPrivacyManagerImpl.isCameraPrivacyEnabled(
                            AgingScheduleCoreService.this)) {
                        SensorPrivacyManagerImpl.showCameraUserDialog(
                                AgingScheduleCoreService.this);
                        return;
                    }
                    // A new BatteryMonitor reading is taken instead of the cached
                    // mBatteryProperties, which may still be null this early.
                    BatteryProperties batteryProperties = new BatteryMonitor().updateLocked();
                    // The confirmation dialog appears only when the check is enabled and some
                    // threshold is missed: a charger is required but neither AC nor wireless power
                    // is online (USB alone does not count), or level or temperature is outside its
                    // limit. In every other case aging starts at once without asking.
                    if (mIsAgingEnvironmentCheckEnable
                            && ((mAgingChargerExists
                                    && !batteryProperties.mChargerAcOnline
                                    && !batteryProperties.mChargerWirelessOnline)
                            || batteryProperties.mBatteryLevel < mAgingBatteryCapacityMin
                            || batteryProperties.mBatteryTemperature > mAgingBatteryTemperatureMax)) {
                        // For example: with the check enabled, a charger required and only USB
                        // online, the dialog appears. With AC online, a level of 50 against a
                        // minimum of 30, and a temperature of 35 against a maximum of 45, aging
                        // starts at once.
                        if (mManualLaunchConfirmDialog == null) {
                            mManualLaunchConfirmDialog =
                                    new ManualLaunchConfirmDialog(
                                            AgingScheduleCoreService.this,
                                            getString(R.string.aging_environment_confirm_message));
                            mManualLaunchConfirmDialog.setOnTriggerCallback(
                                    new ManualLaunchConfirmDialog.OnTriggerCallback() {
                                        @Override
                                        public void onPositive() {
                                            Log.i(TAG, "manualLaunchConfirmDialog onPositive");
                                            // Confirming starts the session through the handler;
                                            // cancelling stops the service without changing any
                                            // record.
                                            mHandler.post(mManualStartNewAgingTask);
                                        }

                                        @Override
                                        public void onCancel() {
                                            stopSelf();
                                        }
                                    });
                            mManualLaunchConfirmDialog.showDialog();
                        }
                    } else {
                        mHandler.post(mManualStartNewAgingTask);
                    }
                }
            };

    /**
     * Countdown length handed to ScheduleDialog for each wait on the background process.
     */
    private static final int DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND = 30;

    /**
     * Setup order matters: the handler exists before any task is posted, and ChargeModule is
     * initialised before its listener and capacity target are set. The listener lists are created
     * before their monitors start, so early callbacks find a list to walk.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mHandler = new Handler(Looper.myLooper());

        // Registers this instance with the manager, which the manager can then use to reach this
        // service.
        AgingScheduleManager.getInstance().setAgingScheduleCoreService(this);
        AgingModeSwitch.switchAgingMode(true);
        AgingModeSwitch.switchFullAgingMode(true);
        LCDBrightnessManager.getInstance().init(getApplicationContext());
        // Restores the brightness stored by LCDBrightnessManager; onDestroy later forces a reset.
        LCDBrightnessManager.getInstance().restoreBrightness();

        mBatteryStatusListenerList = new ArrayList<>();
        mBatteryStatusMonitor = new BatteryStatusMonitor(AgingScheduleCoreService.this);
        mBatteryStatusMonitor.startMonitorBatteryEvent(mBatteryStatusListener);

        mChargeModule = ChargeModule.getInstance();
        mChargeModule.initialized();
        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);

        mDeviceSkinTemperatureListenerList = new ArrayList<>();
        mDeviceSkinTemperatureMonitor = new DeviceSkinTemperatureMonitor();
        mDeviceSkinTemperatureMonitor.startMonitorDeviceTemperature(mDeviceSkinTemperatureListener);

        mScreenOnOffMonitor = new ScreenOnOffMonitor(AgingScheduleCoreService.this);
        mScreenOnOffMonitor.startMonitor(mScreenOnOffListener);
        JSONObject globalAgingSetting = GlobalAgingSetting.getInstance().getGlobalAgingSetting();
        mBatteryCapacityLimit =
                GlobalAgingSetting.getInstance().getBatteryCapacityLimit(globalAgingSetting);
        // The capacity limit is set as the background charge target before the charging process
        // starts; onDestroy passes -1 and stops the process.
        mChargeModule.setBackgroundCapacityTarget(mBatteryCapacityLimit, false);
        mChargeModule.startChargingProcess();
        mBatteryTemperatureLimit =
                GlobalAgingSetting.getInstance().getHighTemperatureLimit(globalAgingSetting);

        mIsBatteryI2CErrMonitorEnable =
                GlobalAgingSetting.getInstance().isMonitorBatteryI2CError(globalAgingSetting);
        mIsBatteryParallelErrMonitorEnable =
                GlobalAgingSetting.getInstance().isMonitorBatteryParallelError(globalAgingSetting);
        mIsBatterySocStuckMonitorEnable =
                GlobalAgingSetting.getInstance().isMonitorBatterySocStuck(globalAgingSetting);
        mIsBatterySocJumpErrMonitorEnable =
                GlobalAgingSetting.getInstance().isMonitorBatterySocJump(globalAgingSetting);

        mIsAgingEnvironmentCheckEnable =
                GlobalAgingSetting.getInstance().isAgingEnvironmentCheckEnable(globalAgingSetting);
        // Thresholds used only by mAgingEnvironmentCheckTask; they are fixed for the service's
        // lifetime.
        mAgingBatteryCapacityMin =
                GlobalAgingSetting.getInstance().getAgingBatteryCapacityMin(globalAgingSetting);
        mAgingBatteryTemperatureMax =
                GlobalAgingSetting.getInstance().getAgingBatteryTemperatureMax(globalAgingSetting);
        mAgingChargerExists =
                GlobalAgingSetting.getInstance().getAgingChargerPlugin(globalAgingSetting);

        // Consulted in onDestroy together with mAgingUninitialized.
        mSwitchOffLog =
                GlobalAgingSetting.getInstance()
                        .isSwitchOffLogAfterAgingEnable(globalAgingSetting);
        boolean isSwitchOnSystemDump =
                GlobalAgingSetting.getInstance().isSwitchOnDumpEnable(globalAgingSetting);
        boolean isSwitchOnSubSysDump =
                GlobalAgingSetting.getInstance().isAgingSubSysDumpEnable(globalAgingSetting);
        // The subsystem dump switch is initialised only when both the system dump and subsystem
        // dump settings are on.
        if (isSwitchOnSystemDump && isSwitchOnSubSysDump) {
            LogAndDumpUtils.initQcomSubSystemDumpSwitch(
                    GlobalAgingSetting.getInstance().getAgingSubSystemDumpSetting(globalAgingSetting));
        }

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The channel id and name are both TAG. It is created only if missing and then read
            // back. startForeground is called only when the channel exists, so if
            // NotificationManager is unavailable the service is never made foreground.
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(TAG);
            if (notificationChannel == null) {
                notificationChannel =
                        new NotificationChannel(
                                TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            notificationChannel = mNotificationManager.getNotificationChannel(TAG);
            if (notificationChannel != null) {
                startForeground(
                        NOTIFICATION_ID,
                        new Notification.Builder(this, TAG)
                                .setContentTitle(
                                        this.getString(R.string.aging_preference_title))
                                .setContentText(this.getString(R.string.aging_start_title))
                                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                                .build());
            }
        }
    }

    /**
     * Releases the monitors and charging control taken in onCreate. Logging is disabled only when
     * the setting asks for it and onAllAgingDone found the aging uninitialized.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        LCDBrightnessManager.getInstance().forceResetLcdBrightness();
        mBatteryStatusMonitor.stopMonitorBatteryCapacity();
        mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
        // -1 replaces the capacity target set in onCreate before the charging process stops.
        mChargeModule.setBackgroundCapacityTarget(-1, false);
        mChargeModule.stopChargingProcess();
        mChargeModule.uninitialized();
        mDeviceSkinTemperatureMonitor.stopMonitorDeviceTemperature();
        mScreenOnOffMonitor.stopMonitor();

        if (mSwitchOffLog && mAgingUninitialized) {
            Log.i(TAG, "disable log");
            LogAndDumpUtils.disableLog(this);
        }
        if (mKeyEventInterceptor != null) {
            mKeyEventInterceptor.unregisterKeyEventInterceptor();
        }
    }

    /**
     * Central step of the schedule. It asks the manager for the item after the given outcome,
     * stores it as current, and either launches it or finishes the session. An interrupt makes the
     * launch skip the background service.
     */
    private void startNextAgingSetItem(String bootReason, AgingState agingState, boolean interrupt) {
        Log.i(
                TAG,
                "startNextAgingSetItem bootReason = "
                        + bootReason
                        + ", agingState = "
                        + agingState.name()
                        + ", interrupt = "
                        + interrupt);
        AgingSetItemRecord itemRecord =
                AgingScheduleManager.getInstance().getNextAgingSetItem(agingState, interrupt);
        AgingScheduleManager.getInstance().setCurrentAgingSetItem(itemRecord);
        // A found item is recorded as the last item with global state AGING. The background
        // service starts before the foreground activity.
        if (itemRecord != null) {
            GlobalAgingRecordFactory.getInstance()
                    .getCurrentGlobalAgingRecord()
                    .updateLastAgingSetItem(itemRecord.getItemName());
            GlobalAgingRecordFactory.getInstance()
                    .getCurrentGlobalAgingRecord()
                    .updateGlobalAgingState(AgingState.AGING);
            launchBackgroundAgingProcess(itemRecord, bootReason, interrupt);
            launchForegroundAgingProcess(itemRecord, bootReason, interrupt);
        } else {
            Log.d(TAG, "all aging set items done");
            GlobalAgingRecordFactory.getInstance()
                    .getCurrentGlobalAgingRecord()
                    .updateLastAgingSetItem(null);
            // The record's current global state is read and passed back through
            // updateGlobalAgingState before the state is examined below.
            GlobalAgingRecordFactory.getInstance()
                    .getCurrentGlobalAgingRecord()
                    .updateGlobalAgingState(
                            GlobalAgingRecordFactory.getInstance()
                                    .getCurrentGlobalAgingRecord()
                                    .getGlobalAgingState());
            final AgingState globalAgingState =
                    GlobalAgingRecordFactory.getInstance()
                            .getCurrentGlobalAgingRecord()
                            .getGlobalAgingState();
            // PASS saves a passing result. Any other state saves a failing one, but the failure
            // count rises only for FAIL, EXCEPTION_ABORT and ABNORMAL_BOOT. A MANUAL_ABORT, for
            // example, is saved as failed without being counted.
            if (AgingState.PASS.equals(globalAgingState)) {
                TestRecord testRecord =
                        new TestRecord(ReserveTestResult.FULL_ONLINE_AGING_TEST);
                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                testRecord.setTestResult(TestResult.PASS);
                TestRecordAssistant.saveTestRecord(testRecord);
            } else {
                TestRecord testRecord =
                        new TestRecord(ReserveTestResult.FULL_ONLINE_AGING_TEST);
                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                testRecord.setTestResult(TestResult.FAIL);
                TestRecordAssistant.saveTestRecord(testRecord);
                if (AgingState.FAIL.equals(globalAgingState)
                        || AgingState.EXCEPTION_ABORT.equals(globalAgingState)
                        || AgingState.ABNORMAL_BOOT.equals(globalAgingState)) {
                    AgingCountRecordManager.INSTANCE.increaseCountOfAgingFailure();
                }
            }
            onAllAgingDone();
        }
    }

    /**
     * Ends the session. It stops the charge-plug check, clears the test flag, switches aging modes
     * off, stamps the end time, restores system settings and the aging record, stops screen
     * monitoring and key interception, shows the record activity and drops the foreground
     * notification.
     */
    private void onAllAgingDone() {
        Log.i(TAG, "onAllAgingDone");
        ChargePlugStateChecker.getInstance(getApplicationContext()).StopCheckChargeState();
        FactoryModeUtils.clearAgingTestFlag();
        // 关闭老化模式的开关
        AgingModeSwitch.switchAgingMode(false);
        AgingModeSwitch.switchFullAgingMode(false);
        // Read here for onDestroy, which uses it with mSwitchOffLog to decide whether to disable
        // logging.
        mAgingUninitialized =
                GlobalAgingRecordFactory.getInstance()
                        .getCurrentGlobalAgingRecord()
                        .isAgingUninitialized();
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .updateAgingEndTimeStamp();
        SystemSettingManager.restoreSystemSetting(this);
        AgingScheduleManager.getInstance().restoreAgingRecord();

        mScreenOnOffMonitor.stopMonitor();
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        launchAgingRecordActivity();
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Disables the boot-completed component through the manager, then opens the record activity in
     * a new task, clearing any copy already on top. Returns whether the activity manager reported
     * a successful start.
     */
    private boolean launchAgingRecordActivity() {
        AgingScheduleManager.getInstance().disableBootCompletedComponent(this);
        Intent intent = new Intent(this, AgingRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int startActivityResult = ApplicationUtils.startActivityAsUser(this, intent, null, getUserId());
        if (ActivityManager.isStartResultSuccessful(startActivityResult)) {
            Log.i(TAG, "start aging record activity success");
            return true;
        } else {
            Log.i(TAG, "start aging record activity fail");
            return false;
        }
    }

    /**
     * Starts ForegroundAgingProcess in a fresh task, cleared by CLEAR_TASK, with the item name and
     * interrupt flag; the boot reason is added only when non-empty. Returns whether the start
     * succeeded.
     */
    private boolean launchForegroundAgingProcess(
            AgingSetItemRecord itemRecord, String bootReason, boolean interrupt) {
        Log.i(
                TAG,
                "launchForegroundAgingProcess, bootReason = "
                        + bootReason
                        + ", interrupt = "
                        + interrupt);
        Intent intent = new Intent(this, ForegroundAgingProcess.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("aging_set_item_name", itemRecord.getItemName());
        intent.putExtra("interrupt_launch", interrupt);
        if (!TextUtils.isEmpty(bootReason)) {
            intent.putExtra("boot_reason", bootReason);
        }

        int startActivityResult;
        // With display remapping, the default display is used when it is on; otherwise the
        // secondary display if one exists; otherwise DEFAULT_DISPLAY. For example, a default
        // display that is off with a secondary present launches on the secondary.
        if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            Display defaultDisplay = EngineerDisplayManager.MultiScreenAdapter.getDefaultDisplay(getApplicationContext());
            Display secondaryDisplay = EngineerDisplayManager.MultiScreenAdapter.getSecondaryDisplay(getApplicationContext());
            int launchDisplayId = Display.DEFAULT_DISPLAY;
            if (defaultDisplay != null && defaultDisplay.getState() == Display.STATE_ON) {
                launchDisplayId = defaultDisplay.getDisplayId();
            } else if (secondaryDisplay != null) {
                launchDisplayId = secondaryDisplay.getDisplayId();
            }
            ActivityOptions activityOptions = ActivityOptions.makeBasic();
            activityOptions.setLaunchDisplayId(launchDisplayId);
            startActivityResult = ApplicationUtils.startActivityAsUser(this, intent, activityOptions.toBundle(), getUserId());
        } else {
            startActivityResult = ApplicationUtils.startActivityAsUser(this, intent, null, getUserId());
        }
        if (ActivityManager.isStartResultSuccessful(startActivityResult)) {
            Log.i(TAG, "start fg aging process success");
            return true;
        } else {
            Log.i(TAG, "start fg aging process fail");
            return false;
        }
    }

    /**
     * Environment check thresholds, filled in onCreate and read by mAgingEnvironmentCheckTask.
     */
    private boolean mAgingChargerExists;
    private int mAgingBatteryTemperatureMax;
    private int mAgingBatteryCapacityMin;

    /**
     * Handles the two launch kinds named by boolean extras, with manual_launch taking precedence.
     * A null intent does nothing. START_NOT_STICKY keeps the system from restarting the service on
     * its own after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        if (intent != null) {
            mKeyEventInterceptor.registerKeyEventInterceptor(KeyEvent.KEYCODE_FUNCTION);
            boolean isManualLaunch =
                    intent.getBooleanExtra("manual_launch", false);
            boolean isBootLaunch =
                    intent.getBooleanExtra("boot_launch", false);
            if (isManualLaunch) {
                String timeStamp =
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .getAgingStartTimeStamp();
                Log.i(TAG, "timeStamp=" + timeStamp);
                // Without a start timestamp there is no earlier record, so the environment check
                // runs directly; otherwise the user confirms discarding the record from that time.
                if (TextUtils.isEmpty(timeStamp)) {
                    mHandler.post(mAgingEnvironmentCheckTask);
                } else {
                    if (mClearOldRecordConfirmDialog == null) {
                        mClearOldRecordConfirmDialog =
                                new ManualLaunchConfirmDialog(
                                        this,
                                        getString(
                                                R.string.manual_launch_aging_confirm_message,
                                                timeStamp));
                        mClearOldRecordConfirmDialog.setOnTriggerCallback(
                                new ManualLaunchConfirmDialog.OnTriggerCallback() {
                                    @Override
                                    public void onPositive() {
                                        Log.i(TAG, "clearOldRecordConfirmDialog onPositive");
                                        mHandler.post(mAgingEnvironmentCheckTask);
                                    }

                                    @Override
                                    public void onCancel() {
                                        Log.i(TAG, "clearOldRecordConfirmDialog onCancel");
                                        // Declining to clear the old record is treated as an
                                        // exception abort of the current record.
                                        onAgingExceptionAbort();
                                    }
                                });
                        mClearOldRecordConfirmDialog.showDialog();
                    }
                }
                // Counted on each manual launch, whatever the user answers in the dialogs.
                AgingCountRecordManager.INSTANCE.increaseTotalCountOfAging();
            } else if (isBootLaunch) {
                mKeyEventInterceptor.registerKeyEventInterceptor(KeyEvent.KEYCODE_FUNCTION);
                AgingState lastGlobalAgingState =
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .getLastGlobalAgingState();
                if (lastGlobalAgingState != null) {
                    Log.i(TAG, "lastAgingState = " + lastGlobalAgingState.name());
                }
                // On boards where this platform flag is set, abnormal boot info is skipped and
                // only the last global state decides the boot event.
                if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    // pairs of (error type ordinal, error count)
                    final byte[] abnormalBootInfo = FactoryModeUtils.getAgingTestAbnormalInfo();
                    if (abnormalBootInfo != null) {
                        Log.i(TAG, "abnormalBootInfo=" + Arrays.toString(abnormalBootInfo));
                        // Only whole pairs are read; for an array of length 5 the loop covers
                        // indexes 0 to 3 and ignores the last byte.
                        for (int i = 0; i < abnormalBootInfo.length / 2; i++) {
                            try {
                                // A byte that is negative or past the end of the enum throws here.
                                // That pair is logged and skipped, and the loop continues.
                                AgingBootErrType errType =
                                        AgingBootErrType.values()[abnormalBootInfo[2 * i]];
                                int errCount = abnormalBootInfo[2 * i + 1];
                                // Boot events are appended only for types that
                                // handleAgingTestAppFatal lets through; dump, minidump and PMIC
                                // watchdog types are dropped.
                                if (handleAgingTestAppFatal(abnormalBootInfo, errType)) {
                                    GlobalAgingRecordFactory.getInstance()
                                            .getCurrentGlobalAgingRecord()
                                            .appendAgingBootEvent(errType, errCount);
                                }
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                            }
                        }
                        // Cleared after processing so the next boot does not count the same events
                        // again.
                        FactoryModeUtils.clearAgingTestAbnormalInfo();
                        // With at least one full pair, the next item starts with the first pair's
                        // type name as the boot reason and the method returns early. If that
                        // lookup throws, the REBOOT_PENDING check below runs instead.
                        if (abnormalBootInfo.length > 1) {
                            try {
                                startNextAgingSetItem(
                                        AgingBootErrType
                                                .values()[abnormalBootInfo[0]]
                                                .name(),
                                        AgingState.AGING,
                                        false);

                                return START_NOT_STICKY;
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                            }
                        }
                    }
                }
                // REBOOT_PENDING is set by onAgingSetItemRebootPending, so reaching it means the
                // reboot was planned. Any other last state is logged as an abnormal reboot, and
                // the next item is chosen for ABNORMAL_BOOT.
                if (AgingState.REBOOT_PENDING.equals(lastGlobalAgingState)) {
                    GlobalAgingRecordFactory.getInstance()
                            .getCurrentGlobalAgingRecord()
                            .appendAgingBootEvent(AgingBootErrType.AGING_NO_ERROR, 1);
                    startNextAgingSetItem(
                            AgingBootErrType.AGING_NO_ERROR.name(),
                            AgingState.AGING,
                            false);
                } else {
                    GlobalAgingRecordFactory.getInstance()
                            .getCurrentGlobalAgingRecord()
                            .appendAgingBootEvent(AgingBootErrType.AGING_ABNORMAL_REBOOT, 1);
                    startNextAgingSetItem(
                            AgingBootErrType.AGING_ABNORMAL_REBOOT.name(),
                            AgingState.ABNORMAL_BOOT,
                            false);
                }
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns the count of the first pair whose type byte matches, or 0 when the array holds no
     * full pair or nothing matches. For example, with {5, 2, 7, 1} and type 7 it returns 1.
     */
    private byte getErrTypeCount(byte errType, final byte[] abnormalBootInfo) {
        final int abnormalBootInfoLength = abnormalBootInfo.length;
        if (abnormalBootInfoLength <= 1) {
            return 0;
        }
        byte errCount = 0;
        for (int i = 0; i < abnormalBootInfoLength / 2; i++) {
            if (errType == abnormalBootInfo[2 * i]) {
                errCount = abnormalBootInfo[2 * i + 1];
                break;
            }
        }
        return errCount;
    }

    /**
     * Decides whether a boot error type is appended as a boot event. Dump and minidump reboot
     * types record the latest dump text, and power-lost types save an app fatal flag with their
     * count. Only the four ignored types return false.
     */
    private boolean handleAgingTestAppFatal(
            final byte[] abnormalBootInfo, AgingBootErrType errType) {
        boolean dispatch = true;
        switch (errType) {
            case AGING_DUMP:
            case AGING_MINIDUMP:
            case AGING_PMIC_WATCHDOG_REBOOT_DURING_XBL_TEST:
            case AGING_PMIC_WATCHDOG_REBOOT_DURING_UEFI_TEST:
                Log.i(TAG, "ignore fatal event");
                dispatch = false;
                break;
            case AGING_DUMP_LOWER_POWER_OFF:
            case AGING_DUMP_FORCE_REBOOT:
            case AGING_DUMP_REBOOT:
            case AGING_MINIDUMP_LOWER_POWER_OFF:
            case AGING_MINIDUMP_FORCE_REBOOT:
            case AGING_MINIDUMP_REBOOT:
                // The dump message is updated through FactoryModeUtils before it is read; the
                // bytes are decoded as UTF-8, and empty text is not recorded.
                FactoryModeUtils.updateOTAVersionToDumpMessage();
                byte[] dumpMsg = FactoryModeUtils.getLatestDumpInfo();
                if (dumpMsg != null) {
                    String dumpMessage = new String(dumpMsg, StandardCharsets.UTF_8);
                    Log.i(
                            TAG,
                            String.format(Locale.US, "errType=%s, dumpInfo=%s", errType.name(),
                                    dumpMessage));
                    if (!TextUtils.isEmpty(dumpMessage)) {
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .appendDumpInfoEvent(dumpMessage);
                    }
                }
                break;
            case AGING_POWER_LOST_BY_AVDD_RB:
                // The count passed on comes from the same abnormal info array, looked up by this
                // type's ordinal.
                FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                        AgingAppBlockErrType.FATAL_POWER_LOST_FAIL_BY_AVDD_RB,
                        getErrTypeCount(
                                (byte) AgingBootErrType.AGING_POWER_LOST_BY_AVDD_RB.ordinal(),
                                abnormalBootInfo));
                break;
            case AGING_POWER_LOST_BY_BATTERY:
                FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                        AgingAppBlockErrType.FATAL_POWER_LOST_FAIL_BY_BATTERY,
                        getErrTypeCount(
                                (byte) AgingBootErrType.AGING_POWER_LOST_BY_BATTERY.ordinal(),
                                abnormalBootInfo));
                break;
            case AGING_POWER_LOST_BY_MBG_FAULT:
                FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                        AgingAppBlockErrType.FATAL_POWER_LOST_BY_MBG_FAULT,
                        getErrTypeCount(
                                (byte) AgingBootErrType.AGING_POWER_LOST_BY_MBG_FAULT.ordinal(),
                                abnormalBootInfo));
                break;
            default:
                break;
        }
        return dispatch;
    }

    /**
     * Starts BackgroundAgingProcess by explicit component and binds to it with BIND_IMPORTANT. It
     * returns true only when both succeed. An interrupt launch returns false at once and leaves
     * mBGAgingProcess holding the previous intent.
     */
    private boolean launchBackgroundAgingProcess(
            AgingSetItemRecord itemRecord, String bootReason, boolean interrupt) {
        Log.i(
                TAG,
                "launchBackgroundAgingProcess, bootReason = "
                        + bootReason
                        + ", interrupt = "
                        + interrupt);
        if (interrupt) {
            return false;
        }
        mBGAgingProcess = new Intent();
        ComponentName bgAgingProcessComponent =
                new ComponentName(
                        getPackageName(), BackgroundAgingProcess.class.getCanonicalName());
        mBGAgingProcess.setComponent(bgAgingProcessComponent);
        mBGAgingProcess.putExtra("aging_set_item_name", itemRecord.getItemName());
        if (!TextUtils.isEmpty(bootReason)) {
            mBGAgingProcess.putExtra("boot_reason", bootReason);
        }
        ComponentName startComponent = startService(mBGAgingProcess);
        // startService returns the started component or null. Comparing it with the requested one
        // makes a null or different component count as a failed start.
        if (isComponentEquals(startComponent, bgAgingProcessComponent)) {
            Log.i(TAG, "start bg aging process success");
            if (bindService(
                    mBGAgingProcess, mBackgroundAgingServiceConnection, Context.BIND_IMPORTANT)) {
                Log.i(TAG, "bind bg aging process success");
                return true;
            } else {
                Log.i(TAG, "bind bg aging process fail");
            }
        } else {
            Log.i(TAG, "start bg aging process fail");
        }

        return false;
    }

    /**
     * Equal only when the packages match and either the full or the short class names match; a
     * null on either side gives false.
     */
    private boolean isComponentEquals(ComponentName cn1, ComponentName cn2) {
        if (cn1 != null && cn2 != null) {
            return cn1.getPackageName().equals(cn2.getPackageName())
                    && (cn1.getClassName().equals(cn2.getClassName())
                            || cn1.getShortClassName().equals(cn2.getShortClassName()));
        } else {
            return false;
        }
    }

    /**
     * Reports false before any background launch, because there is no intent to check.
     */
    private boolean isBackgroundAgingProcessRunning() {
        if (mBGAgingProcess != null) {
            return ApplicationUtils.isServiceInstanceRunning(
                    getApplicationContext(), mBGAgingProcess.getComponent());
        } else {
            return false;
        }
    }

    /**
     * Runs pendingTask on the handler once the background service is gone. If it runs, a countdown
     * dialog is shown and the service is asked to stop with the state name. When the countdown
     * triggers, the binding and service are released before pendingTask is posted. If it is not
     * running, pendingTask is posted at once.
     */
    public void waitForQuitBackgroundAgingProcess(
            AgingState agingState, final Runnable pendingTask, final int timeoutInSecond) {
        Log.i(
                TAG,
                "waitForQuitBackgroundAgingProcess agingState = "
                        + agingState.name()
                        + ", timeoutInSecond="
                        + timeoutInSecond);

        if (isBackgroundAgingProcessRunning()) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Assigned before stopAging is sent, so an onAgingStop that follows
                            // can find and dismiss this dialog.
                            mScheduleDialog =
                                    new ScheduleDialog(
                                            AgingScheduleCoreService.this,
                                            "Wait For Exit Background Process",
                                            timeoutInSecond);
                            mScheduleDialog.setOnTriggerCallback(
                                    new ScheduleDialog.OnTriggerCallback() {
                                        @Override
                                        public void onTrigger() {
                                            Log.i(TAG, "waitForQuitBackgroundAgingProcess onTrigger");
                                            if (mBackgroundAgingService != null) {
                                                unbindService(mBackgroundAgingServiceConnection);
                                                mBackgroundAgingService = null;
                                            }

                                            if (isBackgroundAgingProcessRunning()) {
                                                if (stopService(mBGAgingProcess)) {
                                                    Log.i(TAG, "stop bg aging process success");
                                                } else {
                                                    Log.i(TAG, "stop bg aging process fail");
                                                }
                                            } else {
                                                Log.i(TAG, "stop bg aging process fail");
                                            }
                                            mHandler.post(pendingTask);
                                        }
                                    });
                            mScheduleDialog.showDialog();
                            // Without a bound proxy no stop request is sent, and the background
                            // service is ended only by the countdown trigger.
                            if (mBackgroundAgingService != null) {
                                try {
                                    mBackgroundAgingService.stopAging(agingState.name());
                                } catch (RemoteException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        }
                    });
        } else {
            mHandler.post(pendingTask);
        }
    }

    /**
     * Hands every binding client the keep-alive stub; no other method is exposed through it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mAgingScheduleCoreService;
    }

    /**
     * Marks the last item PASS, then fetches the next item after the background service has quit.
     */
    public void onAgingSetItemDone() {
        Log.d(TAG, "onAgingSetItemDone");
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .appendAgingSetItemState(
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .getLastAgingSetItem(),
                        AgingState.PASS);
        waitForQuitBackgroundAgingProcess(
                AgingState.PASS,
                new Runnable() {
                    @Override
                    public void run() {
                        startNextAgingSetItem(null, AgingState.PASS, false);
                    }
                },
                DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
    }

    /**
     * Marks the session REBOOT_PENDING so the next boot counts as planned. After the background
     * service quits, it stops the monitors and shows a countdown reboot dialog; pressing its
     * button turns the step into a user abort.
     */
    public void onAgingSetItemRebootPending(final Intent data) {
        Log.d(TAG, "onAgingSetItemRebootPending");
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .updateGlobalAgingState(AgingState.REBOOT_PENDING);
        waitForQuitBackgroundAgingProcess(
                AgingState.REBOOT_PENDING,
                new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reboot_reason extra is required; when it is missing,
                                        // an InvalidParameterException is thrown on the handler
                                        // thread before any monitor is stopped.
                                        if (data == null
                                                || !data.hasExtra("reboot_reason")) {
                                            throw new InvalidParameterException(
                                                    "can't find reboot reason");
                                        }
                                        // Battery, temperature and screen monitoring stop here,
                                        // but the service itself stays alive for the dialog.
                                        mBatteryStatusMonitor.stopMonitorBatteryCapacity();
                                        mChargeModule.unregisterBatteryStatusListener(
                                                mBatteryPropertiesListener);
                                        mDeviceSkinTemperatureMonitor.stopMonitorDeviceTemperature();
                                        mScreenOnOffMonitor.stopMonitor();
                                        String rebootReason =
                                                data.getStringExtra("reboot_reason");
                                        Log.i(TAG, "reboot reason = " + rebootReason);
                                        RebootDialog rebootDialog = new RebootDialog();
                                        rebootDialog.showCountDownRebootDialog(
                                                AgingScheduleCoreService.this,
                                                rebootReason,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Log.i(TAG, "reboot dialog click");
                                                        onAgingSetItemUserAbort();
                                                    }
                                                });
                                    }
                                });
                    }
                },
                DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
    }

    /**
     * Records EXCEPTION_ABORT globally and for the last item, saves a failing result, and after
     * the background service quits fetches the next item with interrupt set, so no background
     * service is started for it.
     */
    public void onAgingExceptionAbort() {
        Log.d(TAG, "onAgingExceptionAbort");
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .updateGlobalAgingState(AgingState.EXCEPTION_ABORT);
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .appendAgingSetItemState(
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .getLastAgingSetItem(),
                        AgingState.EXCEPTION_ABORT);
        TestRecord testRecord =
                new TestRecord(ReserveTestResult.FULL_ONLINE_AGING_TEST);
        testRecord.setEntrance(TestEntrance.MANUAL_TEST);
        testRecord.setTestResult(TestResult.FAIL);
        TestRecordAssistant.saveTestRecord(testRecord);

        waitForQuitBackgroundAgingProcess(
                AgingState.EXCEPTION_ABORT,
                new Runnable() {
                    @Override
                    public void run() {
                        startNextAgingSetItem(null, AgingState.EXCEPTION_ABORT, true);
                    }
                },
                DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
    }

    /**
     * Like the exception abort but with MANUAL_ABORT. No result is saved here; a finished session
     * with this state is saved as failed by startNextAgingSetItem.
     */
    public void onAgingSetItemUserAbort() {
        Log.d(TAG, "onAgingSetItemUserAbort");
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .updateGlobalAgingState(AgingState.MANUAL_ABORT);
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .appendAgingSetItemState(
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .getLastAgingSetItem(),
                        AgingState.MANUAL_ABORT);
        waitForQuitBackgroundAgingProcess(
                AgingState.MANUAL_ABORT,
                new Runnable() {
                    @Override
                    public void run() {
                        startNextAgingSetItem(null, AgingState.MANUAL_ABORT, true);
                    }
                },
                DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
    }

    /**
     * Records FAIL and saves a failing result; the caller's interrupt flag is passed on to decide
     * whether the next item gets a background service.
     */
    public void onAgingSetItemFailed(final boolean interrupt) {
        Log.d(TAG, "onAgingSetItemFailed interrupt = " + interrupt);
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .updateGlobalAgingState(AgingState.FAIL);
        GlobalAgingRecordFactory.getInstance()
                .getCurrentGlobalAgingRecord()
                .appendAgingSetItemState(
                        GlobalAgingRecordFactory.getInstance()
                                .getCurrentGlobalAgingRecord()
                                .getLastAgingSetItem(),
                        AgingState.FAIL);
        TestRecord testRecord =
                new TestRecord(ReserveTestResult.FULL_ONLINE_AGING_TEST);
        testRecord.setEntrance(TestEntrance.MANUAL_TEST);
        testRecord.setTestResult(TestResult.FAIL);
        TestRecordAssistant.saveTestRecord(testRecord);
        waitForQuitBackgroundAgingProcess(
                AgingState.FAIL,
                new Runnable() {
                    @Override
                    public void run() {
                        startNextAgingSetItem(null, AgingState.FAIL, interrupt);
                    }
                },
                DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
    }

    /**
     * Replays cached state to the new listener before adding it. Capacity and status are replayed
     * only after ChargeModule has reported, and temperature only if it is non-zero. Charging flag
     * and plug type are always replayed, as false and 0 before any event. The replay runs outside
     * mLock.
     */
    public void registerBatteryStatusListener(BatteryStatusListener listener) {
        if (listener != null) {
            if (mBatteryProperties != null) {
                listener.batteryCapacityCallback(mBatteryCapacity);
                if (mBatteryTemperature != 0) {
                    listener.batteryTemperatureCallback(mBatteryTemperature);
                }
                listener.batteryStatusCallback(mBatteryStatus);
            }
            listener.chargingStatusChanged(mIsCharging);
            listener.plugTypeCallback(mPlugType);
        }
        // Null listeners are ignored; a listener added twice stays in the list twice and gets each
        // event twice.
        synchronized (mLock) {
            if ((mBatteryStatusListenerList != null) && (listener != null)) {
                mBatteryStatusListenerList.add(listener);
            }
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence of the listener.
     */
    public void unregisterBatteryStatusListener(BatteryStatusListener listener) {
        synchronized (mLock) {
            if ((mBatteryStatusListenerList != null) && (listener != null)) {
                mBatteryStatusListenerList.remove(listener);
            }
        }
    }

    /**
     * Gives the new listener the current skin temperature and thermal status, both 0 before any
     * reading, and then adds it. Nothing happens for a null listener.
     */
    public void registerDeviceSkinTemperatureListener(DeviceSkinTemperatureListener listener) {
        if ((mDeviceSkinTemperatureListenerList != null) && (listener != null)) {
            listener.deviceSkinTemperatureChanged(mDeviceSkinTemperature);
            listener.notifyThermalStatus(mDeviceThermalStatus);
            mDeviceSkinTemperatureListenerList.add(listener);
        }
    }

    public void unregisterDeviceSkinTemperatureListener(DeviceSkinTemperatureListener listener) {
        if ((mDeviceSkinTemperatureListenerList != null) && (listener != null)) {
            mDeviceSkinTemperatureListenerList.remove(listener);
        }
    }

    /**
     * Binder returned by onBind. keepAlive only logs, and clients use it through their binding.
     */
    private final IAgingScheduleCoreService.Stub mAgingScheduleCoreService =
            new IAgingScheduleCoreService.Stub() {
                @Override
                public void keepAlive() throws RemoteException {
                    Log.i(TAG, "keep alive");
                }
            };
}
