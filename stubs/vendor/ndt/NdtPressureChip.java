/*
 * Stand-in for the phone's pressure sensor chip (NDT) on the I2C bus, the device behind the node
 * that the ndt_native driver opens for the app's NDTJni. A plain register file: each transfer
 * writes its bytes after the register byte into that register, and a read answers the bytes the
 * register holds (zeros past them); nothing else happens on the chip. A transfer while the node is
 * closed fails (-1). The host sets what the chip holds (frames, versions, coefficients) and reads
 * what the app wrote; at start it holds nothing, as an idle chip.
 */
package vendor.ndt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NdtPressureChip {
    private static final NdtPressureChip sChip = new NdtPressureChip();

    private final Map<Integer, byte[]> mRegisters = new HashMap<>();
    private boolean mOpened;

    public static NdtPressureChip get() {
        return sChip;
    }

    public synchronized int open() {
        mOpened = true;
        return 0;
    }

    public synchronized int close() {
        mOpened = false;
        return 0;
    }

    /** Writes wLen bytes (register, then data), then reads rLen bytes of that register. */
    public synchronized int transfer(byte[] wData, int wLen, byte[] rData, int rLen) {
        if (!mOpened) {
            return -1;
        }
        wLen = Math.min(wLen, wData.length);
        if (wLen == 0) {
            return 0;
        }
        int reg = wData[0] & 0xff;
        if (wLen > 1) {
            mRegisters.put(reg, Arrays.copyOfRange(wData, 1, wLen));
        }
        byte[] value = mRegisters.getOrDefault(reg, new byte[0]);
        rLen = Math.min(rLen, rData.length);
        for (int i = 0; i < rLen; i++) {
            rData[i] = i < value.length ? value[i] : 0;
        }
        return rLen;
    }

    public synchronized void setRegister(int reg, byte... value) {
        mRegisters.put(reg, value.clone());
    }

    public synchronized byte[] getRegister(int reg) {
        return mRegisters.getOrDefault(reg, new byte[0]).clone();
    }

    /** Power-on reset: every register back to nothing. */
    public synchronized void reset() {
        mRegisters.clear();
    }
}
