/*
 * Bound service that exposes IEngineerRemoteService. Each sendCommand runs the command's argument
 * array through a manager created in onCreate and hands the resulting string to the optional
 * callback. START_NOT_STICKY means the system does not restart the service on its own after
 * killing it when started.
 */
package com.oplus.engineermode.assistant;

import android.app.Service;
import android.content.Intent;
import android.engineer.IEngineerCommand;
import android.engineer.IEngineerCommandCallback;
import android.engineer.IEngineerRemoteService;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.utils.Log;

public class EngineerShellCommandService extends Service {

    private static final String TAG = "EngineerShellCommandService";
    private EngineerShellCommandManager mEngineerShellCommandManager;

    private IEngineerRemoteService.Stub mRemoteService = new IEngineerRemoteService.Stub() {
        @Override
        public void sendCommand(IEngineerCommand command,
                                IEngineerCommandCallback ecallback) throws RemoteException {
            // When the manager does not exist yet or the command is null, the call returns without
            // invoking the callback, so the caller gets no reply.
            if (mEngineerShellCommandManager == null || command == null) {
                Log.e(TAG, "invalid state");
                return;
            }

            String handleResult = mEngineerShellCommandManager.runEngineerShellCommand(
                    command.getCommand());
            if (ecallback != null) {
                // handleResult is null when no handler claimed the command, and the callback
                // receives that null.
                ecallback.onCommandHandled(handleResult);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mEngineerShellCommandManager = new EngineerShellCommandManager(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mRemoteService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
