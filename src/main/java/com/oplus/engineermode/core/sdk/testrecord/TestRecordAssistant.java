/*
 * Keeps per-test results as JSON in the engineer persist store under the "test_record" category,
 * keyed by record name. On factory builds, once init has supplied a Context, each result is also
 * mirrored as a name/result row into a content provider table. The query methods list the stored
 * names and parse each entry: as full records, as lighter base records, or packed into a byte
 * array indexed by record ID. Saving bumps a version number and rejects reuse of a name under a
 * different ID. A legacy reserve byte array can be converted into saved records.
 */
package com.oplus.engineermode.core.sdk.testrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.testrecord.record.TestRecordBase;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 基础测试结果辅助类<p>
 * 主要功能：供测试项目保存测试结果，记录测试情况用
 */
public class TestRecordAssistant {
    private static final String TAG = "TestRecordAssistant";

    private static final String TEST_RESULT = "TestResult";
    private static final String RECORD_NAME = "RecordName";

    private static final String TEST_RESULT_TABLE_NAME = "test_result";
    private static final String OPLUS_TEST_RESULT_AUTHORITY = "com.oplus.engineerdata.provider.db";
    private static final String TEST_RESULT_STRING =
            "content://" + OPLUS_TEST_RESULT_AUTHORITY + "/" + TEST_RESULT_TABLE_NAME;

    private static final String PERSIST_CATEGORY_TEST_RECORD = "test_record";
    /**
     * Byte codes in the legacy reserve array: only 1 (pass) and 2 (fail) are converted, and any
     * other value, 0 included, leaves that slot unsaved.
     */
    private static final byte NOT_TEST_NV_FLAG = 0;
    private static final byte TEST_PASS_NV_FLAG = 1;
    private static final byte TEST_FAIL_NV_FLAG = 2;

    /**
     * Size of the packed result array, so only record IDs 0 to 511 fit.
     */
    private static final int ENG_RESULT_LENGTH = 512;

    /**
     * Set once by init and only on factory builds; provider mirroring and clearing do nothing but
     * log until it is set.
     */
    private static Context sContext;

    /**
     * TestRecordAssistant初始化<p>
     *
     * @param appContext 上下文
     */
    public static void init(Context appContext) {
        // Later calls are ignored once a context is held, and on non-factory builds it stays null.
        if (sContext == null) {
            if (EngineeringVersion.isFactoryVersion()) {
                Log.i(TAG, "init here");
                sContext = appContext;
            }
        }
    }

    /**
     * 获取编码为byte[] 的所有测试结果<p>
     * <p>
     * 需要继承TestRecordBase的recordId唯一<p>
     * <p>
     * 输入：无<p>
     * 输出：以recordId为下标的测试结果数组
     */
    public static byte[] queryAllTestRecordArray() {
        // Slots with no matching record stay 0.
        byte[] allRecord = new byte[ENG_RESULT_LENGTH];
        ArrayList<String> recordNames =
                EngineerHidlHelper.listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        if (recordNames != null) {
            Log.i(TAG, Arrays.toString(recordNames.toArray()));
            for (String name : recordNames) {
                if (!TextUtils.isEmpty(name)) {
                    TestRecord record = queryTestRecord(name);
                    if (record != null && record.getRecordID() >= 0
                            && record.getRecordID() < ENG_RESULT_LENGTH) {
                        // Stores the ordinal of the TestResult, so the byte depends on the enum's
                        // declaration order; a record with ID 7 whose result has ordinal 1 sets
                        // allRecord[7] = 1.
                        allRecord[record.getRecordID()] = (byte) record.getTestResult().ordinal();
                        // Each record packed here is also inserted into the provider, so this
                        // query writes as a side effect; records with out-of-range IDs are neither
                        // packed nor mirrored.
                        saveProviderTestRecord(record);
                    }
                }
            }
        }
        return allRecord;
    }

    public static String queryAllTestRecordLite() {
        // Stays null only if serialization throws; with no records the result is "[]".
        String allRecord = null;
        ArrayList<String> recordNames =
                EngineerHidlHelper.listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        List<TestRecordBase> allRecordList = new ArrayList<>();
        if (recordNames != null) {
            for (String name : recordNames) {
                if (!TextUtils.isEmpty(name)) {
                    // Parsing into TestRecordBase keeps only the fields that type declares, which
                    // is what makes this the lighter listing.
                    TestRecordBase record = queryTestRecordLite(name);
                    if (record != null) {
                        allRecordList.add(record);
                    }
                }
            }
        }
        try {
            // The TypeToken supplies the generic list type, which a plain class literal cannot
            // express.
            Type listOfTestObject = new TypeToken<List<TestRecordBase>>() {
            }.getType();
            allRecord = new Gson().toJson(allRecordList, listOfTestObject);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return allRecord;
    }

    /**
     * Unlike the array form, this keeps records of any ID and does not touch the provider.
     */
    public static List<TestRecord> queryAllTestRecord() {
        Log.i(TAG, "queryAllTestRecord");
        ArrayList<String> recordNames =
                EngineerHidlHelper.listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        List<TestRecord> allRecordList = new ArrayList<>();
        if (recordNames != null) {
            for (String name : recordNames) {
                if (!TextUtils.isEmpty(name)) {
                    TestRecord record = queryTestRecord(name);
                    if (record != null) {
                        allRecordList.add(record);
                    }
                }
            }
        }
        return allRecordList;
    }

    /**
     * Mirrors one result into the provider table; it needs a factory build and a prior init.
     */
    private static void saveProviderTestRecord(TestRecord record) {
        if (EngineeringVersion.isFactoryVersion()) {
            if (sContext != null) {
                // 构建对应的provider uri
                Uri uri = Uri.parse(TEST_RESULT_STRING);
                Log.i(TAG, "provider uri:" + uri.toString());
                Cursor cursor = null;
                try {
                    // The query is used only as a probe that the provider resolves; an
                    // IllegalStateException is treated the same as a null cursor.
                    cursor = sContext.getContentResolver().query(uri, null, null, null,
                            null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                if (cursor != null) {
                    ContentValues values = new ContentValues();
                    values.put(RECORD_NAME, record.getRecordName());
                    // Stores the enum name rather than the ordinal used by the byte-array form.
                    values.put(TEST_RESULT, record.getTestResult().name());
                    try {
                        // Only IllegalArgumentException is caught here; other exceptions from the
                        // provider propagate to the caller, and the cursor is still closed by the
                        // finally block.
                        Uri newUri = sContext.getContentResolver().insert(uri, values);
                        Log.i(TAG, "insert newUri:" + newUri);
                    } catch (IllegalArgumentException e) {
                        Log.i(TAG, "IllegalArgumentException:" + e.toString());
                    } finally {
                        cursor.close();
                    }
                } else {
                    Log.d(TAG, "Failed to find uri");
                }
            } else {
                Log.e(TAG, "need init first");
            }
        }
    }

    /**
     * 查询指定的测试结果<p>
     * <p>
     * 输入：记录的唯一名字<p>
     * <p>
     * 输出：测试数据对应的TestRecord
     */
    public static TestRecord queryTestRecord(String recordName) {
        // Returns null when the entry is missing or empty, or when its JSON fails to parse.
        String geiEgnData = EngineerHidlHelper.queryEngineerPersistData(
                PERSIST_CATEGORY_TEST_RECORD, recordName);

        Log.i(TAG, "queryTestRecord name = " + recordName + ", content = " + geiEgnData);

        if (!TextUtils.isEmpty(geiEgnData)) {
            try {
                return new Gson().fromJson(geiEgnData, TestRecord.class);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return null;
    }

    public static TestRecordBase queryTestRecordLite(String recordName) {
        String geiEgnData = EngineerHidlHelper.queryEngineerPersistData(
                PERSIST_CATEGORY_TEST_RECORD, recordName);

        Log.i(TAG, "queryTestRecordLite name = " + recordName + ", content = " + geiEgnData);

        if (!TextUtils.isEmpty(geiEgnData)) {
            try {
                return new Gson().fromJson(geiEgnData, TestRecordBase.class);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * 保存测试项目结果<p>
     *
     * 输入：测试记录数据类，需要继承自TestRecordBase<p>
     * 输出：true，保存成功；false，保存失败
     */
    public static boolean saveTestRecord(TestRecord record) {
        if (record == null || TextUtils.isEmpty(record.getRecordName())) {
            Log.i(TAG, "invalid record");
            return false;
        }
        // Runs before the try block, so the duplicate-name exception below reaches the caller
        // instead of becoming false.
        TestRecord historyRecord = queryTestRecord(record.getRecordName());
        int savedVersion = 0;
        if (historyRecord != null) {
            // A stored record with the same name but a different ID is rejected; a stored entry
            // that fails to parse skips this check and the version restarts at 0.
            if (record.getRecordID() != historyRecord.getRecordID()) {
                throw new RuntimeException("duplicate test record name!!!");
            }
            // For example, a stored version of 2 gives this save version 3.
            savedVersion = historyRecord.getVersion() + 1;
        }
        record.setVersion(savedVersion);
        try {
            String data2Save = record.toGson();

            if (!TextUtils.isEmpty(data2Save)) {
                EMLog.i(data2Save);
                // The provider is written before the persist store, so its row can exist even when
                // the persist write returns false; an uncaught provider exception lands in the
                // catch below and skips the persist write.
                saveProviderTestRecord(record);
                return EngineerHidlHelper.saveEngineerPersistData(
                        PERSIST_CATEGORY_TEST_RECORD, record.getRecordName(), data2Save);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 清除指定的测试结果<p>
     * <p>
     * 输入：测试结果类<p>
     * 输出：true，清除成功；false，清除失败
     */
    public static boolean clearTestRecord(TestRecord record) {
        if (record == null || TextUtils.isEmpty(record.getRecordName())) {
            Log.d(TAG, "invalid record");
            return false;
        }
        // Removes only the persisted entry; any provider row for this record is left in place.
        return EngineerHidlHelper.clearEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD, record.getRecordName());
    }

    public static void clearAllProviderTestRecord() {
        if (EngineeringVersion.isFactoryVersion()) {
            if (sContext != null) {
                // 构建对应的provider uri
                Uri uri = Uri.parse(TEST_RESULT_STRING);
                Log.i(TAG, "clearAllProviderTestRecord uri:" + uri.toString());
                // Unlike the mirroring path, an IllegalStateException from this probe query is not
                // caught.
                Cursor cursor = sContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null) {
                    try {
                        // No selection is passed, asking the provider to delete every row in the
                        // table.
                        int count = sContext.getContentResolver().delete(uri, null, null);
                        Log.i(TAG, "delete result:" + count);
                    } catch (Exception e) {
                        Log.i(TAG, "Exception:" + e.toString());
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                Log.e(TAG, "need init first");
            }
        }
    }

    /**
     * 清除所有测试结果
     */
    public static boolean clearAllTestRecord() {
        ArrayList<String> recordNames =
                EngineerHidlHelper.listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        // Starts true and is ANDed with each clear, so one failure yields false while the loop
        // still clears the rest; a null or empty name list yields true.
        boolean ret = true;
        if (recordNames != null) {
            for (String name : recordNames) {
                if (!TextUtils.isEmpty(name)) {
                    ret &= EngineerHidlHelper.clearEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD, name);
                }
            }
        }
        EMLog.i(String.format(Locale.US, "clearAllTestRecord ret = %s", ret));
        // The provider table is cleared whether or not the persist clears succeeded.
        clearAllProviderTestRecord();
        return ret;
    }

    /**
     * 将旧RECOVERY ENG RESERVE 区存储数据转存至底层
     *
     * @param dataArray Reserve区数据数组
     * @return true: 成功， false：失败
     */
    public static boolean transferRecordsFromReserve(byte[] dataArray) {
        // Index i of the array selects the reserve case; for example, dataArray[5] == 2 at an
        // index that maps to a known case saves that case as FAIL. Unknown indices are skipped,
        // and a null array returns false.
        boolean ret = true;
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length; i++) {
                ReserveTestResult reserveCase = ReserveTestResult.get(i);
                if (reserveCase != ReserveTestResult.UNKNOWN) {
                    TestRecord record = new TestRecord(reserveCase);
                    if (dataArray[i] == TEST_PASS_NV_FLAG) {
                        record.setTestResult(TestResult.PASS);
                    } else if (dataArray[i] == TEST_FAIL_NV_FLAG) {
                        record.setTestResult(TestResult.FAIL);
                    } else {
                        continue;
                    }
                    // A duplicate-name RuntimeException from saveTestRecord escapes the loop,
                    // leaving the earlier slots already saved.
                    ret &= saveTestRecord(record);
                }
            }
        } else {
            Log.i(TAG, "invalid data from reserve");
            ret = false;
        }
        return ret;
    }
}
