/*
 * Pairs an integer command result with the response text it produced. Both fields can be set in
 * the constructor or changed later through setters, and toString prints the two together.
 */
package com.oplus.engineermode.wireless.wlanftm;

public class CommandResponse {
    private int mCommandResult;
    private String mCommandResponse;

    public CommandResponse(int commandResult, String commandResponse) {
        this.mCommandResult = commandResult;
        this.mCommandResponse = commandResponse;
    }

    public int getCommandResult() {
        return mCommandResult;
    }

    public void setCommandResult(int commandResult) {
        this.mCommandResult = commandResult;
    }

    public String getCommandResponse() {
        return mCommandResponse;
    }

    public void setCommandResponse(String commandResponse) {
        this.mCommandResponse = commandResponse;
    }

    @Override
    public String toString() {
        // The text is wrapped in single quotes, so a null response prints as 'null'.
        return "CommandResponse{" +
                "mCommandResult=" + mCommandResult +
                ", mCommandResponse='" + mCommandResponse + '\'' +
                '}';
    }
}
