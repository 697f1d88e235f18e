package com.oplus.engineermode.assistant.impl;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.assistant.Utils;

/**
 * Run log capture for the factory line.
 * engineer_shell --execute_log_prepare [--es log_type charge,fingerprint] [--ei screen_record 1]
 * engineer_shell --execute_log_capture [--es raise_exception true] [--es exception_type charge]
 */
public class LogCommandHandler extends EngineerShellCommand {

    public LogCommandHandler(Context context) {
        super(context);
    }

    @Override
    protected EngineerShellCommandResult onCommand(String cmd) {
        switch (cmd) {
            case "--execute_log_prepare":
                return LogCommandHandlerImpl.INSTANCE.execLogPrepare(Utils.parseCommandArgs(this));
            case "--execute_log_capture":
                return LogCommandHandlerImpl.INSTANCE.execLogCapture(Utils.parseCommandArgs(this));
            default:
                return null;
        }
    }

    /**
     * One state of the log capture process; the options of the command come as intent extras.
     */
    interface ILogState {
        EngineerShellCommandResult execLogPrepare(Intent intent);

        EngineerShellCommandResult execLogCapture(Intent intent);
    }
}
