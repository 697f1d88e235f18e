package com.oplus.engineermode.assistant.impl;

import android.content.Context;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;

/**
 * First in the manager's list. No command of the external mode is named anywhere in this app, so
 * every command is left to the handlers after it.
 */
public class ExternalModeHandler extends EngineerShellCommand {

    public ExternalModeHandler(Context context) {
        super(context);
    }

    @Override
    protected EngineerShellCommandResult onCommand(String cmd) {
        return null;
    }
}
