package com.oplus.engineermode.assistant.impl;

import android.content.Context;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;

/**
 * Last in the manager's list. No command of the EAC data requests is named anywhere in this app,
 * so no command is handled here and the manager answers null for it.
 */
public class EACDataRequestHandler extends EngineerShellCommand {

    public EACDataRequestHandler(Context context) {
        super(context);
    }

    @Override
    protected EngineerShellCommandResult onCommand(String cmd) {
        return null;
    }
}
