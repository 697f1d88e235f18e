/*
 * Bound service that routes connectivity test commands from the IAutoTestService binder to one of
 * four lazily created command managers. Each binder call is re-posted to the main thread, the
 * chosen manager gets the request and the shared callback list, and a number no case claims is
 * answered with a failure bundle broadcast to every registered callback.
 */
package com.oplus.engineermode.mmi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.oplus.engineermode.bluetooth.mmi.BTSearchManager;
import com.oplus.engineermode.nfc.mmi.NFCCmdExcutor;
import com.oplus.engineermode.nfc.mmi.NfcCommandExecutor;
import com.oplus.engineermode.wifi.mmi.WifiStrengthGetter;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;

/**
 * All bound clients share this one instance, its callback list and its cached managers.
 */
public class ConnectivityCommandTestServer extends Service {
    private static final String TAG = "ConnectivityCommandTestServer";

    /**
     * Created in onCreate, killed and nulled in onDestroy; a queued command that finds it null is
     * dropped.
     */
    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WifiStrengthGetter mWifiStrengthGetter = null;
    private BTSearchManager mBTSearchManager = null;
    private NFCCmdExcutor mNFCCmdExcutor = null;
    private NfcCommandExecutor mNfcCommandExecutor = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mRemoteCallbackList = new RemoteCallbackList<>();
    }

    @Override
    public void onDestroy() {
        mRemoteCallbackList.kill();
        mRemoteCallbackList = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final IAutoTestService.Stub mBinder = new IAutoTestService.Stub() {
        @Override
        public void handleCommand(final int cmd, final Bundle data) throws RemoteException {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The service was destroyed after this runnable was posted, so no manager runs
                    // and no reply is sent.
                    if (mRemoteCallbackList == null) {
                        return;
                    }
                    CommandExcutor commandExcutor = null;
                    final Context context = getApplicationContext();

                    String requestJson = data.getString("mmi_command_request", null);
                    String newOFCPCmdString = data.getString("new_ofcp_command_String", null);
                    // Routing uses cmd, not the command stored in a JSON request, so the two can
                    // disagree without changing which manager runs.
                    final MMIRequest request = requestJson == null ? new MMIRequest(-1, cmd) : new Gson().fromJson(requestJson, MMIRequest.class);
                    // Logged in decimal, so 4194305 appears as written.
                    Log.i(TAG, "handleCommand cmd = " + cmd);
                    // Only 18 numbers are routed. 147, between the strength getter's 146 and the
                    // Bluetooth search manager's 148, reaches default.
                    switch (cmd) {
                        case 144:
                        case 145:
                        case 146:
                        case 154:
                        case 155:
                            if (mWifiStrengthGetter == null) {
                                mWifiStrengthGetter = new WifiStrengthGetter(context);
                            }
                            commandExcutor = mWifiStrengthGetter;
                            break;
                        // 154 and 155, listed above with the strength getter, come after this
                        // group's 148–150, so the two managers' numbers interleave.
                        case 148:
                        case 149:
                        case 150:
                            if (mBTSearchManager == null) {
                                mBTSearchManager = new BTSearchManager(context);
                            }
                            commandExcutor = mBTSearchManager;
                            break;
                        case 257:
                        case 258:
                        case 259:
                        case 263:
                        case 264:
                        case 265:
                        case 280:
                            if (mNFCCmdExcutor == null) {
                                mNFCCmdExcutor = new NFCCmdExcutor(context);
                            }
                            commandExcutor = mNFCCmdExcutor;
                            break;
                        // These three numbers go to a second NFC executor class, separate from
                        // NFCCmdExcutor, and each class keeps its own cached instance.
                        case 4194305:
                        case 4194306:
                        case 4194307:
                            if (mNfcCommandExecutor == null) {
                                mNfcCommandExecutor = new NfcCommandExecutor(context);
                            }
                            commandExcutor = mNfcCommandExecutor;
                            break;
                        default:
                            Log.e(TAG, "not handle cmd " + cmd);
                            break;
                    }

                    // The command string is set before execute and overwrites any value left by
                    // the previous command on this reused manager.
                    if (commandExcutor != null) {
                        commandExcutor.setmNewOFCPCmdString(newOFCPCmdString);
                        commandExcutor.execute(request, mRemoteCallbackList);
                    } else {
                        // beginBroadcast and finishBroadcast must stay paired, so finishBroadcast
                        // runs even when no callback is registered.
                        int n = mRemoteCallbackList.beginBroadcast();
                        if (n > 0) {
                            Log.i(TAG, "unknown command");

                            MMIResponse mmiResponse = MMIResponse.fromMMIRequest(request);
                            Bundle responseBundle = new Bundle();
                            responseBundle.putString("new_ofcp_command_String", newOFCPCmdString);
                            responseBundle.putString("mmi_command_response", mmiResponse.toGson());
                            responseBundle.putBoolean("SUCCESS", false);
                            responseBundle.putInt("CMD_TYPE", mmiResponse.getMMICmd());
                            for (int i = 0; i < n; i++) {
                                try {
                                    mRemoteCallbackList.getBroadcastItem(i).onResult(responseBundle);
                                } catch (RemoteException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        } else {
                            Log.e(TAG, "unknown command, not ready");
                        }

                        mRemoteCallbackList.finishBroadcast();
                    }
                }
            });

        }

        @Override
        public void setTestResultCallback(IAutoTestResultCallback callback) throws RemoteException {
            // Runs on a binder thread; a null callback is ignored, and a repeated callback keeps
            // one entry.
            if (callback != null) {
                mRemoteCallbackList.register(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a process kill the service is not recreated for a pending start; clients must bind
        // again.
        return START_NOT_STICKY;
    }
}
