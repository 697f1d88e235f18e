/*
 * Sends a whole directory by zipping it into the app's private files directory, streaming the
 * archive with the inherited chunked handleFile, then deleting it. Unlike the parent, it does not
 * check the command name. Paths that are not existing directories get no reply.
 */
package com.oplus.engineermode.ofcp.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.oplus.engineermode.ofcp.data.FileCmdResponse;
import com.oplus.engineermode.ofcp.data.FileParas;
import com.oplus.engineermode.ofcp.data.NewOFCPCommand;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;

import org.apache.mina.core.session.IoSession;

public class FileFolderCommandHandler extends FileCommandHandler {

    private static final String TAG = "FileFolderCommandHandler";

    /**
     * The parent's context field is private, so this class keeps its own copy.
     */
    private Context mContext;

    public FileFolderCommandHandler(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void messageReceived(IoSession session, NewOFCPCommand newOFCPCommand) {
        FileParas fileParas = newOFCPCommand.getFile_paras();
        if (fileParas != null) {
            FileCmdResponse fileCmdResponse = new Gson().fromJson(
                    newOFCPCommand.toGson(), FileCmdResponse.class);
            File file = new File(fileParas.getPath());
            if (file.exists() && file.isDirectory()) {
                traverseFiles(session, newOFCPCommand, fileCmdResponse, file);
            }
        }
    }

    /**
     * 遍历文件信息和内容。
     */
    private void traverseFiles(IoSession session, NewOFCPCommand newOFCPCommand,
            FileCmdResponse fileCmdResponse, File file) {
        if (file.isDirectory()) {
            // 文件夹直接打压缩包发送
            String zipFilePath = mContext.getFilesDir()
                    + File.separator + file.getName() + ".zip";
            String dirPath = file.getAbsolutePath();
            Log.i(TAG, "zipFilePath : " + zipFilePath + ",dirPath : " + dirPath);
            // Compression must finish before handleFile reads the archive, and the delete runs
            // only after every chunk has been read and framed.
            FileOperationHelper.compress(dirPath, zipFilePath);
            handleFile(session, newOFCPCommand.getCmd_index(), zipFilePath, fileCmdResponse);
            FileOperationHelper.deleteFiles(zipFilePath);
        } else {
            Log.i(TAG, "dirPath : " + file.getPath());
            // 单个文件直接发送
            handleFile(session, newOFCPCommand.getCmd_index(), file.getPath(), fileCmdResponse);
        }

    }
}
