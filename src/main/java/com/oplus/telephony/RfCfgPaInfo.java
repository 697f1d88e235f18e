package com.oplus.telephony;

/**
 * PA ICQ register configuration: RadioManager.configPaIcqData sends the fields as
 * keyInt1..keyInt19 in the order they stand here.
 */
public class RfCfgPaInfo {
    public int onOff;
    public int techType;
    public int band;
    public int rfMode;
    public int regAddr0;
    public int regAddr1;
    public int regAddr2;
    public int addr0Range0;
    public int addr0Range1;
    public int addr0Range2;
    public int addr0Range3;
    public int addr1Range0;
    public int addr1Range1;
    public int addr1Range2;
    public int addr1Range3;
    public int addr2Range0;
    public int addr2Range1;
    public int addr2Range2;
    public int addr2Range3;
}
