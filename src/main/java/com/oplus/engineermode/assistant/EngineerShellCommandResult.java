/*
 * Carries a handler's outcome: the handled flag tells the manager whether to stop searching, and
 * the message is the text returned to the caller. The no-argument constructor leaves the result
 * unhandled with a null message.
 */
package com.oplus.engineermode.assistant;

public class EngineerShellCommandResult {
    private String mMessage;
    private boolean mHandled;

    public EngineerShellCommandResult() {
    }

    public EngineerShellCommandResult(boolean handled, String msg) {
        mHandled = handled;
        mMessage = msg;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isHandled() {
        return mHandled;
    }

    public void setHandled(boolean handled) {
        mHandled = handled;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
