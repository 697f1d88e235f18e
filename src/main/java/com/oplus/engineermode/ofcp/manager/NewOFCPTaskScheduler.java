/*
 * Takes JSON frames from a session, checks each command against the CommandCheckManager allowlist
 * and hands it to the handler for its type. onReceiveTask parses the frame's data as a UTF-8 JSON
 * object. A cmd_des of FILE_PUSH or DIRECTORY_PUSH is handled on the calling thread. A command
 * array is split into requests that handleCommand routes by cmd_type, mostly to a four-thread
 * pool. Handlers and the check manager are created lazily and reused, so the allowlist loads once
 * per scheduler. Refused or unknown commands get a reply with result false and 'unsupported
 * commands' in its paras.
 */
package com.oplus.engineermode.ofcp.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.engineermode.ofcp.adapter.FileCommandHandler;
import com.oplus.engineermode.ofcp.adapter.FileFolderCommandHandler;
import com.oplus.engineermode.ofcp.adapter.FilePushCommandHandler;
import com.oplus.engineermode.ofcp.adapter.NewOFCPAdbHandler;
import com.oplus.engineermode.ofcp.adapter.NewOFCPMMIHandler;
import com.oplus.engineermode.ofcp.data.FileCmdResponse;
import com.oplus.engineermode.ofcp.data.NewOFCPCommand;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.NewOFCPResponse;
import com.oplus.engineermode.ofcp.data.ParaObject;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IoSession;

public class NewOFCPTaskScheduler {
    private static final String TAG = "NewOFCPTaskScheduler";
    private static final String CMD_TYPE_CMD = "CMD";
    private static final String CMD_TYPE_ADB = "ADB";
    private static final String CMD_TYPE_FILE = "FILE";
    private static final String CMD_TYPE_FILE_FOLDER = "FILE_FOLDER";
    private static final String CMD_TYPE_MMI = "MMI";
    private static final String FILE_PUSH_VALUE = "FILE_PUSH";
    private static final String FILE_DIRECTORY_GET_VALUE = "DIRECTORY_GET";
    private static final String FILE_DIRECTORY_PUSH_VALUE = "DIRECTORY_PUSH";
    private static final String CMD_DES_KEY = "cmd_des";
    private final Context mContext;
    /**
     * Four worker threads run ADB, FILE, FILE_FOLDER and MMI requests, so up to four run at once
     * and replies may come back in a different order than the requests.
     */
    protected final ExecutorService mFixedPool = Executors.newFixedThreadPool(4);
    private NewOFCPAdbHandler mNewOFCPAdbHandler;
    private NewOFCPMMIHandler mMMICommandHandler;
    private FileCommandHandler mFileCommandHandler;
    private FileFolderCommandHandler mFileFolderCommandHandler;
    private CommandCheckManager mCommandCheckManager;

    public NewOFCPTaskScheduler(Context context) {
        mContext = context;
    }

    /**
     * Synchronized, so messages are handled one at a time and the lazy field creation here, and in
     * handleCommand when reached from here, happens once.
     */
    public synchronized void onReceiveTask(IoSession session, NewOFCPFrame frame) {
        String jsonDataString = new String(frame.getDataContent(), StandardCharsets.UTF_8);
        JsonObject jsonDataObject;
        Log.d(TAG, "messageReceived json data: " + jsonDataString);

        // Input that is not a JSON object is logged and dropped without a reply.
        try {
            jsonDataObject = new JsonParser()
                    .parse(jsonDataString)
                    .getAsJsonObject();
        } catch (Exception e) {
            Log.e(TAG, "command string is not json format:" + jsonDataString);
            return;
        }
        // cmd_des is checked before the command array, so a message carrying both is treated as a
        // push.
        if (jsonDataObject.has(CMD_DES_KEY)) {
            String cmdDes = jsonDataObject.get(CMD_DES_KEY).getAsString();
            // Any other cmd_des value is only logged; no reply is sent.
            if (cmdDes.equalsIgnoreCase(FILE_PUSH_VALUE) || cmdDes.equalsIgnoreCase(FILE_DIRECTORY_PUSH_VALUE)) {
                if (mCommandCheckManager == null) {
                    mCommandCheckManager = new CommandCheckManager(mContext);
                }
                Gson gson = new Gson();
                FileCmdResponse fileCmdResponse = null;
                try {
                    fileCmdResponse = gson.fromJson(jsonDataString, FileCmdResponse.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "Msg data json error");
                }
                // Also reached when the JSON does not fit FileCmdResponse; the message is dropped
                // without a reply.
                if (fileCmdResponse == null) {
                    Log.e(TAG, "the response is null");
                    return;
                }
                // A missing file_paras yields a null path, which isSupportCommand refuses.
                String path = fileCmdResponse.getFile_paras() == null
                        ? null : fileCmdResponse.getFile_paras().getPath();
                Log.i(TAG, "the path is :" + path);
                if (mCommandCheckManager.isSupportCommand(path)) {
                    // The push handler gets the raw frame and runs on this thread while the lock
                    // is held, so other messages wait until it returns.
                    FilePushCommandHandler.getInstance().handleMsg(session, frame);
                } else {
                    Log.i(TAG, "the command is limited");
                    Log.d(TAG, "unsupported command"  + fileCmdResponse.toGson());
                    Gson gsons = new Gson();
                    // Converting the request's JSON into a NewOFCPResponse copies the fields the
                    // two types share, so the reply echoes the request before result and paras are
                    // overwritten.
                    NewOFCPResponse response = gsons.fromJson(fileCmdResponse.toGson(), NewOFCPResponse.class);
                    ParaObject paraObject = new ParaObject();
                    paraObject.setMmi_data("unsupported commands");
                    response.setParas(paraObject);
                    response.setResult(false);
                    session.write(NewOFCPFrame.getFrame(fileCmdResponse.getCmd_index(),
                            response.rmIntJsonString().getBytes(StandardCharsets.UTF_8)));
                }
            } else {
                Log.e(TAG, "invalid FILE_PUSH command string:" + jsonDataString);
            }
        } else if (jsonDataObject.has("command")) {
            String arrayStr = jsonDataObject.getAsJsonArray("command").toString();
            Gson gson = new Gson();
            List<NewOFCPCommand> newOFCPRequestList = null;

            try {
                newOFCPRequestList = gson.fromJson(arrayStr, new TypeToken<List<NewOFCPCommand>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "arrayStr is not correct format:" + arrayStr);
                return;
            }
            // Every request in the array is tagged with the frame's command index, so replies to
            // one frame share that index.
            long cmdIndex = frame.getCommandIndex();
            if (newOFCPRequestList != null) {
                for (NewOFCPCommand request : newOFCPRequestList) {
                    request.setCmd_index(cmdIndex);
                    // A DIRECTORY_GET description overrides whatever cmd_type was sent and routes
                    // the request to the folder handler.
                    if (FILE_DIRECTORY_GET_VALUE.equalsIgnoreCase(request.getCmd_des())) {
                        request.setCmd_type(CMD_TYPE_FILE_FOLDER);
                    }
                    handleCommand(session, request);
                }
            }
        } else {
            Log.e(TAG, "invalid command string:" + jsonDataString);
        }
    }

    /**
     * For the pooled types the allowlist check and handler call run on a worker thread, and this
     * method returns before they finish.
     */
    public void handleCommand(IoSession session, NewOFCPCommand request) {
        String cmdType = request.getCmd_type();
        // A null type becomes the empty string and falls to the default case, which replies as
        // unsupported.
        switch (cmdType == null ? "" : cmdType.toUpperCase()) {
            case CMD_TYPE_CMD:
                // CMD requests are accepted but do nothing and get no reply.
                break;
            case CMD_TYPE_ADB:
                if (mCommandCheckManager == null) {
                    mCommandCheckManager = new CommandCheckManager(mContext);
                }
                if (mNewOFCPAdbHandler == null) {
                    mNewOFCPAdbHandler = new NewOFCPAdbHandler(mContext);
                }
                mFixedPool.execute(() -> {
                    try {
                        // For ADB the whole cmd_des string is the allowlist key, matched exactly,
                        // by prefix or by regex.
                        if (mCommandCheckManager.isSupportCommand(request.getCmd_des())) {
                            mNewOFCPAdbHandler.messageReceived(session, request);
                        } else {
                            Log.i(TAG, "the command is limited");
                            sendUnsupportedCommand(session, request);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "handle adb Command Exception" + e.toString());
                    }
                });
                break;
            case CMD_TYPE_FILE:
                if (mCommandCheckManager == null) {
                    mCommandCheckManager = new CommandCheckManager(mContext);
                }
                if (mFileCommandHandler == null) {
                    mFileCommandHandler = new FileCommandHandler(mContext);
                }
                mFixedPool.execute(() -> {
                    try {
                        // FILE and FILE_FOLDER requests are checked by their file_paras path
                        // instead of cmd_des; a missing file_paras is refused.
                        String path = request.getFile_paras() == null
                                ? null : request.getFile_paras().getPath();
                        if (mCommandCheckManager.isSupportCommand(path)) {
                            mFileCommandHandler.messageReceived(session, request);
                        } else {
                            Log.i(TAG, "the command is limited");
                            sendUnsupportedCommand(session, request);
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "handle mmi Command Exception" + e.toString());
                    }
                });
                break;
            case CMD_TYPE_FILE_FOLDER:
                if (mCommandCheckManager == null) {
                    mCommandCheckManager = new CommandCheckManager(mContext);
                }
                if (mFileFolderCommandHandler == null) {
                    mFileFolderCommandHandler = new FileFolderCommandHandler(mContext);
                }
                mFixedPool.execute(() -> {
                    try {
                        String path = request.getFile_paras() == null
                                ? null : request.getFile_paras().getPath();
                        if (mCommandCheckManager.isSupportCommand(path)) {
                            mFileFolderCommandHandler.messageReceived(session, request);
                        } else {
                            Log.i(TAG, "the command is limited");
                            sendUnsupportedCommand(session, request);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "handle file folder Command Exception" + e.toString());
                    }
                });
                break;
            case CMD_TYPE_MMI:
                if (mMMICommandHandler == null) {
                    mMMICommandHandler = new NewOFCPMMIHandler(mContext);
                }
                mFixedPool.execute(() -> {
                    try {
                        // MMI requests reach the handler without an allowlist check.
                        mMMICommandHandler.messageReceived(session, request);
                    } catch (Exception e) {
                        Log.i(TAG, "handle mmi Command Exception" + e.toString());
                    }
                });
                break;
            default:
                // Runs on the calling thread, unlike the pooled cases.
                sendUnsupportedCommand(session, request);
                break;
        }
    }

    /**
     * Builds the reply by round-tripping the request's JSON into a NewOFCPResponse, sets result
     * false and 'unsupported commands', and writes it under the request's command index. The body
     * uses toGson, whereas the push branch uses rmIntJsonString.
     */
    private void sendUnsupportedCommand(IoSession session, NewOFCPCommand request) {
        Log.i(TAG, "unsupported command"  + request.toGson());
        Gson gson = new Gson();
        NewOFCPResponse response = gson.fromJson(request.toGson(), NewOFCPResponse.class);
        ParaObject paraObject = new ParaObject();
        paraObject.setMmi_data("unsupported commands");
        response.setParas(paraObject);
        response.setResult(false);
        session.write(NewOFCPFrame.getFrame(response.getCmd_index(),
                response.toGson().getBytes(StandardCharsets.UTF_8)));
    }
}
