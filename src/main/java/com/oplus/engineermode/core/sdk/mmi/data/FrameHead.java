/*
 * Mutable header fields for one frame: data type, command, length, end tag and record number.
 */
package com.oplus.engineermode.core.sdk.mmi.data;

public class FrameHead {
    public byte dataType;
    public int cmdType;
    public int dataLength;
    public byte eofTag;
    public int recordNum;

}
