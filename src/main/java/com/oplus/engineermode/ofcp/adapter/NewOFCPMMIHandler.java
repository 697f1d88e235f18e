/*
 * Handles the newer OFCP command format. Common-class commands are forwarded as JSON strings to a
 * bound CommonCommandTestServer, and its results come back as NewOFCPFrame replies on the last
 * session seen. While the service is unbound, messageReceived queues a (code, JSON) pair and
 * starts a bind; the connection callback registers the result callback and forwards the queued
 * commands. mPendingCmdList also serves as the lock for the queue and the binder field. Any other
 * command code gets a failure reply and an InvalidParameterException.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.Gson;
import com.oplus.engineermode.mmi.CommonCommandTestServer;
import com.oplus.engineermode.mmi.IAutoTestResultCallback;
import com.oplus.engineermode.mmi.IAutoTestService;
import com.oplus.engineermode.mmi.constants.MMICommandManager;
import com.oplus.engineermode.mmi.utils.DataFormatter;
import com.oplus.engineermode.ofcp.data.NewOFCPCommand;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.NewOFCPResponse;
import com.oplus.engineermode.ofcp.data.ParaObject;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class NewOFCPMMIHandler {
    private static final String TAG = "NewOFCPMMIHandler";
    private static final String PENDING_CMD = "handle pending cmd: ";
    private final Context mContext;
    /**
     * Each entry pairs a command code with the command's JSON. The list's monitor also guards
     * mCommonCommandTestServer.
     */
    private final List<Pair<Integer, String>> mPendingCmdList = new ArrayList<>();
    private IoSession mIoSession;
    private IAutoTestService mCommonCommandTestServer;

    /**
     * Builds each reply by parsing the echoed command JSON as NewOFCPResponse, which keeps its
     * cmd_index. The raw RESPONSE bytes are attached as Base64 in mmi_data before the reply is
     * written.
     */
    public IAutoTestResultCallback mTestResultCallback = new IAutoTestResultCallback.Stub() {
        @Override
        public void onResult(Bundle data) throws RemoteException {
            if ((mIoSession == null) || (data == null)) {
                Log.e(TAG, "failed");
                return;
            }
            String newOFPCcmdString = data.getString("new_ofcp_command_String");
            // Without the echoed command JSON no cmd_index is available, so no reply is sent.
            if (newOFPCcmdString == null) {
                Log.d(TAG, "newOFPCcmdString is " + newOFPCcmdString);
                return;
            }
            int cmdType = data.getInt("CMD_TYPE", -1);
            boolean result = data.getBoolean("SUCCESS");
            String status = data.getString("STATUS");
            byte[] bytes = data.getByteArray("RESPONSE");
            String mmi_data = "";
            if (bytes != null) {
                Log.i(TAG, "response length: " + bytes.length + ", response: " + DataFormatter.toHexString(bytes));
                // NO_WRAP omits line breaks, so the Base64 text sits in the JSON string as a
                // single line.
                mmi_data = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
            NewOFCPResponse response = new Gson().fromJson(newOFPCcmdString, NewOFCPResponse.class);

            ParaObject paras = new ParaObject();
            paras.setMmi_data(mmi_data);
            response.setParas(paras);
            // A non-empty STATUS string takes precedence. Example: STATUS absent and SUCCESS true
            // gives setResult(true). If SUCCESS is also absent, getBoolean returns false.
            if (!TextUtils.isEmpty(status)) {
                response.setResult(status);
            } else {
                response.setResult(result);
            }
            NewOFCPFrame frame = NewOFCPFrame
                    .getFrame(response.getCmd_index(), response.getRemoveJsonString().getBytes(StandardCharsets.UTF_8));
            Log.d(TAG, response.getRemoveJsonString());
            mIoSession.write(frame);
        }
    };

    private final ServiceConnection mCommonCommandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "CommonCommand onServiceConnected");
            // Locks the same object as messageReceived, so a command either finds the binder or is
            // queued before this drain.
            synchronized (mPendingCmdList) {
                mCommonCommandTestServer = IAutoTestService.Stub.asInterface(iBinder);
                try {
                    if (mCommonCommandTestServer != null) {
                        // Registered before the queued commands are sent, so their results can be
                        // reported.
                        mCommonCommandTestServer.setTestResultCallback(mTestResultCallback);
                        if (!mPendingCmdList.isEmpty()) {
                            Iterator<Pair<Integer, String>> iterator = mPendingCmdList.iterator();
                            while (iterator.hasNext()) {
                                Pair<Integer, String> pair = iterator.next();
                                Integer cmdCode = pair.first;
                                String cmdString = pair.second;
                                if (MMICommandManager.isCommonCommand(cmdCode)) {
                                    Log.i(TAG, PENDING_CMD + cmdCode);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("new_ofcp_command_String", cmdString);
                                    mCommonCommandTestServer.handleCommand(cmdCode, bundle);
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
            Log.i(TAG, "CommonCommand onServiceDisconnected");
            // Clearing the binder makes the next common command queue and bind again.
            mCommonCommandTestServer = null;
        }
    };


    public NewOFCPMMIHandler(Context context) {
        this.mContext = context;
    }

    public void messageReceived(IoSession ioSession, NewOFCPCommand command) throws Exception {
        // Stored for onResult and writeFailure, which write to this field rather than to a
        // parameter.
        mIoSession = ioSession;
        int cmdCode = command.getCmd_code();
        if (MMICommandManager.isCommonCommand(cmdCode)) {
            synchronized (mPendingCmdList) {
                if (null == mCommonCommandTestServer) {
                    // The JSON is captured now, so the queued entry holds the command exactly as
                    // received.
                    mPendingCmdList.add(new Pair<>(cmdCode, command.toGson()));
                    Intent it = new Intent(mContext, CommonCommandTestServer.class);
                    mContext.bindService(it, mCommonCommandServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("new_ofcp_command_String", command.toGson());
                    try {
                        mCommonCommandTestServer.handleCommand(cmdCode, bundle);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage());
                        // A failed remote call still answers the peer, with a false result and
                        // empty mmi_data.
                        writeFailure(command, "");
                    }
                }
            }
        } else {
            // The reply is written before the exception is thrown, so the peer still gets a
            // failure reply.
            writeFailure(command, "unsupported commands");
            throw new InvalidParameterException("unsupported commands " + cmdCode);
        }
    }

    /**
     * Writes a failure reply built from the command's own JSON, so that cmd_index matches.
     */
    private void writeFailure(NewOFCPCommand command, String mmiData) {
        NewOFCPResponse response = new Gson().fromJson(command.toGson(), NewOFCPResponse.class);
        ParaObject paras = new ParaObject();
        paras.setMmi_data(mmiData);
        response.setParas(paras);
        // The boolean overload marks failure; onResult may instead pass a STATUS string.
        response.setResult(false);
        NewOFCPFrame frame = NewOFCPFrame
                .getFrame(response.getCmd_index(), response.getRemoveJsonString().getBytes(StandardCharsets.UTF_8));
        mIoSession.write(frame);
    }
}
