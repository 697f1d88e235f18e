/*
 * Common command that adds an MMI command number, written to JSON under mmi_cmd and set only
 * through the constructor.
 */
package com.oplus.engineermode.ofcp.data;

import com.google.gson.annotations.SerializedName;

public class MMICommand extends CommonCommand {
    @SerializedName("mmi_cmd")
    private int mMMICmd;

    public MMICommand(int index, String command, int mmi) {
        super(index, command);
        this.mMMICmd = mmi;
    }

    public int getMMICmd() {
        return mMMICmd;
    }

    @Override
    public String toString() {
        return "MMICommand{"
                + "mMMICmd=" + mMMICmd + "} "
                + super.toString();
    }
}
