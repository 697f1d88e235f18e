/*
 * Request form of a common command that adds one lookup: the "time_out" parameter as an int,
 * falling back to -1 when no valid timeout can be read.
 */
package com.oplus.engineermode.core.sdk.ofcp.data;

public class CommonCommandRequest extends CommonCommand {
    private static final String KEY_PARA_TIME_OUT = "time_out";

    private static final int INVALID_PARA_TIME_OUT = -1;

    public CommonCommandRequest(int id, String name) {
        super(id, name);
    }

    /**
     * Delegates to the inherited parameter lookup, passing -1 as the value that marks an invalid
     * or missing timeout.
     */
    public int getTimeOutPara() {
        return queryIntParameter(KEY_PARA_TIME_OUT, INVALID_PARA_TIME_OUT);
    }

    @Override
    public String toString() {
        return "CommonCommandRequest{} " + super.toString();
    }
}
