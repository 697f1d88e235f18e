/*
 * Stand-in for the phone's subsystem radio service (registered by the phone process under
 * "ISubsysRadio"); here an idle modem with no SIM lock: each request sent through its messenger is
 * answered with result 0 (done), the operation mode is kept as set (online at start), and a band
 * query reports no band; the SIM trays' slot states and the hot-swap status are reported once
 * the host sets them. The synchronous getters answer as a device without SIM lock or carrier
 * logs.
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

public class SubsysRadioService extends ISubsysRadio.Stub {
    public static final String SERVICE_NAME = "ISubsysRadio";
    private static final int REQUEST_GET_OPERATION_MODE = 2047;
    private static final int REQUEST_GET_BAND = 2054;
    private static final int REQUEST_SET_OPERATION_MODE = 2059;
    private static final int REQUEST_GET_SIM_TRAY_STATUS = 2098;
    private static final int REQUEST_GET_SIM_HOTSWAP_STATUS = 2199;

    private volatile int mOperationMode = 0;
    private volatile int[] mSimTrays;
    private volatile byte[] mSimHotswapStatus;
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

    private void answer(Message request) {
        Bundle in = request.getData();
        Bundle out = new Bundle();
        out.putInt("result", 0);
        if (request.what == REQUEST_SET_OPERATION_MODE) {
            mOperationMode = in.getInt("keyInt");
        } else if (request.what == REQUEST_GET_OPERATION_MODE) {
            out.putInt("keyInt", mOperationMode);
        } else if (request.what == REQUEST_GET_BAND) {
            out.putLong("keyLong", 0L);
        } else if (request.what == REQUEST_GET_SIM_TRAY_STATUS && mSimTrays != null) {
            out.putIntArray("keyIntArray", mSimTrays);
        } else if (request.what == REQUEST_GET_SIM_HOTSWAP_STATUS && mSimHotswapStatus != null) {
            out.putByteArray("keyByteArray", mSimHotswapStatus);
        }
        if (request.replyTo != null) {
            Message reply = Message.obtain(null, in.getInt("what"));
            reply.setData(out);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException ignored) {
            }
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
