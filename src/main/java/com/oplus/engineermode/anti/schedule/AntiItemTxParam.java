/*
 * Pairs one anti item with the radio transmit parameter used while it runs. AntiProcess reads both
 * halves of each entry in the list that BandSettingManager returns; the no-argument constructor
 * leaves both null until the setters are called.
 */
package com.oplus.engineermode.anti.schedule;

import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;

public class AntiItemTxParam {

    private AntiItem mAntiItem;
    private TxParam mTxParam;

    public AntiItemTxParam() {
    }

    public AntiItemTxParam(AntiItem antiItem, TxParam txParam) {
        mAntiItem = antiItem;
        mTxParam = txParam;
    }

    public AntiItem getAntiItem() {
        return mAntiItem;
    }

    public void setAntiItem(AntiItem antiItem) {
        mAntiItem = antiItem;
    }

    public TxParam getTxParam() {
        return mTxParam;
    }

    public void setTxParam(TxParam txParam) {
        mTxParam = txParam;
    }
}
