/*
 * Carries the input for the factory-test init command, which Gson writes under the keys root_path,
 * seq_no and imei.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.input;

import com.google.gson.annotations.SerializedName;

public class JVFPInitInput extends JVFPBaseInput {
    @SerializedName("root_path")
    public String rootPath;
    @SerializedName("seq_no")
    public String seqNo;
    @SerializedName("imei")
    public String imei;
}
