/*
 * Converts outgoing messages into bytes. A NewOFCPFrame serializes itself, while a ResponseFrame
 * is laid out here field by field. Any other message type leaves the buffer null, so nothing is
 * written.
 */
package com.oplus.engineermode.ofcp.codec;

import com.oplus.engineermode.mmi.data.FrameHead;
import com.oplus.engineermode.mmi.data.ResponseFrame;
import com.oplus.engineermode.mmi.data.ResponseResult;
import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

class AutoTestResponseEncoder implements ProtocolEncoder {
    private static final String TAG = "AutoTestResponseEncoder";
    @Override
    public void encode(IoSession mSession, Object message, ProtocolEncoderOutput out)
            throws Exception {
        IoBuffer buffer = null;
        if (message instanceof NewOFCPFrame) {
            buffer = ((NewOFCPFrame) message).toIoBuffer();
        } else if (message instanceof ResponseFrame) {
            ResponseFrame rspFrame = (ResponseFrame) message;
            // Starts at 4096 bytes and grows automatically, so a long response array does not
            // overflow.
            buffer = IoBuffer.allocate(4096);
            buffer.setAutoExpand(true);
            FrameHead head = rspFrame.getHead();
            ResponseResult mResponse = rspFrame.getResponse();
            // Header fields go out in the order dataType, cmdType, dataLength, eofTag, recordNum,
            // with each int as four bytes in the buffer's byte order.
            buffer.put(head.dataType);
            buffer.putInt(head.cmdType);
            buffer.putInt(head.dataLength);
            buffer.put(head.eofTag);
            buffer.putInt(head.recordNum);
            if (rspFrame.getResponse() == null) {
                Log.d(TAG, "fail to get reponse");
            } else {
                // The result is one byte, 1 for success and 0 for failure, followed by the raw
                // response data when there is any.
                byte result = mResponse.mSuccess ? (byte) 1 : (byte) 0;
                buffer.put(result);
                byte[] data = rspFrame.getResponse().mResponseData;
                if (data != null) {
                    buffer.put(data);
                }
            }
        }
        if (buffer != null) {
            // flip sets the limit to the bytes written and the position to 0, so only the encoded
            // bytes are sent.
            buffer.flip();
            buffer.setAutoExpand(true);
            buffer.setAutoShrink(true);
            EMLog.i(String.format(Locale.US, "RESPONSE : %s", buffer.getHexDump()));
            out.write(buffer);
        }
    }
    /**
     * No per-session resources are held, so there is nothing to release.
     */
    @Override
    public void dispose(IoSession session) throws Exception {

    }
}
