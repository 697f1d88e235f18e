/*
 * Shows the dialog for a multi-select preference of charger adapter types and, when the user
 * confirms it, starts the adapter aging test. The context is stored in onAttach and later used to
 * build the launch intent. In onDialogClosed the checked values are gathered in the order of the
 * preference's entry values, then passed as a String array under the "ADAPTER_LIST" extra.
 */
package com.oplus.engineermode.autoaging;

import android.content.Context;
import android.content.Intent;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

import com.oplus.engineermode.charge.agingtest.AdaptersAgingTest;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class AdapterAgingPreferenceFragment extends MultiSelectListPreferenceDialogFragmentCompat {
    private static final String TAG = "AdapterAgingPreferenceFragment";
    private Context mContext;

    private MultiSelectListPreference getListPreference() {
        return (MultiSelectListPreference) getPreference();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        Log.i(TAG, "onDialogClosed positive = " + positiveResult);
        // Cancelling the dialog starts nothing.
        if (positiveResult) {
            Intent intent = new Intent(mContext, AdaptersAgingTest.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Set<String> selectValues = getListPreference().getValues();
            Log.i(TAG, selectValues.toString());

            CharSequence[] entryValues = getListPreference().getEntryValues();
            // If nothing is checked, the test is not started, so the launched activity always gets
            // at least one adapter.
            if (!selectValues.isEmpty()) {
                ArrayList<String> entryValuesList = new ArrayList<>();
                // The loop walks the entry values instead of the selected Set, so the array keeps
                // the listed order; for example, with PD and NORMAL checked, the extra is [NORMAL,
                // PD] whatever order the Set iterates in.
                for (CharSequence entryValue : entryValues) {
                    String entryValuesStr = entryValue.toString();
                    if (selectValues.contains((entryValuesStr))) {
                        entryValuesList.add(entryValuesStr);
                    }
                }

                String[]
                        array =
                        entryValuesList.toArray(new String[0]);
                Log.i(TAG, Arrays.toString(array));

                intent.putExtra("ADAPTER_LIST", array);
                // Once the fragment is detached, getActivity() is null and the launch is skipped.
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            }
        }
    }
}
