/*
 * Handles generic OFCP frames from a MINA session: the payload is decoded as UTF-8 JSON and parsed
 * as a request or a response according to the frame's command type. Requests to start or stop the
 * auto test service are carried out through the Context. Every request, unsupported ones included,
 * is answered on the same session with a response frame carrying the request's index and a PASS,
 * FAIL or NOT_SUPPORT result. Incoming responses are only logged.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.oplus.engineermode.mmi.connector.AutoTestServer;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommandType;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommonCommandResult;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommonCommandType;
import com.oplus.engineermode.core.sdk.ofcp.data.CommonCommandRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.CommonCommandResponse;
import com.oplus.engineermode.ofcp.data.OFCPFrame;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.session.IoSession;

/**
 * 【默认命令处理器】
 */
public class CommonCommandHandler {
    private static final String TAG = "MMICommandHandler";

    private final Context mContext;

    private IoSession mSession;

    public CommonCommandHandler(Context context) {
        mContext = context;
    }

    public void messageReceived(IoSession session, OFCPFrame frame) {
        Log.i(TAG, "messageReceived");
        mSession = session;
        // The command type is an enum ordinal, so the order of CommandType constants must match
        // the wire values; a number past the last constant throws ArrayIndexOutOfBoundsException.
        CommandType commandType = CommandType.values()[frame.getCommandType()];
        byte[] bCmd = frame.getDataContent();
        String gsonStr = new String(bCmd, StandardCharsets.UTF_8);
        Gson gson = new Gson();
        switch (commandType) {
            case COMMON_COMMAND_REQUEST:
                CommonCommandRequest requestBean = gson.fromJson(gsonStr, CommonCommandRequest.class);
                requestHandle(session, requestBean);
                break;
            case COMMON_COMMAND_RESPONSE:
                CommonCommandResponse responseBean = gson.fromJson(gsonStr, CommonCommandResponse.class);
                responseHandle(session, responseBean);
                break;
            // Any other command type throws to the caller instead of being answered.
            default:
                throw new IllegalStateException("Unexpected value: " + commandType);
        }
    }

    private void requestHandle(IoSession session, CommonCommandRequest requestBean) {
        Log.i(TAG, "requestHandle");
        CommonCommandType commandType = requestBean.getCommandType();
        // The response echoes the request index and command name so the peer can pair it with its
        // request.
        CommonCommandResponse responseBean = new CommonCommandResponse(requestBean.getIndex(),
                commandType.name());
        switch (commandType) {
            case START_AUTO_TEST_SERVER:
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(mContext.getPackageName(),
                        AutoTestServer.class.getName());
                intent.setComponent(componentName);
                // startService returns the component it started or found already running, or null
                // if none was found, so equality with the expected name means success.
                if (componentName.equals(mContext.startService(intent))) {
                    Log.i(TAG, "launch success");
                    responseBean.setResult(CommonCommandResult.PASS);
                } else {
                    Log.i(TAG, "launch failed");
                    responseBean.setResult(CommonCommandResult.FAIL);
                }
                break;
            case STOP_AUTO_TEST_SERVER:
                Intent stopIntent = new Intent();
                stopIntent.setComponent(new ComponentName(mContext.getPackageName(),
                        AutoTestServer.class.getName()));
                // stopService returns false when the service was not running, which is reported as
                // FAIL.
                if (mContext.stopService(stopIntent)) {
                    Log.i(TAG, "close success");
                    responseBean.setResult(CommonCommandResult.PASS);
                } else {
                    Log.i(TAG, "close failed");
                    responseBean.setResult(CommonCommandResult.FAIL);
                }
                break;
            default:
                responseBean.setResult(CommonCommandResult.NOT_SUPPORT);
                break;
        }
        // Written for NOT_SUPPORT as well, so every handled request gets a reply.
        session.write(OFCPFrame.getFrame(responseBean.getIndex(),
                CommandType.COMMON_COMMAND_RESPONSE,
                responseBean.toGson().getBytes(StandardCharsets.UTF_8)));
    }

    private void responseHandle(IoSession session, CommonCommandResponse responseBean) {
        Log.i(TAG, "responseHandle");
    }
}
