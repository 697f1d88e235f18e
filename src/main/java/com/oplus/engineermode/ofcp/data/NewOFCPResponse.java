/*
 * New-format response that adds a result string and a paras object to the inherited command fields
 * in JSON.
 */
package com.oplus.engineermode.ofcp.data;

public class NewOFCPResponse extends NewOFCPCommand {
    private static final String RESULT_PASS = "PASS";
    private static final String RESULT_FAIL = "FAIL";
    private String result;
    private ParaObject paras;


    public ParaObject getParas() {
        return paras;
    }

    public void setParas(ParaObject paras) {
        this.paras = paras;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * true stores "PASS" and false stores "FAIL"; the String overload stores any text unchanged.
     */
    public void setResult(boolean isPass) {
        if (isPass) {
            this.result = RESULT_PASS;
        } else {
            this.result = RESULT_FAIL;
        }

    }

}
