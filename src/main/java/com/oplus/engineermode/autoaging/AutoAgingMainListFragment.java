/*
 * Builds the preference screen listing the aging tests from the autoaging XML, then removes or
 * sets up entries to fit the device. loadTestPreference runs once the XML is inflated and checks
 * feature flags, a system setting and a media file to decide which tests stay. The adapter and LCD
 * frequency entries get their options filled in with every option checked. Each click first passes
 * a 500 ms debounce, then a microphone-privacy check and a camera-privacy check, before default
 * preference handling runs.
 */
package com.oplus.engineermode.autoaging;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AutoAgingMainListFragment extends EngineerFragmentCompat {
    private static final String TAG = "AutoAgingMainListFragment";
    private static final String SUPER_POWER_SAVE_FUNC_STATE = "super_powersave_mode_state";
    private static final int COUNT_DOWN_BETWEEN_TWO_CLICK = 500;
    private static final String VIDEO_PATH =  "/my_product/media/aging_video.mp4";

    private Context mContext;
    /**
     * Elapsed-realtime timestamp of the last click that was accepted; rejected clicks leave it
     * unchanged.
     */
    private long mLastPreferenceClickTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.autoaging, s);
        loadTestPreference();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        long currentTime = SystemClock.elapsedRealtime();
        // Clicks at 1000 and 1300 ms: the second is 300 ms later, which is not more than 500, so
        // it is dropped. A third click at 1600 ms is 600 ms after the last accepted one and goes
        // through.
        if (currentTime - mLastPreferenceClickTime > COUNT_DOWN_BETWEEN_TWO_CLICK) {
            mLastPreferenceClickTime = currentTime;
        } else {
            Log.i(TAG, "double click too fast");
            // Returning true consumes the click, so no test is opened.
            return true;
        }

        // These checks come after the debounce, so a click blocked here still counts as accepted.
        // They apply to every preference on the screen, not only the tests that use the microphone
        // or camera.
        if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(mContext)) {
            Log.d(TAG, "mic privacy enabled");
            SensorPrivacyManagerImpl.showMicrophoneUserDialog(mContext);
            return true;
        }

        if (SensorPrivacyManagerImpl.isCameraPrivacyEnabled(mContext)) {
            Log.d(TAG, "camera privacy enabled");
            SensorPrivacyManagerImpl.showCameraUserDialog(mContext);
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Fills the adapter choices with the charging protocols the device supports. NORMAL is always
     * listed, labels and values are the same strings, and every choice starts checked.
     */
    private void loadAdapterAgingPre() {
        MultiSelectListPreference adapterPreferenceMulti = (MultiSelectListPreference) findPreference("adapter_aging_multi");
        if (adapterPreferenceMulti == null) {
            return;
        }
        adapterPreferenceMulti.setTitle(R.string.adapter_aging_test_title);
        //set multi-choice items
        List<String> adapterList = new ArrayList<>();
        adapterList.add("NORMAL");
        if (DevicesFeatureOptions.isVOOCSupport()) {
            adapterList.add("VOOC");
        }
        if (DevicesFeatureOptions.isPDSupport()) {
            adapterList.add("PD");
        }
        if (DevicesFeatureOptions.isQCSupport()) {
            adapterList.add("QC");
        }
        if (DevicesFeatureOptions.isSVOOCSupport()) {
            adapterList.add("SVOOC");
        }
        if (DevicesFeatureOptions.isPPSSupport()) {
            adapterList.add("PPS");
        }

        adapterPreferenceMulti.setEntries(adapterList.toArray(new String[0]));
        adapterPreferenceMulti.setEntryValues(adapterList.toArray(new String[0]));
        adapterPreferenceMulti.setValues(new HashSet<>(adapterList));
    }

    /**
     * Sets up the LCD full-frequency aging choices and puts the stored cycle counts in the dialog
     * title. A property that is not set shows as 0, giving for example "CycleCount:[3,0,5]".
     */
    private void loadLcdFreqAgingPre() {
        MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference)
                findPreference("lcm_aging_multi");
        if (multiSelectListPreference == null) {
            return;
        }
        multiSelectListPreference.setTitle(R.string.lcm_full_frequency_aging);

        // For lcd frequency aging count display
        int lcdFreq1Cycle = SystemProperties.getInt("persist.sys.lcd.freq.1.cycle", 0);
        int lcdFreq2Cycle = SystemProperties.getInt("persist.sys.lcd.2.two.cycle", 0);
        int lcdFreq3Cycle = SystemProperties.getInt("persist.sys.lcd.freq.3.cycle", 0);
        String dialogTile = getString(R.string.lcm_full_frequency_aging);
        dialogTile = String.format(Locale.US, "%s\nCycleCount:[%d,%d,%d]",
                dialogTile, lcdFreq1Cycle, lcdFreq2Cycle, lcdFreq3Cycle);
        multiSelectListPreference.setDialogTitle(dialogTile);

        // The last entry needs PWM turbo support
        String[] entryValues = getResources().getStringArray(R.array.lcd_freq_aging_entryValues);
        String[] entries = getResources().getStringArray(R.array.lcd_freq_aging_entries);

        int currentFps = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId());
        // A negative PWM turbo value is treated as no support, and the last item is dropped from
        // both arrays. This only stays correct while the entries and entryValues arrays keep the
        // same length and order.
        boolean isFpsSwitchSupport =  (currentFps >= 0);
        if (!isFpsSwitchSupport) {
            entryValues = Arrays.copyOfRange(entryValues, 0, entryValues.length - 1);
            entries = Arrays.copyOfRange(entries, 0, entries.length - 1);
        }

        multiSelectListPreference.setEntries(entries);
        multiSelectListPreference.setEntryValues(entryValues);
        // Every remaining frequency option starts checked.
        multiSelectListPreference.setValues(new HashSet<>(Arrays.asList(entryValues)));
    }

    /**
     * Video aging is offered only when the video file exists at the fixed path.
     */
    private boolean isSupportViedo() {
        File file = new File(VIDEO_PATH);
        return file.exists();
    }

    private void loadTestPreference() {
        // Either 90 Hz or 120 Hz support keeps the LCD frequency aging entry, while display aging
        // below needs 120 Hz in particular.
        if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED ||
                ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            loadLcdFreqAgingPre();
        } else {
            removeUnnecessaryPreference("lcm_aging_multi");
        }

        // The adapter entry is kept when the device supports PD or QC, even though its option list
        // also covers VOOC, SVOOC and PPS.
        if (DevicesFeatureOptions.isPDSupport() || DevicesFeatureOptions.isQCSupport()) {
            loadAdapterAgingPre();
        } else {
            removeUnnecessaryPreference("adapter_aging_multi");
        }

        if (!DevicesFeatureOptions.isWirelessSupport()) {
            removeUnnecessaryPreference("wireless_charge_aging");
        }

        if (!ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            removeUnnecessaryPreference("display_aging");
        }

        if (!ProjectFeatureOptions.ELECTROCHROMIC_SUPPORT) {
            removeUnnecessaryPreference("electrochromic_aging");
            removeUnnecessaryPreference("electrochromic_leakage");
        }

        if (!isSupportViedo()) {
            removeUnnecessaryPreference("video_play_aging");
        }

        // Charge voltage aging is kept only when the super power-save setting is non-zero and the
        // device supports it. A missing setting reads as 0, which removes the entry.
        if (Settings.System.getInt(EngineerModeApplication.getEngineerApplicationContext().getContentResolver(),
                SUPER_POWER_SAVE_FUNC_STATE, 0) == 0 || !DevicesFeatureOptions.isSuperEnduranceAgingSupport()) {
            removeUnnecessaryPreference("charge_voltage_aging_test");
        }
    }
}
