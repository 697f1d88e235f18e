/*
 * Adds an integer MMI code, serialized as mmi_cmd, to the common command and keeps the given
 * command name unchanged.
 */
package com.oplus.engineermode.core.sdk.ofcp.data;

import com.google.gson.annotations.SerializedName;

public class MMICommand extends CommonCommand {
    @SerializedName("mmi_cmd")
    private int mMMICmd;

    public MMICommand(int index, String command, int mmiCmd) {
        super(index, command);
        mMMICmd = mmiCmd;
    }

    @Override
    public String toString() {
        return "MMICommand{" +
                "mMMICmd=" + mMMICmd
                + "} " + super.toString();
    }

    public int getMMICmd() {
        return mMMICmd;
    }
}
