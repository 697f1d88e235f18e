/*
 * Sends a shell command's arguments through a fixed chain of handlers and returns the first
 * answer. Each handler's exec sees the same array in the order loadCommand added them. The first
 * result marked handled stops the search, and its message becomes the return value. The lock is
 * needed because each handler keeps its parsing cursor in instance fields.
 */
package com.oplus.engineermode.assistant;

import android.content.Context;

import com.oplus.engineermode.assistant.impl.EACDataRequestHandler;
import com.oplus.engineermode.assistant.impl.EngineerRequestHandler;
import com.oplus.engineermode.assistant.impl.ExternalModeHandler;
import com.oplus.engineermode.assistant.impl.LogCommandHandler;
import com.oplus.engineermode.assistant.impl.MESRequestHandler;
import com.oplus.engineermode.assistant.impl.MMIServerAssistant;
import com.oplus.engineermode.assistant.impl.NetworkCommandHandler;
import com.oplus.engineermode.assistant.impl.ProductionInfoHandler;
import com.oplus.engineermode.assistant.impl.ProductionMarkHandler;
import com.oplus.engineermode.assistant.impl.ThemeConfigHandler;
import com.oplus.engineermode.assistant.impl.WirelessAssistant;
import com.oplus.engineermode.security.assistant.KeyStatusHandler;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EngineerShellCommandManager {

    private static final String TAG = "EngineerShellCommandManager";

    private final Context mContext;
    /**
     * Filled once by loadCommand in the constructor and never changed afterwards, so its order is
     * the dispatch priority.
     */
    private final List<EngineerShellCommand> mEngineerShellCommands = new ArrayList<>();

    public EngineerShellCommandManager(Context context) {
        mContext = context;
        loadCommand();
    }

    /**
     * Returns null when the array is empty or no handler claims the command; a handled result may
     * also carry a null message.
     */
    public synchronized String runEngineerShellCommand(String[] cmdArgs) {
        if (cmdArgs.length > 0) {
            Log.i(TAG, "cmd = " + cmdArgs[0]);
        }
        String result = null;
        // An earlier handler that claims a command name hides any later handler that would accept
        // the same name.
        for (EngineerShellCommand command : mEngineerShellCommands) {
            EngineerShellCommandResult shellCommandResult = command.exec(cmdArgs);
            if (shellCommandResult != null && shellCommandResult.isHandled()) {
                result = shellCommandResult.getMessage();
                if (cmdArgs.length > 0) {
                    Log.i(TAG, "cmd = " + cmdArgs[0] + ", done");
                }
                break;
            }
        }
        return result;
    }

    /**
     * Every handler gets the same context, and insertion order decides which handler wins when two
     * accept a name.
     */
    private void loadCommand() {
        mEngineerShellCommands.add(new ExternalModeHandler(mContext));
        mEngineerShellCommands.add(new KeyStatusHandler(mContext));
        mEngineerShellCommands.add(new ProductionInfoHandler(mContext));
        mEngineerShellCommands.add(new ProductionMarkHandler(mContext));
        mEngineerShellCommands.add(new ThemeConfigHandler(mContext));
        mEngineerShellCommands.add(new EngineerRequestHandler(mContext));
        mEngineerShellCommands.add(new MESRequestHandler(mContext));
        mEngineerShellCommands.add(new WirelessAssistant(mContext));
        mEngineerShellCommands.add(new NetworkCommandHandler(mContext));
        mEngineerShellCommands.add(new MMIServerAssistant(mContext));
        mEngineerShellCommands.add(new LogCommandHandler(mContext));
        mEngineerShellCommands.add(new EACDataRequestHandler(mContext));
    }
}
