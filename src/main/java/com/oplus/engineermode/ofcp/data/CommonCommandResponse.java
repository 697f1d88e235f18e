/*
 * Command reply that adds a result string and a fail cause, written to JSON as result and
 * fail_cause beside the inherited index, command and paras.
 */
package com.oplus.engineermode.ofcp.data;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.ofcp.constants.CommonCommandResult;

public class CommonCommandResponse extends CommonCommand {
    @SerializedName("result")
    private String mResult;
    @SerializedName("fail_cause")
    private String mFailCause;

    public CommonCommandResponse(int index, String command) {
        super(index, command);
    }

    public void setResult(CommonCommandResult result) {
        // Stores the constant's name, e.g. PASS, so the JSON carries text; a null argument throws
        // NullPointerException.
        mResult = result.name();
    }

    public String getResult() {
        return mResult;
    }

    public String getFailCause() {
        return mFailCause;
    }

    public void setFailCause(String failCause) {
        this.mFailCause = failCause;
    }

    @Override
    public String toString() {
        return "CommonCommandResponse{"
                + "mResult='" + mResult + '\''
                + ", mFailCause='" + mFailCause + "'} "
                + super.toString();
    }
}
