/*
 * Stand-in for the display chip vendor's read result (com.pixelworks.hardware.IrisHalGetResult): a
 * status and the values read; here a plain holder.
 */
package com.pixelworks.hardware;

public class IrisHalGetResult {
    /** 0 or more on success, negative on failure. */
    public int ret;
    public int[] values;

    public IrisHalGetResult(int ret, int[] values) {
        this.ret = ret;
        this.values = values;
    }
}
