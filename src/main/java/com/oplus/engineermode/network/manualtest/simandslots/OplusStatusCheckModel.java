/*
 * Obtains slot status without the STS interface by reading two engineer data items, one per SIM,
 * parsing each as a decimal integer and posting both to the caller's Handler as an int array with
 * what 1001. The presenter forwards that array unchanged to its view, which reads index 1 as the
 * second slot's state.
 */
package com.oplus.engineermode.network.manualtest.simandslots;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.engineermode.network.manualtest.OplusOSTelephonyManager;

import java.nio.charset.StandardCharsets;

public class OplusStatusCheckModel implements IStatusCheckModel {
    private static final String TAG = "OplusStatusCheckModel";
    private static final boolean DEBUG = true;
    /**
     * Must equal StatusCheckPresenter's EVENT_GET_OPLUS_SLOTS_STATUS_DONE, the only presenter case
     * that takes its array from msg.obj.
     */
    private static final int EVENT_GET_OPLUS_SLOTS_STATUS_DONE = 1001;
    private static final int ACTION_GET_SIM_DETECT_STATUS = 1000100;
    private static final int ACTION_GET_SECOND_SIM_DETECT_STATUS = 1000097;

    @Override
    public void getSimTrayStatus(int phoneId, Handler mHandler) {
        int checkSim1Result = 0;
        int checkSim2Result = 0;

        byte[] sim1DetectResult = OplusOSTelephonyManager.readEngineerData(ACTION_GET_SIM_DETECT_STATUS);
        // A null read returns without posting any message, so the caller gets no reply; an
        // unparsable value instead keeps 0 and the reply is still sent.
        if (null != sim1DetectResult) {
            String sim1Result = transferByteArrayToString(sim1DetectResult);
            if (null != sim1Result) {
                try {
                    checkSim1Result = Integer.parseInt(sim1Result.trim());
                } catch (NumberFormatException nfe) {
                    log("getSimTrayStatus sim1 NumberFormatException result:"
                            + sim1Result.trim());
                }
            }
        } else {
            log("getSimTrayStatus checkSim1Result can not read file");
            return;
        }

        byte[] sim2DetectResult = OplusOSTelephonyManager.readEngineerData(ACTION_GET_SECOND_SIM_DETECT_STATUS);
        if (null != sim2DetectResult) {
            String sim2Result = transferByteArrayToString(sim2DetectResult);
            if (null != sim2Result) {
                try {
                    checkSim2Result = Integer.parseInt(sim2Result.trim());
                } catch (NumberFormatException nfe) {
                    log("getSimTrayStatus sim2 NumberFormatException result:"
                            + sim2Result.trim());
                }
            }
        } else {
            log("getSimTrayStatus checkSim2Result can not read file");
            return;
        }
        log("getSimTrayStatus sim1Result:" + checkSim1Result + ",sim2Result:" + checkSim2Result);
        Message msg = mHandler.obtainMessage(EVENT_GET_OPLUS_SLOTS_STATUS_DONE);
        // Index 0 holds the first SIM's value and index 1 the second's; readings "1" and "0"
        // produce {1, 0}.
        msg.obj = new int[]{checkSim1Result,checkSim2Result};
        mHandler.sendMessage(msg);
    }

    /**
     * Decodes the bytes before the first NUL as UTF-8, or the whole array if it has none; {'1',
     * '\n', 0, 'x'} becomes "1\n", which trim turns into "1". Returns null for a null or empty
     * array and an empty string when the first byte is NUL, which parseInt then rejects, so the
     * value stays 0.
     */
    public static String transferByteArrayToString(byte[] rawData) {
        String resultData = null;
        if (rawData != null && rawData.length > 0) {
            int index = 0;
            for (byte thisBuff : rawData) {
                if (thisBuff != '\0') {
                    index++;
                } else {
                    break;
                }
            }
            resultData = new String(rawData, 0, index, StandardCharsets.UTF_8);
        }
        return resultData;
    }

    @Override
    public void getPhySlotState(int phoneId, Handler mHandler) {

    }

    @Override
    public void getHotswapStatus(int phoneId, Handler mHandler) {
    }

    private void log(String info) {
        if (DEBUG) {
            Log.d(TAG, info);
        }
    }
}
