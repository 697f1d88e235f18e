/*
 * Serves engineer_shell commands for factory test marks. onCommand maps each command string to a
 * private handler, and each handler reads its own options and arguments from the parser inherited
 * from EngineerShellCommand through getNextOption and getNextArgRequired, so they are consumed in
 * the order the user typed them. Test records are read and written through TestRecordAssistant,
 * raw counters and flags through the engineer data helpers, and mode flags through system
 * properties. Hardware reset counting is split in two: a reset stores the current device counter
 * as a base in a record, and a query reports the counter minus that base.
 */
package com.oplus.engineermode.assistant.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

/**
 * 示例命令：engineer_shell --query_engineer_result {--name|--id|--all}
 * 示例命令：engineer_shell --update_engineer_result {--name|--id} {--result} {--fail_cause} {--paras}
 * 示例命令：engineer_shell --reset_engineer_result
 * 示例命令：engineer_shell --query_product_test_mode
 * 示例命令：engineer_shell --query_test_record -c [category]
 */
public class ProductionMarkHandler extends EngineerShellCommand {
    private static final String TAG = "ProductionMarkHandler";

    /**
     * Records this many characters long or longer are not returned by queryTestRecord; it returns
     * only a length message.
     */
    private static final int TEST_RECORD_LENGTH_MAX = 4096;
    /**
     * Property read by queryProductTestMode; when it is unset the reply is TEST_MODE_ONLINE.
     */
    private static final String PROP_TEST_MODE = "sys.engineermode.Mode";
    private static final String TEST_MODE_ONLINE = "online";

    /**
     * Option that comes before the category argument of --query_test_record.
     */
    private static final String KEY_TEST_RECORD_CATEGORY = "-c";

    /**
     * Engineer data id of the device hardware reset counter, read by both hardware reset count
     * handlers.
     */
    private static final int ACTION_ACCESS_HARDWARE_RESET_COUNT = 1000105;
    /**
     * Number of leading counter bytes combined into an int; a shorter read leaves the counter at
     * 0.
     */
    private static final int HARDWARE_RESET_COUNT_LENGTH = 4;
    /**
     * Parameter keys in the HARDWARE_RESET_RECORD test record: the counter value at the last
     * reset, and the difference from it at the last query.
     */
    private static final String PARA_HARDWARE_RESET_COUNT_BASE = "count_base";
    private static final String PARA_HARDWARE_RESET_COUNT_DELTA = "count_delta";

    public ProductionMarkHandler(Context context) {
        super(context);
    }

    @Override
    public EngineerShellCommandResult onCommand(String command) {
        EngineerShellCommandResult result;
        switch (command) {
            case "--query_engineer_result":
                result = queryProductionMark();
                break;

            case "--update_engineer_result":
                result = updateProductionMark();
                break;

            case "--reset_engineer_result":
                result = resetProductionMark();
                break;

            case "--query_product_test_mode":
                Log.i(TAG, "query_product_test_mode");
                result = queryProductTestMode();
                break;

            case "--query_hardware_reset_count":
                result = queryHardwareResetCount();
                break;

            case "--reset_hardware_reset_count":
                result = resetHardwareResetCount();
                break;

            case "--query_test_record":
                result = queryTestRecord();
                break;

            case "--execute_clear_fvpo_flag":
                result = clearPowerOffFlag();
                break;
            default:
                result = new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
                break;
        }
        return result;
    }

    /**
     * Writes two lower-case hex digits per byte, e.g. {0x01, 0xAB} becomes "01ab"; masking with
     * 0xff stops negative bytes from printing sign-extended. Null or empty input gives an empty
     * string.
     */
    private String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(src.length);
        for (byte b : src) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * With no option it returns the product line test flag bytes as hex; with --all, --name or
     * --id it returns stored test records instead. The continue skips unknown options, so the
     * first recognised option decides the reply.
     */
    private EngineerShellCommandResult queryProductionMark() {
        EngineerShellCommandResult commandResult;
        while (true) {
            String secondCommand = getNextOption();
            if (secondCommand == null) {
                byte[] result = ExternFunction.getProductLineTestFlag();
                if (result != null && result.length > 0) {
                    String resultMessage = String.format(Locale.US, "OK:%s", bytesToHexString(result));
                    commandResult = new EngineerShellCommandResult(true, resultMessage);
                } else {
                    commandResult = new EngineerShellCommandResult(true, "FAIL:Access Fail");
                }
                break;
            }
            switch (secondCommand) {
                case "--all":
                    String allRecord = TestRecordAssistant.queryAllTestRecordLite();
                    if (allRecord != null) {
                        String resultMessage = String.format(Locale.US, "OK:%s", allRecord);
                        commandResult = new EngineerShellCommandResult(true, resultMessage);
                        break;
                    } else {
                        commandResult = new EngineerShellCommandResult(true, "FAIL:Access Failed");
                        break;
                    }

                case "--name":
                    String name = getNextArgRequired();
                    if (!TextUtils.isEmpty(name)) {
                        // The name is trimmed before lookup, so spaces around the argument make no
                        // difference.
                        TestRecord record = TestRecordAssistant.queryTestRecord(name.trim());
                        if (record != null) {
                            String resultMessage = String.format(Locale.US, "OK:%s", record.toGson());

                            commandResult = new EngineerShellCommandResult(true, resultMessage);
                            break;
                        }
                        commandResult = new EngineerShellCommandResult(true, "FAIL:Record Not Found");
                        break;
                    }
                    commandResult = new EngineerShellCommandResult(true, "FAIL:Invalid Para");
                    break;

                case "--id":
                    String idString = getNextArgRequired();
                    if (!TextUtils.isEmpty(idString)) {
                        try {
                            // The number must be a ReserveTestResult id, and the record is then
                            // looked up by that enum constant's name, so --id and --name reach the
                            // same store. A non-number, an unknown id or a missing record all fall
                            // through to Invalid Para.
                            int id = Integer.parseInt(idString.trim());
                            if (ReserveTestResult.isContains(id)) {
                                ReserveTestResult reserveTestResult = ReserveTestResult.get(id);
                                TestRecord record = TestRecordAssistant.queryTestRecord(reserveTestResult.name());
                                if (record != null) {
                                    String resultMessage = String.format(Locale.US, "OK:%s", record.toGson());
                                    commandResult = new EngineerShellCommandResult(true, resultMessage);
                                    break;
                                }
                            }
                        } catch (NumberFormatException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    commandResult = new EngineerShellCommandResult(true, "FAIL:Invalid Para");
                    break;
                default:
                    continue;
            }
            // Reached once a recognised option has set commandResult; leaving the loop here means
            // only one option is answered.
            break;
        }
        return commandResult;
    }

    /**
     * Tries the named-option form first through parseCommandArgs. If that yields no record, the
     * remaining arguments are read as two plain numbers: a reserved id and a result code. Any
     * exception along the way, including one from the argument reader, becomes FAIL:ERROR.
     */
    private EngineerShellCommandResult updateProductionMark() {
        try {
            TestRecord record = parseCommandArgs(this);
            if (record == null) {
                String idString = getNextArgRequired();
                String resultString = getNextArgRequired();

                Log.i(TAG, String.format(Locale.US, "%s position=%s, value=%s", getCommand(), idString, resultString));
                int id;
                int result;
                try {
                    id = Integer.parseInt(idString);
                    result = Integer.parseInt(resultString);
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage());
                    return new EngineerShellCommandResult(true, "FAIL:Unknown Argument");
                }
                // Codes from 0 to 511 are accepted, but only 0, 1 and 2 map to PENDING, PASS and
                // FAIL; any other accepted code saves the record without setting a result here.
                // For example, arguments "5 1" save id 5 as PASS if 5 is a reserved id, while "5
                // 600" is rejected.
                if (ReserveTestResult.isContains(id) && result >= 0 && result < 512) {
                    ReserveTestResult reserveTestResult = ReserveTestResult.get(id);
                    record = new TestRecord(reserveTestResult);
                    record.setEntrance(TestEntrance.SHELL_COMMAND);
                    switch (result) {
                        case 1:
                            record.setTestResult(TestResult.PASS);
                            break;

                        case 2:
                            record.setTestResult(TestResult.FAIL);
                            break;

                        case 0:
                            record.setTestResult(TestResult.PENDING);
                            break;
                    }
                } else {
                    return new EngineerShellCommandResult(true, "FAIL:Unknown Argument");
                }
            } else {
                // Records built from options are also tagged with the shell command entrance
                // before saving.
                record.setEntrance(TestEntrance.SHELL_COMMAND);
            }
            if (TestRecordAssistant.saveTestRecord(record)) {
                return new EngineerShellCommandResult(true, "OK:Update Success");
            } else {
                return new EngineerShellCommandResult(true, "FAIL:Update Fail");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return new EngineerShellCommandResult(true, "FAIL:ERROR");
        }
    }

    private EngineerShellCommandResult resetProductionMark() {
        if (TestRecordAssistant.clearAllTestRecord()) {
            return new EngineerShellCommandResult(true, "OK:Reset Success");
        } else {
            return new EngineerShellCommandResult(true, "FAIL:Reset Fail");
        }
    }

    private EngineerShellCommandResult queryProductTestMode() {
        // Returns the raw property value with no OK: prefix.
        String testMode = SystemProperties.get(PROP_TEST_MODE, TEST_MODE_ONLINE);
        Log.i(TAG, "testMode:" + testMode);
        return new EngineerShellCommandResult(true, testMode);
    }

    /**
     * Reports how many resets the device counter has added since the base stored by
     * resetHardwareResetCount. For example, a counter of 12 with a base of 10 gives Count=2 and
     * PASS; a delta of 0 or less gives FAIL. The delta and result are written back, so this query
     * also changes stored data.
     */
    private EngineerShellCommandResult queryHardwareResetCount() {
        byte[] resultData = EngineerHidlHelper.readEngineerData(ACTION_ACCESS_HARDWARE_RESET_COUNT);
        int currentCount = 0;
        // A missing or short read counts as a counter of 0.
        if (resultData != null && resultData.length >= HARDWARE_RESET_COUNT_LENGTH) {
            currentCount = transferByteArrayToInt(resultData, HARDWARE_RESET_COUNT_LENGTH);
        }

        int baseCount = 0;
        TestRecord record = TestRecordAssistant.queryTestRecord(ReserveTestResult.HARDWARE_RESET_RECORD.name());
        if (record != null) {
            baseCount = record.queryIntParameter(PARA_HARDWARE_RESET_COUNT_BASE, 0);
        } else {
            // With no record yet the base is 0, so the whole counter counts as the delta.
            record = new TestRecord(ReserveTestResult.HARDWARE_RESET_RECORD);
            record.setEntrance(TestEntrance.SHELL_COMMAND);
            record.appendParameter(PARA_HARDWARE_RESET_COUNT_BASE, 0);
        }
        int deltaCount = currentCount - baseCount;
        record.appendParameter(PARA_HARDWARE_RESET_COUNT_DELTA, deltaCount);
        if (deltaCount > 0) {
            record.setTestResult(TestResult.PASS);
        } else {
            record.setTestResult(TestResult.FAIL);
        }

        if (TestRecordAssistant.saveTestRecord(record)) {
            String message = String.format(Locale.US, "OK:Count=%d", deltaCount);
            return new EngineerShellCommandResult(true, message);
        } else {
            return new EngineerShellCommandResult(true, "FAIL:Query Fail");
        }
    }

    private EngineerShellCommandResult resetHardwareResetCount() {
        // Builds a fresh record instead of updating the old one. It stores the current counter as
        // the new base, with a zero delta and a PENDING result, so the next query counts from this
        // point.
        TestRecord record = new TestRecord(ReserveTestResult.HARDWARE_RESET_RECORD);
        record.setEntrance(TestEntrance.SHELL_COMMAND);

        byte[] resultData = EngineerHidlHelper.readEngineerData(ACTION_ACCESS_HARDWARE_RESET_COUNT);
        int baseCount = 0;
        if (resultData != null && resultData.length >= HARDWARE_RESET_COUNT_LENGTH) {
            baseCount = transferByteArrayToInt(resultData, HARDWARE_RESET_COUNT_LENGTH);
        }
        record.appendParameter(PARA_HARDWARE_RESET_COUNT_BASE, baseCount);
        record.appendParameter(PARA_HARDWARE_RESET_COUNT_DELTA, 0);
        record.setTestResult(TestResult.PENDING);
        if (TestRecordAssistant.saveTestRecord(record)) {
            return new EngineerShellCommandResult(true, "OK:Reset Success");
        } else {
            return new EngineerShellCommandResult(true, "FAIL:Reset Fail");
        }
    }

    /**
     * Combines the first length bytes little-endian, each masked to unsigned; e.g. {0x05, 0x01,
     * 0x00, 0x00} gives 5 + (1 << 8) = 261. Returns -1 when the array is null or too short, though
     * both callers check the length first.
     */
    private int transferByteArrayToInt(byte[] src, int length) {
        if (src != null && src.length >= length) {
            int result = 0;
            for (int index = 0; index < length; ++index) {
                result += ((src[index] & 0xff) << (index * 8));
            }
            return result;
        }
        return -1;
    }

    /**
     * Clears the FVPO flag, then reboots and drops the USB and Wi-Fi connections.
     */
    private EngineerShellCommandResult clearPowerOffFlag() {
        // Overwrites the 128 bytes of engineer data entry 1000102 with zeros.
        byte[] initData = new byte[128];
        boolean success = OplusEngineerManager.saveEngineerData(1000102,
                initData, 128);
        // The property is read back with a default of true, so success holds only if the write
        // took effect and the value reads false.
        SystemProperties.setAsSystemServer("persist.sys.oplus.keepanimation", Boolean.toString(false));
        success &= !SystemProperties.getBoolean("persist.sys.oplus.keepanimation", true);
        EngineerShellCommandResult commandResult;
        if (success) {
            // Requests a reboot with KEY_CONFIRM set to false. The reply depends only on whether
            // the activity start was accepted, not on the reboot completing.
            Intent intent = new Intent("android.intent.action.REBOOT");
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int result = ApplicationUtils.startActivityAsUser(mContext, intent, null, mContext.getUserId());
            if (ActivityManager.isStartResultSuccessful(result)) {
                commandResult = new EngineerShellCommandResult(true, "OK:Clear FVPO Flag Success");
                // The reply is built before the disconnect. The disconnect runs on its own thread
                // after 500 ms, so this method returns first, and only then is USB set to none and
                // Wi-Fi dropped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(500);
                        Log.i(TAG, "disconnect after 500ms");
                        SystemProperties.setAsSystemServer("sys.usb.config", "none");
                        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        wifiManager.disconnect();
                    }
                }).start();
            } else {
                commandResult = new EngineerShellCommandResult(true, "FAIL:Clear FVPO Flag Reboot Fail");
            }

        } else {
            commandResult = new EngineerShellCommandResult(true, "FAIL:Clear FVPO Flag Fail");
        }
        return commandResult;
    }

    /**
     * 示例1：engineer_shell --update_engineer_result --id [id] --result PASS --paras {"a":"aa","b":22334,"dd":true}
     * 示例2：engineer_shell --update_engineer_result --name [name] --result PASS --fail_cause "unknown fail cause"
     */
    private TestRecord parseCommandArgs(EngineerShellCommand command) {
        // Consumes options until none remain. --name or --id creates the record, while --result,
        // --fail_cause and --paras act only on a record that already exists, so they are ignored
        // if given before it. A later --name or --id replaces the record and drops earlier
        // settings. Unknown options are ignored, and null is returned when no usable name or id
        // was seen.
        TestRecord record = null;
        do {
            String secondCommand = command.getNextOption();
            if (secondCommand == null) {
                break;
            }
            switch (secondCommand) {
                case "--name":
                    String name = command.getNextArgRequired();
                    if (!TextUtils.isEmpty(name)) {
                        record = new TestRecord(name.trim());
                    }
                    break;

                case "--id":
                    String idString = command.getNextArgRequired();
                    if (!TextUtils.isEmpty(idString)) {
                        try {
                            int id = Integer.parseInt(idString.trim());
                            if (ReserveTestResult.isContains(id)) {
                                // An id outside ReserveTestResult leaves record as it was.
                                record = new TestRecord(ReserveTestResult.get(id));
                            }
                        } catch (NumberFormatException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    break;

                case "--result":
                    String resultString = command.getNextArgRequired();
                    if (!TextUtils.isEmpty(resultString) && record != null) {
                        try {
                            // The argument must match a TestResult constant name exactly after
                            // trimming, e.g. PASS; anything else is logged and ignored.
                            TestResult result = TestResult.valueOf(resultString.trim());
                            record.setTestResult(result);
                        } catch (IllegalArgumentException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    break;

                case "--fail_cause":
                    String failCause = command.getNextArgRequired();
                    if (!TextUtils.isEmpty(failCause) && record != null) {
                        record.setFailCause(failCause.trim());
                    }
                    break;

                case "--paras":
                    String paras = command.getNextArgRequired();
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        // The JSON object becomes the record's whole parameter map; invalid JSON
                        // is logged and skipped.
                        Map<String, Object> parameters = gson.fromJson(paras, type);
                        if (record != null && parameters != null) {
                            record.setParameters(parameters);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.i(TAG, e.getMessage());
                    }
                    break;
            }
        } while (true);
        return record;
    }

    /**
     * 示例：engineer_shell --query_test_record -c [category]
     */
    private EngineerShellCommandResult queryTestRecord() {
        // Reads options until none remain. Each -c sets the category, so the last one wins, and
        // other options are skipped. Only then is the category looked up: the record text is
        // returned if it is shorter than TEST_RECORD_LENGTH_MAX, and a missing record or category
        // gives a false flag.
        String category = null;
        while (true) {
            String secondCommand = getNextOption();
            if (KEY_TEST_RECORD_CATEGORY.equals(secondCommand)) {
                category = getNextArgRequired();
            }

            if (TextUtils.isEmpty(secondCommand)) {
                if (!TextUtils.isEmpty(category)) {
                    String record = TestDataAssistant.queryTestData(category);
                    if (!TextUtils.isEmpty(record)) {
                        if (record.length() < TEST_RECORD_LENGTH_MAX) {
                            return new EngineerShellCommandResult(true, record);
                        } else {
                            return new EngineerShellCommandResult(true,
                                    "record length over range[" + TEST_RECORD_LENGTH_MAX + "]");
                        }
                    } else {
                        return new EngineerShellCommandResult(false, "test record not found");
                    }
                } else {
                    return new EngineerShellCommandResult(false, "invalid category");
                }
            }
        }
    }
}
