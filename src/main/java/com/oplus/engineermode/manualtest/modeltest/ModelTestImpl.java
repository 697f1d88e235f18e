/*
 * Test activity that takes its test list and record slot from the "modeltest_key" intent extra
 * before the base class gets its ModelTestManager. It also asks to dismiss the keyguard on each
 * resume.
 */
package com.oplus.engineermode.manualtest.modeltest;

import android.content.Intent;
import android.text.TextUtils;

import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class ModelTestImpl extends ModelTestBaseAcivity {

    private static final String TAG = "ModelTestImpl";
    public static final String KEY_MODEL_TEST_PREFIX = "modeltest";
    public static final String MODELTEST_KEY = "modeltest_key";
    private static final String MODELTEST_ITEM_LIST_KEY = "%s_list.xml";

    private String mModelTestListKey = null;

    @Override
    protected ModelTestManager getTestManager() {
        // Parsing must run first, because the manager is built with the list key it sets. Without
        // a usable extra, that key stays null.
        loadModelTestParameter();
        return new ModelTestManager(this, mModelTestListKey);
    }

    private void loadModelTestParameter() {
        Intent intent = getIntent();
        if ((intent != null) && (intent.hasExtra(MODELTEST_KEY))) {
            String key = intent.getStringExtra(MODELTEST_KEY);

            if (!TextUtils.isEmpty(key)) {
                // Lowercased in a fixed locale so the file name does not vary with device
                // language. For example, "ModelTest3" gives "modeltest3_list.xml".
                mModelTestListKey = String.format(Locale.US, MODELTEST_ITEM_LIST_KEY,
                        key.toLowerCase(Locale.US));

                try {
                    // Drops the first nine characters without checking that they match the prefix.
                    // A shorter key throws and is only logged, and the list key set above is kept.
                    String markPositionStr = key.toLowerCase(Locale.US)
                            .substring(KEY_MODEL_TEST_PREFIX.length());
                    Log.i(TAG, "mModelTestListKey = " + mModelTestListKey);
                    try {
                        // The number after the prefix is one-based and stored zero-based:
                        // "modeltest3" gives position 2 and record name "model_test_3". A
                        // non-numeric suffix leaves both unchanged.
                        mTestMarkPosition = Integer.parseInt(markPositionStr) - 1;
                        mTestRecordRes = String.format(Locale.US, "model_test_%d",
                                mTestMarkPosition + 1);
                        Log.i(TAG, "mTestMarkPosition = " + mTestMarkPosition);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "parse int fail : " + markPositionStr);
                    }

                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "invalid model test key : " + mModelTestListKey);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyguardManagerWrapper.requestDismissKeyguard(this);
    }

}
