package com.oplus.engineermode.core.sdk.assistant;

import android.content.Context;
import android.text.TextUtils;

/**
 * Command line base class that allows you to parse and conveniently interpretate the command
 * format. This is <strong>not</strong> thread safe.
 *
 */
public abstract class EngineerShellCommand {
    private static final String TAG = "EngineerShellCommand";
    protected static final String MSG_COMMAND_INVALID = "INVALID COMMAND";
    protected static final String MSG_COMMAND_NOT_FOUND = "NOT SUPPORT COMMAND";
    private String[] mArgs;
    private String mCurArgData;
    private int mArgPos;
    protected Context mContext;
    private String mCommand;

    /**
     * Get command
     *
     * @return command string
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * Constructor
     *
     * @param context context
     */
    public EngineerShellCommand(Context context) {
        mContext = context;
    }

    /**
     * Get command from the command line args
     *
     * @param args command line parameters
     * @return command string
     */
    public static String getCommand(String[] args) {
        // Only the first element is read; an empty array gives null.
        if (args.length > 0) {
            return args[0];
        }
        return null;
    }

    /**
     * Get the arguments that need to be resolved. Here, {@link EngineerShellCommand#getNextOption()},
     * {@link EngineerShellCommand#getNextArg()},
     * {@link EngineerShellCommand#peekNextArg()} and
     * {@link EngineerShellCommand#getNextArgRequired()} have preserved the index.
     *
     * @return parameter array
     */
    public String[] getFullCommand() {
        return mArgs;
    }

    /**
     * Procession command line
     *
     * @param args command line parameters
     */
    public EngineerShellCommandResult exec(String[] args) {
        if (args.length > 0) {
            mCommand = args[0];
            // Parsing starts after the command word, so option readers see args[1] first.
            mArgPos = 1;
        } else {
            mCommand = null;
            mArgPos = 0;
        }
        mArgs = args;
        // Drops data attached to an option from a previous run.
        mCurArgData = null;

        if (!TextUtils.isEmpty(mCommand)) {
            return onCommand(mCommand);
        }

        return null;
    }

    /**
     * Callback to implement the specific command in class
     *
     * @return the result of command
     */
    protected abstract EngineerShellCommandResult onCommand(String command);

    /**
     * Get the next option, return null while finished.
     *
     * @return the next option
     */
    public String getNextOption() {
        // Attached data such as "5" in "-n5" must be taken with getNextArg before the next option
        // is read.
        if (mCurArgData != null) {
            String prev = mArgs[mArgPos - 1];
            throw new IllegalArgumentException("No argument expected after \"" + prev + "\"");
        }
        if (mArgPos >= mArgs.length) {
            return null;
        }
        String arg = mArgs[mArgPos];
        // Options end at the first argument without a leading dash.
        if (!arg.startsWith("-")) {
            return null;
        }
        mArgPos++;
        // "--" is consumed and ends option parsing, so the following tokens come back as plain
        // arguments.
        if (arg.equals("--")) {
            return null;
        }
        // A short option with attached text is split: "-n5" returns "-n" and keeps "5" for
        // getNextArg. A lone "-" is returned unchanged.
        if (arg.length() > 1 && arg.charAt(1) != '-') {
            if (arg.length() > 2) {
                mCurArgData = arg.substring(2);
                return arg.substring(0, 2);
            } else {
                mCurArgData = null;
                return arg;
            }
        }
        // Long options like "--all" are returned whole with no attached data.
        mCurArgData = null;
        return arg;
    }

    /**
     * Get the next argument (this is the first argument passed in after an option). Returns
     * null if all of the options have been consumed
     *
     * @return the next argument
     */
    public String getNextArg() {
        // Attached option data takes priority over the next array element.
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

    /**
     * Peeks the next argument, but does not consume it.
     *
     * @return the next argument. {@code null} if none
     */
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
     * Get the next argument, error if none. Returns the next argument (this is the
     * first argument passed in after an option and returns the first argument if no option
     * was parsed). Throws an exception if all arguments have been consumed.
     *
     * @return the next argument
     */
    public String getNextArgRequired() {
        String arg = getNextArg();
        if (arg == null) {
            // The message names the last consumed token, usually the option that needed a value.
            String prev = mArgs[mArgPos - 1];
            throw new IllegalArgumentException("Argument expected after \"" + prev + "\"");
        }
        return arg;
    }
}
