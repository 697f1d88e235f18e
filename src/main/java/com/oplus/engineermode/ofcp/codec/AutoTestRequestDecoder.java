package com.oplus.engineermode.ofcp.codec;

import com.oplus.engineermode.ofcp.data.NewOFCPFrame;
import com.oplus.engineermode.ofcp.data.OldMMICommand;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decodes received data into NewOFCP frames or old MMI commands.
 */
public class AutoTestRequestDecoder extends CumulativeProtocolDecoder {
    /**
     * Tries a NewOFCP frame first and falls back to an old MMI command when the magic does not
     * match.
     */
    private static final String TAG = "AutoTestRequestDecoder";
    private static final String MAGIC_KEY = "OFCP";
    private static final int MAGIC_LENGTH = 4;
    private static final int MIDDLE_LENGTH = 10;
    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
            throws Exception {
        Log.i(TAG, String.format(Locale.US, "cap:%d,lim:%d,pos:%d,rma:%d", in.capacity(),
                in.limit(), in.position(), in.remaining()));
        int start = in.position();
        // 18 is the smallest NewOFCP header: 4 magic bytes, 10 middle bytes and a 4-byte length.
        if (in.remaining() >= 18
                && in.remaining() <= 1024000) {
            byte[] magic = new byte[MAGIC_LENGTH];
            in.mark();
            for (int i = 0; i < MAGIC_LENGTH; ++i) {
                magic[i] = in.get();
            }
            // The magic is matched ignoring case, so "ofcp" is accepted too.
            if ((new String(magic)).equalsIgnoreCase(MAGIC_KEY)) {
                byte[] middle = new byte[MIDDLE_LENGTH];
                in.get(middle);
                int datalen = in.getInt();
                if (datalen < 0) {
                    in.reset();
                    throw new ProtocolDecoderException("invalid data length: " + datalen);
                }
                // Wait until the whole payload has arrived
                if (in.remaining() < datalen) {
                    in.reset();
                    return false;
                }
                // Going back to the mark lets NewOFCPFrame parse from the magic onward.
                in.reset();
                Log.d(TAG, "IoBuffer-in is {" + in.toString() + "}");
                NewOFCPFrame frame = new NewOFCPFrame(in);
                EMLog.i(String.format(Locale.US, "NEWOFCP REQ : %s", frame));
                out.write(frame);
                return true;
            }
        }
        // Going back to the start position means data that is not OFCP, or is outside the size
        // range, is reread from the start as an old MMI command.
        in.position(start);
        // A NewOFCP frame shorter than its header is still arriving, so wait for more bytes.
        if (in.remaining() < 18 && in.remaining() >= MAGIC_LENGTH) {
            byte[] head = new byte[MAGIC_LENGTH];
            in.get(head);
            in.position(start);
            if ((new String(head)).equalsIgnoreCase(MAGIC_KEY)) {
                return false;
            }
        }
        // Returning false below keeps the bytes buffered until more arrive.
        if (in.remaining() >= 14
                && in.remaining() <= 4096) {
            OldMMICommand cmd = new OldMMICommand(in);
            EMLog.i(String.format(Locale.US, "OldMMI REQ : %s", cmd));
            out.write(cmd);
            return true;
        }
        return false;
    }
}
