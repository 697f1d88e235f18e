/*
 * Holder for one send-data request: the bytes to send, the Message.what for the reply and the
 * handler that receives it.
 */
package com.oplus.rftoolkitlib.commonb;

import android.os.Handler;

public class SatcomZbUserObj {
    byte[] reqData = null;
    int rspId = 0;
    Handler rspHandle = null;

    public SatcomZbUserObj(byte[] reqData, int rspId, Handler rspHandle) {
        this.reqData = reqData;
        this.rspId = rspId;
        this.rspHandle = rspHandle;
    }

}
