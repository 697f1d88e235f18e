/*
 * Pairs each certificate kind with a fixed integer code; get turns a code back into its constant
 * by scanning all values and yields null when no constant carries it.
 */
package com.oplus.engineermode.security.sdk.teeutil.type;

public enum CertType {
    ROOT_CA_CERT_LABEL(1),
    DEVICE_CA_CERT_LABEL(2),
    SERVICE_CA_CERT_LABEL(3),
    DEVICE_EE_CERT_LABEL(4),
    ALL_CA_CERT_LABEL(5);

    private int mCode;

    CertType(int code) {
        mCode = code;
    }

    public static CertType get(int code) {
        for (CertType type : CertType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return mCode;
    }
}
