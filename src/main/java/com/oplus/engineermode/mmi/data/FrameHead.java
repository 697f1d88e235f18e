/*
 * Plain mutable holder for the five header fields of one frame.
 */
package com.oplus.engineermode.mmi.data;

public class FrameHead {
    public byte dataType;
    public int cmdType;
    public int dataLength;
    public byte eofTag;
    public int recordNum;

}
