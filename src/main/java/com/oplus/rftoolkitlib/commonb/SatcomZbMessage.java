/*
 * Mutable request/reply slot the proxy service shares between its worker and callback threads.
 */
package com.oplus.rftoolkitlib.commonb;

public class SatcomZbMessage {
    byte[] reqData = null;
    byte[] rspData = reqData;

    public SatcomZbMessage(byte[] data) {
        this.reqData = data;
    }
}
