package com.oplus.engineermode.ofcp.data;

public class CommonCommandRequest extends CommonCommand {
    private static final String KEY_PARA_TIME_OUT = "time_out";
    private static final int INVALID_PARA_TIME_OUT = -1;

    public CommonCommandRequest(int index, String command) {
        super(index, command);
    }

    /**
     * if there is no timeout parameter in request, the return value is -1.
     *
     * @return time_out para.
     */
    public int getTimeOutPara() {
        return queryIntParameter(KEY_PARA_TIME_OUT, INVALID_PARA_TIME_OUT);
    }

    @Override
    public String toString() {
        return "CommonCommandRequest{} " + super.toString();
    }
}
