package com.oplus.engineermode.utils;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The buffer has a fixed capacity and never grows. Writes past it throw BufferOverflowException.
 * Multi-byte values use ByteBuffer's default big-endian order.
 */
public class ByteBufferWrapper {
    private static final String TAG = "ByteBufferWrapper";
    private static final int BUFFER_CAPACITY = 4096;
    private final ByteBuffer mBuffer;

    public ByteBufferWrapper() {
        mBuffer = ByteBuffer.allocate(BUFFER_CAPACITY);
    }

    public ByteBufferWrapper(int capacity) {
        mBuffer = ByteBuffer.allocate(capacity);
    }

    /**
     * Put a byte into buffer
     *
     * @param value byte value
     */
    public void put(byte value) {
        mBuffer.put(value);
    }

    /**
     * Put a byte array into buffer
     *
     * @param values byte array
     */
    public void put(byte[] values) {
        // A null array writes nothing and carries no length, so a reader cannot tell null from
        // empty.
        if (values != null) {
            mBuffer.put(values);
        }
    }

    /**
     * Put a char into buffer
     *
     * @param value char value
     */
    public void put(char value) {
        mBuffer.putChar(value);
    }

    /**
     * Put a short into buffer
     *
     * @param value short value
     */
    public void put(short value) {
        mBuffer.putShort(value);
    }

    /**
     * Put a int into buffer
     *
     * @param value int value
     */
    public void put(int value) {
        mBuffer.putInt(value);
    }

    /**
     * Put a int array into buffer
     *
     * @param values int array
     */
    public void put(int[] values) {
        if (values != null) {
            for (int value : values) {
                mBuffer.putInt(value);
            }
        }
    }

    /**
     * Put a long into buffer
     *
     * @param value long value
     */
    public void put(long value) {
        mBuffer.putLong(value);
    }

    /**
     * Put a long array into buffer
     *
     * @param values long array
     */
    public void put(long[] values) {
        if (values != null) {
            for (long value : values) {
                mBuffer.putLong(value);
            }
        }
    }

    /**
     * Put a float into buffer
     *
     * @param value float value
     */
    public void put(float value) {
        mBuffer.putFloat(value);
    }

    /**
     * Put a double into buffer
     *
     * @param value double value
     */
    public void put(double value) {
        mBuffer.putDouble(value);
    }

    /**
     * Put a string into buffer
     *
     * @param value string value
     */
    public void put(String value) {
        // Strings are UTF-8 with a 4-byte length prefix. For example, "ab" gives 00 00 00 02 61
        // 62, six bytes. A null or empty string writes nothing, not even a zero length.
        if (!TextUtils.isEmpty(value)) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            mBuffer.putInt(bytes.length);
            mBuffer.put(bytes);
        }
    }

    /**
     * Put a boolean into buffer
     *
     * @param value boolean value
     */
    public void put(boolean value) {
        // One byte: 1 for true, 0 for false.
        mBuffer.put(value ? (byte) 1 : (byte) 0);
    }

    /**
     * Put a string array into buffer
     *
     * @param values string array
     */
    public void put(String[] values) {
        // Elements are written back to back with no count, and empty elements leave no trace.
        if (values != null) {
            for (String value : values) {
                put(value);
            }
        }
    }

    /**
     * Copies only bytes [0, position). Returns null, not an empty array, when nothing was written.
     */
    public byte[] toByteArray() {
        if (mBuffer.position() > 0) {
            byte[] array = mBuffer.array();
            byte[] result = new byte[mBuffer.position()];
            System.arraycopy(array, 0, result, 0, mBuffer.position());
            return result;
        }
        return null;
    }
}
