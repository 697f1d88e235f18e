/*
 * Holds whether a shell command was handled, plus a message. The no-argument constructor leaves it
 * unhandled with a null message, and the setters can change both fields later.
 */
package com.oplus.engineermode.core.sdk.assistant;

public class EngineerShellCommandResult {
    private boolean mHandled;
    private String mMessage;

    public EngineerShellCommandResult() {
    }

    public EngineerShellCommandResult(boolean handled, String message) {
        mHandled = handled;
        mMessage = message;
    }

    public boolean isHandled() {
        return mHandled;
    }

    public void setHandled(boolean handled) {
        mHandled = handled;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
