/*
 * Sets up a preference-based fragment meant to run its items one after another. The screen starts
 * empty, because loadTestPreference adds nothing. onCreate posts startNextItem(0) to the main
 * looper. onActivityResult turns a returning request code back into an item index and moves on to
 * the next item. With no preferences, the chain stops at once with "All Items Test Done".
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class ScreenUnitSecondScreenFragment extends EngineerFragmentCompat {
    private static final String TAG = "ScreenUnitSecondScreenFragment";
    /**
     * Base request code. Item n is expected to use CURRENT_REQUEST_CODE + n, so onActivityResult
     * can recover n.
     */
    private static final int CURRENT_REQUEST_CODE = 90000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting delays the first item until the current onCreate dispatch has finished, after
        // super.onCreate has built the preference screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startNextItem(0);
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Creates an empty root screen; startNextItem depends on it existing, because it calls
        // getPreferenceScreen without a null check.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        loadTestPreference();
    }

    private void loadTestPreference() {
    }

    private void startNextItem(int index) {
        int preferenceCount = getPreferenceScreen().getPreferenceCount();
        Log.i(TAG, "startNextItem index=" + index + ", preferenceAmount=" + preferenceCount);
        // An index at or past the end stops the chain. With the empty screen, the count is 0 and
        // index 0 ends at once.
        if (index >= preferenceCount) {
            Log.i(TAG, "All Items Test Done");
            return;
        }
        getPreferenceScreen().getPreference(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format(Locale.US, "request=%d,result=%d,data=%s", requestCode, resultCode,
                data == null ? "" : data.toString()));
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a result with request code 90002 means item 2 finished, so startNextItem(3)
        // runs. Codes below 90000 belong to other callers and do not advance the chain.
        if (requestCode >= CURRENT_REQUEST_CODE) {
            startNextItem(requestCode - CURRENT_REQUEST_CODE + 1);
        }
    }
}
