/*
 * Base of the new command format, serialized by Gson with the field names themselves as JSON keys.
 * Besides full JSON, it can produce JSON with the cmd_index pair, or both the cmd_index and
 * cmd_code pairs, cut out by regular expressions.
 */
package com.oplus.engineermode.ofcp.data;

import com.google.gson.GsonBuilder;

public class NewOFCPCommand {
    /**
     * Matches a cmd_index pair with a non-negative integer and its trailing comma, so a negative
     * index, or a pair with no field after it, stays in the text.
     */
    private static final String JSON_INDEX = "\"cmd_index\":\\d+,";
    private static final String JSON_CODE = "\"cmd_code\":\\d+,";
    private long cmd_index;
    private String cmd_type;
    private int cmd_code;
    private String cmd_des;
    private FileParas file_paras;

    public NewOFCPCommand(String cmd_type, int cmd_code, String cmd_des) {
        this.cmd_type = cmd_type;
        this.cmd_code = cmd_code;
        this.cmd_des = cmd_des;
    }

    public NewOFCPCommand() {
    }

    public String toGson() {
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * remove cmd_index json string.
     */
    public String getRemoveJsonString() {
        String jsonString = new GsonBuilder().create().toJson(this);
        // With fields written in declaration order, {"cmd_index":7,"cmd_type":"A","cmd_code":2}
        // becomes {"cmd_type":"A","cmd_code":2}.
        return jsonString.replaceAll(JSON_INDEX, "");
    }

    /**
     * remove cmd_index cmd_code json string.
     */
    public String rmIntJsonString() {
        String jsonString = new GsonBuilder().create().toJson(this);
        jsonString = jsonString.replaceAll(JSON_INDEX, "");
        // On that same input, "cmd_code":2 is the last pair and has no comma after it, so it
        // stays; it is removed only when another field follows it.
        jsonString = jsonString.replaceAll(JSON_CODE, "");
        return jsonString;
    }

    public int getCmd_code() {
        return cmd_code;
    }

    public String getCmd_des() {
        return cmd_des;
    }

    public long getCmd_index() {
        return cmd_index;
    }

    public String getCmd_type() {
        return cmd_type;
    }

    public FileParas getFile_paras() {
        return file_paras;
    }

    public void setCmd_code(int cmd_code) {
        this.cmd_code = cmd_code;
    }

    public void setCmd_des(String cmd_des) {
        this.cmd_des = cmd_des;
    }

    public void setCmd_index(long cmd_index) {
        this.cmd_index = cmd_index;
    }

    public void setCmd_type(String cmd_type) {
        this.cmd_type = cmd_type;
    }

    public void setFile_paras(FileParas file_paras) {
        this.file_paras = file_paras;
    }
}
