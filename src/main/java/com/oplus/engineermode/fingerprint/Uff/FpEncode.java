/*
 * Writes two 32-bit ints, h then w, into a byte buffer in little-endian order and returns the
 * position just past them.
 */
package com.oplus.engineermode.fingerprint.Uff;

public class FpEncode   {
    public static int encodeInt32(byte[] buff, int pos, int h, int w) {
        // A null buffer writes nothing and returns pos unchanged. The caller must leave room for 8
        // bytes from pos.
        if (buff == null)
            return pos;

        // Low byte first: h = 0x01020304 is stored as 04 03 02 01 at pos..pos+3.
        buff[pos + 0] = (byte) ((h >> 0) & 0xFF);
        buff[pos + 1] = (byte) ((h >> 8) & 0xFF);
        buff[pos + 2] = (byte) ((h >> 16) & 0xFF);
        buff[pos + 3] = (byte) ((h >> 24) & 0xFF);

        buff[pos + 4] = (byte) ((w >> 0) & 0xFF);
        buff[pos + 5] = (byte) ((w >> 8) & 0xFF);
        buff[pos + 6] = (byte) ((w >> 16) & 0xFF);
        buff[pos + 7] = (byte) ((w >> 24) & 0xFF);

        // Advances by 8, so successive calls can be chained through the returned position.
        return pos + 4 + 4;
    }
}
