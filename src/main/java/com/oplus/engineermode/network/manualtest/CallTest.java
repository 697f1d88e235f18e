/*
 * Preference screen whose entries are keyed by phone numbers; tapping an entry dials its key
 * through ExCallManager. The emergency entry is always enabled, while the three service-number
 * entries are enabled only when the default SIM is ready.
 */
package com.oplus.engineermode.network.manualtest;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.network.base.ExCallManager;

/**
 * The type call test.
 */
public class CallTest extends EngineerFragmentCompat {
    private static final String TAG = "CallTest";
    /**
     * These keys double as the dialled numbers, so a preference key in R.xml.manualcalltest must
     * match the number to call.
     */
    private static final String CALL10000 = "10000";
    private static final String CALL10010 = "10010";
    private static final String CALL10086 = "10086";
    private static final String CALL112 = "112";

    private ExCallManager mExCallManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.manualcalltest, rootKey);
        Preference call10086 = findPreference(CALL10086);
        Preference call10010 = findPreference(CALL10010);
        Preference call10000 = findPreference(CALL10000);
        Preference call112 = findPreference(CALL112);
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mExCallManager = new ExCallManager(mContext);

        if (call112 != null) {
            call112.setEnabled(true);
        }

        // getSimState reports the default SIM; any state other than ready leaves these three
        // entries as declared in the XML.
        if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (call10086 != null) {
                call10086.setEnabled(true);
            }

            if (call10010 != null) {
                call10010.setEnabled(true);
            }
            if (call10000 != null) {
                call10000.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Any clicked preference's key is dialled, so every entry on this screen must use a number
        // as its key; the superclass handling still runs afterwards.
        String callNumber = preference.getKey();
        Log.i(TAG, "callNumber = " + callNumber);
        mExCallManager.dialer(callNumber);
        return super.onPreferenceTreeClick(preference);
    }


}
