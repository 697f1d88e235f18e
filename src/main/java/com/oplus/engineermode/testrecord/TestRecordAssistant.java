/*
 * Keeps test records as JSON strings in the engineer persist-data category "test_record", one
 * entry per record name, through EngineerHidlHelper. On factory builds, once init has supplied a
 * Context, it also copies record names and results into a content provider table. Queries parse
 * entries with Gson into TestRecord or TestRecordBase, skipping empty names and entries that fail
 * to parse. saveTestRecord raises the version when the same name and ID are saved again, and
 * rejects a name reused with another ID. Clearing removes persist entries and provider rows, and
 * transferRecordsFromReserve turns a per-index flag array into saved records.
 */
package com.oplus.engineermode.testrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.testrecord.record.TestRecordBase;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TestRecordAssistant {

    private static final String TAG = "TestRecordAssistant";
    private static final String PERSIST_CATEGORY_TEST_RECORD = "test_record";
    private static final String OPLUS_TEST_RESULT_AUTHORITY =
                    "com.oplus.engineerdata.provider.db";
    private static final String TEST_RESULT_STRING =
            "content://" + OPLUS_TEST_RESULT_AUTHORITY + "/" + "test_result";
    private static final String TEST_RESULT_TABLE_NAME = "test_result";
    private static final String RECORD_NAME = "RecordName";
    private static final String TEST_RESULT = "TestResult";
    /**
     * Size of the table from queryAllTestRecordArray; record IDs outside 0..511 are left out of
     * it.
     */
    private static final int ENG_RESULT_LENGTH = 512;
    /**
     * Set only by init and only on factory builds; while it is null, provider writes and deletes
     * log an error and do nothing.
     */
    private static Context sContext = null;

    /**
     * Per-index byte values read by transferRecordsFromReserve: 1 saves a PASS record, 2 saves a
     * FAIL record, and 0 or any other value saves nothing.
     */
    private static final byte NOT_TEST_NV_FLAG = 0;
    private static final byte TEST_PASS_NV_FLAG = 1;
    private static final byte TEST_FAIL_NV_FLAG = 2;

    /**
     * Once a Context is held, later calls are ignored; on non-factory builds the Context is never
     * kept, so the provider steps stay inactive.
     */
    public static void init(Context context) {
        if (sContext == null && EngineeringVersion.isFactoryVersion()) {
            Log.i(TAG, "init here");
            sContext = context;
        }
    }

    /**
     * Builds a 512-byte table indexed by record ID whose values are the ordinal of each record's
     * TestResult, for example ID 7 with a result of ordinal 1 sets resultArray[7] = 1. IDs that
     * were never stored stay 0, and each in-range record is also written to the provider again.
     */
    public static byte[] queryAllTestRecordArray() {
        byte[] resultArray = new byte[ENG_RESULT_LENGTH];

        ArrayList<String> list = EngineerHidlHelper
            .listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        if (list != null) {
            Log.i(TAG, Arrays.toString(list.toArray()));

            for (String name : list) {
                if (!TextUtils.isEmpty(name)) {
                    TestRecord testRecord = queryTestRecord(name);
                    // The range check skips an ID such as -1 or 512 that would index outside the
                    // array; such a record also gets no provider write.
                    if (testRecord != null && testRecord.getRecordID() >= 0 &&
                            testRecord.getRecordID() < ENG_RESULT_LENGTH) {
                        resultArray[testRecord.getRecordID()] =
                                (byte) testRecord.getTestResult().ordinal();
                        saveProviderTestRecord(testRecord);
                    }
                }
            }
        }

        return resultArray;
    }

    /**
     * Returns a JSON array of the parsed entries. It returns "[]" when the list is null or holds
     * no readable entries, and null if Gson throws.
     */
    public static String queryAllTestRecordLite() {
        ArrayList<String> list = EngineerHidlHelper
                .listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        List<TestRecordBase> recordList = new ArrayList<>();
        if (list != null) {
            for (String name : list) {
                if (!TextUtils.isEmpty(name)) {
                    TestRecordBase testRecord = queryTestRecordLite(name);
                    if (testRecord != null) {
                        recordList.add(testRecord);
                    }
                }
            }
        }
        try {
            return new Gson().toJson(recordList,
                         new TypeToken<List<TestRecordBase>>(){}.getType());
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Uses the same enumeration as queryAllTestRecordLite but returns full TestRecord objects. It
     * never returns null and gives an empty list when nothing is listed.
     */
    public static List<TestRecord> queryAllTestRecord() {
        Log.i(TAG, "queryAllTestRecord");
        ArrayList<String> list = EngineerHidlHelper
                .listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        List<TestRecord> recordList = new ArrayList<>();
        if (list != null) {
            for (String name : list) {
                if (!TextUtils.isEmpty(name)) {
                    TestRecord testRecord = queryTestRecord(name);
                    if (testRecord != null) {
                        recordList.add(testRecord);
                    }
                }
            }
        }
        return recordList;
    }

    /**
     * Does nothing on non-factory builds. The query only checks that the provider answers: if it
     * returns null or throws IllegalStateException, no insert happens. Each call inserts a new row
     * holding the record name and the TestResult constant name, such as "PASS".
     */
    private static void saveProviderTestRecord(TestRecord testRecord) {
        if (EngineeringVersion.isFactoryVersion()) {
            if (sContext != null) {
                Uri uri = Uri.parse(TEST_RESULT_STRING);
                Log.i(TAG, "provider uri:" + uri.toString());
                Cursor cursor = null;
                try {
                    cursor = sContext.getContentResolver().query(uri, null, null,
                            null, null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    ContentValues values = new ContentValues();
                    values.put(RECORD_NAME, testRecord.getRecordName());
                    values.put(TEST_RESULT, testRecord.getTestResult().name());
                    try {
                        Uri newUri = sContext.getContentResolver().insert(uri, values);
                        Log.i(TAG, "insert newUri:" + newUri);
                    } catch (IllegalArgumentException ex) {
                        Log.i(TAG, "IllegalArgumentException:" + ex.toString());
                    } finally {
                        // The cursor is closed whether or not the insert throws.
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
     * Returns null when the stored string is empty or missing, or when Gson cannot parse it; parse
     * errors are logged, not thrown.
     */
    public static TestRecord queryTestRecord(String name) {
        String queryData = EngineerHidlHelper.queryEngineerPersistData(
                        PERSIST_CATEGORY_TEST_RECORD, name);
        Log.i(TAG, "queryTestRecord name = " + name + ", content = " + queryData);

        if (!TextUtils.isEmpty(queryData)) {
            try {
                return new Gson().fromJson(queryData, TestRecord.class);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup as queryTestRecord, but it parses the stored JSON into TestRecordBase.
     */
    public static TestRecordBase queryTestRecordLite(String name) {
        String queryData = EngineerHidlHelper.queryEngineerPersistData(
                PERSIST_CATEGORY_TEST_RECORD, name);
        Log.i(TAG, "queryTestRecordLite name = " + name + ", content = " + queryData);

        if (!TextUtils.isEmpty(queryData)) {
            try {
                return new Gson().fromJson(queryData, TestRecordBase.class);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns false for a null record, an empty name, an exception, or an empty serialized string;
     * otherwise it returns the result of the persist write.
     */
    public static boolean saveTestRecord(TestRecord testRecord) {
        if (testRecord == null || TextUtils.isEmpty(testRecord.getRecordName())) {
            Log.i(TAG, "invalid record");
            return false;
        } else {
            // Version rule: a first save gets version 0, and saving again with the same name and
            // ID stores the old version plus 1, so stored version 3 becomes 4. The same name with
            // a different ID throws a RuntimeException, which escapes this method.
            TestRecord oldTestRecord = queryTestRecord(testRecord.getRecordName());
            int oldVersion = 0;
            if (oldTestRecord != null) {
                if (testRecord.getRecordID() == oldTestRecord.getRecordID()) {
                    oldVersion = oldTestRecord.getVersion();
                    oldVersion++;
                } else {
                    throw new RuntimeException("duplicate test record name!!!");
                }
            }
            // The version is set on the caller's object before toGson, so the saved JSON contains
            // it.
            testRecord.setVersion(oldVersion);

            try {
                String gsonString = testRecord.toGson();
                if (!TextUtils.isEmpty(gsonString)) {
                    EMLog.i(gsonString);
                    // The provider row is inserted before the persist write, so it is added even
                    // if that write then returns false.
                    saveProviderTestRecord(testRecord);
                    return EngineerHidlHelper
                            .saveEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD,
                                    testRecord.getRecordName(), gsonString);
                }
            } catch (Exception e) {
                // An exception from toGson or either write is logged, and the method falls through
                // to return false.
                Log.i(TAG, e.getMessage());
            }

            return false;
        }
    }

    /**
     * Removes only the persist entry for the record's name; the provider table is left unchanged.
     */
    public static boolean clearTestRecord(TestRecord testRecord) {
        if (testRecord == null || TextUtils.isEmpty(testRecord.getRecordName())) {
            Log.d(TAG, "invalid record");
            return false;
        } else {
            return EngineerHidlHelper
                    .clearEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD,
                            testRecord.getRecordName());
        }
    }

    /**
     * Deletes every row of the provider table, again only on factory builds that have a Context;
     * the preceding query confirms the provider answers.
     */
    public static void clearAllProviderTestRecord() {
        if (EngineeringVersion.isFactoryVersion()) {
            if (sContext != null) {
                Uri uri = Uri.parse(TEST_RESULT_STRING);
                Log.i(TAG, "clearAllProviderTestRecord uri:" + uri.toString());

                Cursor cursor = sContext.getContentResolver().query(uri,
                        null, null, null, null);
                if (cursor != null) {
                    try {
                        int result = sContext.getContentResolver().delete(uri,
                                null, null);
                        Log.i(TAG, "delete result:" + result);
                    } catch (Exception ex) {
                        Log.i(TAG, "Exception:" + ex.toString());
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
     * Clears each listed name and ANDs the outcomes, so one failed clear makes the result false
     * while the loop still tries the rest. A null list leaves the result true. Provider rows are
     * cleared afterwards in every case, and that step does not affect the return value.
     */
    public static boolean clearAllTestRecord() {
        ArrayList<String> list = EngineerHidlHelper
                .listEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD);
        boolean result = true;
        if (list != null) {
            for (String name : list) {
                if (!TextUtils.isEmpty(name)) {
                    result &= EngineerHidlHelper
                        .clearEngineerPersistData(PERSIST_CATEGORY_TEST_RECORD,
                                                  name);
                }
            }
        }

        EMLog.i(String.format(Locale.US, "clearAllTestRecord ret = %s", result));

        clearAllProviderTestRecord();
        return result;
    }

    /**
     * Maps array index i to a record through ReserveTestResult.get(i) and skips indexes that map
     * to UNKNOWN. For example, {0, 1, 2} saves nothing for index 0, PASS for index 1 and FAIL for
     * index 2, provided those indexes map to known entries. Returns false for a null array or when
     * any save fails; a duplicate-name exception from saveTestRecord propagates.
     */
    public static boolean transferRecordsFromReserve(byte[] records) {
        boolean result = true;
        if (records != null) {
            for (int i = 0; i < records.length; i++) {
                ReserveTestResult reserveResult = ReserveTestResult.get(i);
                if (reserveResult == ReserveTestResult.UNKNOWN) {
                    continue;
                }
                final TestRecord testRecord = new TestRecord(reserveResult);
                // Any byte other than the pass or fail flag, including 0, leaves that entry
                // unsaved and does not change the result.
                switch (records[i]) {
                    case TEST_PASS_NV_FLAG:
                        testRecord.setTestResult(TestResult.PASS);
                        result &= saveTestRecord(testRecord);
                        break;

                    case TEST_FAIL_NV_FLAG:
                        testRecord.setTestResult(TestResult.FAIL);
                        result &= saveTestRecord(testRecord);
                        break;

                    default:
                        break;
                }
            }
        } else {
            Log.i(TAG, "invalid data from reserve");
            result = false;
        }
        return result;
    }
}
