/*
 * A command carrying an MMI code; the two-argument constructor names it MMI_REQUEST, and the
 * time_out parameter is read back as an int.
 */
package com.oplus.engineermode.core.sdk.ofcp.data;

import com.oplus.engineermode.core.sdk.ofcp.constants.CommonCommandType;

public class MMIRequest extends MMICommand {

    private static final String KEY_PARA_TIME_OUT = "time_out";

    private static final int INVALID_PARA_TIME_OUT = -1;

    public MMIRequest(int index, int mmiCmd) {
        super(index, CommonCommandType.MMI_REQUEST.name(), mmiCmd);
    }

    public MMIRequest(int index, String command, int mmiCmd) {
        super(index, command, mmiCmd);
    }


    /**
     * Returns -1 when time_out is missing or is not a Double; a parsed 3000.0 gives 3000.
     */
    public int getTimeOutPara() {
        return queryIntParameter(KEY_PARA_TIME_OUT, INVALID_PARA_TIME_OUT);
    }

    @Override
    public String toString() {
        return "MMIRequest{"
                + "} " + super.toString();
    }
}
