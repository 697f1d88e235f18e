/*
 * Base for shell command handlers: exec takes an argument array whose first element names the
 * command and passes that name to the subclass's onCommand, where a null result means not handled.
 * During onCommand a subclass reads the remaining tokens through getNextOption, getNextArg,
 * peekNextArg and getNextArgRequired. These share a cursor, mArgPos, and mCurArgData, which holds
 * a value glued onto a short option. exec resets all of this state, so one instance can serve many
 * calls, but each call must go through exec first.
 */
package com.oplus.engineermode.assistant;

import android.content.Context;
import android.text.TextUtils;

public abstract class EngineerShellCommand {

    protected static final String MSG_COMMAND_INVALID = "INVALID COMMAND";
    protected static final String MSG_COMMAND_NOT_FOUND = "NOT SUPPORT COMMAND";

    private static final String TAG = "EngineerShellCommand";
    protected Context mContext;

    private String mCommand;
    private String[] mArgs;

    /**
     * Holds text glued onto a short option: "-n5" leaves "5" here until getNextArg takes it.
     */
    private String mCurArgData;
    private int mArgPos;

    public EngineerShellCommand(Context context) {
        mContext = context;
    }

    public static String getCommand(String[] args) {
        if (args.length > 0) {
            return args[0];
        } else {
            return null;
        }
    }

    /**
     * An empty array, or an empty first token, gives null without calling onCommand; otherwise the
     * cursor starts at 1, just past the command name.
     */
    public EngineerShellCommandResult exec(String[] args) {
        if (args.length <= 0) {
            mCommand = null;
            mArgPos = 0;
        } else {
            mCommand = args[0];
            mArgPos
                    = 1;
        }
        mArgs = args;
        mCurArgData = null;
        if (!TextUtils.isEmpty(mCommand)) {
            return onCommand(mCommand);
        } else {
            return null;
        }
    }

    public String getNextOption() {
        // An option's glued value must be taken with getNextArg before the next option is asked
        // for; prev is the option token that was just consumed.
        if (mCurArgData != null) {
            String prev = mArgs[mArgPos - 1];
            throw new IllegalArgumentException("No argument expected after \"" + prev + "\"");
        }
        if (mArgPos >= mArgs.length) {
            return null;
        }
        String arg = mArgs[mArgPos];
        // A token without a leading dash ends option parsing without being consumed, so getNextArg
        // returns it next.
        if (!arg.startsWith("-")) {
            return null;
        }
        mArgPos++;
        // "--" is consumed and ends option parsing, so whatever follows is read as a plain
        // argument.
        if (arg.equals("--")) {
            return null;
        }
        // Short options are split: "-v" comes back unchanged, and "-n5" returns "-n" and saves
        // "5". Long forms such as "--name", and a lone "-", come back whole.
        if (arg.length() > 1 && arg.charAt(1) != '-') {
            if (arg.length() > 2) {
                mCurArgData = arg.substring(2);
                return arg.substring(0, 2);
            } else {
                mCurArgData = null;
                return arg;
            }
        }
        mCurArgData = null;
        return arg;
    }

    public String getNextArg() {
        if (mCurArgData != null) {
            String arg = mCurArgData;
            mCurArgData = null;
            return arg;
        } else if (mArgPos < mArgs.length) {
            return mArgs[mArgPos++];
        } else {
            return null;
        }
    }

    public String peekNextArg() {
        if (mCurArgData != null) {
            return mCurArgData;
        } else if (mArgPos < mArgs.length) {
            return mArgs[mArgPos];
        } else {
            return null;
        }
    }

    /**
     * When only the command name is present, mArgPos is 1, so the error names args[0].
     */
    public String getNextArgRequired() {
        String arg = getNextArg();
        if (arg == null) {
            String prev = mArgs[mArgPos - 1];
            throw new IllegalArgumentException("Argument expected after \"" + prev + "\"");
        }
        return arg;
    }

    protected abstract EngineerShellCommandResult onCommand(String cmd);

    public String getCommand() {
        return mCommand;
    }

    public String[] getFullCommand() {
        return mArgs;
    }
}
