/*
 * Builds the screen of miscellaneous test items from the others XML and sets an explicit intent
 * for the online key-writing item. It then shows or removes items based on build type, platform,
 * feature flags, keyguard state and a sysfs file. Several summaries come from live sources: secure
 * boot stage, RPMB state, product test mode, AVB key type and a hardware reset count. The reset
 * count is refreshed in onResume by reading bytes through the HIDL helper and subtracting a
 * baseline kept in a test record. The product test mode is stored in a system property that clicks
 * toggle between online and offline.
 */
package com.oplus.engineermode.entrance;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.nfc.base.FelicaAdapterHelper;
import com.oplus.engineermode.security.SecurityInterface;
import com.oplus.engineermode.security.sdk.item.AutoTestReadAVBKey;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.util.Locale;

public class OtherTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "OtherTestFragment";

    private static final String PARA_HARDWARE_RESET_COUNT_BASE = "count_base";
    private static final String TEST_MODE_KEY = "product_test_mode";
    private static final String TEST_MODE_ONLINE = "online";
    private static final String TEST_MODE_OFFLINE = "offline";
    private static final String PROP_TEST_MODE = "sys.engineermode.Mode";
    private static final String CRYPTOENG_TEST_KEY = "cryptoeng_test";
    /**
     * Number of bytes read from the engineer data and combined into a little-endian int.
     */
    private static final int HARDWARE_RESET_COUNT_LENGTH = 4;
    private static final int ACTION_ACCESS_HARDWARE_RESET_COUNT = 1000105;
    // RPMB switch state
    private static final String RPMB_SWITCH_STATUS_PRE_KEY = "rpmb_switch_pre";
    private static final String MAIN_BOARD_VER_PATH = "/sys/devices/soc0/revision";
    private static final String KEY_WRITE_KEY_ONLINE = "write_key_online";
    private static final String WRITE_KEY_ONLINE_IS_DEV_MODE = "IS_DEV_MODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.others, rootKey);

        setWriteKeyOnlineIntent();

        loadTestPreference();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // On release builds a click on the cryptoeng item is consumed by returning true without
        // calling super, so the item does nothing.
        if (BaseFeatureOptions.IS_RELEASE_VERSION
                && CRYPTOENG_TEST_KEY.equals(preference.getKey())) {
            Log.d(TAG, "release version cannot enter cryptoeng test");
            return true;
        } else if (RPMB_SWITCH_STATUS_PRE_KEY.equals(preference.getKey())) {
            // Only state 0 counts as pass; any other value shows fail. The summary is refreshed on
            // each click.
            int state = SecurityInterface.getRpmbEnableState();
            if (state == 0) {
                preference.setSummary(R.string.rpmb_enable_pass);
            } else {
                preference.setSummary(R.string.rpmb_enable_fail);
            }
            return true;
        } else if (TEST_MODE_KEY.equals(preference.getKey())) {
            // Toggles the property: online becomes offline, while offline or any other value
            // becomes online; the summary is set to the new mode.
            if (TEST_MODE_ONLINE.equals(getProductMode())) {
                preference.setSummary(R.string.offline_mode);
                updateProductMode(TEST_MODE_OFFLINE);
            } else {
                preference.setSummary(R.string.online_mode);
                updateProductMode(TEST_MODE_ONLINE);
            }
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so the count is current after returning from another screen.
        byte []output = EngineerHidlHelper.readEngineerData(
                ACTION_ACCESS_HARDWARE_RESET_COUNT);
        int count = 0;
        // Null or short data leaves the raw count at 0.
        if (output != null && output.length >= HARDWARE_RESET_COUNT_LENGTH) {
            count = transferByteArrayToInt(output, HARDWARE_RESET_COUNT_LENGTH);
        }
        int countBase = 0;
        TestRecord testRecord = TestRecordAssistant.queryTestRecord(
                ReserveTestResult.HARDWARE_RESET_RECORD.name());
        if (testRecord != null) {
            // The record's count_base, default 0, is a baseline, and the summary shows resets
            // since it; for example, bytes 05 01 00 00 give 261, and with a base of 200 the
            // summary shows 61.
            countBase = testRecord.queryIntParameter(PARA_HARDWARE_RESET_COUNT_BASE, 0);
        }
        // Locale.US keeps the digits ASCII regardless of the device language.
        String summary = String.format(Locale.US, "%d", count - countBase);
        setItemSummary("hardware_reset_record", summary);
    }

    private void setItemSummary(String key, String value) {
        Preference preference;
        preference = findPreference(key);
        if (preference != null) {
            preference.setSummary(value);
        }
    }

    private void setWriteKeyOnlineIntent() {
        Preference preference;
        preference = findPreference(KEY_WRITE_KEY_ONLINE);
        if (preference == null) {
            return;
        }
        // The explicit component and ACTION_MAIN replace any intent from the XML, and IS_DEV_MODE
        // is set to true for the launched activity.
        Intent intent = new Intent();
        intent.setClassName("com.oplus.engineermode",
                "com.oplus.engineermode.security.WriteKeyOnlineActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(WRITE_KEY_ONLINE_IS_DEV_MODE, true);
        preference.setIntent(intent);
    }

    private String getSecureStage() {
        // Stages 0 to 3 map to their own strings; any other value shows as unknown.
        switch (SecurityInterface.getSecureBootStage()) {
            case 0:
                return getString(R.string.Secure_Boot_off);
            case 1:
                return getString(R.string.Secure_Boot_on);
            case 2:
                return getString(R.string.secure_Boot_on_stage_one);
            case 3:
                return getString(R.string.secure_Boot_on_stage_two);
            default:
                return getString(R.string.secure_Boot_stage_unknown);
        }
    }

    private void loadTestPreference() {
        setItemSummary("Secure_Boot", getSecureStage());

        // ro.secure defaults to 1, so the OTA stress item stays only when the property is
        // explicitly 0 or less.
        if (SystemProperties.getInt("ro.secure", 1) > 0) {
            removeUnnecessaryPreference("ota_stress_item");
        }
        File file = new File(MAIN_BOARD_VER_PATH);
        if (!file.exists()) {
            removeUnnecessaryPreference("mainboard_version");
        } else {
            // Shown as V followed by the file contents.
            setItemSummary("mainboard_version", "V" + FileOperationHelper
                    .readStringFromFile(TAG, MAIN_BOARD_VER_PATH));
        }
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("database_version");
        } else {
            setItemSummary("database_version",
                    SystemProperties.get("ro.mediatek.version.release"));
        }
        if (ProjectFeatureOptions.IS_CONFIDENTIAL) {
            removeUnnecessaryPreference("download_status");
        }
        KeyguardManager keyMgr = (KeyguardManager) this.mContext.
                getSystemService(Context.KEYGUARD_SERVICE);
        // The RTC test is hidden only while a secure keyguard is locked; the check runs once, when
        // the preferences are created.
        if (keyMgr != null && keyMgr.isKeyguardSecure() && keyMgr.isKeyguardLocked()) {
            removeUnnecessaryPreference("rtc_test");
        }
        // The CPLC item needs eSE support and is also hidden when GP Felica is supported.
        if (!ProjectFeatureOptions.NFC_ESE_SUPPORTED || FelicaAdapterHelper.isSupportGpFelica()) {
            removeUnnecessaryPreference("cplc_pre");
        }

        if (!ProjectFeatureOptions.DEVICES_CALI_STATUS_CHECK_SUPPORTED) {
            removeUnnecessaryPreference("deivce_calibration_status");
        }
        String productMode = getProductMode();
        Log.i(TAG, "sys.engineermode.Mode: " + productMode);

        // getProductMode returns online when the property is unset, so the last branch only
        // handles a set value that is neither mode, and resets it to online.
        if (TEST_MODE_ONLINE.equals(productMode)) {
            setItemSummary(TEST_MODE_KEY, getString(R.string.online_mode));
        } else if (TEST_MODE_OFFLINE.equals(productMode)) {
            setItemSummary(TEST_MODE_KEY, getString(R.string.offline_mode));
        } else {
            updateProductMode(TEST_MODE_ONLINE);
            setItemSummary(TEST_MODE_KEY, getString(R.string.online_mode));
        }

        // The AVB key type comes from running the AutoTestReadAVBKey test here and showing its
        // extra text.
        setItemSummary("AVB_key_type", new AutoTestReadAVBKey().test(mContext).getExtra());
    }

    private String getProductMode() {
        return SystemProperties.get(PROP_TEST_MODE, TEST_MODE_ONLINE);
    }

    private void updateProductMode(String mode) {
        // Empty modes are ignored, so the property is never cleared through this method.
        if (!TextUtils.isEmpty(mode)) {
            SystemProperties.set(PROP_TEST_MODE, mode);
        }
    }

    private int transferByteArrayToInt(byte[] byteArray, int length) {
        // Returns -1 for short input; onResume checks the length first, so it never receives -1
        // there.
        if (byteArray == null || byteArray.length < length) {
            return -1;
        }

        int value = 0;
        // Byte i is shifted left by 8*i, making byteArray[0] the lowest byte; with four bytes, a
        // last byte of 0x80 or more gives a negative int.
        for (int i = 0; i < length; i++) {
            int shift = i * 8;
            value += (byteArray[i] & 0xFF) << shift;
        }
        return value;
    }
}
