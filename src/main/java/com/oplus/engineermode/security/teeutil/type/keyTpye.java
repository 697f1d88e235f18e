package com.oplus.engineermode.security.teeutil.type;

/**
 * Key types with their int codes. The codes run from 0 to 8 and each is used once.
 */
public enum keyTpye {
    /**
     * the default key type.
     */
    DEFAULT(0),
    /**
     * the root key type.
     */
    ROOT_KEY_TYPE(1),

    /**
     * the ifaa key type.
     */
    IFAA_KEY_TYPE(2),

    /**
     * the attestation key type.
     */
    ATTESTATION_KEY_TYPE(3),

    /**
     * the fido key type.
     */
    FIDO_KEY_TYPE(4),

    /**
     * the fido2 key type.
     */
    FIDO2_KEY_TYPE(5),

    /**
     * the hdcp key type.
     */
    HDCP_KEY_TYPE(6),

    /**
     * the widevine key type.
     */
    WIDEVINE_KEY_TYPE_QCOM(7),

    /**
     * the widevine key type.
     */
    WIDEVINE_KEY_TYPE_MTK(8);


    private int mCode;

    /**
     * constructor key type.
     * @param code returnCode.
     */
    keyTpye(int code) {
        mCode = code;
    }

    /**
     * get key type by code.
     *
     * @param code int the unique code to specify the key type
     * @return key type.
     */
    public static keyTpye get(int code) {
        // A linear scan where the first match wins, so codes must stay unique.
        for (keyTpye ele : keyTpye.values()) {
            if (ele.getCode() == code) {
                return ele;
            }
        }
        // Unknown codes give null, so callers must check the result before use.
        return null;
    }

    public int getCode() {
        return mCode;
    }
}
