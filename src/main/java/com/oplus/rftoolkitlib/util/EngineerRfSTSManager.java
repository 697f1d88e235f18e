/*
 * Wraps one RadioManager, logs each RF request, and forwards it with the caller's Message. The
 * reply is then delivered through that Message. The factories choose the RadioManager: the default
 * instance, one for a subscription id, or one for a slot that is looked up by reflection.
 * getTxAntenna, setRfTxPower and setSimPower are called through reflection, so they only act when
 * the runtime RadioManager class declares that exact method. checkgetAntennaAPI and
 * checkSetSimPowerAPI let callers test for those methods first. After onDestroy, the instance must
 * not be used again.
 */
package com.oplus.rftoolkitlib.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.telephony.RadioConfig;
import com.oplus.telephony.RadioManager;
import com.oplus.telephony.RfCfgPaInfo;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

import java.lang.reflect.Method;

public class EngineerRfSTSManager {
    private static final String TAG = "EngineerRfSTSManager";
    private static final boolean DEBUG = true;

    /**
     * Every forwarding method targets this field. It is fixed by the constructor that was used and
     * cleared by onDestroy.
     */
    private RadioManager mRadioManager = null;
    private RadioConfig mRadioConfig = null;

    private EngineerRfSTSManager() {
        mRadioManager = RadioManager.getInstance();
        mRadioConfig = RadioConfig.getInstance();
    }

    private EngineerRfSTSManager(RadioManager rm) {
        mRadioManager = rm;
        mRadioConfig = RadioConfig.getInstance();
    }

    private EngineerRfSTSManager(int subId) {
        mRadioManager = RadioManager.createForSubscriptionId(subId);
        mRadioConfig = RadioConfig.getInstance();
    }

    /**
     * INVALID_SUB_ID (-1) selects the default RadioManager. Any other value, including 0, builds a
     * manager for that subscription. Each call returns a new wrapper, not a shared one.
     */
    public static EngineerRfSTSManager getInstance(int subId) {
        log("getInstance subId:" + subId);
        if (subId == EngineerRfUtils.INVALID_SUB_ID) {
            return new EngineerRfSTSManager();
        } else {
            return new EngineerRfSTSManager(subId);
        }
    }

    /**
     * Looks up a static createForSlotId(Context, int) and invokes it. If the lookup or the call
     * throws, the exception is logged and mrg stays null. Then slot 0 falls back to the default
     * RadioManager and any other slot returns null. For example, slotId 1 with no such method
     * gives null, so callers must check the result.
     */
    public static EngineerRfSTSManager getInstanceBySlot(Context context, int slotId) {
        log("getInstance slotId:" + slotId);
        RadioManager mrg = null;
        try {
            Method create4slot = RadioManager.class.getMethod("createForSlotId",
                    new Class[]{Context.class, int.class});
            log("create4slot = " + create4slot);
            // Class.getMethod throws NoSuchMethodException rather than returning null, so a
            // missing method ends up in the catch block and never reaches this check.
            if (create4slot != null) {
                mrg = (RadioManager) create4slot.invoke(null, context, slotId);
            }
        } catch (Exception e) {
            log("getInstanceBySlot failed Exception:" + e);
        }

        log("mrg = " + mrg);
        EngineerRfSTSManager instance = null;
        if (mrg != null) {
            instance = new EngineerRfSTSManager(mrg);
        } else {
            if (slotId == 0) {
                instance = new EngineerRfSTSManager();
            }
        }
        return instance;
    }

    /** Check whether the RadioManager provides the getTxAntenna api
     * @return true if getTxAntenna api support
     */
    public boolean checkgetAntennaAPI() {
        // getDeclaredMethod searches only the runtime class's own methods, not inherited ones. The
        // parameter list must match exactly: four ints and a Message. Any exception leaves the
        // result false.
        boolean support = false;
        try {
            Method getAnt = mRadioManager.getClass().getDeclaredMethod("getTxAntenna",
                    new Class[]{int.class, int.class, int.class, int.class, Message.class});
            if (getAnt != null) {
                support = true;
                log("getAnt = " + getAnt.toString());
            }
        } catch (Exception e) {
            log("checkgetAntennaAPI failed Exception:" + e);
        }
        return support;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
    * Initialize Rf configuration
    */
    public void initRfPath(Message result) {
        log("initRfPath");
        mRadioManager.initRfPath(result);
    }

    /**
    * Set calibration state
    */
    public void setCalibrationState(int state, Message result) {
        log("setCalibrationState");
        mRadioManager.setCalibrationState(state, result);
    }

    /**
     * Get current band
     *
     * @param rat: network type
     */
    public void getBand(int rat, Message result) {
        log("getBand networkType:" + rat);
        mRadioManager.getBand(rat, result);
    }

    /**
     * to switch between RF Offline \ RF Online
     */
    public void setOperationMode(int mode, Message result) {
        log("setOperationMode mode:" + mode);
        mRadioManager.setOperationMode(mode, result);
    }

    public void testQlinkBler(int option, Message result) {
        log("testQlinkBler proc:" + option);
        mRadioManager.testQlinkBler(option, result);
    }

    public void testQlinkPing(int option, Message result) {
        log("testQlinkPing proc:" + option);
        mRadioManager.testQlinkPing(option, result);
    }

    public void testQlinkSlaveId(int option, Message result) {
        log("testQlinkSlaveId proc:" + option);
        mRadioManager.testQlinkSlaveId(option, result);
    }

    /**
     * Set RF Tx cmd
     *
     */
    public void setRfTxInfo(SubsysRadioTxInfo info, Message result) {
        log("setRfTxInfo " + info.toString());
        mRadioManager.setRfTxInfo(info, result);
    }

    /**
     * get Tx adc
     *
     */
    public void getTxAdc(RfTxAdcInfo info, Message result) {
        log("getTxAdc " + info.toString());
        mRadioManager.getTxAdc(info, result);
    }

    /**
     * Get antenna id
     */
    public void getAntId(int pathNum, int nwType, Message result) {
        log("getAntId pathNum:" + pathNum + ",nwType:" + nwType);
        mRadioManager.getAntId(pathNum, nwType, result);
    }

    /**
     * config PA ICQ Data
     *
     */
    public void configPaIcqData(RfCfgPaInfo info, Message result) {
        // When info is null, the request is answered at once by writing RADIO_MANAGER_RESULT_ERROR
        // into the Message's data bundle. It is not forwarded. result must be non-null and have a
        // target for sendToTarget to deliver it.
        if (null == info) {
            Bundle b = result.getData();
            b.putInt(EngineerRfUtils.RADIO_MANAGER_RESULT, EngineerRfUtils.RADIO_MANAGER_RESULT_ERROR);
            result.sendToTarget();
        } else {
            log("configPaIcqData :" + info);
            mRadioManager.configPaIcqData(info, result);
        }
    }

    /**
     * trigger to Modem Crash
     */
    public void triggerModemCrash(Message result) {
        log("triggerModemCrash");
        mRadioManager.triggerModemCrash(result);
    }

    /**
     * Set RF debug mask
     *
     */
    public void setRfDebugMask(int cmdType, Message result) {
        log("setRfDebugMask cmdType:" + cmdType);
        mRadioManager.setRfDebugMask(cmdType, result);
    }

    /**
     * Only logs the request, it is not forwarded to RadioManager
     *
     */
    public void setRxChaninksNumber(int cmdType, Message result) {
        log("setRxChaninksNumber cmdType:" + cmdType);
    }

    /**
     * Send request to Modem
     *
     */
    public void sendDciSyncReqAndRsp(byte[] reqBuffer, int reqBufferLen, int rspBufferLen,
            Message result) {
        log("sendDciSyncReqAndRsp reqLen:" + reqBufferLen + ",rspLen:" + rspBufferLen);
        mRadioManager.sendDciSyncReqAndRsp(reqBuffer, reqBufferLen, rspBufferLen, result);
    }

    public void getBandsTxNum(int rfPathTech, int uiBand, int subBand, Message result) {
        log("getBandsTxNum rfPathTech:" + rfPathTech + ",uiBand:" + uiBand + ",subBand:" + subBand);
        mRadioManager.getBandsTxNum(rfPathTech, uiBand, subBand, result);
    }

    public void setSarControlState(int state, Message result) {
        log("setSarControlState state:" + state);
        mRadioManager.setSarControlState(state, result);
    }

    public void getOperationMode(Message result) {
        log("getOperationMode");
        mRadioManager.getOperationMode(result);
    }

    /**
     * Resolves getTxAntenna reflectively on every call. If the method is missing or the invocation
     * throws, the exception is only logged and no reply is sent to result. Use checkgetAntennaAPI
     * to know in advance.
     */
    public void getTxAntenna(int radioTech, int band, int subBand, int paIndex, Message result) {
        log("getTxAntenna radioTech:" + radioTech + ", band:" + band + ",subBand:"
                + subBand + ", paIndex:" + paIndex);
        try {
            Method get = mRadioManager.getClass().getDeclaredMethod("getTxAntenna",
                    new Class[]{int.class, int.class, int.class, int.class, Message.class});
            if (get != null) {
                // The ints are boxed into the Object array, and Method.invoke unboxes them back to
                // the int parameters.
                get.invoke(mRadioManager, new Object[]{radioTech, band, subBand, paIndex, result});
            }
        } catch (Exception e) {
            log("getTxAntenna failed Exception:" + e);
        }
    }

    /**
     * Maps reset onto RadioManager.requireModemReboot.
     */
    public void resetModem(Message result) {
        log("resetModem");
        mRadioManager.requireModemReboot(result);
    }

    public void setComboRfTxInfo(SubsysRadioTxInfo[] comboRfTxInfo, Message result) {
        log("setComboRfTxInfo");
        mRadioManager.setComboRfTxInfo(comboRfTxInfo, result);
    }

    public void setRfTxPower(SubsysRadioTxInfo info, Message result) {
        // info must be non-null, because toString() is called on it for logging before the
        // reflective lookup.
        log("setRfTxPower " + info.toString());
        // As in getTxAntenna, a missing setRfTxPower method or a failed invocation is only logged
        // and result receives no reply.
        try {
            Method setPower = mRadioManager.getClass().getDeclaredMethod("setRfTxPower",
                    new Class[]{SubsysRadioTxInfo.class, Message.class});
            if (setPower != null) {
                setPower.invoke(mRadioManager, new Object[]{info, result});
            }
        } catch (Exception e) {
            log("setRfTxPower failed Exception:" + e);
        }
    }

    /**
     * Returns true only when the runtime RadioManager class itself declares setSimPower(boolean,
     * Message). Lookup failures give false without logging.
     */
    public boolean checkSetSimPowerAPI() {
        boolean support = false;
        try {
            Method setSimPower = mRadioManager.getClass().getDeclaredMethod("setSimPower",
                    new Class[]{boolean.class, Message.class});
            if (setSimPower != null) {
                support = true;
            }
        } catch (Exception e) {
        }
        return support;
    }

    /**
     * Unlike the other reflective calls, any exception here gets a reply. This covers a missing
     * method, an access problem, or an exception thrown inside setSimPower and wrapped by invoke.
     * In each case RADIO_MANAGER_RESULT_NOT_SUPPORT is written into result's data bundle and the
     * Message is sent.
     */
    public void setSimPower(boolean state, Message result) {
        log("setSimPower state:" + state);
        try {
            Method setSimPower = mRadioManager.getClass().getDeclaredMethod("setSimPower",
                    new Class[]{boolean.class, Message.class});
            if (setSimPower != null) {
                setSimPower.invoke(mRadioManager, new Object[]{state, result});
            }
        } catch (Exception e) {
            log("setSimPower failed Exception:" + e);
            Bundle b = result.getData();
            b.putInt(EngineerRfUtils.RADIO_MANAGER_RESULT, EngineerRfUtils.RADIO_MANAGER_RESULT_NOT_SUPPORT);
            result.sendToTarget();
        }
    }

    public void setAsdivFixPosition(int rat, int position, Message result) {
        log("setAsdivFixPosition rat:" + rat + ",position:" + position);
        mRadioManager.setAsdivFixPosition(rat, position, result);
    }

    /**
     * Drops both references. Any forwarding call made afterwards throws NullPointerException, so a
     * new instance must be obtained from a factory.
     */
    public void onDestroy() {
        mRadioManager = null;
        mRadioConfig = null;
    }
}
