/*
 * Base for fragments that show one history record. onCreate reads the record name from the
 * arguments under EXTRA_HISTORY_RECORD_NAME into mHistoryRecordName, which subclasses pass to
 * historyRecordRefresh. Without arguments the name stays null, and a read failure is logged.
 */
package com.oplus.engineermode.aging.record.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oplus.engineermode.utils.Log;

public abstract class BaseHistoryRecordFragment extends Fragment {
    protected static final String TAG = "BaseHistoryRecordFragment";

    protected static final String EXTRA_HISTORY_RECORD_NAME = "history_record_name";

    protected String mHistoryRecordName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                mHistoryRecordName = bundle.getString(EXTRA_HISTORY_RECORD_NAME);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Subclasses store the given name as the current one and reload their lists from it.
     */
    public abstract void historyRecordRefresh(String historyRecordName);
}
