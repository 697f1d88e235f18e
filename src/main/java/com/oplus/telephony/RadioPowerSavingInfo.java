package com.oplus.telephony;

/**
 * Power saving (UE assistance) settings: RadioManager.setPowerSavingState sends the fields as
 * keyInt1..keyInt10 in the order they stand here.
 */
public class RadioPowerSavingInfo {
    public int cgType;
    public int uaiType;
    public int op;
    public int uaiDl;
    public int uaiUl;
    public int delay;
    public int prohibitTimer;
    public int uaiCount;
    public int uaiGap;
    public int joinGap;
}
