/*
 * Builds, parses and checks binary protocol frames: a 21-byte header (version, timestamp, command
 * index, command type, data length), the data bytes, then one verify byte that is the XOR of every
 * byte before it. getFrame(int, CommandType, byte[]) stamps the current time and parses its own
 * encoding back into an object. The two createMMICommand methods take the caller's timestamp and
 * index and return raw bytes. The IoBuffer constructor parses bytes, verify() recomputes the XOR
 * to compare, and toIoBuffer() writes the fields back in the same order.
 */
package com.oplus.engineermode.ofcp.data;

import com.oplus.engineermode.mmi.utils.DataFormatter;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommandType;
import com.oplus.engineermode.utils.Log;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A frame made of a fixed header, the data content and a trailing XOR verify byte.
 */
public class OFCPFrame {
    // 1 + 8 + 4 + 4 + 4
    public static final int HEAD_FRAME_LENGTH = 21;
    // 4K
    public static final int MAX_FRAME_LENGTH = 0x1000;
    private static final String TAG = "OFCPFrame";
    /**
     * Written as the first header byte by every builder here; parsed frames keep whatever version
     * byte they carried.
     */
    private static final byte PROTOCOL_VERSION = 0x01;

    /**
     * Counter read by getRequestCommandId; static, so all instances share it, and it starts at 1.
     */
    private static int sCommandIDBase = 1;

    // header , 1 byte
    private final byte mProtocolVersion;

    private final long mTimeStamp;
    private final int mCommandIndex;
    /**
     * Not final because setCommandType can replace it after construction; holds a CommandType
     * ordinal.
     */
    private int mCommandType;

    // data
    private final int mDataLength;
    private final byte[] mDataContent;

    // tail ,1 byte
    private final byte mVerifyByte;

    /**
     * Stores the fields as given without recomputing the verify byte, so verify() is true only if
     * the caller passes the XOR that matches the other fields.
     */
    public OFCPFrame(byte bProtocolVersion, long lTimeStamp, int iCommandIndex, int iCommandType,
                     int iDataLength, byte[] dataContent, byte bVerifyByte) {
        mProtocolVersion = bProtocolVersion;
        mTimeStamp = lTimeStamp;
        mCommandIndex = iCommandIndex;
        mCommandType = iCommandType;
        mDataLength = iDataLength;
        mDataContent = dataContent;
        mVerifyByte = bVerifyByte;
    }

    /**
     * Reads the header in wire order with IoBuffer's default big-endian order. The header must
     * start at index 0 of the backing array, because the data is copied from array offset
     * HEAD_FRAME_LENGTH, not from the current position.
     */
    public OFCPFrame(IoBuffer buffer) {
        mProtocolVersion = buffer.get();
        mTimeStamp = buffer.getLong();
        mCommandIndex = buffer.getInt();
        mCommandType = buffer.getInt();
        mDataLength = buffer.getInt();
        // The length must leave one byte for the verify byte: with 30 bytes left after the header,
        // lengths 0 to 29 pass and 30 throws.
        if (mDataLength < 0 || mDataLength > buffer.remaining() - 1) {
            throw new IllegalArgumentException("invalid data length: " + mDataLength);
        }
        mDataContent = new byte[mDataLength];
        System.arraycopy(buffer.array(), HEAD_FRAME_LENGTH, mDataContent, 0, mDataLength);
        // arraycopy did not move the buffer, so the position is set past the data and the next
        // get() reads the verify byte.
        buffer.position(HEAD_FRAME_LENGTH + mDataLength);
        mVerifyByte = buffer.get();
    }

    /**
     * Wraps the array without copying, so the frame must start at index 0 of send.
     */
    public static OFCPFrame getFrame(byte[] send) {
        IoBuffer buffer = IoBuffer.wrap(send);
        return new OFCPFrame(buffer);
    }

    /**
     * Returns null when dataContent is null or too large.
     */
    public static OFCPFrame getFrame(int mCommandIndex, CommandType commandType, byte[] dataContent) {
        byte checkXor = 0;
        // The whole frame, verify byte included, must fit in MAX_FRAME_LENGTH: a 4074-byte payload
        // gives 21 + 4074 = 4095 and passes, a 4075-byte payload gives 4096 and is rejected.
        if (dataContent == null || (dataContent.length + HEAD_FRAME_LENGTH) > MAX_FRAME_LENGTH - 1) {
            Log.e(TAG, "invalid data content");
            return null;
        }

        ByteBuffer buffer = ByteBuffer.allocate(MAX_FRAME_LENGTH);
        buffer.put(PROTOCOL_VERSION);
        buffer.putLong(System.currentTimeMillis());
        buffer.putInt(mCommandIndex);
        buffer.putInt(commandType.ordinal());
        buffer.putInt(dataContent.length);
        buffer.put(dataContent);

        // XORs every header and data byte written so far; bytes 0x01, 0x02, 0x04 would give 0x07
        // as the verify byte.
        for (int i = 0; i < buffer.position(); i++) {
            checkXor ^= buffer.get(i);
        }
        buffer.put(checkXor);
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, buffer.position());
        return OFCPFrame.getFrame(bytes);
    }

    /**
     * dataContent must not be null; a payload of 4075 bytes or more returns null.
     */
    public static byte[] createMMICommandRequest(long mTimeStamp, int mCommandIndex, byte[] dataContent) {
        byte checkXor = 0;
        ByteBuffer buffer = ByteBuffer.allocate(MAX_FRAME_LENGTH);
        buffer.put(PROTOCOL_VERSION);
        buffer.putLong(mTimeStamp);
        buffer.putInt(mCommandIndex);
        buffer.putInt(CommandType.MMI_COMMAND_REQUEST.ordinal());
        buffer.putInt(dataContent.length);

        // Checked before putting the data, so an oversized payload returns null instead of
        // overflowing the ByteBuffer; the 4074-byte maximum matches getFrame.
        if (buffer.position() + dataContent.length >= MAX_FRAME_LENGTH) {
            return null;
        }
        buffer.put(dataContent);
        for (int i = 0; i < buffer.position(); i++) {
            checkXor ^= buffer.get(i);
        }
        buffer.put(checkXor);

        byte[] result = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, result, 0, buffer.position());

        return result;
    }

    /**
     * Same encoding as createMMICommandRequest with the response command type, plus logging while
     * the XOR is built.
     */
    public static byte[] createMMICommandResponse(long mTimeStamp, int mCommandIndex, byte[] dataContent) {
        byte checkXor = 0;
        ByteBuffer buffer = ByteBuffer.allocate(MAX_FRAME_LENGTH);
        buffer.put(PROTOCOL_VERSION);
        buffer.putLong(mTimeStamp);
        buffer.putInt(mCommandIndex);
        buffer.putInt(CommandType.MMI_COMMAND_RESPONSE.ordinal());
        buffer.putInt(dataContent.length);

        if (buffer.position() + dataContent.length >= MAX_FRAME_LENGTH) {
            return null;
        }
        buffer.put(dataContent);
        // Logs the whole 4096-byte backing array, including the zero bytes after the written data.
        Log.i("MMI", DataFormatter.toHexString(buffer.array()));
        Log.i("MMI", "byteBuffer.position = " + buffer.position());
        for (int i = 0; i < buffer.position(); i++) {
            Log.i("MMI", Integer.toHexString(buffer.get(i)));
            // Masking with 0xff and casting back to byte leaves the value unchanged, so the verify
            // byte equals what the request variant computes for the same bytes.
            checkXor ^= (byte) (buffer.get(i) & 0xff);
        }
        Log.i("MMI", "verify = " + Integer.toHexString(checkXor));
        buffer.put(checkXor);

        byte[] result = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, result, 0, buffer.position());

        return result;
    }

    /**
     * Returns the counter and then increments it, giving 1, 2, 3 on successive calls.
     */
    private static int getRequestCommandId() {
        return sCommandIDBase++;
    }

    /**
     * The position is left after the verify byte, so a reader must flip the buffer before reading
     * it.
     */
    public IoBuffer toIoBuffer() {
        IoBuffer ioBuffer = IoBuffer.allocate(MAX_FRAME_LENGTH);
        ioBuffer.put(getProtocolVersion());
        ioBuffer.putLong(getTimeStamp());
        ioBuffer.putInt(getCommandIndex());
        ioBuffer.putInt(getCommandType());
        ioBuffer.putInt(getDataLength());
        ioBuffer.put(getDataContent());
        ioBuffer.put(getVerifyByte());
        return ioBuffer;
    }

    /**
     * mVerifyByte is kept, so a later verify() checks the new type against the old verify byte.
     */
    public void setCommandType(CommandType commandType) {
        mCommandType = commandType.ordinal();
    }

    /**
     * The int accumulator is cast to byte before comparing, so only its low eight bits count.
     */
    public boolean verify() {
        int checkXOR = 0;
        ByteBuffer buffer = ByteBuffer.allocate(MAX_FRAME_LENGTH);
        buffer.put(mProtocolVersion);
        buffer.putLong(mTimeStamp);
        buffer.putInt(mCommandIndex);
        buffer.putInt(mCommandType);
        buffer.putInt(mDataLength);
        buffer.put(mDataContent);
        // Header and data that already fill MAX_FRAME_LENGTH leave no room for a verify byte, so
        // the frame is reported invalid.
        if (buffer.position() >= MAX_FRAME_LENGTH) {
            return false;
        }
        for (int i = 0; i < buffer.position(); i++) {
            checkXOR ^= buffer.get(i);
        }
        return ((byte) checkXOR) == mVerifyByte;
    }

    @Override
    public String toString() {
        // The type is shown by indexing CommandType.values() with the stored ordinal, so a type
        // outside that range throws ArrayIndexOutOfBoundsException.
        return "OFCPFrame{" +
                "mProtocolVersion=" + mProtocolVersion +
                ", mTimeStamp=" + mTimeStamp +
                ", mCommandIndex=" + mCommandIndex +
                ", mCommandType=" + CommandType.values()[mCommandType] +
                ", mDateLength=" + mDataLength +
                ", mDataContent=" + DataFormatter.toHexString(mDataContent) +
                ", mVerifyByte=" + Integer.toString(mVerifyByte, 16) +
                '}';
    }

    public int getCommandIndex() {
        return mCommandIndex;
    }

    public int getCommandType() {
        return mCommandType;
    }

    public byte[] getDataContent() {
        return mDataContent;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public byte getProtocolVersion() {
        return mProtocolVersion;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public byte getVerifyByte() {
        return mVerifyByte;
    }
}
