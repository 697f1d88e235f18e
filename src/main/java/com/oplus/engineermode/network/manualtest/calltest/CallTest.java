/*
 * Shows a preference screen of service numbers and dials the key of whichever entry is tapped
 * through ExCallManager. The emergency entry is enabled whenever it exists, while the other three
 * are enabled only when the default SIM reports SIM_STATE_READY; entries missing from the XML are
 * skipped by the null checks.
 */
package com.oplus.engineermode.network.manualtest.calltest;

import android.app.Service;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.network.base.ExCallManager;
import com.oplus.engineermode.utils.Log;

public class CallTest extends EngineerFragmentCompat {
    private static final String TAG = "CallTest";
    /**
     * Each constant is both the preference key looked up in manualcalltest and, through
     * onPreferenceTreeClick, the number that gets dialed.
     */
    private static final String CALL10086 = "10086";
    private static final String CALL10010 = "10010";
    private static final String CALL10000 = "10000";
    private static final String CALL112 = "112";
    private ExCallManager mExCallManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.manualcalltest, rootKey);
        Preference preference10086 = findPreference(CALL10086);
        Preference preference10010 = findPreference(CALL10010);
        Preference preference10000 = findPreference(CALL10000);
        Preference preference112 = findPreference(CALL112);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                Service.TELEPHONY_SERVICE);
        mExCallManager = new ExCallManager(mContext);
        if (null != preference112) {
            preference112.setEnabled(true);
        }

        // getSimState without a slot argument reports the default SIM only; when it is not ready
        // these entries are left in whatever enabled state the XML gives them.
        if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
            if (null != preference10086) {
                preference10086.setEnabled(true);
            }
            if (null != preference10010) {
                preference10010.setEnabled(true);
            }
            if (null != preference10000) {
                preference10000.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The key doubles as the dialed number, so any preference added to the XML is dialed as
        // whatever its key says.
        String callNumber = preference.getKey();
        Log.i(TAG, "callNumber = " + callNumber);
        mExCallManager.dialer(callNumber);
        return super.onPreferenceTreeClick(preference);
    }
}
