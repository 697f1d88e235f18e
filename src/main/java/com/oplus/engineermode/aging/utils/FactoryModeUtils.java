/*
 * Wraps OplusProjectHelper's aging-data store: each action code names a slot that is read as a
 * byte array or overwritten with one. Most control reads and writes first pass through
 * initControl, and the app-side ones through initAppInfo; each checks its own magic-flag slot and
 * rewrites it when its first byte differs. If a magic slot reads back null or empty, the dependent
 * getters return null or 0 and the setters return false, without touching their slot. The two dump
 * reads and the OTA version write skip both gates, and getDumpHistoryRecordList builds on the full
 * dump read.
 */
package com.oplus.engineermode.aging.utils;

import android.text.TextUtils;

import com.oplus.engineermode.aging.constant.AgingAppBlockErrType;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.OplusProjectHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FactoryModeUtils {

    /**
     * Opaque slot ids passed straight to OplusProjectHelper; the GET_SET ones serve as both the
     * read key and the write key for the same slot.
     */
    private static final int ACTION_GET_AGINGTEST_LASTEST_DUMP_INFO = 1000080;
    private static final int ACTION_SET_AGINGTEST_VERSION_TO_DUMP_INFO = 1000081;
    private static final int ACTION_GET_AGINGTEST_FULL_DUMP_INFO = 1000082;
    private static final int ACTION_GET_SET_AGINGTEST_CONTROL_INFO = 1000083;

    /**
     * Only element 0 is compared, by initControl and initAppInfo alike, and the whole one-byte
     * array is what they write back.
     */
    private static final byte[] AGING_TEST_MAGIC_FLAG = {0x01};
    private static final int ACTION_GET_SET_AGINGTEST_MAGIC_FLAG = 1000084;

    private static final int ACTION_GET_SET_AGINGTEST_FLAG_INFO = 1000085;
    /**
     * Clearing writes a single 0x01, while setting writes the eight UTF-8 bytes of "age_test" to
     * the same slot; getAgingTestFlag hands back raw bytes, so callers must inspect the content
     * themselves.
     */
    private static final byte[] CLEAR_AGING_RUNNING_FLAG = {0x01};
    private static final byte[] SET_AGING_RUNNING_FLAG = "age_test".getBytes(StandardCharsets.UTF_8);

    private static final int ACTION_GET_AGINGTEST_MEMTEST_SUPPORT_INFO = 1000086;
    private static final int ACTION_GET_SET_AGINGTEST_MEMTEST_ENABLE_INFO = 1000087;

    private static final int ACTION_GET_SET_AGINGTEST_STAGE_INFO = 1000088;
    private static final int ACTION_GET_SET_AGINGTEST_MEMTEST_RESULT_INFO = 1000089;
    private static final int ACTION_GET_AGINGTEST_DUMP_CURRENT_COUNT = 1000090;
    private static final int ACTION_GET_SET_AGINGTEST_ABNORMAL_INFO = 1000091;

    /**
     * Stage and memtest-result slots are cleared with 0x01, but the abnormal slot is cleared with
     * 0x00; keep these bytes as they are, since readers of those slots compare against them.
     */
    private static final byte[] CLEAR_AGING_TEST_STAGE_INFO = {0x01};
    private static final byte[] CLEAR_AGING_TEST_MEM_TEST_RESULT_INFO = {0x01};
    private static final byte[] CLEAR_AGING_TEST_ABNORMAL_INFO = {0x00};

    /**
     * These app slots sit behind initAppInfo and its own magic slot, so a failed control gate does
     * not block them and vice versa.
     */
    private static final int ACTION_GET_SET_AGINGTEST_APP_MAGIC_FLAG = 1000094;
    private static final int ACTION_GET_SET_AGINGTEST_APP_FATAL_FLAG_INFO = 1000093;
    private static final int ACTION_GET_SET_AGINGTEST_APP_FULL_TESTCOUNT = 1000095;
    private static final int ACTION_GET_SET_AGINGTEST_APP_PART_TESTCOUNT = 1000096;

    /**
     * Each update writes this one-byte value 0x01; the getters read back only the first byte of
     * the slot.
     */
    private static final byte[] UPDATE_AGING_TEST_FULL_TEST_COUNT = {0x01};
    private static final byte[] UPDATE_AGING_TEST_PART_TEST_COUNT = {0x01};

    private static final byte[] CLEAR_AGING_TEST_APP_FATAL_FLAG_INFO = {0x00};

    private static final String PROP_OTA_VERSION = "ro.build.version.ota";
    private static final String TAG = "FactoryModeUtils";

    public static boolean updateOTAVersionToDumpMessage() {
        Log.i(TAG, "update version to dump message");
        String buildVersion = SystemProperties.get(PROP_OTA_VERSION);
        // A missing or empty property returns false and writes nothing to the dump slot.
        if (!TextUtils.isEmpty(buildVersion)) {
            byte[] dataInfo = buildVersion.getBytes(StandardCharsets.UTF_8);
            // The length passed is the UTF-8 byte count, which can exceed the character count for
            // non-ASCII versions.
            return OplusProjectHelper.saveAgingData(ACTION_SET_AGINGTEST_VERSION_TO_DUMP_INFO,
                    dataInfo, dataInfo.length);
        } else {
            Log.e(TAG, "invalid ota version");
            return false;
        }
    }

    public static byte[] getLatestDumpInfo() {
        Log.i(TAG, "getLatestDumpInfo");
        return OplusProjectHelper.readAgingData(ACTION_GET_AGINGTEST_LASTEST_DUMP_INFO);
    }

    public static byte[] getFullDumpInfo() {
        Log.i(TAG, "getFullDumpInfo");
        return OplusProjectHelper.readAgingData(ACTION_GET_AGINGTEST_FULL_DUMP_INFO);
    }

    /**
     * Gate shared by the control getters and setters; it must succeed before their slot is
     * touched.
     */
    private static boolean initControl() {
        byte[] dataInfo = OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_MAGIC_FLAG);
        if (dataInfo != null && dataInfo.length > 0) {
            Log.i(TAG, "initControl magic flag=" + Arrays.toString(dataInfo));
            // Only the first byte decides; trailing bytes are ignored, and on a mismatch the
            // result of rewriting the flag becomes the gate result.
            if (dataInfo[0] != AGING_TEST_MAGIC_FLAG[0]) {
                return OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_MAGIC_FLAG,
                        AGING_TEST_MAGIC_FLAG, AGING_TEST_MAGIC_FLAG.length);
            }
            return true;
        }
        // A null or empty magic read fails the gate, which makes gated getters return null or 0
        // and setters return false.
        return false;
    }

    public static byte[] getAgingTestFlag() {
        Log.i(TAG, "getAgingTestFlag");
        return initControl() ? OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_FLAG_INFO) : null;
    }

    public static boolean clearAgingTestFlag() {
        Log.i(TAG, "clearAgingTestFlag");
        // The && short-circuits, so the flag slot is never written when initControl fails.
        return initControl() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_FLAG_INFO,
                CLEAR_AGING_RUNNING_FLAG, CLEAR_AGING_RUNNING_FLAG.length);
    }

    public static boolean setAgingTestFlag() {
        Log.i(TAG, "setAgingTestFlag");
        return initControl() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_FLAG_INFO,
                SET_AGING_RUNNING_FLAG, SET_AGING_RUNNING_FLAG.length);
    }

    public static byte[] getAgingTestMemTestSupportInfo() {
        Log.i(TAG, "getAgingTestMemTestSupportInfo");
        return initControl()
                ? OplusProjectHelper.readAgingData(ACTION_GET_AGINGTEST_MEMTEST_SUPPORT_INFO) : null;
    }

    public static byte[] getAgingTestMemTestEnableInfo() {
        Log.i(TAG, "getAgingTestMemTestEnableInfo");
        return initControl()
                ? OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_MEMTEST_ENABLE_INFO) : null;
    }

    public static boolean setAgingTestMemTestEnableInfo(byte[] dataInfo) {
        Log.i(TAG, "setAgingTestMemTestEnableInfo");
        // The null check runs first, so a null argument returns false before any storage access.
        return dataInfo != null && initControl()
                && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_MEMTEST_ENABLE_INFO, dataInfo, dataInfo.length);
    }

    public static byte[] getAgingTestStageInfo() {
        Log.i(TAG, "getAgingTestStageInfo");
        return initControl()
                ? OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_STAGE_INFO) : null;
    }

    public static boolean clearAgingTestStageInfo() {
        Log.i(TAG, "clearAgingTestStageInfo");
        return initControl() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_STAGE_INFO,
                CLEAR_AGING_TEST_STAGE_INFO, CLEAR_AGING_TEST_STAGE_INFO.length);
    }

    public static byte[] getAgingTestMemTestResultInfo() {
        Log.i(TAG, "getAgingTestMemTestResultInfo");
        return initControl()
                ? OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_MEMTEST_RESULT_INFO) : null;
    }

    public static boolean clearAgingTestMemTestResultInfo() {
        Log.i(TAG, "clearAgingTestMemTestResultInfo");
        return initControl() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_MEMTEST_RESULT_INFO,
                CLEAR_AGING_TEST_MEM_TEST_RESULT_INFO, CLEAR_AGING_TEST_MEM_TEST_RESULT_INFO.length);
    }

    public static int getAgingTestDumpCurrentCount() {
        Log.i(TAG, "getAgingTestDumpCurrentCount");
        if (initControl()) {
            byte[] dataInfo = OplusProjectHelper.readAgingData(ACTION_GET_AGINGTEST_DUMP_CURRENT_COUNT);
            if (dataInfo != null && dataInfo.length > 0) {
                // Only byte 0 is used and Java sign-extends it, so stored values 128 to 255 come
                // back negative; for example 0xC8 returns -56.
                return (int) dataInfo[0];
            }
        }
        return 0;
    }

    public static byte[] getAgingTestAbnormalInfo() {
        Log.i(TAG, "getAgingTestAbnormalInfo");
        return initControl()
                ? OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_ABNORMAL_INFO) : null;
    }

    public static boolean clearAgingTestAbnormalInfo() {
        Log.i(TAG, "clearAgingTestAbnormalInfo");
        return initControl() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_ABNORMAL_INFO,
                CLEAR_AGING_TEST_ABNORMAL_INFO, CLEAR_AGING_TEST_ABNORMAL_INFO.length);
    }

    /**
     * Same check-and-repair logic as initControl, but on the app magic slot.
     */
    private static boolean initAppInfo() {
        Log.i(TAG, "initAppInfo");
        // 1.read MAGIC_FLAG
        byte[] dataInfo = OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_APP_MAGIC_FLAG);
        if (dataInfo != null && dataInfo.length > 0) {
            if (dataInfo[0] != AGING_TEST_MAGIC_FLAG[0]) {
                return OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_APP_MAGIC_FLAG,
                        AGING_TEST_MAGIC_FLAG, AGING_TEST_MAGIC_FLAG.length);
            }
            return true;
        }
        return false;
    }

    public static int getAgingFullTestCount() {
        Log.i(TAG, "getAgingFullTestCount");
        if (initAppInfo()) {
            byte[] dataInfo = OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_APP_FULL_TESTCOUNT);
            if (dataInfo != null && dataInfo.length > 0) {
                // Signed first byte as well: the count range is -128 to 127, and 0 also means the
                // gate or the read failed.
                return (int) dataInfo[0];
            }
        }
        return 0;
    }

    public static boolean updateAgingFullTestCount() {
        Log.i(TAG, "updateAgingFullTestCount");
        return initAppInfo() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_APP_FULL_TESTCOUNT,
                UPDATE_AGING_TEST_FULL_TEST_COUNT, UPDATE_AGING_TEST_FULL_TEST_COUNT.length);
    }

    public static int getAgingPartTestCount() {
        Log.i(TAG, "getAgingPartTestCount");
        if (initAppInfo()) {
            byte[] dataInfo = OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_APP_PART_TESTCOUNT);
            if (dataInfo != null && dataInfo.length > 0) {
                return (int) dataInfo[0];
            }
        }
        return 0;
    }

    public static boolean updateAgingPartTestCount() {
        Log.i(TAG, "updateAgingPartTestCount");
        return initAppInfo() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_APP_PART_TESTCOUNT,
                UPDATE_AGING_TEST_PART_TEST_COUNT, UPDATE_AGING_TEST_PART_TEST_COUNT.length);
    }

    public static byte[] getAgingTestAppFatalFlagInfo() {
        Log.i(TAG, "getAgingTestAppFatalFlagInfo");
        return initAppInfo()
                ? OplusProjectHelper.readAgingData(ACTION_GET_SET_AGINGTEST_APP_FATAL_FLAG_INFO) : null;
    }

    public static boolean saveAgingTestAppFatalFlagInfo(AgingAppBlockErrType fatalFlag, int errCode) {
        // fatalFlag must be non-null, since name() is called before the gate.
        Log.i(TAG, "saveAgingTestAppFatalFlagInfo fatalFlag=" + fatalFlag.name());
        if (initAppInfo()) {
            // The record is three bytes: marker 0x01, the enum ordinal and the low eight bits of
            // errCode. For example, errCode 300 is stored as 44, and reordering
            // AgingAppBlockErrType changes what the stored ordinals mean.
            byte[] dataInfo = new byte[]{0x01, (byte) fatalFlag.ordinal(), (byte) (errCode)};
            return OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_APP_FATAL_FLAG_INFO,
                    dataInfo, dataInfo.length);
        }
        return false;
    }

    public static boolean clearAgingTestAppFatalFlagInfo() {
        Log.i(TAG, "clearAgingTestAppFatalFlagInfo");
        return initAppInfo() && OplusProjectHelper.saveAgingData(ACTION_GET_SET_AGINGTEST_APP_FATAL_FLAG_INFO,
                CLEAR_AGING_TEST_APP_FATAL_FLAG_INFO, CLEAR_AGING_TEST_APP_FATAL_FLAG_INFO.length);
    }

    /**
     * The result is never null; it is empty when the dump is missing, empty or a single line.
     */
    public static List<String> getDumpHistoryRecordList() {
        List<String> dumpHistory = new ArrayList<>();
        byte[] dumpInfo = FactoryModeUtils.getFullDumpInfo();
        if (dumpInfo != null) {
            String lastestMsg = new String(dumpInfo, StandardCharsets.UTF_8);
            if (!TextUtils.isEmpty(lastestMsg)) {
                // For "a\nb\nc" the split gives [a, b, c] and the list becomes [b, c];
                // String.split drops trailing empty strings, so a final newline adds no blank
                // entry.
                String[] dumpRecord = lastestMsg.split("\n");
                if (dumpRecord.length > 1) {
                    // except first one
                    dumpHistory.addAll(Arrays.asList(dumpRecord)
                            .subList(1, dumpRecord.length));
                }
            }
        }
        return dumpHistory;
    }
}
