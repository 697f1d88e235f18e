/*
 * Static native calls open and close a device node and exchange byte buffers; the ndt_native
 * library loads on class initialization.
 */
package com.oplus.engineermode.pressure.jni;

public class NDTJni {

    public static native int OpenDeviceNode();

    public static native int CloseDeviceNode();

    public static native String getStringFromNative();

    public static native int IICWriteRead(byte[] wData, int wLen, byte[] rData, int rLen);

    static {
        System.loadLibrary("ndt_native");
    }
}
