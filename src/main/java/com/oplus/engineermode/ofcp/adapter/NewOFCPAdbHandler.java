package com.oplus.engineermode.ofcp.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.oplus.engineermode.ofcp.data.NewOFCPCommand;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.NewOFCPResponse;
import com.oplus.engineermode.ofcp.data.ParaObject;
import com.oplus.engineermode.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.session.IoSession;

/**
 * Runs an ADB command of the factory PC (its cmd_des, already checked against the supported
 * command list) in a shell and answers with its output in adb_data; PASS when it exits with 0.
 */
public class NewOFCPAdbHandler {
    private static final String TAG = "NewOFCPAdbHandler";

    private final Context mContext;

    public NewOFCPAdbHandler(Context context) {
        mContext = context;
    }

    public void messageReceived(IoSession session, NewOFCPCommand command) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", command.getCmd_des())
                .redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        }
        int exitCode = process.waitFor();
        Log.i(TAG, "adb command done, exit code = " + exitCode);
        NewOFCPResponse response = new Gson().fromJson(command.toGson(), NewOFCPResponse.class);
        ParaObject paras = new ParaObject();
        paras.setAdb_data(output.toString(StandardCharsets.UTF_8.name()));
        response.setParas(paras);
        response.setResult(exitCode == 0);
        session.write(NewOFCPFrame.getFrame(response.getCmd_index(),
                response.getRemoveJsonString().getBytes(StandardCharsets.UTF_8)));
    }
}
