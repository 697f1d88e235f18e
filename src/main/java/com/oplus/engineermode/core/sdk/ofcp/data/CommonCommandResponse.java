/*
 * Response form of a common command that carries a result string and an optional failure cause on
 * top of the inherited command data. Gson writes them under the keys "result" and "fail_cause".
 */
package com.oplus.engineermode.core.sdk.ofcp.data;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommonCommandResult;

public class CommonCommandResponse extends CommonCommand {
    @SerializedName("result")
    private String mResult;
    @SerializedName("fail_cause")
    private String mFailCause;

    public CommonCommandResponse(int id, String name) {
        super(id, name);
    }

    public String getResult() {
        return mResult;
    }

    /**
     * Stores the enum constant's name, not the enum itself, so the JSON holds text such as the
     * constant's declared name; a null argument throws NullPointerException here.
     */
    public void setResult(CommonCommandResult result) {
        this.mResult = result.name();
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
                + "mResult='" + mResult + '\'' + ", mFailCause='" + mFailCause + '\'' + '}' + " "
                + super.toString();
    }
}
