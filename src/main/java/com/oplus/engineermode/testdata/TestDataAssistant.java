package com.oplus.engineermode.testdata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.testdata.data.TestData;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Type;

public class TestDataAssistant {
    private static final String TAG = "TestDataAssistant";
    /**
     * All test data records share this persist category and are keyed inside it by their data
     * name.
     */
    private static final String PERSIST_CATEGORY_TEST_DATA = "test_data";


    /**
     * query test data with dataName
     *
     * @param dataName Name of test data
     * @return string gson of test data
     */
    public static String queryTestData(String dataName) {
        String gsonStr = EngineerHidlHelper.queryEngineerPersistData(PERSIST_CATEGORY_TEST_DATA, dataName);
        Log.i(TAG, "queryTestData name = " + dataName + ", content = " + gsonStr);
        return gsonStr;
    }

    /**
     * query test data with dataName and type
     *
     * @param dataName Name of test data
     * @return test data under specified type
     */
    public static <T extends TestData> T queryTestData(String dataName, Type type) {
        // Returns null when nothing is stored under the name or when the stored JSON cannot be
        // parsed into the given type.
        String gsonStr = queryTestData(dataName);
        Log.i(TAG, "queryTestData name = " + dataName + ", content = " + gsonStr);
        if (!TextUtils.isEmpty(gsonStr)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(gsonStr, type);
            } catch (Exception e) {
                // A Gson parse failure is logged and treated the same as no stored data.
                Log.i(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * save test data
     *
     * @param testData Data which need to save
     * @return true if save successful
     */
    public static <T extends TestData> boolean saveTestData(T testData) {
        if (testData == null || TextUtils.isEmpty(testData.getDataName())) {
            Log.i(TAG, "invalid data");
            return false;
        }
        // The old record is read as a plain TestData, so only its name and ver keys matter here.
        // Fields that Gson does not map to that class are ignored.
        TestData oldData = queryTestData(testData.getDataName(), TestData.class);
        // The version counts up on each save. If the stored version is 3, this record is saved as
        // 4. A missing or unreadable record restarts at 0. The version is set on the caller's
        // object even if the save below fails.
        testData.setVersion(oldData != null ? oldData.getVersion() + 1 : 0);
        try {
            String gsonStr = testData.toGson();
            if (!TextUtils.isEmpty(gsonStr)) {
                EMLog.i(gsonStr);
                // This writes the whole record under its data name and replaces whatever was
                // stored there.
                return EngineerHidlHelper.saveEngineerPersistData(PERSIST_CATEGORY_TEST_DATA, testData.getDataName(), gsonStr);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * The record is removed by its data name alone. Its other fields play no part.
     */
    public static boolean clearTestData(TestData record) {
        if (record == null || TextUtils.isEmpty(record.getDataName())) {
            Log.d(TAG, "invalid record");
            return false;
        }
        return EngineerHidlHelper.clearEngineerPersistData(PERSIST_CATEGORY_TEST_DATA, record.getDataName());
    }
}
