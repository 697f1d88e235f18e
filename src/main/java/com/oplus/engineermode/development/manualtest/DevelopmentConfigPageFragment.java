/*
 * Offers a checkbox that mirrors and sets the sys.oplus.oiface.debuggable system property.
 * onResume copies the property into the box, so the box follows changes made elsewhere. A tap on
 * the box reaches onPreferenceTreeClick after the box has toggled, and the new state is written as
 * "true" or "false" only when it differs from the property.
 */
package com.oplus.engineermode.development.manualtest;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

public class DevelopmentConfigPageFragment extends EngineerFragmentCompat {
    private final static String TAG = "DevelopmentConfigPageFragment";

    private static final String PROPERTY_OIFACE_DEBUGGABLE_SWITCH = "sys.oplus.oiface.debuggable";

    private static final String KEY_OIFACE_DEBUGGABLE_SWITCH = "oiface_debug_switch";

    private CheckBoxPreference mOifaceDebuggableSwitchCB;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.developmengt_config_page, rootKey);
        // Null when the layout lacks this key; onResume checks for that.
        mOifaceDebuggableSwitchCB = (CheckBoxPreference) findPreference(KEY_OIFACE_DEBUGGABLE_SWITCH);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The box follows the property each time the page resumes, whether it reads true or false.
        if (mOifaceDebuggableSwitchCB != null) {
            mOifaceDebuggableSwitchCB.setChecked(getOifaceDebuggableSwitch());
        }
    }

    private boolean getOifaceDebuggableSwitch() {
        // A missing or unparsable property counts as false.
        return SystemProperties.getBoolean(PROPERTY_OIFACE_DEBUGGABLE_SWITCH, false);
    }

    private void switchOifaceDebuggable(boolean flag) {
        EMLog.d(String.format(Locale.US, "switchOifaceDebuggable %s", flag));
        String strFlag = Boolean.toString(flag);
        // Written through setAsSystemServer as the string form of the flag.
        SystemProperties.setAsSystemServer(PROPERTY_OIFACE_DEBUGGABLE_SWITCH, strFlag);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (KEY_OIFACE_DEBUGGABLE_SWITCH.equals(preference.getKey())) {
            // Here the box already holds its new state, so comparing it with the property shows
            // whether a write is needed.
            boolean isChecked = mOifaceDebuggableSwitchCB.isChecked();
            boolean hasSysProperty = getOifaceDebuggableSwitch();
            if (isChecked != hasSysProperty) {
                switchOifaceDebuggable(mOifaceDebuggableSwitchCB.isChecked());
            }
            // Returning true marks the click as handled, so the superclass does not process it as
            // well.
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }
}
