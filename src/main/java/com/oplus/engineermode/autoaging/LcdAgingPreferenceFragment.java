/*
 * Restarts the LCD frequency aging service with the frequencies chosen in a multi-select list
 * dialog. When the user confirms, any running instance is stopped first. The selected values are
 * then joined and passed as an extra when the service starts again. If nothing is selected, the
 * service is left stopped. mContext is captured in onAttach and must be set before the dialog
 * closes.
 */
package com.oplus.engineermode.autoaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lcd.agingtest.LcdFrequencyAgingService;

import java.util.Set;

public class LcdAgingPreferenceFragment extends MultiSelectListPreferenceDialogFragmentCompat {

    private static final String TAG = "LcdAgingPreferenceFragment";
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDialogClosed(boolean positive) {
        super.onDialogClosed(positive);
        Log.i(TAG, "onDialogClosed positive = " + positive);
        // Cancelling leaves the service as it was; only a confirmed choice stops it and may
        // restart it.
        if (positive) {
            ComponentName cn = new ComponentName(mContext.getPackageName(),
                    LcdFrequencyAgingService.class.getCanonicalName());
            Intent intent = new Intent();
            intent.setComponent(cn);

            if (ApplicationUtils.isServiceInstanceRunning(mContext, cn)) {
                mContext.stopService(intent);
            }

            Set<String> selectedFrequency = getListPreference().getValues();
            Log.i(TAG, selectedFrequency.toString());
            CharSequence[] values = getListPreference().getEntryValues();
            // Walking the entry values rather than the selected set keeps the list's order:
            // entries 60, 90 and 120 with {120, 60} selected give "60 120".
            if (!selectedFrequency.isEmpty()) {
                StringBuilder freq = new StringBuilder();
                for (CharSequence value : values) {
                    String str = value.toString();
                    if (selectedFrequency.contains(str)) {
                        freq.append(str).append(" ");
                    }
                }
                Log.i(TAG, freq.toString());
                intent.putExtra("LCD_FREQ_AGING_OPTION", freq.toString().trim());
                if (getActivity() != null) {
                    getActivity().startService(intent);
                }
            }
        }
    }

    private MultiSelectListPreference getListPreference() {
        return (MultiSelectListPreference) this.getPreference();
    }
}
