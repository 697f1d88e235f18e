/*
 * Shows three system properties as checkboxes and writes them back when the user taps one.
 * onResume calls refreshState, which reads each property and sets the check mark and summary.
 * onPreferenceTreeClick writes the new value through setAsSystemServer and then calls refreshState
 * again, so each box shows the value that was actually stored rather than the tapped state. The
 * three CheckBoxPreference fields are looked up once in onCreatePreferences and must exist in
 * R.xml.ota_switch, because refreshState dereferences them without a null check.
 */
package com.oplus.engineermode.development.manualtest;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class OTASwitchFragment extends EngineerFragmentCompat  {
    private static final String TAG = "OTASwitchFragment";
    private static final String OTA_PROP = "sys.ota.test";
    private static final String OTA_STATUS_PROPERTY = "persist.sys.ota.checkmode";
    private static final String OTA_VERIFY_PROPERTY = "persist.sys.recovery.verify";
    private static final String OTA_SWITCH_PRE_KEY = "ota_switch";
    private static final String OTA_MODE_SWITCH_PRE_KEY = "ota_mode_switch";
    private static final String OTA_VERIFY_SWITCH_KEY = "ota_verify_switch";
    private static final String OTA_VERIFY_ON = "true";
    private static final String OTA_VERIFY_OFF = "false";
    private static final String CATEGORY_OTA_SWITCH = "ota_switch_category";
    private static final String CATEGORY_OTA_MODE_SWITCH = "ota_mode_switch_category";
    private CheckBoxPreference mOtaSwitchPre;
    private CheckBoxPreference mOtaStatusPre;
    private CheckBoxPreference mOtaVerifyPre;

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.ota_switch, rootKey);
        mOtaSwitchPre = (CheckBoxPreference) findPreference(OTA_SWITCH_PRE_KEY);
        mOtaStatusPre = (CheckBoxPreference) findPreference(OTA_MODE_SWITCH_PRE_KEY);
        mOtaVerifyPre = (CheckBoxPreference) findPreference(OTA_VERIFY_SWITCH_KEY);

        // The mode category is kept only when the build is both confidential and a release
        // version; any other combination removes it.
        if (!ProjectFeatureOptions.IS_CONFIDENTIAL || !ProjectFeatureOptions.IS_RELEASE_VERSION) {
            removeUnnecessaryPreference(CATEGORY_OTA_MODE_SWITCH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    private void refreshState() {
        // The property is read as an int and compared with 1, so an unset property (default 0) or
        // any other value shows as unchecked with the "close" summary.
        mOtaSwitchPre.setChecked(SystemProperties.getInt(OTA_PROP, 0) == 1);
        mOtaSwitchPre.setSummary(SystemProperties.getInt(OTA_PROP, 0) == 1 ? R.string.open
                : R.string.close);

        mOtaStatusPre.setChecked(SystemProperties.getInt(OTA_STATUS_PROPERTY, 0) == 1);
        mOtaStatusPre.setSummary(SystemProperties.getInt(OTA_STATUS_PROPERTY, 0) == 1
                ? R.string.ota_switch_daily_ota_mode : R.string.ota_switch_normal_mode);

        // The verify property is a string compared exactly with "true". If it is unset it defaults
        // to "false", so it shows as off.
        mOtaVerifyPre.setChecked(SystemProperties.get(OTA_VERIFY_PROPERTY, OTA_VERIFY_OFF).equals(OTA_VERIFY_ON));
        mOtaVerifyPre.setSummary(!SystemProperties.get(OTA_VERIFY_PROPERTY, OTA_VERIFY_OFF).equals(OTA_VERIFY_ON)
                ? R.string.close : R.string.open);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String value;
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference pref = (CheckBoxPreference) preference;
            if (pref.getKey() != null) {
                switch (pref.getKey()) {
                    case OTA_MODE_SWITCH_PRE_KEY:
                        // The checkbox has already toggled when the click arrives, so isChecked()
                        // is the state the user asked for.
                        if (pref.isChecked()) {
                            value = "1";
                            SystemProperties.setAsSystemServer(OTA_STATUS_PROPERTY, value);
                            mOtaStatusPre.setSummary(R.string.ota_switch_daily_ota_mode);
                        } else {
                            // On uncheck, the value written depends on what is stored now. If the
                            // property is 1, it writes 2; if it is 0, 2 or unset, it writes 0. The
                            // box shows checked only for 1, so a stored 2 appears unchecked, and
                            // checking it again writes 1.
                            if (SystemProperties.getInt(OTA_STATUS_PROPERTY, 0) == 1) {
                                value = "2";
                                SystemProperties.setAsSystemServer(OTA_STATUS_PROPERTY, value);
                            }else {
                                value = "0";
                                SystemProperties.setAsSystemServer(OTA_STATUS_PROPERTY, value);
                            }
                            mOtaStatusPre.setSummary(R.string.ota_switch_normal_mode);
                        }
                        break;

                    case OTA_SWITCH_PRE_KEY:
                        if (pref.isChecked()) {
                            value = "1";
                        } else {
                            value = "0";
                        }
                        SystemProperties.setAsSystemServer(OTA_PROP, value);
                        mOtaSwitchPre.setSummary(pref.isChecked() ? R.string.open : R.string.close);
                        refreshState();
                        break;
                    case OTA_VERIFY_SWITCH_KEY:
                        SystemProperties.setAsSystemServer(OTA_VERIFY_PROPERTY, pref.isChecked() ? OTA_VERIFY_ON : OTA_VERIFY_OFF);
                        // Reads the property back after the write and logs it. If the property is
                        // still unset, the fallback text is logged in its place.
                        Log.d(TAG,"OTA_VERIFY_PROPERTY:"+SystemProperties.get(OTA_VERIFY_PROPERTY,"setAsSystemServerFailed"));
                        refreshState();
                        break;
                    default:
                        break;
                }
                // Re-reads all three properties after every checkbox click, including unknown
                // keys, so the UI matches what the system actually holds.
                refreshState();
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
