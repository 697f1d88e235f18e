/*
 * Reads and writes test data as JSON strings in the engineer persist store, under the "test_data"
 * category and keyed by each item's data name. The raw query returns the stored string, and the
 * typed query parses that string with Gson. Saving first reads the stored copy to work out the
 * next version number, then serializes and writes the item. Clearing removes the key.
 */
package com.oplus.engineermode.core.sdk.testdata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.testdata.data.TestData;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Type;

public class TestDataAssistant {
    private static final String TAG = "TestDataAssistant";
    private static final String PERSIST_CATEGORY_TEST_DATA = "test_data";

    /**
     * 查询指定测试数据的json内容
     * <p>
     * 输入：数据的唯一名字
     * <p>
     * 输出：数据对应的json内容
     */
    public static String queryTestData(String dataName) {
        // May return null or an empty string when nothing is stored; callers check with
        // TextUtils.isEmpty before parsing.
        String geiEgnData = EngineerHidlHelper.queryEngineerPersistData(PERSIST_CATEGORY_TEST_DATA, dataName);

        Log.i(TAG, "queryTestData name = " + dataName + ", content = " + geiEgnData);

        return geiEgnData;
    }

    /**
     * 获取指定测试数据
     * <p>
     * 输入：数据的唯一名字;数据类型<p>
     * <p>
     * 输出：测试数据
     */
    public static <T extends TestData> T queryTestData(String dataName, Type dataType) {
        String jsonData = queryTestData(dataName);

        Log.i(TAG, "queryTestData name = " + dataName + ", content = " + jsonData);

        if (!TextUtils.isEmpty(jsonData)) {
            try {
                // The cast to T is unchecked because of erasure, so a mismatch between dataType
                // and T surfaces only at the caller's assignment.
                return (T) new Gson().fromJson(jsonData, dataType);
            } catch (Exception e) {
                // Parse failures are logged and fall through to null, so callers cannot tell bad
                // JSON from missing data.
                Log.i(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * 保存测试数据
     * <p>
     * 输入：测试数据类，需要继承自TestData;
     * <p>
     * 输出：true，保存成功；false，保存失败
     */
    public static <T extends TestData> boolean saveTestData(T data) {
        if (data == null || TextUtils.isEmpty(data.getDataName())) {
            Log.i(TAG, "invalid data");
            return false;
        }
        // A missing entry, or one that fails to parse, counts as no history, so the version
        // restarts at 0; an entry stored with version 3 makes this save version 4.
        TestData historyData = queryTestData(data.getDataName(), TestData.class);
        data.setVersion(historyData == null ? 0
                : historyData.getVersion() + 1);
        try {
            String data2Save = data.toGson();

            if (!TextUtils.isEmpty(data2Save)) {
                EMLog.i(data2Save);
                // The result reflects only the persist write; serialization errors are caught
                // below and reported as false.
                return EngineerHidlHelper.saveEngineerPersistData(PERSIST_CATEGORY_TEST_DATA,
                        data.getDataName(), data2Save);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 清除指定的测试数据
     * <p>
     * 输入：测试数据类
     * <p>
     * 输出：true，清除成功；false，清除失败
     */
    public static boolean clearTestData(TestData data) {
        if (data == null || TextUtils.isEmpty(data.getDataName())) {
            Log.d(TAG, "invalid record");
            return false;
        }
        return EngineerHidlHelper.clearEngineerPersistData(PERSIST_CATEGORY_TEST_DATA,
                data.getDataName());
    }
}
