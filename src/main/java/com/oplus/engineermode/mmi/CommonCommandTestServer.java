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
import com.oplus.engineermode.charge.mmi.ChargerManager;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.development.mmi.DevelopmentManager;
import com.oplus.engineermode.device.mmi.DevInfoManager;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;

public class CommonCommandTestServer extends Service {
    private static final String TAG = "CommonCommandTestServer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList = null;
    private DevInfoManager mDeviceInfo = null;
    private ChargerManager mChargerManager = null;
    private DevelopmentManager mDevelopmentManager = null;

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
        public void handleCommand(int cmd, final Bundle data) throws RemoteException {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommandExcutor commandExcutor = null;
                    final Context context = getApplicationContext();

                    String requestJson = data.getString("mmi_command_request", null);
                    String newOFCPCmdString = data.getString("new_ofcp_command_String", null);
                    final MMIRequest request = requestJson == null ? new MMIRequest(-1, cmd) : new Gson().fromJson(requestJson, MMIRequest.class);
                    Log.i(TAG, "handleCommand cmd = 0x" + Integer.toHexString(cmd));
                    switch (cmd) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                            if (mDeviceInfo == null) {
                                mDeviceInfo = new DevInfoManager(context);
                            }
                            commandExcutor = mDeviceInfo;
                            break;
                        case 177:
                        case 179:
                        case 4097:
                        case 4098:
                        case 4099:
                        case 4100:
                        case 4101:
                        case 4102:
                        case 4103:
                        case 4104:
                        case 4105:
                        case 4106:
                        case 4107:
                        case 4116:
                            if (mChargerManager == null) {
                                mChargerManager = new ChargerManager(context);
                            }
                            commandExcutor = mChargerManager;
                            break;
                        case 2272:
                        case 2273:
                        case 3536:
                            if (mDevelopmentManager == null) {
                                mDevelopmentManager = new DevelopmentManager(context);
                            }
                            commandExcutor = mDevelopmentManager;
                            break;
                        default:
                            Log.e(TAG, "not handle cmd " + cmd);
                            break;
                    }

                    if (commandExcutor != null) {
                        commandExcutor.setmNewOFCPCmdString(newOFCPCmdString);
                        commandExcutor.execute(request, mRemoteCallbackList);
                    } else {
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
        return START_NOT_STICKY;
   }
}
