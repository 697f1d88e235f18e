/*
 * Unchecked exception carrying the numeric code from a failed crypto engine call. Its message is
 * the same code in decimal, so code 5 gives message "5".
 */
package com.oplus.engineermode.security.sdk.teeutil;

public class CryptoengServiceInvokeFailException extends RuntimeException {
    int code;
    public CryptoengServiceInvokeFailException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
