/*
 * Builds the after-sale "other" information menu from R.xml.as_others and fills in version and key
 * summaries. loadTestPreference removes entries whose source is missing, such as the revision file
 * on non-MTK platforms or the download status on confidential builds. It fills the rest through
 * setItemSummary, which quietly skips keys that have already been removed.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.security.ReadAVBKey;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.io.File;

/**
 * Device fragment preference set.
 */

public class ASOtherTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "OtherTestFragment";
    private static final String MAIN_BOARD_VER_PATH = "/sys/devices/soc0/revision";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.as_others, rootKey);
        loadTestPreference();
    }

    private void setItemSummary(String key, String summary) {
        Preference mPref = findPreference(key);
        if (mPref != null) {
            mPref.setSummary(summary);
        }
    }

    private void loadTestPreference() {
        File mainboardVer = new File(MAIN_BOARD_VER_PATH);
        if (!mainboardVer.exists()) {
            removeUnnecessaryPreference("mainboard_version");
        } else {
            // The entry is shown only if the revision file exists. Its summary is "V" followed by
            // the file contents, so a file holding "1.0" yields "V1.0".
            setItemSummary("mainboard_version", "V" + FileOperationHelper.readStringFromFile(TAG, MAIN_BOARD_VER_PATH));
        }

        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("database_version");
        } else {
            // The database version exists only on MTK platforms. Its summary is the raw
            // ro.mediatek.version.release property value.
            setItemSummary("database_version", SystemProperties.get("ro.mediatek.version.release"));
        }

        if (ProjectFeatureOptions.IS_CONFIDENTIAL) {
            removeUnnecessaryPreference("download_status");
        }

        // The AVB key type summary is filled on every device, using whatever string
        // ReadAVBKey.read returns for this context.
        ReadAVBKey readAVBkey = new ReadAVBKey();
        String avbkey = readAVBkey.read(mContext);
        setItemSummary("AVB_key_type", avbkey);
    }

}
