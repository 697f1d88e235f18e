package com.oplus.engineermode.ofcp.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.oplus.engineermode.ofcp.data.NewOFCPCommand;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.NewOFCPResponse;
import com.oplus.engineermode.ofcp.data.ParaObject;
import com.oplus.engineermode.util.ShellUtil;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * Runs an ADB command of the factory PC (its cmd_des, already checked against the supported
 * command list) through ShellUtil and answers with its output in adb_data; PASS when ShellUtil
 * reports success.
 */
public class NewOFCPAdbHandler {
    private static final String TAG = "NewOFCPAdbHandler";

    private final Context mContext;

    public NewOFCPAdbHandler(Context context) {
        mContext = context;
    }

    public void messageReceived(IoSession session, NewOFCPCommand command) {
        Map<String, String> result = ShellUtil.execCommand(mContext, command.getCmd_des());
        Log.i(TAG, "adb command done, ret = " + result.get(ShellUtil.KEY_RETURN));
        NewOFCPResponse response = new Gson().fromJson(command.toGson(), NewOFCPResponse.class);
        ParaObject paras = new ParaObject();
        paras.setAdb_data(result.get(ShellUtil.KEY_RESULT));
        response.setParas(paras);
        response.setResult(ShellUtil.RET_SUCCESS.equals(result.get(ShellUtil.KEY_RETURN)));
        session.write(NewOFCPFrame.getFrame(response.getCmd_index(),
                response.getRemoveJsonString().getBytes(StandardCharsets.UTF_8)));
    }
}
