/*
 * Runs touch panel baseline self-tests with the screen on or off, turns each text report into a
 * pass/fail AutoTestResult, and saves the detailed result data as a CSV file under external
 * storage. The screen-on entry points first write a test mode to the panel driver and then share
 * one private routine. The screen-off test reads a test armed by enableScreenOffBaselineTest,
 * which TouchScreenAutoTest calls before putting the device to sleep. A test passes only when the
 * last non-empty line of its report begins with "0 error", and that verdict picks the OK or NG
 * folder for the saved file.
 */
package com.oplus.engineermode.touchscreen.base;

import android.text.TextUtils;

import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.TimeStampUtils;

import java.io.File;
import java.util.Locale;

/**
 * an class use for implement tp auto test.
 */
public class CommonTpAutoTest {
    private static final String TAG = "CommonTpAutoTest";
    /**
     * Format arguments are the external storage root, the panel id and the timestamp. For example,
     * root, 0 and t give root/TpTestReport/screenOn/OK/0/tp_testlimit_t_pass.csv, and the id
     * folder keeps the reports of different panels apart.
     */
    private static final String BASELINE_TEST_OK_PATH =
            "%s/TpTestReport/screenOn/OK/%d/tp_testlimit_%s_pass.csv";
    private static final String BASELINE_TEST_NG_PATH =
            "%s/TpTestReport/screenOn/NG/%d/tp_testlimit_%s_fail.csv";
    private static final String SCREEN_OFF_BASELINE_TEST_OK_PATH =
            "%s/TpTestReport/screenOff/OK/%d/tp_testlimit_%s_pass.csv";
    private static final String SCREEN_OFF_BASELINE_TEST_NG_PATH =
            "%s/TpTestReport/screenOff/NG/%d/tp_testlimit_%s_fail.csv";
    /**
     * Values written to the panel's auto test mode node before a screen-on baseline test: "2"
     * selects the model mode and "3" the aging mode.
     */
    private static final String TP_AUTO_TEST_MODE_MODEL = "2";
    private static final String TP_AUTO_TEST_MODE_AGING = "3";

    /**
     * exclude aging to run test
     *
     * @param id screen id
     * @return result
     */
    public static AutoTestResult baselineTestForExcludeAging(int id) {
        TpCommonUtils.setTPAutoTestMode(TP_AUTO_TEST_MODE_MODEL);
        return baselineTest(id);
    }

    /**
     * Baseline test in the aging test mode ("3").
     */
    public static AutoTestResult baselineTestForAging(int id) {
        TpCommonUtils.setTPAutoTestMode(TP_AUTO_TEST_MODE_AGING);
        return baselineTest(id);
    }

    /**
     * Baseline test of the sub-display panel in the aging test mode ("3").
     */
    public static AutoTestResult baselineSubTestForAging(int id) {
        // Only the sub-display panel's mode node is set here; the test itself still runs through
        // the shared baselineTest with the given id.
        OplusTouchHelper.setSubTPAgingMode(TP_AUTO_TEST_MODE_AGING);
        return baselineTest(id);
    }

    /**
     * The result starts as a fail with null info and stays that way when the report is empty, so
     * an absent report never counts as a pass.
     */
    private static AutoTestResult baselineTest(int id) {
        Log.i(TAG, "baselineTest id = " + id);
        AutoTestResult result = new AutoTestResult();
        // The timestamp is taken before the test runs, so the saved file name marks when the test
        // began rather than when it ended.
        String currentTime = TimeStampUtils.getSimpleCurrentTimeStamp();
        String testReport = OplusTouchHelper.baselineTest(id);
        Log.i(TAG, "baselineTest = " + testReport);
        if (!TextUtils.isEmpty(testReport)) {
            try {
                result.setTestInfo(testReport);

                // trim() drops trailing newlines before the search, so the last non-empty line is
                // found. Example: "a\n0 error\n" trims to "a\n0 error", so the index is 1 and
                // substring(2) of the trimmed report is "0 error", which matches. With no newline
                // the index is -1 and the whole report is checked.
                int lastLineStartIndex = testReport.trim().lastIndexOf('\n');
                String lastLine = testReport.trim().substring(lastLineStartIndex + 1);
                if (lastLine.startsWith("0 error")) {
                    result.setTestResult(true);
                }

                // The detailed data is fetched after the verdict because the verdict chooses the
                // folder. An empty result saves no file, but the report text stays in the result
                // either way.
                String content = OplusTouchHelper.getBaselineTestResult(id);
                if (!TextUtils.isEmpty(content)) {
                    String savePathFormat;
                    if (result.getTestResult()) {
                        savePathFormat = BASELINE_TEST_OK_PATH;
                    } else {
                        savePathFormat = BASELINE_TEST_NG_PATH;
                    }
                    String saveFilePathStr = String.format(Locale.US, savePathFormat,
                            EngineerEnvironment.getExternalStorageDirFile(), id, currentTime);

                    File saveFile = new File(saveFilePathStr);
                    File parentFile = saveFile.getParentFile();
                    // Creates the OK or NG folder for this id on first use so that the write below
                    // has a directory to go into.
                    if (parentFile != null && !parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }

                    FileOperationHelper.writeStringToFile(TAG, saveFilePathStr, content);
                }
            } catch (Exception e) {
                // Any failure while parsing or saving replaces the report text with the exception
                // message but keeps the verdict already set, so a pass whose file could not be
                // written is still a pass.
                Log.i(TAG, e.getMessage());
                result.setTestInfo(e.getMessage());
            }
        }

        Log.i(TAG, "baselineTest result = " + result);
        return result;
    }

    /**
     * enable screen off test
     *
     * @param id screen id
     * @return result
     */
    public static boolean enableScreenOffBaselineTest(int id) {
        Log.i(TAG, "enableScreenOffBaselineTest id = " + id);
        return OplusTouchHelper.enableBlackScreenTest(id);
    }

    /**
     * start screen off test
     *
     * @param id screen id
     * @return result
     */
    public static AutoTestResult screenOffBaselineTest(int id) {
        Log.i(TAG, "screenOffBaselineTest id = " + id);
        AutoTestResult result = new AutoTestResult();
        String currentTime = TimeStampUtils.getSimpleCurrentTimeStamp();
        // Parsing, verdict and saving follow the same rules as baselineTest, but the files go to
        // the screenOff folders.
        String testReport = OplusTouchHelper.blackScreenTest(id);
        Log.i(TAG, "blackScreenTest = " + testReport);
        if (!TextUtils.isEmpty(testReport)) {
            try {
                result.setTestInfo(testReport);

                int lastLineStartIndex = testReport.trim().lastIndexOf('\n');
                String lastLine = testReport.trim().substring(lastLineStartIndex + 1);
                if (lastLine.startsWith("0 error")) {
                    result.setTestResult(true);
                }

                String content = OplusTouchHelper.getBlackScreenTestResult(id);
                if (!TextUtils.isEmpty(content)) {
                    String savePathFormat;
                    if (result.getTestResult()) {
                        savePathFormat = SCREEN_OFF_BASELINE_TEST_OK_PATH;
                    } else {
                        savePathFormat = SCREEN_OFF_BASELINE_TEST_NG_PATH;
                    }
                    String saveFilePathStr = String.format(Locale.US, savePathFormat,
                            EngineerEnvironment.getExternalStorageDirFile(), id, currentTime);

                    File saveFile = new File(saveFilePathStr);
                    File parentFile = saveFile.getParentFile();
                    if (parentFile != null && !parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }

                    FileOperationHelper.writeStringToFile(TAG, saveFilePathStr, content);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                result.setTestInfo(e.getMessage());
            }
        }

        Log.i(TAG, "blackScreenTest result = " + result);
        return result;
    }
}
