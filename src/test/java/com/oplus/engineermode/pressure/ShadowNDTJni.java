/*
 * Robolectric shadow for NDTJni that routes each static native call to the one NdtPressureChip
 * instance, so opening, closing and write-read transfers all act on that chip's shared state and
 * return its codes.
 */
package com.oplus.engineermode.pressure;

import com.oplus.engineermode.pressure.jni.NDTJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import vendor.ndt.NdtPressureChip;

/** The host's ndt_native driver: the device node is the chip stand-in. */
@Implements(NDTJni.class)
public class ShadowNDTJni {
    @Implementation
    protected static int OpenDeviceNode() {
        return NdtPressureChip.get().open();
    }

    @Implementation
    protected static int CloseDeviceNode() {
        return NdtPressureChip.get().close();
    }

    /**
     * Buffers and lengths pass through unchanged.
     */
    @Implementation
    protected static int IICWriteRead(byte[] wData, int wLen, byte[] rData, int rLen) {
        return NdtPressureChip.get().transfer(wData, wLen, rData, rLen);
    }
}
