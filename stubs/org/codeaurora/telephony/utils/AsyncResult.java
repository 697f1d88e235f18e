/*
 * Stand-in for the Qualcomm telephony utilities' result holder
 * (org.codeaurora.telephony.utils.AsyncResult): a request's result or the exception it failed with.
 */
package org.codeaurora.telephony.utils;

public class AsyncResult {
    public Object userObj;
    public Throwable exception;
    public Object result;

    public AsyncResult(Object uo, Object r, Throwable ex) {
        userObj = uo;
        result = r;
        exception = ex;
    }
}
