/*
 * Binds a remote RF test service in another package and drives transmit tests through it. Setting
 * a listener binds the service; on connection the service is initialized. Its init callback
 * queries bands for a fixed set of technologies, then antennas for each band, and fills shared
 * maps that are handed to the listener. Transmit requests go through setRfTx, which remembers the
 * last parameters so that disconnection, release or a record persisted earlier can switch
 * transmission off. On disconnection transmission is stopped and the service deinitialized; the
 * deinit callback drops the service and empties the maps.
 */
package com.oplus.engineermode.anti.bandsetting.rftoolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.anti.utils.SPUtil;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineernetwork.rf.rftoolkit.IPATestCallback;
import com.oplus.engineernetwork.rf.rftoolkit.IPATestService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RadioFrequencyTool {
    private static final String TAG = "RadioFrequencyTool";
    private static final String ENGINEER_NETWORK_PACKAGE_NAME = "com.oplus.engineernetwork";
    private static final ComponentName NETWORK_RF_COMPONENT_NAME = new ComponentName(ENGINEER_NETWORK_PACKAGE_NAME,
            "com.oplus.engineernetwork.rf.rftoolkit.PaTestIntfService");

    /**
     * Set by every getInstance call and used to bind and unbind, so getInstance must run before
     * connectService or release.
     */
    private static Context sContext = null;

    private OnRFStateListener mOnRFStateListener = null;

    /**
     * Remote service proxy. It is null until connected and becomes null again after the deinit
     * callback; the calls made outside the callbacks check it for null first.
     */
    private IPATestService mService = null;
    private ArrayList<Tech> mTestTechs = null;
    private HashMap<Tech, ArrayList<Integer>> mBandCapability = null;
    private HashMap<Band, ArrayList<Integer>> mAntennaConfig = null;

    /**
     * Last parameters given to the public setRfTx, kept even for an off request; off requests are
     * rebuilt from it.
     */
    private TxParam mTxParam = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected, name: " + name.toString());
            mService = IPATestService.Stub.asInterface(service);
            if (mService != null) {
                try {
                    mService.init(mServiceInitCallback);
                } catch (RemoteException e) {
                    Log.e(TAG, "onServiceConnected init error: " + e);
                }
            } else {
                Log.e(TAG, "onServiceConnected,  mService is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected, name: " + name.toString());
            if (mService != null) {
                // The off request and deinit run on a one-shot background thread; shutdown still
                // lets this queued task finish.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    public void run() {
                        // Transmission is switched off first, while mService is still set, because
                        // the deinit callback later nulls it and setRfTx would then do nothing.
                        // The stored parameters are also marked off.
                        if (mTxParam != null && mTxParam.getOnOff()) {
                            mTxParam.setOnOff(false);
                            setRfTxExit(mTxParam);
                        }
                        try {
                            mService.deinit(mServiceDeinitCallback);
                        } catch (RemoteException e) {
                            Log.e(TAG, "onServiceDisconnected,  deinit error: " + e);
                        }
                    }
                });
                executorService.shutdown();
            } else {
                Log.e(TAG, "onServiceDisconnected,  mService is null");
            }
        }
    };

    private final IPATestCallback mServiceInitCallback = new IPATestCallback.Stub() {
        @Override
        public void onCompleted(boolean status) throws RemoteException {
            Log.d(TAG, "onCompleted, status: " + status);
            // Fresh maps are built on each init, replacing any from an earlier connection. Only
            // these six technologies are queried, so CDMA_1XEVDO never gets bands.
            mTestTechs = new ArrayList<Tech>();
            mBandCapability = new HashMap<Tech, ArrayList<Integer>>();
            mAntennaConfig = new HashMap<Band, ArrayList<Integer>>();
            mTestTechs.add(Tech.GSM);
            mTestTechs.add(Tech.WCDMA);
            mTestTechs.add(Tech.LTE);
            mTestTechs.add(Tech.NR);
            mTestTechs.add(Tech.TDSCDMA);
            mTestTechs.add(Tech.CDMA);
            // If a technology's band query fails or returns nothing, it gets the single band -1.
            // This gives every queried technology a list, so the antenna loop below can read it
            // without a null check; antennas are then also requested for band -1.
            for (Tech tech : mTestTechs) {
                try {
                    int[] bands = mService.getBand(tech.value);
                    if (bands != null && bands.length > 0) {
                        ArrayList<String> bandList = new ArrayList<String>();
                        for (int band : bands) {
                            bandList.add(String.valueOf(band));
                            addBandCap(tech, band);
                            Log.d(TAG, "onCompleted, addBandCap, t: " + tech.name() + ", b: " + band);
                        }
                    } else {
                        addBandCap(tech, -1);
                        Log.e(TAG, "onCompleted, bands error");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "onCompleted, getBand error: " + e);
                    addBandCap(tech, -1);
                }
            }
            for (Tech tech : mTestTechs) {
                for (Integer band : mBandCapability.get(tech)) {
                    try {
                        int[] antList = mService.getAntenna(tech.value, band);
                        if (antList != null && antList.length > 0) {
                            ArrayList<String> antans = new ArrayList<String>();
                            for (int ant : antList) {
                                antans.add(String.valueOf(ant));
                                addAntenna(tech, band, ant);
                                Log.d(TAG, "onCompleted, addAntenna, t: " + tech.name() + ", band: " + band + ", ant: " + ant);
                            }
                        } else {
                            Log.e(TAG, "onCompleted, antennas error");
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "onCompleted, getAntenna error: " + e);
                    }
                }
            }
            // The listener receives the same map objects that the deinit callback later clears, so
            // it sees them emptied after disconnection.
            if (mOnRFStateListener != null) {
                mOnRFStateListener.onInitCompleted(mService, mTestTechs,
                        mBandCapability, mAntennaConfig);
            }
        }
    };

    private final IPATestCallback mServiceDeinitCallback = new IPATestCallback.Stub() {
        @Override
        public void onCompleted(boolean status) throws RemoteException {
            Log.d(TAG, "onCompleted, status: " + status);
            mService = null;
            if (mTestTechs != null) {
                mTestTechs.clear();
                mTestTechs = null;
            }
            if (mBandCapability != null) {
                mBandCapability.clear();
                mBandCapability = null;
            }
            if (mAntennaConfig != null) {
                mAntennaConfig.clear();
                mAntennaConfig = null;
            }
        }
    };

    public RadioFrequencyTool() {
        Log.d(TAG, "RadioFrequencyTool");
    }

    public void connectService() {
        Intent intent = new Intent();
        intent.setComponent(NETWORK_RF_COMPONENT_NAME);
        sContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public static final RadioFrequencyTool getInstance(Context context) {
        // Each call replaces the stored context; the single instance is created lazily by the
        // holder class on first use.
        sContext = context;
        return RadioFrequencyToolHolde.INSTANCE;
    }

    private static class RadioFrequencyToolHolde {
        private static final RadioFrequencyTool INSTANCE = new RadioFrequencyTool();
    }

    /**
     * Adds a band once per technology and re-sorts ascending after each insert, e.g. adding 41, 3,
     * 41 yields [3, 41].
     */
    private void addBandCap(Tech t, int b) {
        if (mBandCapability.containsKey(t) == false) {
            mBandCapability.put(t, new ArrayList<Integer>());
        }
        if (mBandCapability.get(t).contains((Integer)b) == false) {
            mBandCapability.get(t).add(Integer.valueOf(b));
            mBandCapability.get(t).sort(Comparator.naturalOrder());
        }
    }

    /**
     * Keys on a new Band and relies on Band.equals and hashCode to find the existing list.
     * Antennas are deduplicated but kept in arrival order.
     */
    private void addAntenna(Tech t, int b, int a) {
        Band band = new Band(t, b);
        if (mAntennaConfig.containsKey(band) == false) {
            mAntennaConfig.put(band, new ArrayList<Integer>());
        }
        if (mAntennaConfig.get(band).contains((Integer)a) == false) {
            mAntennaConfig.get(band).add(Integer.valueOf(a));
        }
    }

    /**
     * Setting a listener also binds the service, so every call starts a new bind. A null listener
     * only clears the old one.
     */
    public void setOnRFStateListener(OnRFStateListener onRFStateListener) {
        this.mOnRFStateListener = onRFStateListener;
        if (onRFStateListener != null) {
            connectService();
        }
    }

    /**
     * Before unbinding, any transmission recorded in preferences is turned off. An unbind failure,
     * such as when nothing is bound, is only logged.
     */
    public void release() {
        Log.d(TAG, "release");
        exitCheck();
        if (mServiceConnection != null) {
            try {
                sContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                Log.e(TAG, "release, unbindService error");
            }
        }
    }

    /**
     * Stores the parameters, then sends an on request only when their flag is on. An off flag
     * returns false without contacting the service, so stopping goes through setRfTxExit.
     */
    public boolean setRfTx(TxParam paramTx) {
        if (paramTx == null) {
            Log.e(TAG, "setRfTx is null, so return");
            return false;
        }
        mTxParam = paramTx;
        boolean rst = false;
        if (paramTx.getOnOff()) {
            rst = setRfTx(mTxParam.getTeck(),
                    mTxParam.getBand(),
                    mTxParam.getAntenna(),
                    mTxParam.getChannelType(),
                    mTxParam.getPower(),
                    true);
        }
        return rst;
    }

    /**
     * The argument only has to be non-null. The off request is built from the stored mTxParam, or
     * from the argument if nothing was stored.
     */
    public boolean setRfTxExit(TxParam paramTx) {
        if (paramTx == null) {
            Log.e(TAG, "setRfTxExit is null, so return");
            return false;
        }
        boolean rst = false;
        TxParam exitParam = (mTxParam != null) ? mTxParam : paramTx;
        if (exitParam != null) {
            rst = setRfTx(exitParam.getTeck(),
                    exitParam.getBand(),
                    exitParam.getAntenna(),
                    exitParam.getChannelType(),
                    exitParam.getPower(),
                    false);
        }

        return rst;
    }

    /**
     * A negative power picks the call without a power argument: the default -1 calls setRfTx,
     * while 20 calls setRfTxExt. Returns false when unbound or on any exception.
     */
    private boolean setRfTx(int teck, int band, int antenna, int channel, int power, boolean onoff) {
        Log.d(TAG, "setRfTx, tech: " + teck + ", band: " + band + ", antenna: " + antenna +
                ", channel type: " + channel + ", power: " + power + ", onOff: " + onoff);
        boolean rst = false;
        try {
            if (mService != null) {
                if (power < 0) {
                    rst = mService.setRfTx(teck, band, antenna, channel, onoff);
                } else {
                    rst = mService.setRfTxExt(teck, band, antenna, channel, power, onoff);
                }
            } else {
                Log.e(TAG, "setRfTx, mService is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "setRfTx exception");
        }
        return rst;
    }

    /**
     * Returns null when unbound or when the remote call fails.
     */
    public int[] txMeasure() {
        int[] rst = null;
        try {
            if (mService != null) {
                rst = mService.txMeasure();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * A non-empty preference holds an earlier TxParam as JSON. It triggers one off request and is
     * then cleared so it does not repeat. The off request uses the stored mTxParam when one
     * exists, not the parsed value.
     */
    public void exitCheck() {
        String txParam = SPUtil.getInstance().getRfTxExitTxParam();
        if (!TextUtils.isEmpty(txParam)) {
            Log.i(TAG, "need to exit rftx");
            TxParam info = new Gson().fromJson(txParam, TxParam.class);
            setRfTxExit(info);
            SPUtil.getInstance().setRfTxExitTxParam("");
        }
    }
}
