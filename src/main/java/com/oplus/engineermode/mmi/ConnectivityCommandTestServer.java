package com.oplus.engineermode.mmi;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.utils.Log;

public class ConnectivityCommandTestServer extends Service {
    private static final String TAG = "ConnectivityCommandTestServer";

    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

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
                    getApplicationContext();

                    String requestJson = data.getString("mmi_command_request", null);
                    final MMIRequest request = requestJson == null ? new MMIRequest(-1, cmd) : new Gson().fromJson(requestJson, MMIRequest.class);
                    Log.i(TAG, "handleCommand cmd = " + cmd);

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
