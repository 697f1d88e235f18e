/*
 * Stand-in for the phone's subsystem radio service (registered by the phone process under
 * "ISubsysRadio"); here an idle modem with no SIM lock. Each request sent through its messenger is
 * looked at and carried out on plain state the host sets: the operation mode (kept as set, online
 * at start), the SAR control state, the band masks per RAT (none until the host sets them), the
 * TX paths per band, the one transmission (band and power) the modem holds, the power
 * detector's reading per band (what the host sets it to read while the modem sends on that
 * band), the SIM trays' slot states and the hot-swap status. A modem reboot ends the
 * transmission; a reading asked for while nothing is sent, or on another band than the one sent
 * on, fails. A request the host set to fail answers the result it set; a request this modem
 * does not carry out, or a report the host never set, answers RADIO_MANAGER_RESULT_NOT_SUPPORT.
 * The synchronous getters answer as a device without SIM lock or carrier logs.
 */
package com.oplus.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.oplus.telephony.ISubsysRadio;
import com.valsaro.echolocate.DlCarrierLog;
import com.valsaro.echolocate.NetworkLog;
import com.valsaro.echolocate.RrcLog;
import com.valsaro.echolocate.SettingsLog;
import com.valsaro.echolocate.UiLog;
import com.valsaro.echolocate.UlCarrierLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubsysRadioService extends ISubsysRadio.Stub {
    public static final String SERVICE_NAME = "ISubsysRadio";
    public static final int REQUEST_GET_OPERATION_MODE = 2047;
    public static final int REQUEST_GET_TX_ADC = 2053;
    public static final int REQUEST_GET_BAND = 2054;
    public static final int REQUEST_SET_OPERATION_MODE = 2059;
    public static final int REQUEST_SET_RF_TX_INFO = 2060;
    public static final int REQUEST_GET_BANDS_TX_NUM = 2066;
    public static final int REQUEST_SET_SAR_CONTROL_STATE = 2071;
    public static final int REQUEST_REQUIRE_MODEM_REBOOT = 2085;
    public static final int REQUEST_GET_SIM_TRAY_STATUS = 2098;
    public static final int REQUEST_GET_SIM_HOTSWAP_STATUS = 2199;
    public static final int REQUEST_SET_RF_TX_POWER = 2224;
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 1;
    private static final int RESULT_NOT_SUPPORT = 2;

    private volatile int mOperationMode = 0;
    private volatile int mSarControlState;
    private volatile int[] mSimTrays;
    private volatile byte[] mSimHotswapStatus;
    private final Map<Integer, Long> mBands = new ConcurrentHashMap<>();
    private final Map<String, Integer> mTxPaths = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> mFailures = new ConcurrentHashMap<>();
    private final Map<String, Integer> mTxReadings = new ConcurrentHashMap<>();
    /** The transmission the modem holds (its request's bundle), null while it sends nothing. */
    private volatile Bundle mTx;
    private final Messenger mMessenger;

    public SubsysRadioService() {
        HandlerThread thread = new HandlerThread(SERVICE_NAME);
        thread.start();
        mMessenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer(msg);
            }
        });
    }

    /** The physical slots' states, by slot (1 active, 0 inactive). */
    public void setSimTrays(int... slotStates) {
        mSimTrays = slotStates.clone();
    }

    /** The SIM hot-swap status (2 present, 3 not present, 1 not supported). */
    public void setSimHotswapStatus(byte status) {
        mSimHotswapStatus = new byte[]{status};
    }

    /** The bands the modem supports on a RAT (the UI RAT index a band query names), as a mask. */
    public void setBands(int uiRat, long mask) {
        mBands.put(uiRat, mask);
    }

    /** The number of TX paths (PAs) of a band, by the RF tech and band number a query names. */
    public void setTxPaths(int rfTech, int band, int paths) {
        mTxPaths.put(rfTech + "/" + band, paths);
    }

    /**
     * What the power detector reads (in 0.01 dB) while the modem sends on a band, by the RF tech
     * and band number the transmission names.
     */
    public void setTxReading(int rfTech, int band, int reading) {
        mTxReadings.put(rfTech + "/" + band, reading);
    }

    /** From now on the request fails with this result instead of being carried out. */
    public void failRequest(int request, int result) {
        mFailures.put(request, result);
    }

    private void answer(Message request) {
        Bundle in = request.getData();
        Bundle out = new Bundle();
        Integer failure = mFailures.get(request.what);
        out.putInt("result", failure != null ? failure : carryOut(request.what, in, out));
        if (request.replyTo != null) {
            Message reply = Message.obtain(null, in.getInt("what"));
            reply.setData(out);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException ignored) {
            }
        }
    }

    private int carryOut(int what, Bundle in, Bundle out) {
        switch (what) {
            case REQUEST_SET_OPERATION_MODE:
                mOperationMode = in.getInt("keyInt");
                return RESULT_OK;
            case REQUEST_GET_OPERATION_MODE:
                out.putInt("keyInt", mOperationMode);
                return RESULT_OK;
            case REQUEST_SET_SAR_CONTROL_STATE:
                mSarControlState = in.getInt("keyInt");
                return RESULT_OK;
            case REQUEST_GET_BAND:
                Long mask = mBands.get(in.getInt("keyInt"));
                if (mask == null) {
                    return RESULT_NOT_SUPPORT;
                }
                out.putLong("keyLong", mask);
                return RESULT_OK;
            case REQUEST_GET_BANDS_TX_NUM:
                out.putInt("keyInt", mTxPaths.getOrDefault(
                        in.getInt("keyInt1") + "/" + in.getInt("keyInt2"), 0));
                return RESULT_OK;
            case REQUEST_SET_RF_TX_INFO:
            case REQUEST_SET_RF_TX_POWER:
                // keyInt7 is the TX state (1 on, 0 off)
                mTx = in.getInt("keyInt7") == 1 ? new Bundle(in) : null;
                return RESULT_OK;
            case REQUEST_GET_TX_ADC:
                Bundle tx = mTx;
                // keyInt1 and keyInt2 are the RF tech and band, of the request as of the TX
                if (tx == null || tx.getInt("keyInt1") != in.getInt("keyInt1")
                        || tx.getInt("keyInt2") != in.getInt("keyInt2")) {
                    return RESULT_ERROR;
                }
                Integer reading = mTxReadings.get(
                        in.getInt("keyInt1") + "/" + in.getInt("keyInt2"));
                if (reading == null) {
                    return RESULT_NOT_SUPPORT;
                }
                out.putInt("keyInt", reading);
                return RESULT_OK;
            case REQUEST_REQUIRE_MODEM_REBOOT:
                mTx = null;
                return RESULT_OK;
            case REQUEST_GET_SIM_TRAY_STATUS:
                if (mSimTrays == null) {
                    return RESULT_NOT_SUPPORT;
                }
                out.putIntArray("keyIntArray", mSimTrays);
                return RESULT_OK;
            case REQUEST_GET_SIM_HOTSWAP_STATUS:
                if (mSimHotswapStatus == null) {
                    return RESULT_NOT_SUPPORT;
                }
                out.putByteArray("keyByteArray", mSimHotswapStatus);
                return RESULT_OK;
            default:
                return RESULT_NOT_SUPPORT;
        }
    }

    @Override public IBinder getMessenger() { return mMessenger.getBinder(); }
    @Override public String getCarrierConfigVersion() { return ""; }
    @Override public Map<String, String> getCarrierSa5gBandConfig() { return new HashMap<>(); }
    @Override public byte getDeviceLockStatus() { return 0; }
    @Override public byte[] getDeviceLockinfo() { return new byte[0]; }
    @Override public List<DlCarrierLog> getEchoLocateDlCarrierLog() { return null; }
    @Override public NetworkLog getEchoLocateNetworkLog() { return null; }
    @Override public SettingsLog getEchoLocateSettingsLog() { return null; }
    @Override public UiLog getEchoLocateUiLog() { return null; }
    @Override public List<UlCarrierLog> getEchoLocateUlCarrierLog() { return null; }
    @Override public RrcLog getRrcLog() { return null; }
    @Override public long getSimlockActivateTime() { return 0; }
    @Override public int getSimlockComboType() { return 0; }
    @Override public int getSimlockCurrentRetry() { return 0; }
    @Override public byte getSimlockDelayLockState() { return 0; }
    @Override public long getSimlockFactoryResetTime() { return 0; }
    @Override public byte getSimlockFeature() { return 0; }
    @Override public byte getSimlockFeeState() { return 0; }
    @Override public int getSimlockIsRegionVietnam() { return 0; }
    @Override public int getSimlockLockType() { return 0; }
    @Override public byte[] getSimlockLockmark() { return new byte[0]; }
    @Override public int getSimlockMaxRetry() { return 0; }
    @Override public byte getSimlockOperatorId() { return 0; }
    @Override public int getSimlockSimState(int slotId) { return 0; }
    @Override public byte getSimlockUnlockState(int slotId) { return 0; }
    @Override public byte[] getSimlockVersion() { return new byte[0]; }
    @Override public long getTestModeMask() { return 0; }
    @Override public boolean isImsUssdEnabled(int slot) { return false; }
    @Override public boolean isSimlockEnabled() { return false; }
    @Override public void setSimlockAccumulatedTime(long accuTime) { }
    @Override public int setSimlockActivateTime(long activateTime) { return 0; }
    @Override public int setSimlockFactoryResetTime(long factoryResetTime) { return 0; }
    @Override public int setSimlockFeeState(byte feeState) { return 0; }
    @Override public int unlockSimlock(byte[] unlockcode) { return -1; }
    @Override public int updateKddiSimlockBlob(byte[] message) { return -1; }
    @Override public int updateSimlockBlob(byte[] message) { return -1; }
}
