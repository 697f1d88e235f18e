/*
 * Collects the RF aging test commands behind one shared object. Each call forwards to either
 * RftoolkitModel or RftoolkitTTSModel, and the reply comes back later through the Message the
 * caller passes in. The methods that take a PATestCase rebuild it as a SubsysRadioTxInfo or
 * RfTxAdcInfo first. The RAT code sent down depends on the platform. Only setRfTxInfo and getTxAdc
 * can send a request to the TTS model, and only when the RAT code equals RadioTech.TTS's value;
 * every other method uses mIRftoolkitModel.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Message;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.RadioTxState;
import com.oplus.rftoolkitlib.interfaces.IRftoolkitModel;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

public class RfToolkitAgingHelper {
    private static final int COMBO_FLAG = -1;
    private static final String TAG = "RfToolkitAgingHelper";
    /**
     * Read once when the class loads. On MTK the RAT code is MapRadioTech2UIRAT(patc.getTech());
     * elsewhere it is the band's RadioTech value. This choice repeats in every method that builds
     * a request.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private IRftoolkitModel mIRftoolkitModel;
    /**
     * Receives TTS requests from setRfTxInfo and getTxAdc only.
     */
    private IRftoolkitModel mIRftoolkitTTSModel;
    private static RfToolkitAgingHelper sInstance = null;
    private Context mContext;

    /**
     * Public, so callers can bypass getInstance. Each instance builds its own pair of models, and
     * the TTS model creates and inits its own SatcomPresenter on the main looper of context.
     */
    public RfToolkitAgingHelper(Context context) {
        mContext = context;
        mIRftoolkitModel = new RftoolkitModel();
        mIRftoolkitTTSModel = new RftoolkitTTSModel(mContext);
    }

    /**
     * Locks on the class so the first call alone creates the instance. The context of that first
     * call is kept, and contexts passed later are ignored.
     */
    public static RfToolkitAgingHelper getInstance(Context context) {
        synchronized (RfToolkitAgingHelper.class) {
            if (sInstance == null) {
                sInstance = new RfToolkitAgingHelper(context);
            }
            return sInstance;
        }
    }


    public void initRfPath(Message rsqMsg) {
        mIRftoolkitModel.initRfPath(rsqMsg);
    }

    public void setCalibrationState(int state, Message rsqMsg) {
        mIRftoolkitModel.setCalibrationState(state, rsqMsg);
    }

    /**
     * tech is passed unchanged, so the caller must already hold the code the model expects.
     */
    public void getSupportBand(int tech, Message supportedBandRsp) {
        mIRftoolkitModel.getBand(tech, supportedBandRsp);
    }

    /**
     * Maps through MapRadioTech2UIRAT on every platform, e.g. LTE becomes 2. A tech outside that
     * table becomes -1.
     */
    public void getSupportBand(RadioTech radioTech, Message supportedBandRsp) {
        mIRftoolkitModel.getBand(RfToolkitUtils.MapRadioTech2UIRAT(radioTech), supportedBandRsp);
    }

    public void setOperationMode(int mode, Message rsqMsg) {
        mIRftoolkitModel.setOperationMode(mode, rsqMsg);
    }

    public void testQlinkBler(int bler, Message rsqMsg) {
        mIRftoolkitModel.testQlinkBler(bler, rsqMsg);
    }

    public void testQlinkPing(int bler, Message rsqMsg) {
        mIRftoolkitModel.testQlinkPing(bler, rsqMsg);
    }

    public void testQlinkSlaveId(int bler, Message rsqMsg) {
        mIRftoolkitModel.testQlinkSlaveId(bler, rsqMsg);
    }

    /**
     * Chooses one of four branches. The platform decides the RAT code, then a code equal to
     * RadioTech.TTS's value sends the request to the TTS model and any other code to the main
     * model. All four build the same SubsysRadioTxInfo from patc except the first argument. txOn
     * becomes the on/off field as given.
     */
    public void setRfTxInfo(PATestCase patc, int txOn, Message rsqMsg) {
        if (!IS_MTK_PLATFORM) {
            if (patc.getBand().getTech().getValue() == RadioTech.TTS.getValue()) {
                mIRftoolkitTTSModel.setRfTxInfo(new SubsysRadioTxInfo(patc.getBand().getTech().getValue(),
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        txOn,
                        patc.mAntenna,
                        patc.mStartRB,
                        patc.mRBNumber,
                        patc.subBand,
                        patc.pAIndex,
                        patc.dutycycle.value,
                        patc.waveform,
                        patc.modulation.value,
                        patc.mSCS), rsqMsg);
            } else {
                mIRftoolkitModel.setRfTxInfo(new SubsysRadioTxInfo(patc.getBand().getTech().getValue(),
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        txOn,
                        patc.mAntenna,
                        patc.mStartRB,
                        patc.mRBNumber,
                        patc.subBand,
                        patc.pAIndex,
                        patc.dutycycle.value,
                        patc.waveform,
                        patc.modulation.value,
                        patc.mSCS), rsqMsg);
            }
        } else {
            // On MTK the routing test below uses this mapped code.
            int iRatType = RfToolkitUtils.MapRadioTech2UIRAT(patc.getTech());
            if (iRatType == RadioTech.TTS.getValue()) {
                mIRftoolkitTTSModel.setRfTxInfo(new SubsysRadioTxInfo(iRatType,
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        txOn,
                        patc.mAntenna,
                        patc.mStartRB,
                        patc.mRBNumber,
                        patc.subBand,
                        patc.pAIndex,
                        patc.dutycycle.value,
                        patc.waveform,
                        patc.modulation.value,
                        patc.mSCS), rsqMsg);
            } else {
                mIRftoolkitModel.setRfTxInfo(new SubsysRadioTxInfo(iRatType,
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        txOn,
                        patc.mAntenna,
                        patc.mStartRB,
                        patc.mRBNumber,
                        patc.subBand,
                        patc.pAIndex,
                        patc.dutycycle.value,
                        patc.waveform,
                        patc.modulation.value,
                        patc.mSCS), rsqMsg);
            }
        }
    }

    /**
     * Uses the same routing as setRfTxInfo, but builds an RfTxAdcInfo. That object takes antenna,
     * sub-band and PA index, with no RB, duty-cycle, waveform, modulation or SCS fields.
     */
    public void getTxAdc(PATestCase patc, Message rsqMsg) {

        if (!IS_MTK_PLATFORM) {
            if (patc.getBand().getTech().getValue() == RadioTech.TTS.getValue()) {
                mIRftoolkitTTSModel.getTxAdc(new RfTxAdcInfo(patc.getBand().getTech().getValue(),
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        patc.mAntenna,
                        patc.subBand,
                        patc.pAIndex), rsqMsg);
            } else {
                mIRftoolkitModel.getTxAdc(new RfTxAdcInfo(patc.getBand().getTech().getValue(),
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        patc.mAntenna,
                        patc.subBand,
                        patc.pAIndex), rsqMsg);
            }
        } else {
            int iRatType = RfToolkitUtils.MapRadioTech2UIRAT(patc.getTech());
            if (iRatType == RadioTech.TTS.getValue()) {
                mIRftoolkitTTSModel.getTxAdc(new RfTxAdcInfo(iRatType,
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        patc.mAntenna,
                        patc.subBand,
                        patc.pAIndex), rsqMsg);
            } else {
                mIRftoolkitModel.getTxAdc(new RfTxAdcInfo(iRatType,
                        patc.getBand().getNumber(),
                        patc.getBandWidth4Diag(), patc.getULChannel(),
                        patc.getDLChannel(), patc.getPowerDbm10(),
                        patc.mAntenna,
                        patc.subBand,
                        patc.pAIndex), rsqMsg);
            }
        }
    }

    /**
     * getComboTxAdc for combo, passes COMBO_FLAG as the PA index
     *
     * @param patc   patc
     * @param rsqMsg rsqMsg
     */
    public void getComboTxAdc(PATestCase patc, Message rsqMsg) {
        // There is no TTS branch here: the request always goes to mIRftoolkitModel, with the RAT
        // code chosen by platform as elsewhere.
        int iRatType = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(patc.getTech())
                : patc.getBand().getTech().getValue();
        mIRftoolkitModel.getTxAdc(new RfTxAdcInfo(iRatType,
                patc.getBand().getNumber(),
                patc.getBandWidth4Diag(), patc.getULChannel(),
                patc.getDLChannel(), patc.getPowerDbm10(),
                patc.mAntenna,
                patc.subBand,
                COMBO_FLAG), rsqMsg);
    }

    public void getAntId(int mipi_ID, int mipi_SecID, Message rsqMsg) {
        mIRftoolkitModel.getAntId(mipi_ID, mipi_SecID, rsqMsg);
    }

    public void triggerModemCrash(Message rsqMsg) {
        mIRftoolkitModel.triggerModemCrash(rsqMsg);
    }

    public void setRfDebugMask(int mask, Message rsqMsg) {
        mIRftoolkitModel.setRfDebugMask(mask, rsqMsg);
    }

    public void setRxChaninksNumber(int len, Message rsqMsg) {
        mIRftoolkitModel.setRxChaninksNumber(len, rsqMsg);
    }

    public void sendDciSyncReqAndRsp(byte[] buffer, int sub_id, int version, Message rsqMsg) {
        mIRftoolkitModel.sendDciSyncReqAndRsp(buffer, sub_id, version, rsqMsg);
    }

    public void getBandsTxNum(RadioTech tech, int version, int subid, Message rsqMsg) {
        // Applies the same platform rule as the PATestCase methods, here to a bare RadioTech.
        int iRatType = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(tech) : tech.getValue();
        mIRftoolkitModel.getBandsTxNum(iRatType, version, subid, rsqMsg);
    }

    /**
     * Served by the STS manager's resetModem, through RftoolkitModel.
     */
    public void requireModemReboot(Message rsqMsg) {
        mIRftoolkitModel.requireModemReboot(rsqMsg);
    }

    public void getOperationMode(Message rsqMsg) {
        mIRftoolkitModel.getOperationMode(rsqMsg);
    }

    /**
     * cPATC is passed whole; RftoolkitModel turns it into one SubsysRadioTxInfo per band.
     */
    public void setComboRfTxInfo(ComboPATestCase cPATC, int txOn, Message rsqMsg) {
        mIRftoolkitModel.setComboRfTxInfo(cPATC, txOn, rsqMsg);
    }

    /**
     * Takes every field from patc except two. Power comes from the power argument instead of
     * getPowerDbm10, and the on/off field is fixed at RadioTxState.ON. This request never goes to
     * the TTS model.
     */
    public void setRfTxPower(PATestCase patc, int power, Message rsqMsg) {
        int iRatType = IS_MTK_PLATFORM ? RfToolkitUtils.MapRadioTech2UIRAT(patc.getTech())
                : patc.getBand().getTech().getValue();
        mIRftoolkitModel.setRfTxPower(new SubsysRadioTxInfo(iRatType,
                patc.getBand().getNumber(),
                patc.getBandWidth4Diag(), patc.getULChannel(),
                patc.getDLChannel(), power,
                RadioTxState.ON.value,
                patc.mAntenna,
                patc.mStartRB,
                patc.mRBNumber,
                patc.subBand,
                patc.pAIndex,
                patc.dutycycle.value,
                patc.waveform,
                patc.modulation.value,
                patc.mSCS), rsqMsg);
    }

    public void setAsdivFixPosition(int position, int fallback, Message rsqMsg) {
        mIRftoolkitModel.setAsdivFixPosition(position, fallback, rsqMsg);
    }
}
