/*
 * Drives a TTS transmitter through SatcomPresenter as a chain of steps on a main-looper Handler,
 * and answers one pending request Message when a step reports a final result. setRfTxInfo and
 * getTxAdc store the reply Message and post a request event. runReqEvent turns each request event
 * into a presenter call. The presenter's reports arrive on the same handler and go to runRspEvent,
 * which either posts the next request event or answers. mTXonFlag, set by setRfTxInfo, picks which
 * response table applies.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.commonb.SatcomPresenter;
import com.oplus.rftoolkitlib.interfaces.IRftoolkitModel;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

public class RftoolkitTTSModel implements IRftoolkitModel {
    private static final String TAG = "RftoolkitTTSModel";
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    private static final boolean DEBUG = true;

    /**
     * Compared with txInfo.onOff: only 1 starts the transmit chain, and any other value powers
     * off.
     */
    private static final int ON_OFF = 1;
    private static final int NOT_ON_OFF = 0;
    /**
     * Scale applied to the ADC reading before rounding.
     */
    private static final int DEFAULT_DBM100 = 100;
    private static final int DEFAULT_TEST_ANT = 0xffff;
    /**
     * set tx on
     */
    private static final int EVENT_S_TX_ON = 0;
    /**
     * set tx off
     */
    private static final int EVENT_S_TX_OFF = 1;
    /**
     * get tx adc
     */
    private static final int EVENT_S_TX_GET_ADC = 2;
    /**
     * Pushes the channel, power and antenna from mTxInfo to the presenter.
     */
    private static final int EVENT_S_TX_CHAN = 3;
    private static final int EVENT_S_POWER_ON = 4;
    private static final int EVENT_S_POWER_OFF = 5;


    /**
     * Created after mUIHandler because the presenter reports back through that handler.
     */
    private SatcomPresenter mPresenter = null;

    /**
     * Holds the single pending reply. sendRsqMsg and the ADC reply clear it after sending, so each
     * stored Message is answered at most once.
     */
    private Message mRsqMsg = null;
    private Handler mUIHandler;

    /**
     * true selects the transmit response table in runRspEvent; false selects the power-off table.
     */
    private Boolean mTXonFlag = false;
    private SubsysRadioTxInfo mTxInfo = null;

    public RftoolkitTTSModel(Context context) {
        // Bound to the main looper, so request and response events run on the UI thread in the
        // order they are posted.
        mUIHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                log("handleMessage UI msg.what:" + msg.what
                        + " map:" + mPresenter.getMap(msg.what));
                switch (msg.what) {
                    case EVENT_S_TX_ON:
                    case EVENT_S_TX_OFF:
                    case EVENT_S_TX_GET_ADC:
                    case EVENT_S_TX_CHAN:
                    case EVENT_S_POWER_ON:
                    case EVENT_S_POWER_OFF: {
                        runReqEvent(msg);
                        break;
                    }
                    // responses reported back by SatcomPresenter
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 507: {
                        runRspEvent(msg);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        mPresenter = new SatcomPresenter(context, mUIHandler);
        mPresenter.init();
    }


    /**
     * Puts status under "result" and sends it. With no pending Message it does nothing, so a
     * response arriving after the answer is dropped.
     */
    private void sendRsqMsg(int status) {
        if (null != mRsqMsg) {
            Bundle bd = new Bundle();
            bd.putInt("result", status);
            mRsqMsg.setData(bd);
            mRsqMsg.sendToTarget();
            mRsqMsg = null;
        }
    }

    private void runReqEvent(Message msg) {
        switch (msg.what) {
            case EVENT_S_POWER_ON: {
                mPresenter.powerOn();
                break;
            }
            case EVENT_S_POWER_OFF: {
                mPresenter.powerOff();
                break;
            }
            case EVENT_S_TX_OFF: {
                mPresenter.setTxOff();
                break;
            }
            case EVENT_S_TX_ON: {
                mPresenter.setTxOn();
                break;
            }
            case EVENT_S_TX_GET_ADC: {
                mPresenter.getTxAdc();
                break;
            }

            case EVENT_S_TX_CHAN: {
                log("runReqEvent EVENT_S_TX_CHAN");
                if (null == mTxInfo) {
                    log("runReqEvent EVENT_S_TX_CHAN mTxInfo null");
                    return;
                }
                // Changes 0xFFFF to antenna 0 before sending. This edits the stored
                // SubsysRadioTxInfo itself, the same object passed to setRfTxInfo.
                if (0xFFFF == mTxInfo.ant) {
                    mTxInfo.ant = 0;
                }
                // Integer division truncates toward zero, e.g. 235 gives 23 and -15 gives -1.
                int iTmpDbm = mTxInfo.dbm / 10;

                // The presenter takes strings; the second and fourth fields are sent empty.
                mPresenter.setTxInfo(String.valueOf(mTxInfo.ulChannel), "",
                        String.valueOf(iTmpDbm), "",
                        String.valueOf(mTxInfo.ant));
                break;
            }
            default: {
                break;
            }
        }
    }

    private void runRspEvent(Message msg) {
        // Transmit table: 504 posts TX_ON, 502 or 506 posts TX_CHAN, 501 answers result 1, 505
        // answers result 0, and 507 answers with the ADC string from msg.obj.
        if (mTXonFlag) {
            switch (msg.what) {
                case 501: {
                    sendRsqMsg(1);
                    break;
                }
                case 502:
                case 506: {
                    mUIHandler.sendEmptyMessage(EVENT_S_TX_CHAN);
                    break;
                }
                case 504: {
                    mUIHandler.sendEmptyMessage(EVENT_S_TX_ON);
                    break;
                }
                case 505: {
                    sendRsqMsg(0);
                    break;
                }
                case 507: {
                    String tTxAdc = (String) msg.obj;
                    log("EVENT_UI_TX_GET_ADC=" + tTxAdc);
                    if (null != mRsqMsg) {
                        Bundle bd = new Bundle();
                        bd.putInt("result", 0);
                        // The ADC string is scaled and then rounded to an int, so "12.7" gives
                        // 1270. A non-numeric string throws NumberFormatException.
                        bd.putInt("keyInt",
                                (int) Math.round(Double.valueOf(tTxAdc) * DEFAULT_DBM100));
                        mRsqMsg.setData(bd);
                        mRsqMsg.sendToTarget();
                        mRsqMsg = null;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Power-off table: 506 posts another POWER_OFF, 501 answers 1 and 503 answers 0. Any
            // other response, 507 included, is ignored, so an ADC reading reported while mTXonFlag
            // is false is not answered.
            switch (msg.what) {
                case 506: {
                    mUIHandler.sendEmptyMessage(EVENT_S_POWER_OFF);
                    break;
                }
                case 501: {
                    sendRsqMsg(1);
                    break;
                }
                case 503: {
                    sendRsqMsg(0);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void initRfPath(Message rsqMsg) {

    }

    @Override
    public void setCalibrationState(int state, Message rsqMsg) {

    }

    @Override
    public void getBand(int tech, Message supportedBandRsp) {

    }

    @Override
    public void setOperationMode(int mode, Message rsqMsg) {

    }

    @Override
    public void testQlinkBler(int bler, Message rsqMsg) {

    }

    @Override
    public void testQlinkPing(int bler, Message rsqMsg) {

    }

    @Override
    public void testQlinkSlaveId(int bler, Message rsqMsg) {

    }

    /**
     * If a reply is already pending, rsqMsg is not stored and only the earlier Message will be
     * answered. mTxInfo and mTXonFlag are replaced either way. When already powered, the transmit
     * chain starts with TX_OFF instead of POWER_ON.
     */
    @Override
    public void setRfTxInfo(SubsysRadioTxInfo txInfo, Message rsqMsg) {
        log("setRfTxInfo ");
        if (null != mRsqMsg) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            mRsqMsg = rsqMsg;
        }
        this.mTxInfo = txInfo;
        log("setRfTxInfo txInfo onoff:" + txInfo.onOff + " INFO:" + txInfo);
        mTXonFlag = (txInfo.onOff == ON_OFF);
        if (mTXonFlag) {
            if (!mPresenter.isPowerOn()) {
                mUIHandler.sendEmptyMessage(EVENT_S_POWER_ON);
            } else {
                mUIHandler.sendEmptyMessage(EVENT_S_TX_OFF);
            }
        } else {
            mUIHandler.sendEmptyMessage(EVENT_S_POWER_OFF);
        }
    }

    /**
     * Reads no field of info. The value comes from the presenter's 507 report, which runRspEvent
     * answers under "keyInt" when mTXonFlag is true.
     */
    @Override
    public void getTxAdc(RfTxAdcInfo info, Message rsqMsg) {
        log("getTxAdc ");
        if (null != mRsqMsg) {
            log("setRfTxInfo err,mRsqMsg not null");
        } else {
            mRsqMsg = rsqMsg;
        }

        mUIHandler.sendEmptyMessage(EVENT_S_TX_GET_ADC);
    }


    @Override
    public void triggerModemCrash(Message rsqMsg) {

    }

    @Override
    public void setRfDebugMask(int mask, Message rsqMsg) {

    }

    @Override
    public void setRxChaninksNumber(int len, Message rsqMsg) {

    }

    @Override
    public void sendDciSyncReqAndRsp(byte[] buffer, int sub_id, int version, Message rsqMsg) {

    }

    @Override
    public void getBandsTxNum(int ratType, int version, int subid, Message rsqMsg) {

    }

    @Override
    public void requireModemReboot(Message rsqMsg) {

    }

    @Override
    public void getOperationMode(Message rsqMsg) {

    }

    @Override
    public void getAntId(int mipi_ID, int mipi_SecID, Message rsqMsg) {

    }

    @Override
    public void setComboRfTxInfo(ComboPATestCase cPATC, int txOn, Message rsqMsg) {

    }

    @Override
    public void setRfTxPower(SubsysRadioTxInfo radioTxInfo, Message rsqMsg) {

    }

    @Override
    public void setAsdivFixPosition(int position, int fallback, Message rsqMsg) {

    }

    private void log(String str) {
        if (DEBUG) {
            Log.d(TAG, str);
        }
    }
}
