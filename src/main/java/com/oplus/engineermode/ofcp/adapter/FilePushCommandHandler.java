package com.oplus.engineermode.ofcp.adapter;

import com.google.gson.Gson;
import com.oplus.engineermode.ofcp.data.FileCmdResponse;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.NewOFCPResponse;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.mina.core.session.IoSession;

/**
 * Writes a file the factory PC pushes in blocks: each frame carries one block (buffer_data,
 * Base64) of the file at file_paras.path; block 1 starts the file anew, later blocks append.
 * The PC gets a reply when the file reaches total_size, or FAIL when a block can't be written.
 */
public class FilePushCommandHandler {
    private static final String TAG = "FilePushCommandHandler";

    private static FilePushCommandHandler sInstance;

    private FilePushCommandHandler() {
    }

    public static synchronized FilePushCommandHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FilePushCommandHandler();
        }
        return sInstance;
    }

    public synchronized void handleMsg(IoSession session, NewOFCPFrame frame) {
        String json = new String(frame.getDataContent(), StandardCharsets.UTF_8);
        FileCmdResponse block = new Gson().fromJson(json, FileCmdResponse.class);
        File file = new File(block.getFile_paras().getPath());
        boolean done;
        boolean result;
        try (FileOutputStream fos = new FileOutputStream(file, block.getBufferNum() > 1)) {
            if (block.getBufferData() != null) {
                fos.write(Base64.getDecoder().decode(block.getBufferData()));
            }
            fos.flush();
            done = file.length() >= block.getTotalSize();
            result = true;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "file push failed: " + e.getMessage());
            done = true;
            result = false;
        }
        if (done) {
            NewOFCPResponse response = new Gson().fromJson(json, NewOFCPResponse.class);
            response.setResult(result);
            session.write(NewOFCPFrame.getFrame(frame.getCommandIndex(),
                    response.rmIntJsonString().getBytes(StandardCharsets.UTF_8)));
        }
    }
}
