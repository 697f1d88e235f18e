/*
 * An asynchronous contract for RF test operations. Each method takes a Message, and the
 * implementation delivers the outcome of the request to that Message instead of returning it. Most
 * methods match the forwarding methods of EngineerRfSTSManager by name and parameters. Modem
 * reboot appears here as requireModemReboot.
 */
package com.oplus.rftoolkitlib.interfaces;

import android.os.Message;

import com.oplus.rftoolkitlib.ComboPATestCase;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

public interface IRftoolkitModel {
    void setOperationMode(int mode, Message result);

    void getOperationMode(Message result);

    void setRfTxInfo(SubsysRadioTxInfo subsysRadioTxInfo, Message result);

    void getTxAdc(RfTxAdcInfo rfTxAdcInfo, Message result);

    void setRfTxPower(SubsysRadioTxInfo txInfo, Message result);

    void getAntId(int pathNum, int nwType, Message result);

    void requireModemReboot(Message result);

    void getBand(int radioTech, Message result);

    void triggerModemCrash(Message result);

    void setRfDebugMask(int cmdType, Message result);

    void setRxChaninksNumber(int cmdType, Message result);

    void testQlinkBler(int option, Message result);

    void testQlinkPing(int option, Message result);

    void testQlinkSlaveId(int option, Message result);

    void sendDciSyncReqAndRsp(byte[] reqBuffer, int reqBufferLen, int rspBufferLen, Message result);

    void getBandsTxNum(int rfPathTech, int uiBand, int subBand, Message result);

    /**
     * Unlike the array form in EngineerRfSTSManager, this takes a whole combo test case plus the
     * index of its NR band entry. The implementation builds the per-carrier Tx info from that
     * entry.
     */
    void setComboRfTxInfo(ComboPATestCase comboTest, int nrBandEntryIndex, Message result);

    void initRfPath(Message result);

    void setCalibrationState(int state, Message result);

    void setAsdivFixPosition(int rat, int position, Message result);
}
