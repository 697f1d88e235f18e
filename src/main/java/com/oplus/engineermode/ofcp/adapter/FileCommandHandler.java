/*
 * Serves file downloads over a MINA session: a FILE_GET command names a path, and the file is read
 * in chunks of up to 64 KiB. Each chunk goes out as its own frame holding Base64 data, the chunk
 * size, a 1-based chunk number and the file's total size. The reply object is built from the
 * command's own JSON, then reused and updated for every chunk. A subclass reuses handleFile to
 * send other files.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.ofcp.data.FileCmdResponse;
import com.oplus.engineermode.ofcp.data.FileParas;
import com.oplus.engineermode.ofcp.data.NewOFCPCommand;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;

public class FileCommandHandler {

    private static final String TAG = "FileCommandHandler";

    protected static final String CMD_GET = "FILE_GET";

    private Context mContext;

    /**
     * 按块发送文件，最大长度 64K
     */
    private static final int FILE_BUFFER_LENGTH = 64 * 1024;

    public FileCommandHandler(Context context) {
        this.mContext = context;
    }

    public void messageReceived(IoSession session, NewOFCPCommand newOFCPCommand) {
        // Command names are matched without regard to case by upper-casing them; anything but
        // FILE_GET, or a FILE_GET without file parameters, gets no reply.
        switch(newOFCPCommand.getCmd_des().toUpperCase()) {

            case CMD_GET:
                // 处理获取文件请求
                FileParas fileParas = newOFCPCommand.getFile_paras();
                if (fileParas != null) {
                    // 使用 gson 把 JsonObject转成 Java实体对象
                    FileCmdResponse fileCmdResponse = new Gson().fromJson(
                            newOFCPCommand.toGson(),
                            FileCmdResponse.class);
                    handleFile(session, newOFCPCommand.getCmd_index(),
                            fileParas.getPath(), fileCmdResponse);
                }
                break;
            default:
                break;
        }

    }

    protected void handleFile(IoSession session, long cmdIndex, String filePath,
            FileCmdResponse fileCmdResponse) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        // 判断文件是否存在且可读
        if (file.exists() && file.canRead()) {
            long fileSize = file.length();
            Log.i(TAG, String.format(Locale.US, "read file:%s, %d", filePath, fileSize));
            // The total size is sent as an int, so it is exact only below 2^31 bytes; an empty
            // file sends no frame because the first read already returns -1.
            fileCmdResponse.setTotalSize((int)fileSize);

            byte[] buffer = new byte[FILE_BUFFER_LENGTH];
            int curSize = 0;
            int bufferNum = 0;
            try (FileInputStream fis = new FileInputStream(file)) {
                // If each read fills the buffer, a 150 KiB file goes out as chunks of 64, 64 and
                // 22 KiB numbered 1, 2 and 3.
                while ((curSize = fis.read(buffer)) != -1) {
                    bufferNum++;
                    sendData(session, cmdIndex, fileCmdResponse, curSize, bufferNum, buffer);
                }
            } catch (IOException e) {
                Log.e(TAG, "file read IOException");
            }
        }
    }

    private void sendData(IoSession session, long cmdIndex, FileCmdResponse fileCmdResponse,
            int curSize, int bufferNum, byte[] buffer) {
        if (session == null || fileCmdResponse == null) {
            return;
        }
        // The same response object is changed for each chunk, but it is turned into bytes before
        // this method returns, so the next read's overwrite of buffer does not reach frames
        // already built.
        fileCmdResponse.setCurSize(curSize);
        fileCmdResponse.setBufferNum(bufferNum);

        // Base64 grows the data by about a third: a full 65,536-byte chunk becomes 87,384
        // characters.
        fileCmdResponse.setBufferData(Base64.getEncoder().encodeToString(
                getValidData(buffer, curSize)));
        // 发送时，去除 JsonObject 值为0的属性
        session.write(NewOFCPFrame.getFrame(cmdIndex,
                fileCmdResponse.rmIntJsonString().getBytes(StandardCharsets.UTF_8)));
    }

    private byte[] getValidData(byte[] buffer, int curSize) {
        // Copying only curSize bytes keeps leftover bytes of a longer earlier chunk out of a
        // shorter final one.
        byte[] newBuffer = new byte[curSize];
        System.arraycopy(buffer, 0, newBuffer, 0, curSize);
        return newBuffer;
    }

}
