/*
 * MMI reply that carries a result and a fail cause in JSON, plus two transient fields for a
 * compatible reply that stay in memory only. fromMMIRequest builds the reply from a request so
 * that the index and the MMI number match.
 */
package com.oplus.engineermode.ofcp.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.ofcp.constants.CommonCommandType;
import com.oplus.engineermode.ofcp.constants.MMICommandResult;

public class MMIResponse extends MMICommand {
    @SerializedName("result")
    private String mResult;
    @SerializedName("fail_cause")
    private String mFailCause;
    /**
     * the compatible response result and data, not serialized to json.
     */
    @Expose
    private transient boolean mCompatibleResponseResult;
    @Expose
    private transient byte[] mCompatibleResponseData;

    public MMIResponse(int index, int mmi) {
        super(index, CommonCommandType.MMI_RESPONSE.name(), mmi);
    }

    public MMIResponse(int index, String command, int mmi) {
        super(index, command, mmi);
    }

    /**
     * create the MMIResponse command.
     */
    public static MMIResponse fromMMIRequest(MMIRequest request) {
        if (request == null) {
            return null;
        }
        String requestCommand = request.getCommand();
        // An empty or MMI_REQUEST command becomes MMI_RESPONSE, while any other name, e.g.
        // START_AUTO_TEST_SERVER, is echoed unchanged; the request's parameters are not carried
        // over.
        if (TextUtils.isEmpty(requestCommand) || CommonCommandType.MMI_REQUEST.name().equals(requestCommand)) {
            return new MMIResponse(request.getIndex(),
                    CommonCommandType.MMI_RESPONSE.name(), request.getMMICmd());
        } else {
            return new MMIResponse(request.getIndex(),
                    request.getCommand(), request.getMMICmd());
        }
    }

    public void setResult(MMICommandResult result) {
        // Stores the enum name as text; a null argument throws NullPointerException.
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

    public boolean getCompatibleResponseResult() {
        return mCompatibleResponseResult;
    }

    public void setCompatibleResponseResult(boolean compatibleResponseResult) {
        this.mCompatibleResponseResult = compatibleResponseResult;
    }

    public byte[] getCompatibleResponseData() {
        // Returns the stored array itself, so changes made through it show in this response.
        return mCompatibleResponseData;
    }

    public void setCompatibleResponseData(byte[] compatibleResponseData) {
        this.mCompatibleResponseData = compatibleResponseData;
    }

    @Override
    public String toString() {
        return "MMIResponse{"
                + "mResult='" + mResult + '\''
                + ", mFailCause='" + mFailCause + "'} "
                + super.toString();
    }
}
