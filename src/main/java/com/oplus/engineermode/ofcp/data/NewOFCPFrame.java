/*
 * Builds and parses binary protocol frames. Each frame is an 18-byte header (four magic bytes, a
 * version byte, an encryption byte, an 8-byte command index and a 4-byte payload length) followed
 * by the payload. getFrame(long, byte[]) writes a header around a payload and reparses it through
 * the IoBuffer constructor, which reads the same layout back. toIoBuffer writes a frame out again,
 * and multi-byte fields use the buffers' default big-endian order.
 */
package com.oplus.engineermode.ofcp.data;

import com.oplus.engineermode.mmi.utils.DataFormatter;
import com.oplus.engineermode.utils.Log;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;

public class NewOFCPFrame {
    private static final String TAG = "NewOFCPFrame";
    private static final byte IS_ENCRYPTED = 0;

    private static final String MAGIC_KEY = "OFCP";
    /**
     * 4 + 1 + 1 + 8 + 4 = 18 header bytes come before the payload.
     */
    public static final int HEAD_FRAME_LENGTH = 18;
    /**
     * getFrame(long, byte[]) accepts a payload only while payload plus header stays below this
     * limit, which allows at most 1023981 payload bytes.
     */
    public static final int MAX_FRAME_LENGTH = 1024000;
    private static final byte PROTOCOL_VERSION = 1;
    /**
     * Filled from the buffer when a frame is parsed; with the field constructor it stays a fresh
     * 4-byte array, and toIoBuffer writes MAGIC_KEY rather than this field.
     */
    public byte[] mMagic;
    private final byte mProtocolVersion;
    private final byte mIsEncrypted;

    private final long mCommandIndex;
    private final int mDataLength;
    private final byte[] mDataContent;

    /**
     * NewOFCPFrame construction.
     *
     * @param protocolVersion    protocol version
     * @param isEncrypted      data encryption mode
     * @param commandIndex     communication protocol command index
     * @param dataLength       data content length
     * @param dataContent      data content
     */
    public NewOFCPFrame(byte protocolVersion, byte isEncrypted, long commandIndex,
                        int dataLength, byte[] dataContent) {
        mMagic = new byte[4];
        this.mProtocolVersion = protocolVersion;
        this.mIsEncrypted = isEncrypted;
        this.mCommandIndex = commandIndex;
        this.mDataLength = dataLength;
        this.mDataContent = dataContent;
    }

    /**
     * NewOFCPFrame construction.
     *
     * @param buffer IoBuffer
     */
    public NewOFCPFrame(IoBuffer buffer) {
        mMagic = new byte[4];
        // The magic bytes are read without any comparison; a buffer shorter than the 18-byte
        // header throws an underflow exception during these reads.
        buffer.get(mMagic);
        mProtocolVersion = buffer.get();
        mIsEncrypted = buffer.get();
        mCommandIndex = buffer.getLong();
        mDataLength = buffer.getInt();
        // Rejects a negative length or one larger than the bytes left, so a header claiming 100
        // bytes over 60 remaining throws; any extra trailing bytes are left unread.
        if (mDataLength < 0 || mDataLength > buffer.remaining()) {
            throw new IllegalArgumentException("invalid data length: " + mDataLength);
        }
        mDataContent = new byte[mDataLength];
        buffer.get(mDataContent);
    }

    public static NewOFCPFrame getFrame(byte[] bytes) {
        IoBuffer buffer = IoBuffer.wrap(bytes);
        return new NewOFCPFrame(buffer);
    }

    /**
     * build NewOFCPFrame according to commandIndex and dataContent.
     *
     * @param commandIndex command index
     * @param dataContent  data content
     * @return NewOFCPFrame
     */
    public static NewOFCPFrame getFrame(long commandIndex, byte[] dataContent) {
        // Null content is rejected, and so is content at the limit: 1023982 bytes plus 18 makes
        // 1024000, which is not below the limit, so null is returned.
        boolean isValidContent = dataContent != null
                && dataContent.length + HEAD_FRAME_LENGTH < MAX_FRAME_LENGTH;
        if (!isValidContent) {
            Log.e(TAG, "invalid data content");
            return null;
        }
        ByteBuffer data = ByteBuffer.allocate(dataContent.length + HEAD_FRAME_LENGTH);
        // "OFCP" is plain ASCII, so this writes four bytes and keeps the header at 18 bytes.
        data.put(MAGIC_KEY.getBytes());
        data.put(PROTOCOL_VERSION);
        data.put(IS_ENCRYPTED);
        data.putLong(commandIndex);
        data.putInt(dataContent.length);
        data.put(dataContent);
        // The buffer was sized exactly, so position equals capacity and the copy holds the whole
        // frame.
        byte[] contentBytes = new byte[data.position()];
        System.arraycopy(data.array(), 0, contentBytes, 0, data.position());
        // Reparsing fills the magic array from the bytes just written.
        return getFrame(contentBytes);
    }

    /**
     * build NewOFCPFrame to IoBuffer.
     *
     * @return IoBuffer
     */
    public IoBuffer toIoBuffer() {
        // Sized from mDataLength, so the content must be exactly that long. Parsed frames always
        // meet this, but with the field constructor the caller must pass a matching dataLength.
        IoBuffer newData = IoBuffer.allocate(mDataLength + HEAD_FRAME_LENGTH);
        newData.put(MAGIC_KEY.getBytes());
        newData.put(mProtocolVersion);
        newData.put(mIsEncrypted);
        newData.putLong(mCommandIndex);
        newData.putInt(mDataLength);
        newData.put(getDataContent());
        return newData;
    }

    @Override
    public String toString() {
        return "NewOFCPFrame{"
                + "mProtocolVersion=" + mProtocolVersion
                + ", mCommandIndex=" + mCommandIndex
                + ", mDateLength=" + mDataLength
                + ", mDataContent=" + DataFormatter.toHexString(mDataContent)
                + '}';
    }

    public long getCommandIndex() {
        return mCommandIndex;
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
}
