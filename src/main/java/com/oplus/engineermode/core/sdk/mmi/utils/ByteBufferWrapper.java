/*
 * Serializes primitives, arrays and strings into one fixed-size heap ByteBuffer in the order the
 * put calls arrive, and toByteArray copies out only the bytes written so far. Multi-byte values
 * use ByteBuffer's default big-endian order, and writing past the capacity makes the buffer throw
 * BufferOverflowException.
 */
package com.oplus.engineermode.core.sdk.mmi.utils;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ByteBufferWrapper  {
    private static final String TAG = "ByteBufferWrapper";

    // byteBuffer size is 4096
    private final static int BUFFER_CAPACITY = 1024 * 4;
    /**
     * Its position counts the bytes written, and nothing here clears it, so each instance builds a
     * single message.
     */
    private final ByteBuffer mBuffer;

    public ByteBufferWrapper() {
        mBuffer = ByteBuffer.allocate(BUFFER_CAPACITY);
    }

    public ByteBufferWrapper(int capacity) {
        mBuffer = ByteBuffer.allocate(capacity);
    }


    public void put(byte b) {
        mBuffer.put(b);
    }

    public void put(byte[] bytes) {
        if (bytes != null) {
            mBuffer.put(bytes);
        }
    }

    public void put(char ch) {
        mBuffer.putChar(ch);
    }

    public void put(short s) {
        mBuffer.putShort(s);
    }

    public void put(int i) {
        mBuffer.putInt(i);
    }

    public void put(int[] ints) {
        if (ints != null) {
            for (int i : ints) {
                mBuffer.putInt(i);
            }
        }
    }

    public void put(long l) {
        mBuffer.putLong(l);
    }

    public void put(long[] longs) {
        if (longs != null) {
            for (long l : longs) {
                mBuffer.putLong(l);
            }
        }
    }

    public void put(float f) {
        mBuffer.putFloat(f);
    }

    public void put(double d) {
        mBuffer.putDouble(d);
    }

    /**
     * Writes a 4-byte length and then the UTF-8 bytes, so put("ab") adds 6 bytes. A null or empty
     * string writes nothing, not even a zero length.
     */
    public void put(String s) {
        if (!TextUtils.isEmpty(s)) {
            byte[] strings = s.getBytes(StandardCharsets.UTF_8);
            mBuffer.putInt(strings.length);
            mBuffer.put(strings);
        }
    }

    /**
     * Takes one byte: 1 for true, 0 for false.
     */
    public void put(boolean b) {
        mBuffer.put(b ? (byte) 0x01 : (byte) 0x00);
    }

    public void put(String[] strings) {
        if (strings != null) {
            for (String s : strings) {
                put(s);
            }
        }
    }

    /**
     * Returns null when nothing has been written. Otherwise it returns a new array of exactly
     * position() bytes.
     */
    public byte[] toByteArray() {
        if (mBuffer.position() > 0) {
            byte[] bytes = mBuffer.array();
            byte[] result = new byte[mBuffer.position()];
            System.arraycopy(bytes, 0, result, 0, mBuffer.position());
            return result;
        }
        return null;
    }


}
