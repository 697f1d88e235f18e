/*
 * Runs engineering shell commands about SIM and eSIM state and returns each answer as an
 * EngineerShellCommandResult whose text starts with "OK:" or "FAIL:". onCommand picks a private
 * helper for each command string. The helpers read a system property, telephony and eUICC
 * services, or engineer data blobs, or send Bundle requests through OplusTelephonyManager with
 * fixed sleeps between steps. Hotswap detection crosses threads: the command thread asks
 * RadioManager for the status, the reply goes to mHandler on the main looper, which writes
 * mHotswapStatus, and the command thread reads that field after a fixed wait.
 */
package com.oplus.engineermode.assistant.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.OplusTelephonyManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.UiccSlotInfo;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.telephony.RadioManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class NetworkCommandHandler extends EngineerShellCommand {
    private static final String TAG = "NetworkCommandHandler";
    private static final String SIM_STATE_PROPERTY = "gsm.sim.state";
    /**
     * Written by mHandler on the main thread and read by the command thread, so it is volatile so
     * the reader sees the handler's write; 2 is the only value the detection commands treat as
     * detected.
     */
    volatile byte mHotswapStatus = 0;

    private static final int ACTION_GET_SECOND_SIM_DETECT_STATUS = 1000097;
    private static final int ACTION_GET_SIM_DETECT_STATUS = 1000100;
    private static final int ACTION_GET_SINGLE_SIM_ARRAY = 1000110;
    private static final String SIM_CHECK_FAIL = "OK:-1";
    private static final String SINGLE_SIM_ARRAY_PATH = "sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt";
    private static final int SLOT_2 = 1;

    private static final String ESIM_SWITCH_PACKAGE_NAME = "com.oplus.engineernetwork";
    private static final String ESIM_SWITCH_SERVICE_ACTION = "com.oplus.engineernetwork.sim.esim.EsimSwitchService";
    private static final int SET_ESIM_GPIO_EVENT = 6033;
    private static final int SET_UIM_POWER_EVENT = 6034;
    private static final int ESIM_CLOSE = -1;
    private static final int ESIM_OPEN = 1;

    private static final int CARD_TYPE_SIM = 0;
    private static final int CARD_TYPE_ESIM = 1;

    private static final int QUERY_REGION_LOCK_EVENT = 6048;
    private static final int UPDATE_REGION_LOCK_EVENT = 6046;
    private static final String QUERY_ONLY = "1";
    private static final String UPDATE_AND_QUERY = "2";
    private static final String OPERATION_NUMBER = "operation_number";

    private OplusTelephonyManager mOplusTelephonyManager = null;
    private static final int EVENT_SIM_DETECT_CHECK = 1001;

    /**
     * NetworkCommandHandler
     * @param context context
     */
    public NetworkCommandHandler(Context context) {
        super(context);
        Log.i(TAG, "NetworkCommandHandler begin");
        if (mOplusTelephonyManager == null) {
            mOplusTelephonyManager = OplusTelephonyManager.getInstance(context);
        }
        Log.i(TAG, "NetworkCommandHandler end");
    }

    /**
     * Maps one command string to a helper or inline query; an unknown string gives a false result
     * with "NOT SUPPORT COMMAND". Most branches report failure in the text, not the boolean, so
     * callers must parse the "OK:" or "FAIL:" payload.
     */
    @Override
    protected EngineerShellCommandResult onCommand(String cmd) {
        EngineerShellCommandResult result = null;
        switch (cmd) {
            case "--query_sim_state":
                result = getSimStateResult();
                break;
            case "--query_eid":
                result = getEidResult();
                break;
            case "--query_sd_card_detect":
                // The two platform checks are independent: when neither passes, result stays null
                // and null is returned.
                if (OplusTelephonyManager.isMTKPlatform()) {
                    byte[] data = EngineerHidlHelper.readEngineerData(ACTION_GET_SIM_DETECT_STATUS);
                    if (data != null) {
                        String status = new String(data, StandardCharsets.UTF_8);
                        result = new EngineerShellCommandResult(true, "OK:" + status);
                    } else {
                        result = new EngineerShellCommandResult(true, SIM_CHECK_FAIL);
                    }
                }
                if (OplusTelephonyManager.isQcomPlatform()) {
                    RadioManager radioManager = RadioManager.getInstance();
                    if (radioManager != null) {
                        // The reply arrives on the main-looper handler, which stores its first
                        // byte in mHotswapStatus. The value is cleared before each request, and
                        // this thread waits a fixed 500 ms and then reads whatever value is stored:
                        // 0 if no reply has arrived yet.
                        mHotswapStatus = 0;
                        radioManager.getSimHotswapStatus(mHandler.obtainMessage(EVENT_SIM_DETECT_CHECK));
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.d(TAG, "InterruptedException: " + e);
                        }
                        // Hotswap status 2 becomes "OK:1"; any other byte, including 0 when no
                        // reply came within 500 ms, becomes "OK:0".
                        if (mHotswapStatus == 2) {
                            result = new EngineerShellCommandResult(true, "OK:" + 1);
                        } else {
                            result = new EngineerShellCommandResult(true, "OK:" + 0);
                        }
                    } else {
                        result = new EngineerShellCommandResult(true, SIM_CHECK_FAIL);
                    }
                }
                break;
            // Codes returned: "OK:-1" without RadioManager, "OK:0" when hotswap status is not 2,
            // "OK:-2" when the second-slot detect data is missing, else "OK:2" or "OK:1" from the
            // second-slot text.
            case "--query_single_sim_card_detect":
                RadioManager radioManager = RadioManager.getInstance();
                if (radioManager != null) {
                    mHotswapStatus = 0;
                    radioManager.getSimHotswapStatus(mHandler.obtainMessage(EVENT_SIM_DETECT_CHECK));
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "InterruptedException: " + e);
                    }
                    if (mHotswapStatus == 2) {
                        byte[] value = EngineerHidlHelper.readEngineerData(ACTION_GET_SECOND_SIM_DETECT_STATUS);
                        if (value != null) {
                            String status_second = new String(value, StandardCharsets.UTF_8);
                            // The check for "1" comes first, so text holding both digits, such as
                            // "10", gives "OK:2"; text with neither digit leaves result null.
                            if (status_second.contains(String.valueOf(1))) {
                                result = new EngineerShellCommandResult(true, "OK:" + 2);
                            } else if (status_second.contains(String.valueOf(0))) {
                                result = new EngineerShellCommandResult(true, "OK:" + 1);
                            }
                        } else {
                            result = new EngineerShellCommandResult(true, "OK:-2");
                        }
                    } else {
                        result = new EngineerShellCommandResult(true, "OK:" + 0);
                    }
                } else {
                    result = new EngineerShellCommandResult(true, "OK:-1");
                }
                break;
            case "--get_single_sim_array":
                result = startGetSingleSimArray();
                break;
            case "--open_esim":
                result = changeEsimStatus(ESIM_OPEN);
                break;
             case "--close_esim":
                // Passes 0 as the GPIO status for closing.
                result = changeEsimStatus(0);
                break;
            case "--query_regionlock_info":
                result = queryRegionLockInfo();
                break;
            case "--update_regionlock_info":
                result = updateRegionLockInfo();
                break;
            default:
                result = new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
                break;
        }
        return result;
    }

    /**
     * Three steps in a fixed order: uimStatus CARD_TYPE_SIM (0), then the requested GPIO status,
     * then uimStatus CARD_TYPE_ESIM (1), with 350 ms between steps. An exception at any step
     * returns "FAIL:Error" without undoing earlier steps.
     */
    private EngineerShellCommandResult changeEsimStatus(int status) {
        try {
            Bundle bundleClose = new Bundle();
            bundleClose.putInt("uimStatus", CARD_TYPE_SIM);
            mOplusTelephonyManager.requestForTelephonyEvent(1, SET_UIM_POWER_EVENT, bundleClose);
            SystemClock.sleep(350);
            Bundle gpioStatusBundle = new Bundle();
            gpioStatusBundle.putInt("gpioStatus", status);
            mOplusTelephonyManager.requestForTelephonyEvent(1, SET_ESIM_GPIO_EVENT, gpioStatusBundle);
            SystemClock.sleep(350);
            Bundle bundleOpen = new Bundle();
            bundleOpen.putInt("uimStatus", CARD_TYPE_ESIM);
            mOplusTelephonyManager.requestForTelephonyEvent(1, SET_UIM_POWER_EVENT, bundleOpen);
        } catch (Exception e) {
            return new EngineerShellCommandResult(true, "FAIL:Error");
        }
        return new EngineerShellCommandResult(true, "OK:success");
    }

    /**
     * Reports the per-slot states from the comma-separated property, with every eUICC slot shown
     * as ABSENT, because the property's entry i is assumed to belong to slot i. Example:
     * "READY,READY" with slot 1 an eUICC gives "OK:READY,ABSENT".
     */
    private EngineerShellCommandResult getSimStateResult() {
        String systemProperty = SystemProperties.get(SIM_STATE_PROPERTY);
        if (TextUtils.isEmpty(systemProperty)) {
            return new EngineerShellCommandResult(true, "FAIL:Access Fail");
        }
        try {
            String[] simStateList = systemProperty.split(",");
            TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
            UiccSlotInfo[] slotInfos = tm.getUiccSlotsInfo();
            if (slotInfos == null) {
                return new EngineerShellCommandResult(true, "FAIL:Get UiccInfos Fail");
            }
            // If the slot array is longer than the property list, the write throws
            // ArrayIndexOutOfBoundsException, which the catch below turns into "FAIL:Access Fail".
            for(int i = 0; i < slotInfos.length; i++) {
                if (slotInfos[i].getIsEuicc()) {
                    simStateList[i] = "ABSENT";
                }
            }
            String newState = String.join(",", simStateList);
            return new EngineerShellCommandResult(true, "OK:" + newState);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return new EngineerShellCommandResult(true, "FAIL:Access Fail");
        }
    }

    /**
     * Takes the EID from EuiccManager, and only if that is null from the card info at list index
     * SLOT_2 (1). A list too short for that index throws, which becomes "FAIL:Error"; any EID that
     * fails checkEidValid becomes "FAIL:Wrong Eid".
     */
    private EngineerShellCommandResult getEidResult() {
        try {
            EuiccManager euiccManager = mContext.getSystemService(EuiccManager.class);
            String eid = euiccManager.getEid();
            if (eid == null) {
                Log.d(TAG, "can't not get info from euiccmanager");
                TelephonyManager tm = TelephonyManager.from(mContext);
                if (tm != null) {
                    UiccCardInfo cardInfo = tm.getUiccCardsInfo().get(SLOT_2);
                    if (cardInfo != null) {
                        eid = cardInfo.getEid();
                    }
                }
                Log.d(TAG, "new eid update = " + eid);
            }
            if (!checkEidValid(eid)) {
                return new EngineerShellCommandResult(true, "FAIL:Wrong Eid");
            }
            return new EngineerShellCommandResult(true, "OK:" + eid);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return new EngineerShellCommandResult(true, "FAIL:Error");
        }
    }

    /**
     * Accepts only exactly 32 ASCII digits whose last two digits match a mod-97 check. The length
     * test runs before the regex, so the logs tell length errors apart from non-digit errors.
     */
    private boolean checkEidValid(String eid) {
        Log.d(TAG, "checkEidValid: eid:" + eid);
        if (TextUtils.isEmpty(eid)) {
            Log.e(TAG, "checkEidValid: eid is null");
            return false;
        }
        if (eid.length() != 32) {
            Log.e(TAG, "checkEidValid: eid len not 32");
            return false;
        }
        String pattrn = "\\d{32}";
        boolean isMatch = eid.matches(pattrn);
        // 校验字符串是否为32位.
        if (!isMatch) {
            Log.e(TAG, "checkEidValid: eid is not 32 digitals");
            return false;
        }
        // The two check digits are kept aside and replaced by "00", so the remainder is taken over
        // the 30 leading digits times 100.
        char[] eidArray = eid.toCharArray();
        char[] crcStr = {eidArray[30], eidArray[31]};
        eidArray[30] = '0';
        eidArray[31] = '0';
        String tmpStrEid = String.valueOf(eidArray);
        String modNumber = "97";
        // BigInteger is needed because a 32-digit number is far past the long range.
        BigInteger result = new BigInteger(tmpStrEid).remainder(new BigInteger(modNumber));
        int tailNum = Integer.parseInt(String.valueOf(crcStr));
        int range = 98;
        // Expected check digits are 98 minus the remainder, so they range from 2 to 98. Example:
        // "1" followed by 29 zeros gives 10^31, 10^31 mod 97 = 74, and 98 - 74 = 24, so that EID
        // passes only if it ends in "24". A tail like "05" parses to 5, so a leading zero still
        // matches.
        int checkNum = range - result.intValue();
        Log.d(TAG, "checkEidValid: "
                + "eidArray:" + String.valueOf(eidArray)
                + ", crc:" + tailNum
                + ",result:" + result.intValue()
                + ", checkcrc:" + checkNum);
        if (tailNum != checkNum) {
            Log.e(TAG, "checkEidValid: crc not match");
            return false;
        }
        return true;
    }

    /**
     * Reads the array through OplusEngineerManager, not EngineerHidlHelper, and decodes it with
     * the platform default charset. Write errors are only logged by writeSingleSimArray, so a
     * non-null read always reports "OK:success".
     */
    private EngineerShellCommandResult startGetSingleSimArray() {
        byte[] singleSimArray = OplusEngineerManager.readEngineerData(ACTION_GET_SINGLE_SIM_ARRAY);
        if (singleSimArray == null) {
            Log.i(TAG, "single sim data is null");
            return new EngineerShellCommandResult(true, "FAIL:Error");
        }
        String result = new String(singleSimArray);
        writeSingleSimArray(result);
        return new EngineerShellCommandResult(true, "OK:success");
    }

    /**
     * Replaces the file's whole content: an existing file is deleted and recreated before writing,
     * so no earlier data is kept. The writer is closed in finally even when the write fails.
     */
    private void writeSingleSimArray(String simArray) {
        File file = new File(SINGLE_SIM_ARRAY_PATH);
        if (simArray == null) {
            return;
        }
        BufferedWriter br = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            br = new BufferedWriter(new FileWriter(file));
            br.write(simArray);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Sends a query-only request (reason "1") and returns the "query_result" string as the
     * payload. A null reply Bundle or any exception leaves the payload empty while the success
     * flag stays true.
     */
    private EngineerShellCommandResult queryRegionLockInfo() {
        String queryResult = "";
        try {
            Bundle queryRegionLockInfo = new Bundle();
            queryRegionLockInfo.putString("reason", QUERY_ONLY);
            Bundle result = mOplusTelephonyManager.requestForTelephonyEvent(0, QUERY_REGION_LOCK_EVENT, queryRegionLockInfo);
            String value = result.getString("query_result");
            if (value != null) {
                queryResult = value;
            }
        } catch(Exception e){
            // the query failure is reported as an empty result
        }
        Log.i(TAG, "queryRegionLockInfo = " + queryResult);
        return new EngineerShellCommandResult(true, String.format(Locale.US, queryResult));
    }

    /**
     * Takes the next command argument as the signed content, sends the update, waits 2 s, then
     * queries with reason "2" and reads "update_result". The payload is "false" when the reply
     * lacks that key or any step throws; the update request's own return value is ignored.
     */
    private EngineerShellCommandResult updateRegionLockInfo() {
        String signContent = getNextArg();
        Log.i(TAG, "signContent = " + signContent);
        String updateResult = "false";
        try {
            Bundle updateRegionLockInfo = new Bundle();
            updateRegionLockInfo.putString("content", signContent);
            mOplusTelephonyManager.requestForTelephonyEvent(0, UPDATE_REGION_LOCK_EVENT, updateRegionLockInfo);

            // The fixed 2000 ms wait gives the update time to apply before the follow-up query
            // reads its outcome.
            SystemClock.sleep(2000);
            Bundle queryRegionLockInfo = new Bundle();
            queryRegionLockInfo.putString("reason", UPDATE_AND_QUERY);
            Bundle result = mOplusTelephonyManager.requestForTelephonyEvent(0, QUERY_REGION_LOCK_EVENT, queryRegionLockInfo);
            String value = result.getString("update_result");
            if (value != null) {
                updateResult = value;
            }
        } catch(Exception e){
            // the update failure is reported as "false"
        }
        Log.i(TAG, "updateRegionLockInfo result = " + updateResult);
        return new EngineerShellCommandResult(true, String.format(Locale.US, updateResult));
    }

    /**
     * Bound to the main looper, so replies are handled on the main thread. The 500 ms waits in
     * onCommand can only see a reply when onCommand runs on a thread other than that looper's
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage what:" + msg.what);
            switch (msg.what) {
                case EVENT_SIM_DETECT_CHECK:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // Bundle.getInt returns 0 for a missing key, so a reply without "result" is
                    // treated like a success code of 0.
                    int result = bundle.getInt("result");
                    if (result == 0) {
                        byte[] hotswapStatus_tmp = bundle.getByteArray("keyByteArray");
                        if (hotswapStatus_tmp != null) {
                            // Only the first byte of the reply array is kept; any nonzero result
                            // leaves mHotswapStatus at the 0 set before the request.
                            mHotswapStatus = hotswapStatus_tmp[0];
                            Log.d(TAG, "hotswapStatus result = " + mHotswapStatus);
                        } else {
                            Log.d(TAG, "bundle = null");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
