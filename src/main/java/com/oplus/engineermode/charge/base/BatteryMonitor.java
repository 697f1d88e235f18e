/*
 * Samples the charger's key=value report into a new BatteryProperties and hands each sample to the
 * registered BatteryPropertiesListener. Samples come from three paths: an immediate read in
 * startMonitor, each power_supply uevent, and a java.util.Timer whose task calls triggerSample
 * every period. A uevent also re-arms the timer, so the next timed sample lands a full period
 * after the event-driven one. The Timer and TimerTask are created, cancelled and replaced only
 * under the static sLock. mMonitoring, cleared under that same lock in stopMonitor, keeps a late
 * uevent from re-arming the timer.
 */
package com.oplus.engineermode.charge.base;

import android.os.UEventObserver;
import android.text.TextUtils;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryMonitor {
    private static final String TAG = "BatteryMonitor";

    /**
     * update charge info per mSampleDelay
     */
    private static final int DEFAULT_DELAY_IN_MS = 5 * 1000;
    /**
     * Shortest accepted sample period; initTimer replaces any requested delay below it with
     * DEFAULT_DELAY_IN_MS.
     */
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Divisor applied to battery voltage readings on boards that are not MTK, e.g. 3850000 becomes
     * 3850.
     */
    private static final int UNIT_THOUSAND = 1000;
    /**
     * Equals BatteryProperties.VOOC_CHARGER_TYPE; when mFastChargerType matches it, updateLocked
     * sets mChargingMode to this value instead of reading the wireless charger type.
     */
    private static final int CHARGING_WIRED = 1;

    /**
     * power supply
     */
    private static final String POWER_SUPPLY_UEVENT = "SUBSYSTEM=power_supply";

    /**
     * file_name
     */
    private static final String FILE_NAME_CHARGE_INFO = "charge_info";
    /**
     * When this system property is true, updateLocked reads the report from the charge_info file
     * in external storage instead of asking the charger helper.
     */
    private static final String PROPERTIES_DEBUG_CHARGE = "sys.engineermode.debug.charge";

    /**
     * properties
     */
    private static final String PROPERTY_ASIC_CURRENT = "asic_current";
    private static final String PROPERTY_MAIN_CP_CURRENT = "main_cp_ichg";
    private static final String PROPERTY_SUB_CP_CURRENT = "slave_cp_ichg";
    private static final String PROPERTY_SUB_B_CP_CURRENT = "slave_b_cp_ichg";
    private static final String PROPERTY_DUAL_CP_VOLTAGE_DEVIATION = "cp_vbat_deviation";

    private static final String PROPERTY_BATTERY_CAPACITY = "battery_capacity";
    private static final String PROPERTY_SUB_BATTERY_CAPACITY = "sub_soc";

    private static final String PROPERTY_BATTERY_CURRENT_NOW = "battery_current_now";
    private static final String PROPERTY_SUB_BATTERY_CURRENT = "sub_current";
    private static final String PROPERTY_BATTERY_SUB_CURRENT = "battery_sub_current";
    private static final String PROPERTY_BATTERY_VOLTAGE_MIN = "battery_voltage_min";

    private static final String PROPERTY_BATTERY_TEMP = "battery_temp";
    private static final String PROPERTY_SUB_BATTERY_TEMP = "sub_temperature";
    private static final String PROPERTY_BATTERY_TEMP_NOT_PLUG = "battery_temp_not_plug";
    private static final String PROPERTY_BATTERY_VOLTAGE_NOW = "battery_voltage_now";
    private static final String PROPERTY_SUB_BATTERY_VOLTAGE = "sub_voltage";
    private static final String PROPERTY_BATTERY_VOLTAGE_MIN_NOT_PLUG = "battery_voltage_min_not_plug";
    private static final String PROPERTY_BATTERY_VOLTAGE_MAX_NOT_PLUG = "battery_voltage_max_not_plug";
    private static final String PROPERTY_BATTERY_AUTHENTICATE = "battery_authenticate";
    private static final String PROPERTY_BCC_EXP_STATUS = "bcc_exp_status";

    private static final String PROPERTY_BATTERY_CHARGE_NOW = "battery_charge_now";
    private static final String PROPERTY_USB_FAST_CHG_TYPE = "usb_fast_chg_type";
    private static final String PROPERTY_USB_INPUT_CURRENT_NOW = "usb_input_current_now";
    private static final String PROPERTY_BATTERY_VOOCCHG_ING = "battery_voocchg_ing";
    private static final String PROPERTY_WIRELESS_RX_VERSION = "wireless_rx_version";
    private static final String PROPERTY_WIRELESS_TX_VERSION = "wireless_tx_version";
    private static final String PROPERTY_WIRELESS_CURRENT_NOW = "wireless_current_now";
    private static final String PROPERTY_WIRELESS_CHARGER_TYPE = "wireless_charger_type";
    private static final String PROPERTY_WIRELESS_ENABLE_TX = "wireless_enable_tx";
    private static final String PROPERTY_WIRELESS_IDT_ADC_TEST = "wireless_idt_adc_test";
    private static final String PROPERTY_WIRELESS_DEVIATED = "wireless_deviated";
    private static final String PROPERTY_BATTERY_STATUS = "battery_status";
    private static final String PROPERTY_BATTERY_PPSCHG_ING = "battery_ppschg_ing";
    private static final String PROPERTY_BATTERY_PPSCHG_POWER = "battery_ppschg_power";
    private static final String PROPERTY_WIRELESS_VOLTAGE_NOW = "wireless_voltage_now";
    private static final String PROPERTY_CHARGER_AC_ONLINE = "chargerAcOnline";
    private static final String PROPERTY_CHARGER_WIRELESS_ONLINE = "chargerWirelessOnline";
    private static final String PROPERTY_CHARGER_USB_ONLINE = "chargerUSBOnline";
    private static final String PROPERTY_CHARGE_MOS_STATUS = "parallel_chg_mos_status";
    private static final String PROPERTY_CHARGER_TYPE = "charger_type";
    private static final String PROPERTY_BOB_STATUS = "bob_status";
    private static final String PROPERTY_BOB_STATUS_REG = "bob_status_reg";

    /**
     * The only mode strings setWirelessChargeMode forwards; any other string is ignored.
     */
    public static final String WIRELESS_CHARGE_ENABLE = "2";
    public static final String WIRELESS_CHARGE_DISABLE = "3";

    /**
     * Values of mBatteryReverse for which updateLocked, on air SVOOC devices, reads the wireless
     * output voltage instead of the charger voltage; they equal BatteryProperties.REVERSE_ENABLE
     * and REVERSE_CHARGING.
     */
    public static final int REVERSE_ENABLE = 2;
    public static final int REVERSE_CHARGING = 1;
    /**
     * Selectors for achieveWirelessPowerInfo: RX reads the receive-side value and TX the
     * transmit-side one.
     */
    public static final int WIRELESS_CHARGE_RX_TYPE = 100;
    public static final int WIRELESS_CHARGE_TX_TYPE = 101;

    /**
     * timer
     */
    private static final Object sLock = new Object();
    /**
     * Period in ms last passed to Timer.schedule, after initTimer has clamped requests under one
     * second to the default.
     */
    private int mSampleDelay = DEFAULT_DELAY_IN_MS;
    /**
     * Both are null while no timer is scheduled. initTimer builds a new pair each time, since a
     * cancelled Timer or an already scheduled TimerTask cannot be scheduled again. All changes
     * happen under the static sLock, which every BatteryMonitor instance shares.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * True between startMonitor and stopMonitor; restartTimer checks it under sLock, so a uevent
     * that arrives after stopMonitor does not re-arm the timer.
     */
    private volatile boolean mMonitoring;

    /**
     * Single listener: registering replaces any earlier one, and while it is null samples are only
     * logged.
     */
    private BatteryPropertiesListener mBatteryPropertiesListener;

    /**
     * Runs on the UEventObserver thread for each power_supply uevent once startMonitor has
     * subscribed it.
     */
    private final UEventObserver mPowerSupplyObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEvent event) {
            Log.i(TAG, "onUEvent = " + event.toString());
            // Re-arms the timer before sampling, so a timed sample does not follow right after
            // this event-driven one; it does this only while monitoring and always with the
            // default five-second period.
            restartTimer();
            BatteryProperties batteryProperties = updateLocked();
            Log.i(TAG, batteryProperties.toString());
            // Read once into a local, so a concurrent unregister cannot null the field between the
            // check and the call.
            BatteryPropertiesListener listener = mBatteryPropertiesListener;
            if (listener != null) {
                listener.onBatteryStatusChanged(batteryProperties);
            }
        }
    };

    /**
     * Returns -1 when the properties or key are missing, when the value is empty, or when the
     * trimmed value is not a whole number; e.g. " 42 " gives 42, while "4.2" gives -1 and the
     * error is logged.
     */
    private static int getIntProperty(Properties properties, String key) {
        int result = -1;
        String value = getStringProperty(properties, key);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value.trim());
            } catch (Exception e) {
                Log.i(TAG, e.getMessage() + ", key = " + key);
            }
        }
        return result;
    }

    /**
     * Returns false for a missing or empty value; Boolean.parseBoolean is true only for "true" in
     * any letter case, so "1" or " true" with a leading space give false.
     */
    private static boolean getBooleanProperty(Properties properties, String key) {
        boolean result = false;
        String value = getStringProperty(properties, key);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Boolean.parseBoolean(value);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns null for null properties, an empty key or an absent key; a value that is found is
     * returned untrimmed.
     */
    private static String getStringProperty(Properties properties, String key) {
        String result = null;
        if (properties != null && !TextUtils.isEmpty(key)) {
            result = properties.getProperty(key);
        }
        return result;
    }

    /**
     * Returns -1 for a type other than the two selectors, or when the helper returns an empty or
     * null string; otherwise returns the string parsed as a float.
     */
    public static float achieveWirelessPowerInfo(int type) {
        float power = -1f;

        String powerStr = null;
        switch (type) {
            case WIRELESS_CHARGE_RX_TYPE:
                powerStr = OplusChargerHelper.getPsyWirelessRX();
                break;
            case WIRELESS_CHARGE_TX_TYPE:
                powerStr = OplusChargerHelper.getPsyWirelessTX();
                break;
        }

        if (!TextUtils.isEmpty(powerStr)) {
            power = Float.parseFloat(powerStr);
        }

        return power;
    }

    /**
     * The ASIC's battery voltage deviation in mV as the charger reports it; -1 when it cannot be
     * read.
     */
    public static int achieveVoltageDeviation() {
        return OplusChargerHelper.getPsyQGVbatDeviation();
    }

    /**
     * Cancels and reschedules the timer with this period whether or not monitoring is on; a value
     * under 1000 ms becomes the five-second default.
     */
    public void setSampleDelayInMillis(int delay) {
        restartTimer(delay);
    }

    /**
     * Forwards only the two known mode strings to the helper and returns its result; any other
     * mode, null included, writes nothing and returns false.
     */
    public static boolean setWirelessChargeMode(String mode) {
        boolean result = false;
        Log.d(TAG, "setWirelessChargeMode : " + mode);
        if (WIRELESS_CHARGE_ENABLE.equals(mode)) {
            result = OplusChargerHelper.setWirelessFtmMode(WIRELESS_CHARGE_ENABLE);
        } else if (WIRELESS_CHARGE_DISABLE.equals(mode)) {
            result = OplusChargerHelper.setWirelessFtmMode(WIRELESS_CHARGE_DISABLE);
        }

        return result;
    }

    public void startMonitor() {
        Log.i(TAG, "startMonitor");
        // Set before subscribing, so a uevent that arrives at once is allowed to re-arm the timer.
        mMonitoring = true;
        mPowerSupplyObserver.startObserving(POWER_SUPPLY_UEVENT);
        // Delivers a first sample right away instead of waiting a full period.
        BatteryProperties batteryProperties = updateLocked();
        Log.i(TAG, batteryProperties.toString());

        if (mBatteryPropertiesListener != null) {
            mBatteryPropertiesListener.onBatteryStatusChanged(batteryProperties);
        }

        // Scheduled last, so the first timed sample comes one default period after this immediate
        // one.
        initTimer();
    }

    /**
     * Also the body of each timer tick, so it runs on the Timer thread for timed samples and on
     * the caller's thread otherwise.
     */
    public void triggerSample() {
        Log.i(TAG, "trigger sample");
        BatteryProperties batteryProperties = updateLocked();
        Log.i(TAG, batteryProperties.toString());

        BatteryPropertiesListener listener = mBatteryPropertiesListener;
        if (listener != null) {
            listener.onBatteryStatusChanged(batteryProperties);
        }
    }

    public void stopMonitor() {
        Log.i(TAG, "stopMonitor");
        // Unsubscribes first, so no more uevents arrive while the timer is torn down.
        mPowerSupplyObserver.stopObserving();
        synchronized (sLock) {
            // Cleared under sLock, the same lock restartTimer holds while it checks the flag, so
            // an in-flight uevent either re-arms before this cancel or sees false and skips.
            mMonitoring = false;
            cancelTimer();
        }
    }

    /**
     * Builds a new BatteryProperties from one charger report on each call and keeps no state of
     * its own, so each caller gets its own object. An empty or unreadable report leaves the
     * Properties empty, and most fields then fall back to getIntProperty's -1 or to false or null.
     */
    public BatteryProperties updateLocked() {
        String chargeInfo;
        if (SystemProperties.getBoolean(PROPERTIES_DEBUG_CHARGE, false)) {
            Log.i(TAG, "debug update charge info");
            chargeInfo = FileOperationHelper.readFile(TAG,
                    new File(EngineerEnvironment.getExternalStorageDirFile(), FILE_NAME_CHARGE_INFO));
            if (!TextUtils.isEmpty(chargeInfo)) {
                // Turns a Properties.toString dump such as {a=1, b=2} into a=1 and b=2 on separate
                // lines, so Properties.load can parse it.
                chargeInfo = chargeInfo.replace(", ", "\n").replace("{", "").replace("}", "");
            }
        } else {
            chargeInfo = OplusChargerHelper.queryChargeInfo();
        }
        Properties properties = new Properties();

        if (!TextUtils.isEmpty(chargeInfo)) {
            StringReader stringReader = new StringReader(chargeInfo);
            try {
                // Parses key=value lines; if a key appears twice, its last value is kept.
                properties.load(stringReader);
                Log.i(TAG, properties.toString());
            } catch (IOException e) {
                Log.e(TAG, "queryChargeInfo catch exception, e = " + e.getMessage());
            } finally {
                stringReader.close();
            }
        }

        BatteryProperties batteryProperties = new BatteryProperties();
        /* parallel charger */
        batteryProperties.mASICCurrent = getIntProperty(properties, PROPERTY_ASIC_CURRENT);
        batteryProperties.mMainCPCurrent = getIntProperty(properties, PROPERTY_MAIN_CP_CURRENT);
        batteryProperties.mSubCPCurrent = getIntProperty(properties, PROPERTY_SUB_CP_CURRENT);
        batteryProperties.mSubBCPCurrent = getIntProperty(properties, PROPERTY_SUB_B_CP_CURRENT);
        batteryProperties.mDualCPVoltageDeviation = getIntProperty(properties, PROPERTY_DUAL_CP_VOLTAGE_DEVIATION);

        /* capacity */
        batteryProperties.mBatteryLevel = getIntProperty(properties, PROPERTY_BATTERY_CAPACITY);
        batteryProperties.mSubBatteryLevel = getIntProperty(properties, PROPERTY_SUB_BATTERY_CAPACITY);

        /* current */
        batteryProperties.mBatteryCurrent = getIntProperty(properties, PROPERTY_BATTERY_CURRENT_NOW);
        batteryProperties.mSubBatteryCurrent = getIntProperty(properties, PROPERTY_SUB_BATTERY_CURRENT);
        batteryProperties.mBatterySubCurrent = getIntProperty(properties, PROPERTY_BATTERY_SUB_CURRENT);

        /* temperature */
        batteryProperties.mBatteryTemperature = getIntProperty(properties, PROPERTY_BATTERY_TEMP);
        batteryProperties.mSubBatteryTemperature = getIntProperty(properties, PROPERTY_SUB_BATTERY_TEMP);

        /* voltage */
        batteryProperties.mBatteryVoltage = getIntProperty(properties, PROPERTY_BATTERY_VOLTAGE_NOW);
        batteryProperties.mSubBatteryVoltage = getIntProperty(properties, PROPERTY_SUB_BATTERY_VOLTAGE);

        batteryProperties.mBCCExceptionStatus = getIntProperty(properties, PROPERTY_BCC_EXP_STATUS);

        // Only non-MTK boards scale the voltage; integer division drops the remainder, e.g.
        // 3850999 becomes 3850.
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            batteryProperties.mBatteryVoltage = batteryProperties.mBatteryVoltage / UNIT_THOUSAND;
        }

        batteryProperties.mBatteryVoltageMin = getIntProperty(properties, PROPERTY_BATTERY_VOLTAGE_MIN);
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            batteryProperties.mBatteryVoltageMin = batteryProperties.mBatteryVoltageMin / UNIT_THOUSAND;
        }

        batteryProperties.mBatteryAuthenticate = getIntProperty(properties, PROPERTY_BATTERY_AUTHENTICATE);

        // Read straight from the helper rather than from the report, so it is filled even when the
        // report is empty.
        batteryProperties.mPsyBatteryHmac = OplusChargerHelper.getPsyBatteryHmac();

        /* battery charge voltage */
        batteryProperties.mChargerVoltage = getIntProperty(properties, PROPERTY_BATTERY_CHARGE_NOW);

        /* charger input current */
        batteryProperties.mChargerInputCurrent = getIntProperty(properties, PROPERTY_USB_INPUT_CURRENT_NOW);

        /* charger type */
        batteryProperties.mVoocCharging = getIntProperty(properties, PROPERTY_BATTERY_VOOCCHG_ING);

        // Maps the raw adapter id to a charger type code; a missing key gives -1, which
        // transferChargerType passes through as INVALID_CHARGER_TYPE. The result also decides
        // mChargingMode below: raw 19 maps to VOOC (1), so the mode is set to CHARGING_WIRED,
        // while raw 2 maps to SVOOC (2), so the mode is read from wireless_charger_type.
        batteryProperties.mFastChargerType = BatteryProperties.transferChargerType(
                getIntProperty(properties, PROPERTY_USB_FAST_CHG_TYPE));

        /* charger RX version */
        batteryProperties.mChargerRxVersion = getStringProperty(properties, PROPERTY_WIRELESS_RX_VERSION);

        /* charger TX version */
        batteryProperties.mChargerTxVersion = getStringProperty(properties, PROPERTY_WIRELESS_TX_VERSION);

        /* charger wireless current */
        batteryProperties.mChargerRxCurrent = getIntProperty(properties, PROPERTY_WIRELESS_CURRENT_NOW);

        /* charger wireless type */
        batteryProperties.mChargingMode = batteryProperties.mFastChargerType == CHARGING_WIRED ?
                CHARGING_WIRED : getIntProperty(properties, PROPERTY_WIRELESS_CHARGER_TYPE);

        /* wireless charge reverse */
        batteryProperties.mBatteryReverse = getIntProperty(properties, PROPERTY_WIRELESS_ENABLE_TX);

        /* charger wireless fast flag */
        batteryProperties.mWirelessFastFlag = getIntProperty(properties, PROPERTY_WIRELESS_IDT_ADC_TEST);

        batteryProperties.mDeviated = getBooleanProperty(properties, PROPERTY_WIRELESS_DEVIATED);

        batteryProperties.mBatteryStatus = getIntProperty(properties, PROPERTY_BATTERY_STATUS);

        /* remove unusual battery */
        batteryProperties.mBatteryTemperatureNotPlug = getIntProperty(properties,
                PROPERTY_BATTERY_TEMP_NOT_PLUG);
        // Spread between the max and min not-plug voltages, e.g. 4000 and 3950 give 50; when both
        // keys are missing, each reads -1 and the result is 0.
        batteryProperties.mSVBatteryVoltageDeltaNotPlug = Math.abs(
                getIntProperty(properties, PROPERTY_BATTERY_VOLTAGE_MAX_NOT_PLUG) -
                        getIntProperty(properties, PROPERTY_BATTERY_VOLTAGE_MIN_NOT_PLUG));

        /* online */
        batteryProperties.mChargerAcOnline = getBooleanProperty(properties, PROPERTY_CHARGER_AC_ONLINE);
        // Must be read before the output-voltage block below, which depends on it together with
        // mBatteryReverse and mChargerVoltage, both set earlier.
        batteryProperties.mChargerWirelessOnline = getBooleanProperty(properties,
                PROPERTY_CHARGER_WIRELESS_ONLINE);

        /* charger output voltage */
        if (DevicesFeatureOptions.isAirSVOOCSupport()) {
            // On air SVOOC devices with no wireless charger online and reverse charging neither
            // enabled nor active, the wired charger voltage stands in for the output voltage;
            // otherwise the wireless_voltage_now reading is used.
            if (!batteryProperties.mChargerWirelessOnline
                && batteryProperties.mBatteryReverse != REVERSE_ENABLE
                && batteryProperties.mBatteryReverse != REVERSE_CHARGING) {
                batteryProperties.mWirelessVoltageOut = batteryProperties.mChargerVoltage;
            } else {
                batteryProperties.mWirelessVoltageOut = getIntProperty(properties,
                PROPERTY_WIRELESS_VOLTAGE_NOW);
            }
        } else {
            batteryProperties.mWirelessVoltageOut = getIntProperty(properties, PROPERTY_WIRELESS_VOLTAGE_NOW);
        }

        batteryProperties.mChargerUsbOnline = getBooleanProperty(properties, PROPERTY_CHARGER_USB_ONLINE);
        batteryProperties.mChargerType = getStringProperty(properties, PROPERTY_CHARGER_TYPE);

        /* PPS */
        batteryProperties.mPPSCharging = getIntProperty(properties, PROPERTY_BATTERY_PPSCHG_ING);

        /* charge mos status */
        batteryProperties.mChargeMosStatus = getIntProperty(properties, PROPERTY_CHARGE_MOS_STATUS);

        batteryProperties.mPPSChargPower = getIntProperty(properties, PROPERTY_BATTERY_PPSCHG_POWER);

        /* battery boost */
        batteryProperties.mBobStatus = getIntProperty(properties, PROPERTY_BOB_STATUS);
        batteryProperties.mBobStatusReg = getIntProperty(properties, PROPERTY_BOB_STATUS_REG);
        return batteryProperties;
    }

    /**
     * Re-arms only while monitoring; since the uevent path calls it, the timer stays cancelled
     * after stopMonitor.
     */
    private void restartTimer() {
        synchronized (sLock) {
            if (mMonitoring) {
                restartTimer(DEFAULT_DELAY_IN_MS);
            }
        }
    }

    /**
     * Takes no lock itself; cancelTimer and initTimer each take sLock, and Java monitors are
     * reentrant when this is reached from the locked block in restartTimer().
     */
    private void restartTimer(int delay) {
        cancelTimer();
        initTimer(delay);
    }

    private void initTimer() {
        initTimer(DEFAULT_DELAY_IN_MS);
    }

    /**
     * Cancels any running timer first, so each instance has at most one active schedule.
     */
    private void initTimer(int delay) {
        synchronized (sLock) {
            cancelTimer();
            // Always true after the cancel above, so each call makes a fresh Timer thread and
            // task.
            if (mTimer == null || mTimerTask == null) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        triggerSample();
                    }
                };
            }

            // Clamps short periods, e.g. 500 becomes 5000 while 2000 is kept.
            if (delay < ONE_SECOND_IN_MILLIS) {
                mSampleDelay = DEFAULT_DELAY_IN_MS;
            } else {
                mSampleDelay = delay;
            }
            // The first tick comes after one period, then ticks repeat with that fixed delay.
            mTimer.schedule(mTimerTask, mSampleDelay, mSampleDelay);
        }
    }

    /**
     * Setting both fields to null makes a second call do nothing.
     */
    private void cancelTimer() {
        synchronized (sLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }

    /**
     * Replaces any earlier listener; the listener is called from the uevent thread, from the Timer
     * thread and from callers of startMonitor or triggerSample.
     */
    public void registerBatteryStatusListener(BatteryPropertiesListener batteryPropertiesListener) {
        mBatteryPropertiesListener = batteryPropertiesListener;
    }

    /**
     * After this, samples are still taken and logged but delivered to no one.
     */
    public void unregisterBatteryStatusListener() {
        mBatteryPropertiesListener = null;
    }
}
