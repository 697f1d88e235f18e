/*
 * Bound service whose AIDL stub passes each onDataResult string to LocalCommandFeedback and
 * returns that call's result, or false when no feedback instance exists. onBind hands every client
 * the same binder.
 */
package com.oplus.engineermode.ofcp.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.aidl.newofcp.IOFCPCommunicationService;
import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.utils.Log;

public class OFCPCommunicationService extends Service {
    private static final String TAG = "OFCPCommunicationService";

    private final IOFCPCommunicationService.Stub mIOFCPCommunicationService = new IOFCPCommunicationService.Stub() {
        @Override
        public boolean onDataResult(String data) throws RemoteException {
            Log.d(TAG, "onDataResult data : " + data);
            LocalCommandFeedback localCommandFeedback = LocalCommandFeedback.getInstance();
            if (localCommandFeedback != null) {
                Log.d(TAG, "onDataResult instance != null ");
                return localCommandFeedback.feedback(data);
            }
            return false;
        }
    };

    @Override public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mIOFCPCommunicationService.asBinder();
    }
}
