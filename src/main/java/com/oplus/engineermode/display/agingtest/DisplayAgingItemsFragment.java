/*
 * Builds the display aging preference screen from R.xml.display_aging_items. On builds that are
 * not factory versions it removes the "displaySwitch" entry.
 */
package com.oplus.engineermode.display.agingtest;

import android.content.Context;
import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.EngineeringVersion;

public class DisplayAgingItemsFragment extends EngineerFragmentCompat {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context in the inherited mContext field.
        mContext = context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.display_aging_items, rootKey);
        loadTestPreference();
    }

    private void loadTestPreference() {
        if (!EngineeringVersion.isFactoryVersion()) {
            removeUnnecessaryPreference("displaySwitch");
        }
    }
}
