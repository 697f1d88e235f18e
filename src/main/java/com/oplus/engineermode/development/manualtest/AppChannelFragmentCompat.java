/*
 * Builds a preference screen in code with one non-persistent entry per file name found in
 * /data/etc/appchannel. When the directory is missing, unreadable or empty, the screen is disabled
 * and shows a summary string instead of entries.
 */
package com.oplus.engineermode.development.manualtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

import java.io.File;

public class AppChannelFragmentCompat extends EngineerFragmentCompat {
    public AppChannelFragmentCompat() {

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        PreferenceManager prefMgr = getPreferenceManager();
        PreferenceScreen root = prefMgr.createPreferenceScreen(mContext);
        // Entries are only titles; no key or click handling is set on them.
        if (root != null) {
            File f = new File("/data/etc/appchannel");
            if (f.exists()) {
                String[] fileNames = f.list();
                if (fileNames != null && fileNames.length > 0) {
                    for (String mFileName : fileNames) {
                        Preference pref = new Preference(mContext);
                        pref.setTitle(mFileName);
                        pref.setPersistent(false);
                        root.addPreference(pref);
                    }
                }
            }
            // The count check also covers a missing directory and a null list, since no entry was
            // added in those cases.
            if (root.getPreferenceCount() <= 0) {
                root.setEnabled(false);
                root.setSummary(R.string.app_channel_sumarry);
            }
        }
        setPreferenceScreen(root);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
