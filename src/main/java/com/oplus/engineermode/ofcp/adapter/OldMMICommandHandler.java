/*
 * Routes each decoded old MMI command to one of four test services, chosen by command category,
 * and binds that service the first time a command for it arrives. messageReceived records the
 * latest session, then either calls handleCommand on an already bound service or queues the
 * command in a shared pending list and starts a bind. On connect, each ServiceConnection stores
 * its service, registers the shared result callback and replays only the pending commands of its
 * own category. Results come back through mTestResultCallback, which writes a ResponseFrame to the
 * most recently seen session. The handler's monitor guards the pending list between
 * messageReceived and the connect callbacks.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.mmi.CommonCommandTestServer;
import com.oplus.engineermode.mmi.ConnectivityCommandTestServer;
import com.oplus.engineermode.mmi.IAutoTestResultCallback;
import com.oplus.engineermode.mmi.IAutoTestService;
import com.oplus.engineermode.mmi.MultimediaCommandTestServer;
import com.oplus.engineermode.mmi.constants.MMICommandManager;
import com.oplus.engineermode.mmi.data.ResponseFrame;
import com.oplus.engineermode.mmi.data.ResponseResult;
import com.oplus.engineermode.mmi.utils.DataFormatter;
import com.oplus.engineermode.ofcp.data.OldMMICommand;
import com.oplus.engineermode.utils.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * Class used for process Old Engineer Test commands.
 */
public class OldMMICommandHandler {

    private static final String TAG = "OldMMICommandHandler";
    /**
     * Action used to find the camera service, which lives in another package; the other three
     * services are bound by class inside this app's own package.
     */
    private static final String CAMERA_AUTO_TEST_SERVICE_ACTION =
            "com.oplus.engineercamera.action.CameraAutoTestServer";

    private final Context mContext;
    /**
     * Session of the most recent command; results from every service are written here, so with
     * several sessions a reply goes to whichever session sent last.
     */
    private IoSession mIoSession;
    /**
     * Command types waiting for their service to connect, with all four categories mixed together;
     * each connect callback removes only its own category's entries.
     */
    private final List<Integer> mPendingCmdList = new ArrayList<>();

    /**
     * Each service field stays null until its ServiceConnection connects and goes back to null on
     * disconnect; while it is null, commands of that category are queued instead of sent.
     */
    private IAutoTestService mCameraAutoTestServer;
    private IAutoTestService mCommonCommandTestServer;
    private IAutoTestService mMultimediaCommandTestServer;
    private IAutoTestService mConnectivityCommandTestServer;

    public OldMMICommandHandler(Context context) {
        mContext = context;
    }

    /**
     * Holds this handler's lock for the whole dispatch, so the pending list cannot change under a
     * connect callback that is replaying it; unsupported command types get a failure frame and
     * then an exception.
     */
    public synchronized void messageReceived(IoSession session, OldMMICommand message)
            throws Exception {
        // Besides the type check, this skips a null message, since instanceof is false for null.
        if (message instanceof OldMMICommand) {
            mIoSession = session;
            int cmdType = message.getCmdType();
            // No command parameters are forwarded: every category receives an empty Bundle.
            Bundle parameters = new Bundle();
            if (MMICommandManager.isCameraCommand(cmdType)) {
                if (mCameraAutoTestServer == null) {
                    // Queued before binding so onServiceConnected replays it; a second camera
                    // command arriving before the connect is also queued and triggers another
                    // bindService with the same connection.
                    mPendingCmdList.add(cmdType);
                    Intent intent = new Intent(CAMERA_AUTO_TEST_SERVICE_ACTION);
                    // Resolving the action and setting an explicit component is needed because
                    // bindService rejects implicit intents on current Android releases.
                    ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
                    if (info != null && info.serviceInfo != null) {
                        intent.setComponent(new ComponentName(info.serviceInfo.packageName,
                                info.serviceInfo.name));
                        mContext.bindService(intent, mCameraServerConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        // When nothing resolves, the command stays in the pending list and no
                        // response frame is sent for it.
                        Log.e(TAG, "camera auto test service not found");
                    }
                } else {
                    mCameraAutoTestServer.handleCommand(cmdType, parameters);
                }
            } else if (MMICommandManager.isCommonCommand(cmdType)) {
                if (mCommonCommandTestServer == null) {
                    mPendingCmdList.add(cmdType);
                    Intent intent = new Intent(mContext, CommonCommandTestServer.class);
                    mContext.bindService(intent, mCommonCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    mCommonCommandTestServer.handleCommand(cmdType, parameters);
                }
            } else if (MMICommandManager.isConnectivityCommand(cmdType)) {
                if (mConnectivityCommandTestServer == null) {
                    mPendingCmdList.add(cmdType);
                    Intent intent = new Intent(mContext, ConnectivityCommandTestServer.class);
                    mContext.bindService(intent, mConnectivityCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    mConnectivityCommandTestServer.handleCommand(cmdType, parameters);
                }
            } else if (MMICommandManager.isMultimediaCommand(cmdType)) {
                if (mMultimediaCommandTestServer == null) {
                    mPendingCmdList.add(cmdType);
                    Intent intent = new Intent(mContext, MultimediaCommandTestServer.class);
                    mContext.bindService(intent, mMultimediaCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    mMultimediaCommandTestServer.handleCommand(cmdType, parameters);
                }
            } else {
                // The peer receives a reply even though the caller gets an error: the encoder
                // writes this frame with result byte 0 and no data.
                session.write(new ResponseFrame(cmdType, (byte) 0,
                        new ResponseResult(false, null)));
                throw new InvalidParameterException("received not support commands " + cmdType);
            }
        }
    }

    /**
     * Shared by all four services; each service receives it through setTestResultCallback as soon
     * as it connects.
     */
    public IAutoTestResultCallback mTestResultCallback = new IAutoTestResultCallback.Stub() {
        @Override
        public void onResult(Bundle data) throws RemoteException {
            boolean valid = true;
            // A result that arrives before any command set a session, or that carries no data, is
            // logged and dropped without any reply.
            if (mIoSession == null) {
                valid = false;
                Log.e(TAG, "failed");
            } else if (data == null) {
                valid = false;
                Log.e(TAG, "failed");
            }
            if (valid) {
                // Bundle defaults apply when keys are missing: CMD_TYPE becomes -1 and SUCCESS
                // becomes false.
                int cmdType = data.getInt("CMD_TYPE", -1);
                boolean success = data.getBoolean("SUCCESS");
                byte[] response = data.getByteArray("RESPONSE");
                // A null response array is still answered, so the frame carries only the success
                // flag and no data.
                if (response != null) {
                    Log.i(TAG, "response length: " + response.length
                            + ", response: " + DataFormatter.toHexString(response));
                }
                mIoSession.write(new ResponseFrame(cmdType, (byte) 0,
                        new ResponseResult(success, response)));
            }
        }
    };

    /**
     * Connection for the camera service, which is bound through the resolved component.
     */
    private final ServiceConnection mCameraServerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "CameraServer onServiceConnected");
            // Taking the handler lock here keeps messageReceived from adding to the list
            // mid-iteration, which would make the iterator throw ConcurrentModificationException.
            synchronized (OldMMICommandHandler.this) {
            mCameraAutoTestServer = IAutoTestService.Stub.asInterface(service);
            try {
                if (mCameraAutoTestServer != null) {
                    // The callback is registered before the replay, so results of replayed
                    // commands have somewhere to go.
                    mCameraAutoTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        // The iterator allows removal while walking the list; for example
                        // [cameraCmd, commonCmd] becomes [commonCmd], which stays queued for the
                        // common service.
                        Iterator<Integer> iter = mPendingCmdList.iterator();
                        while (iter.hasNext()) {
                            int cmd = iter.next();
                            if (MMICommandManager.isCameraCommand(cmd)) {
                                Log.i(TAG, "handle pending cmd: " + cmd);
                                mCameraAutoTestServer.handleCommand(cmd, new Bundle());
                                iter.remove();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException ends the replay early; the command that failed and every
                // command after it stay in the pending list.
                Log.i(TAG, e.getMessage());
            }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "CameraServer onServiceDisconnected");
            // Clearing the field makes the next camera command queue again and rebind.
            mCameraAutoTestServer = null;
        }
    };

    /**
     * Same pattern as the camera connection, but for common commands, bound by class within this
     * app.
     */
    private final ServiceConnection mCommonCommandServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "CommonCommand onServiceConnected");
            synchronized (OldMMICommandHandler.this) {
            mCommonCommandTestServer = IAutoTestService.Stub.asInterface(service);
            try {
                if (mCommonCommandTestServer != null) {
                    mCommonCommandTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        Iterator<Integer> iter = mPendingCmdList.iterator();
                        while (iter.hasNext()) {
                            int cmd = iter.next();
                            if (MMICommandManager.isCommonCommand(cmd)) {
                                Log.i(TAG, "handle pending cmd: " + cmd);
                                mCommonCommandTestServer.handleCommand(cmd, new Bundle());
                                iter.remove();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                // Commands not replayed before the exception stay queued until the next connect.
                Log.i(TAG, e.getMessage());
            }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "CommonCommand onServiceDisconnected");
            mCommonCommandTestServer = null;
        }
    };

    /**
     * Connection for multimedia commands; it replays only entries that isMultimediaCommand
     * accepts.
     */
    private final ServiceConnection mMultimediaCommandServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "MultimediaCommand onServiceConnected");
            synchronized (OldMMICommandHandler.this) {
            mMultimediaCommandTestServer = IAutoTestService.Stub.asInterface(service);
            try {
                if (mMultimediaCommandTestServer != null) {
                    mMultimediaCommandTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        Iterator<Integer> iter = mPendingCmdList.iterator();
                        while (iter.hasNext()) {
                            int cmd = iter.next();
                            if (MMICommandManager.isMultimediaCommand(cmd)) {
                                Log.i(TAG, "handle pending cmd: " + cmd);
                                mMultimediaCommandTestServer.handleCommand(cmd, new Bundle());
                                iter.remove();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
            }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "MultimediaCommand onServiceDisconnected");
            mMultimediaCommandTestServer = null;
        }
    };

    /**
     * Connection for connectivity commands; it replays only entries that isConnectivityCommand
     * accepts.
     */
    private final ServiceConnection mConnectivityCommandServiceConnection =
            new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "ConnectivityCommand onServiceConnected");
            synchronized (OldMMICommandHandler.this) {
            mConnectivityCommandTestServer = IAutoTestService.Stub.asInterface(service);
            try {
                if (mConnectivityCommandTestServer != null) {
                    mConnectivityCommandTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        Iterator<Integer> iter = mPendingCmdList.iterator();
                        while (iter.hasNext()) {
                            int cmd = iter.next();
                            if (MMICommandManager.isConnectivityCommand(cmd)) {
                                Log.i(TAG, "handle pending cmd: " + cmd);
                                mConnectivityCommandTestServer.handleCommand(cmd, new Bundle());
                                iter.remove();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
            }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "ConnectivityCommand onServiceDisconnected");
            // After this, connectivity commands are queued again and each one triggers a new bind.
            mConnectivityCommandTestServer = null;
        }
    };
}
