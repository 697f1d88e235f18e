/*
 * Decides whether a command string or file path is on the allowlist that CommandConfigParser
 * reads, loading the list once on first use. Input containing '..' is refused before any lookup.
 * Entries are grouped by match mode, and a string passes if any single entry in any mode accepts
 * it.
 */
package com.oplus.engineermode.ofcp.manager;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CommandCheckManager {
    private static final String FULL_COMMAND = "full";
    private static final String REGULAR_COMMAND = "regex";
    private static final String PART_COMMAND = "part";
    private final static String DIR_TRAVERSAL_SYMBOL_1 = "../";
    private final static String DIR_TRAVERSAL_SYMBOL_2 = "..";
    public static final String TAG = "CommandCheckManager";

    private CommandConfigParser mCommandConfigParser = new CommandConfigParser();

    /**
     * Maps match mode (full, part, regex) to its entries; volatile so the double-checked load
     * below publishes the finished map to other threads.
     */
    private volatile Map<String, Set<String>> mCommandMap;
    private Context mContext;
    public CommandCheckManager(Context context) {
        mContext = context;
    }

    public boolean isSupportCommand(String command) {
        // Null is refused, so callers may pass a missing path directly.
        if (command == null || hasDirTraversalSymbol(command)) {
            return false;
        }
        if (mCommandMap == null) {
            synchronized (this) {
                if (mCommandMap == null) {
                    mCommandMap = mCommandConfigParser.getSupportedCommand(mContext);
                }
            }
        }
        Set<String> fullCommandSet = mCommandMap.get(FULL_COMMAND);
        Set<String> partCommandSet = mCommandMap.get(PART_COMMAND);
        Set<String> regularCommandSet = mCommandMap.get(REGULAR_COMMAND);

        // Modes are tried in order: exact match, then prefix, then whole-string regex; a part
        // entry 'ls' would accept 'ls /sdcard'. A mode absent from the config is skipped, and an
        // empty map refuses everything.
        if (fullCommandSet != null && fullCommandSet.contains(command)) {
            return true;
        }
        if (partCommandSet != null) {
            for (String str : partCommandSet) {
                if (command.startsWith(str)) {
                    return true;
                }
            }
        }
        if (regularCommandSet != null) {
            for (String str : regularCommandSet) {
                if (Pattern.matches(str, command)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasDirTraversalSymbol(String command) {
        // The second check covers the first, since every string containing '../' also contains
        // '..'; a name such as 'a..b' is refused too.
        if (command.contains(DIR_TRAVERSAL_SYMBOL_1) || command.contains(DIR_TRAVERSAL_SYMBOL_2)) {
            Log.i(TAG, "risk of directory traversal:" + command);
            return true;
        }
        return false;
    }

}
