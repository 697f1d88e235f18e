/*
 * MMI request whose command name defaults to MMI_REQUEST, with an optional time_out parameter read
 * from the inherited map.
 */
package com.oplus.engineermode.ofcp.data;

import com.oplus.engineermode.ofcp.constants.CommonCommandType;

public class MMIRequest extends MMICommand {
    private static final String KEY_PARA_TIME_OUT = "time_out";
    private static final int INVALID_PARA_TIME_OUT = -1;

    public MMIRequest(int index, int mmi) {
        super(index, CommonCommandType.MMI_REQUEST.name(), mmi);
    }

    public MMIRequest(int index, String command, int mmi) {
        super(index, command, mmi);
    }

    /**
     * if there is no timeout parameter in request, the return value is -1.
     *
     * @return time_out para.
     */
    public int getTimeOutPara() {
        // Read through queryIntParameter, so a JSON 30.0 yields 30 and a non-numeric value yields
        // -1, just as a missing one does.
        return queryIntParameter(KEY_PARA_TIME_OUT, INVALID_PARA_TIME_OUT);
    }

    @Override
    public String toString() {
        return "MMIRequest{} " + super.toString();
    }
}
