/*
 * Routes MMI command frames from a MINA session to one of four test services and sends their
 * results back as response frames. messageReceived decodes the frame's JSON payload and passes
 * requests to requestHandle. requestHandle picks a service by the command class MMICommandManager
 * reports. If that service's binder is not held yet, the request is queued in mPendingCmdList and
 * a bind starts; the matching ServiceConnection then stores the binder, registers the shared
 * result callback and forwards the queued requests of its class. Every service reports through the
 * one callback, which writes an MMIResponse frame to the last session seen.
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
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.mmi.CommonCommandTestServer;
import com.oplus.engineermode.mmi.ConnectivityCommandTestServer;
import com.oplus.engineermode.mmi.IAutoTestResultCallback;
import com.oplus.engineermode.mmi.IAutoTestService;
import com.oplus.engineermode.mmi.MultimediaCommandTestServer;
import com.oplus.engineermode.mmi.constants.MMICommandManager;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommandType;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.ofcp.data.OFCPFrame;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * The handler processes mmi commands and result data.
 */
public class MMICommandHandler {
    private static final String TAG = "MMICommandHandler";
    private static final String CAMERA_AUTO_TEST_SERVICE_ACTION =
            "com.oplus.engineercamera.action.CameraAutoTestServer";
    private final Context mContext;
    /**
     * Requests waiting for their service to bind, shared by all four command classes. Each
     * connection removes only the requests its class matches. Example: with one common and one
     * camera request queued, the common connection forwards and removes only the common one, and
     * the camera request waits for the camera bind.
     */
    private final List<MMIRequest> mPendingCmdList = new ArrayList<>();
    /**
     * Session taken from the latest messageReceived call. Results are written here, so with
     * several sessions a result goes to whichever session last sent a frame.
     */
    private IoSession mSession;
    private IAutoTestService mCommonCommandTestServer;
    private IAutoTestService mMultimediaCommandTestServer;
    private IAutoTestService mConnectivityCommandTestServer;
    private IAutoTestService mCameraAutoTestServer;
    /**
     * One instance is registered with every bound service, so results from all four services
     * arrive here.
     */
    private final IAutoTestResultCallback mTestResultCallback = new IAutoTestResultCallback.Stub() {
        @Override
        public void onResult(Bundle data) throws RemoteException {
            // A result that arrives before any frame was received, or that has no Bundle, is
            // dropped and the peer gets no reply.
            if ((mSession == null) || (data == null)) {
                Log.e(TAG, "failed");
                return;
            }
            String mmiCommandResponse = data.getString("mmi_command_response");
            if (TextUtils.isEmpty(mmiCommandResponse)) {
                Log.e(TAG, "invalid response");
                return;
            }
            // The service returns its result as JSON under "mmi_command_response", the counterpart
            // of the "mmi_command_request" key used when sending.
            MMIResponse response = new Gson().fromJson(mmiCommandResponse, MMIResponse.class);
            Log.i(TAG, response.toGson());
            // The frame index comes from the index inside the response JSON, not from stored
            // request state. Matching the reply to its request therefore depends on the index the
            // service puts there.
            OFCPFrame frame = OFCPFrame.getFrame(response.getIndex(),
                    CommandType.MMI_COMMAND_RESPONSE, response.toGson().getBytes(StandardCharsets.UTF_8));
            mSession.write(frame);
        }
    };

    private final ServiceConnection mCommonCommandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "CommonCommand onServiceConnected");
            // Locks the same monitor as the synchronized requestHandle. A request therefore either
            // sees the new binder or is queued before this drain runs, so none is left stranded in
            // the queue.
            synchronized (MMICommandHandler.this) {
            mCommonCommandTestServer = IAutoTestService.Stub.asInterface(iBinder);
            try {
                if (mCommonCommandTestServer != null) {
                    // The callback is registered before the queued commands are forwarded, so
                    // their results already have a route back.
                    mCommonCommandTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        // Iterator.remove lets entries be deleted during the scan. If
                        // handleCommand throws, the loop ends with that request and any later ones
                        // still queued.
                        Iterator<MMIRequest> iterator = mPendingCmdList.iterator();
                        while (iterator.hasNext()) {
                            MMIRequest request = iterator.next();
                            if (MMICommandManager.isCommonCommand(request.getMMICmd())) {
                                Log.i(TAG, "handle pending cmd: " + request);
                                Bundle bundle = new Bundle();
                                bundle.putString("mmi_command_request", request.toGson());
                                mCommonCommandTestServer.handleCommand(request.getMMICmd(), bundle);
                                iterator.remove();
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
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private final ServiceConnection mMultimediaCommandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "MultimediaCommand onServiceConnected");
            synchronized (MMICommandHandler.this) {
            // Same pattern as the common connection, limited to commands isMultimediaCommand
            // accepts.
            mMultimediaCommandTestServer = IAutoTestService.Stub.asInterface(iBinder);
            try {
                if (mMultimediaCommandTestServer != null) {
                    mMultimediaCommandTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        Iterator<MMIRequest> iterator = mPendingCmdList.iterator();
                        while (iterator.hasNext()) {
                            MMIRequest request = iterator.next();
                            if (MMICommandManager.isMultimediaCommand(request.getMMICmd())) {
                                Log.i(TAG, "handle pending cmd: " + request.getMMICmd());
                                Bundle bundle = new Bundle();
                                bundle.putString("mmi_command_request", request.toGson());
                                mMultimediaCommandTestServer.handleCommand(request.getMMICmd(), bundle);
                                iterator.remove();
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
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "MultimediaCommand onServiceDisconnected");
            // With the binder cleared, the next multimedia request takes the queue-and-bind path
            // in requestHandle.
            mMultimediaCommandTestServer = null;
        }
    };

    private final ServiceConnection mConnectivityCommandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "ConnectivityCommand onServiceConnected");
            synchronized (MMICommandHandler.this) {
            // Same pattern, limited to commands isConnectivityCommand accepts.
            mConnectivityCommandTestServer = IAutoTestService.Stub.asInterface(iBinder);
            try {
                if (mConnectivityCommandTestServer != null) {
                    mConnectivityCommandTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        Iterator<MMIRequest> iterator = mPendingCmdList.iterator();
                        while (iterator.hasNext()) {
                            MMIRequest request = iterator.next();
                            if (MMICommandManager.isConnectivityCommand(request.getMMICmd())) {
                                Log.i(TAG, "handle pending cmd: " + request.getMMICmd());
                                Bundle bundle = new Bundle();
                                bundle.putString("mmi_command_request", request.toGson());
                                mConnectivityCommandTestServer.handleCommand(request.getMMICmd(), bundle);
                                iterator.remove();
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
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "ConnectivityCommand onServiceDisconnected");
            // With the binder cleared, the next connectivity request queues and binds again.
            mConnectivityCommandTestServer = null;
        }
    };

    /**
     * The camera service is reached through an action resolved by PackageManager rather than a
     * class in this package, so its binder comes from another application's service.
     */
    private final ServiceConnection mCameraServerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "CameraServer onServiceConnected");
            synchronized (MMICommandHandler.this) {
            mCameraAutoTestServer = IAutoTestService.Stub.asInterface(service);
            try {
                if (mCameraAutoTestServer != null) {
                    mCameraAutoTestServer.setTestResultCallback(mTestResultCallback);
                    if (!mPendingCmdList.isEmpty()) {
                        Iterator<MMIRequest> iterator = mPendingCmdList.iterator();
                        while (iterator.hasNext()) {
                            MMIRequest request = iterator.next();
                            if (MMICommandManager.isCameraCommand(request.getMMICmd())) {
                                Log.i(TAG, "handle pending cmd: " + request);
                                Bundle bundle = new Bundle();
                                bundle.putString("mmi_command_request", request.toGson());
                                mCameraAutoTestServer.handleCommand(request.getMMICmd(),
                                        bundle);
                                iterator.remove();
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
            Log.i(TAG, "CameraServer onServiceDisconnected");
            // With the reference cleared, the next camera request is queued again and triggers
            // a new bind.
            mCameraAutoTestServer = null;
        }
    };

    /**
     * The constructor of MMICommandHandler.
     *
     * @param context the context used to bind the test services
     */
    public MMICommandHandler(Context context) {
        // Used both for bindService and for the PackageManager lookup of the camera service.
        this.mContext = context;
    }

    /**
     * Called when a message received.
     *
     * @param session mina session
     * @param message message to process
     */
    public void messageReceived(IoSession session, OFCPFrame message) {
        Log.i(TAG, "messageReceived");
        // Stored for the asynchronous result callback, which has no other way to reach the peer.
        mSession = session;
        // The frame's command type is used as an ordinal of CommandType. A value outside the enum
        // range throws ArrayIndexOutOfBoundsException out of this method.
        CommandType commandType = CommandType.values()[message.getCommandType()];
        byte[] dataContent = message.getDataContent();
        // The payload is UTF-8 JSON, parsed below into the request or response class.
        String gson = new String(dataContent, StandardCharsets.UTF_8);
        switch (commandType) {
            case MMI_COMMAND_REQUEST:
                requestHandle(session, new Gson().fromJson(gson, MMIRequest.class));
                break;
            case MMI_COMMAND_RESPONSE:
                responseHandle(session, new Gson().fromJson(gson, MMIResponse.class));
                break;
            default:
                // Only the two MMI frame types are handled here; anything else raises
                // IllegalStateException.
                throw new IllegalStateException("Unexpected value: " + commandType);
        }
    }

    /**
     * Synchronized on the handler, the monitor the connection callbacks also lock, so queue checks
     * and binder assignments never interleave.
     */
    private synchronized void requestHandle(IoSession session, MMIRequest mmiRequest) {
        Log.i(TAG, "requestHandle");
        // Gson returns null for an empty payload, which lands in the EXCEPTION branch at the end.
        if (mmiRequest != null) {
            int mmicommand = mmiRequest.getMMICmd();
            // The class checks run in order: common, connectivity, multimedia, camera. A code
            // accepted by more than one goes to the first match.
            if (MMICommandManager.isCommonCommand(mmicommand)) {
                if (null == mCommonCommandTestServer) {
                    // The request is queued before the bind starts, so it is present when
                    // onServiceConnected drains the list. A second request arriving before the
                    // connection also queues and calls bindService again with the same connection
                    // object.
                    mPendingCmdList.add(mmiRequest);
                    Intent it = new Intent(mContext, CommonCommandTestServer.class);
                    mContext.bindService(it, mCommonCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mmi_command_request", mmiRequest.toGson());
                    try {
                        // When the service is already bound, the request goes straight through. A
                        // RemoteException is only logged, and the peer receives no reply for that
                        // request.
                        mCommonCommandTestServer.handleCommand(mmicommand, bundle);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else if (MMICommandManager.isConnectivityCommand(mmicommand)) {
                if (null == mConnectivityCommandTestServer) {
                    mPendingCmdList.add(mmiRequest);
                    Intent it = new Intent(mContext, ConnectivityCommandTestServer.class);
                    mContext.bindService(it, mConnectivityCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mmi_command_request", mmiRequest.toGson());
                    try {
                        mConnectivityCommandTestServer.handleCommand(mmicommand, bundle);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else if (MMICommandManager.isMultimediaCommand(mmicommand)) {
                if (null == mMultimediaCommandTestServer) {
                    mPendingCmdList.add(mmiRequest);
                    Intent it = new Intent(mContext, MultimediaCommandTestServer.class);
                    mContext.bindService(it, mMultimediaCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mmi_command_request", mmiRequest.toGson());
                    try {
                        mMultimediaCommandTestServer.handleCommand(mmicommand, bundle);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else if (MMICommandManager.isCameraCommand(mmicommand)) {
                if (null == mCameraAutoTestServer) {
                    // Queued even when resolution fails below. In that case no bind is pending,
                    // and the request stays in the list until a later camera request's lookup
                    // succeeds and its connection drains the queue.
                    mPendingCmdList.add(mmiRequest);
                    Intent it = new Intent(CAMERA_AUTO_TEST_SERVICE_ACTION);
                    // Flags 0 applies no extra filtering. A null result means no installed service
                    // handles the action.
                    ResolveInfo info = mContext.getPackageManager().resolveService(it, 0);
                    if (info != null && info.serviceInfo != null) {
                        // The resolved package and class make the intent explicit; bindService
                        // rejects implicit service intents on current Android versions.
                        it.setComponent(new ComponentName(info.serviceInfo.packageName,
                                info.serviceInfo.name));
                        mContext.bindService(it, mCameraServerConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        Log.e(TAG, "camera auto test service not found");
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mmi_command_request", mmiRequest.toGson());
                    try {
                        mCameraAutoTestServer.handleCommand(mmicommand, bundle);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else {
                // The reply is built from the request, so the peer gets its own index back with a
                // NOT_SUPPORT result. It is written at once on the session passed in.
                MMIResponse response = MMIResponse.fromMMIRequest(mmiRequest);
                response.setResult(MMICommandResult.NOT_SUPPORT);
                session.write(OFCPFrame.getFrame(mmiRequest.getIndex(),
                        CommandType.MMI_COMMAND_RESPONSE, response.toGson().getBytes(StandardCharsets.UTF_8)));
            }
        } else {
            // Without a request no index is known, so -1 is used both in the response body and in
            // the frame header.
            MMIResponse response = new MMIResponse(-1, -1);
            response.setResult(MMICommandResult.EXCEPTION);
            session.write(OFCPFrame.getFrame(-1, CommandType.MMI_COMMAND_RESPONSE,
                    response.toGson().getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Response frames arriving from the peer are logged and nothing else happens.
     */
    private void responseHandle(IoSession session, MMIResponse mmiResponse) {
        Log.i(TAG, "responseHandle");
    }
}
