/*
 * A reply to an MMI request. It holds a result name and a fail cause, which Gson writes as result
 * and fail_cause, plus two transient compatibility fields, raw bytes and a boolean, that never
 * reach the JSON. fromMMIRequest copies the request's index and MMI code so that the reply can be
 * paired with its request.
 */
package com.oplus.engineermode.core.sdk.ofcp.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommonCommandType;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;

public class MMIResponse extends MMICommand {
    @SerializedName("result")
    private String mResult;
    @SerializedName("fail_cause")
    private String mFailCause;

    @Expose
    private transient byte[] mCompatibleResponseData;

    @Expose
    private transient boolean mCompatibleResponseResult;


    public static MMIResponse fromMMIRequest(MMIRequest request) {
        if (request == null) {
            return null;
        }
        String command = request.getCommand();
        // A request with a custom command name keeps that name in the reply; only an empty name or
        // exactly MMI_REQUEST becomes MMI_RESPONSE. For example, index 5, MMI_REQUEST and code 12
        // give index 5, MMI_RESPONSE and code 12.
        if (!TextUtils.isEmpty(command)
                && !CommonCommandType.MMI_REQUEST.name().equals(command)) {
            return new MMIResponse(request.getIndex(), request.getCommand(), request.getMMICmd());
        }

        return new MMIResponse(request.getIndex(), CommonCommandType.MMI_RESPONSE.name(), request.getMMICmd());
    }


    public MMIResponse(int index, int mmiCmd) {
        super(index, CommonCommandType.MMI_RESPONSE.name(), mmiCmd);
    }

    public MMIResponse(int index, String command, int mmiCmd) {
        super(index, command, mmiCmd);
    }

    /**
     * Stores the enum name, for example "PASS"; a null result throws NullPointerException.
     */
    public void setResult(MMICommandResult result) {
        mResult = result.name();
    }

    @Override
    public String toString() {
        return "MMIResponse{" +
                "mResult='" + mResult + '\'' +
                ", mFailCause='" + mFailCause + '\'' + "} " + super.toString();
    }

    public byte[] getCompatibleResponseData() {
        return mCompatibleResponseData;
    }

    public boolean getCompatibleResponseResult() {
        return mCompatibleResponseResult;
    }

    public String getFailCause() {
        return mFailCause;
    }

    public String getResult() {
        return mResult;
    }

    public void setCompatibleResponseData(byte[] compatibleResponseData) {
        this.mCompatibleResponseData = compatibleResponseData;
    }

    public void setCompatibleResponseResult(boolean compatibleResponseResult) {
        this.mCompatibleResponseResult = compatibleResponseResult;
    }

    public void setFailCause(String failCause) {
        this.mFailCause = failCause;
    }
}
