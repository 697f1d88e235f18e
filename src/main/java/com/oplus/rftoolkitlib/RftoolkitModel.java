/*
 * Implements IRftoolkitModel by forwarding each call, with its arguments and reply Message, to
 * EngineerRfSTSManager.getInstance(-1), which answers through that Message. Two calls do more than
 * pass through. requireModemReboot becomes resetModem. setComboRfTxInfo first flattens a
 * ComboPATestCase into an array of SubsysRadioTxInfo. The class holds no per-call state, so each
 * method fetches the manager again.
 */
package com.oplus.rftoolkitlib;

import android.os.Message;

import com.oplus.rftoolkitlib.interfaces.IRftoolkitModel;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

public class RftoolkitModel implements IRftoolkitModel {
    private static final int DEFAULT_PA_INDEX = 0xFFFF;

    /**
     * Read once when the class loads. Only the combo conversion uses it, with the same RAT code
     * rule as RfToolkitAgingHelper.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

    @Override
    public void initRfPath(Message rsqMsg) {
        // Every forward in this class passes the same argument, -1, to getInstance.
        EngineerRfSTSManager.getInstance(-1).initRfPath(rsqMsg);
    }

    @Override
    public void setCalibrationState(int state, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).setCalibrationState(state, rsqMsg);
    }

    @Override
    public void getBand(int tech, Message supportedBandRsp) {
        EngineerRfSTSManager.getInstance(-1).getBand(tech, supportedBandRsp);
    }

    @Override
    public void setOperationMode(int mode, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).setOperationMode(mode, rsqMsg);
    }

    @Override
    public void testQlinkBler(int bler, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).testQlinkBler(bler, rsqMsg);
    }

    @Override
    public void testQlinkPing(int bler, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).testQlinkPing(bler, rsqMsg);
    }

    @Override
    public void testQlinkSlaveId(int bler, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).testQlinkSlaveId(bler, rsqMsg);
    }

    @Override
    public void setRfTxInfo(SubsysRadioTxInfo radioTxInfo, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).setRfTxInfo(radioTxInfo, rsqMsg);
    }

    @Override
    public void getTxAdc(RfTxAdcInfo info, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).getTxAdc(info, rsqMsg);
    }

    @Override
    public void getAntId(int mipi_ID, int mipi_SecID, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).getAntId(mipi_ID, mipi_SecID, rsqMsg);
    }

    @Override
    public void triggerModemCrash(Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).triggerModemCrash(rsqMsg);
    }

    @Override
    public void setRfDebugMask(int mask, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).setRfDebugMask(mask, rsqMsg);
    }

    @Override
    public void setRxChaninksNumber(int len, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).setRxChaninksNumber(len, rsqMsg);
    }

    @Override
    public void sendDciSyncReqAndRsp(byte[] buffer, int sub_id, int version, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).sendDciSyncReqAndRsp(buffer, sub_id, version, rsqMsg);
    }

    @Override
    public void getBandsTxNum(int ratType, int version, int subid, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).getBandsTxNum(ratType, version, subid, rsqMsg);
    }

    @Override
    public void requireModemReboot(Message rsqMsg) {
        // The reboot request is served by the manager's resetModem.
        EngineerRfSTSManager.getInstance(-1).resetModem(rsqMsg);
    }

    @Override
    public void getOperationMode(Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).getOperationMode(rsqMsg);
    }

    @Override
    public void setComboRfTxInfo(ComboPATestCase cPATC, int txOn, Message rsqMsg) {
        // The conversion copies txOn into every band's on/off field, so all bands go down in one
        // request with the same state.
        EngineerRfSTSManager.getInstance(-1).setComboRfTxInfo(converComboCase2SubsysTxInfo(cPATC, txOn), rsqMsg);
    }

    /**
     * Sizes the array from getBandCount(), and slot i comes from getPATestCase(i). A null case
     * leaves its slot null instead of shortening the array, e.g. three bands with the middle one
     * missing give [info, null, info]. Zero bands give an empty array.
     */
    private static SubsysRadioTxInfo[] converComboCase2SubsysTxInfo(ComboPATestCase tc, int onOff) {
        SubsysRadioTxInfo[] infos = new SubsysRadioTxInfo[tc.getBandCount()];

        for (int i = 0; i < tc.getBandCount(); i++) {
            PATestCase patc = tc.getPATestCase(i);
            if (patc != null) {
                // MTK sends the mapped code from patc.getTech(); other platforms send the band's
                // RadioTech value.
                int iRatType = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(patc.getTech())
                        : patc.getBand().getTech().getValue();
                infos[i] = new SubsysRadioTxInfo(iRatType,
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(),
                        patc.getULChannel(),
                        patc.getDLChannel(),
                        patc.getPowerDbm10(),
                        onOff,
                        patc.mAntenna,
                        patc.mStartRB,
                        patc.mRBNumber,
                        patc.subBand,
                        patc.pAIndex,
                        patc.dutycycle.value,
                        patc.waveform,
                        patc.modulation.value,
                        patc.mSCS);
            }
        }
        return infos;
    }

    @Override
    public void setRfTxPower(SubsysRadioTxInfo radioTxInfo, Message rsqMsg) {
        // The caller has already placed the new power inside radioTxInfo.
        EngineerRfSTSManager.getInstance(-1).setRfTxPower(radioTxInfo, rsqMsg);
    }

    @Override
    public void setAsdivFixPosition(int position, int fallback, Message rsqMsg) {
        EngineerRfSTSManager.getInstance(-1).setAsdivFixPosition(position, fallback, rsqMsg);
    }
}
