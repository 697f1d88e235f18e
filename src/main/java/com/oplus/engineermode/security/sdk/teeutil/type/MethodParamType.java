/*
 * Gives each method parameter kind a fixed integer code and looks constants up by that code. The
 * codes fall into separate bands (11 to 37, 200 to 218, 500 to 520, 600 to 606, plus 2000) but are
 * not declared in ascending order. Every code appears once, so a lookup matches at most one
 * constant.
 */
package com.oplus.engineermode.security.sdk.teeutil.type;

public enum MethodParamType {
    FDPH_RESET_RPMB_T(2000),
    FDPH_ACCOUNTNAME_T(11),
    PMS_VERSION_T(200),
    PMS_TYPE_T(201),
    PMS_PWD_INFO_T(202),
    PMS_SECURE_INFO_BUFFER_T(203),
    PMS_VERIFY_TYPE_T(204),
    PMS_VERIFY_BUFFER_T(205),
    PMS_CHALLENGE_T(206),
    PMS_INFO_TYPE_T(207),
    PMS_INFO_BUFFER_T(208),
    PMS_HANDLER_T(209),
    PMS_PWD_TYPE_T(210),
    PMS_PWD_RETRY_COUNT_LEFT_T(211),
    PMS_PWD_LOCK_TIME_LEFT_T(212),
    PMS_COMMON_BUFFER0_T(213),
    PMS_COMMON_BUFFER1_T(214),
    PMS_COMMON_BUFFER2_T(215),
    PMS_COMMON_BUFFER3_T(216),
    PMS_HIDE_EMAIL_T(217),
    PMS_ENC_BUFFER_T(218),

    CORE_VERSION_T(500),
    CORE_DEVICEID_T(501),
    CORE_TEXT_T(502),
    CORE_CIPHERTEXT_T(503),
    CORE_TOKEN_T(504),
    CORE_INDEX_T(505),
    CORE_STORE_TYPE_T(519),
    CORE_ALIAS_BUF_T(520),
    /**
     * These codes sit in the low band with FDPH_ACCOUNTNAME_T (11), not near the CORE codes
     * declared just above them.
     */
    FDPH_CIPHERTEXT_T(20),
    FDPH_SUPPORTSTATE_T(32),
    FDPH_PASSWDTYPE_T(33),
    FDPH_VERIFYSTATE_T(34),
    FDPH_VERIFYPASSWD_T(35),
    FDPH_RETRY_COUNT_LEFT_T(36),
    FDPH_SALT_T(37),

    PKI_CAL_TYPE_T(600),
    PKI_CERT_TYPE_T(601),
    PKI_RSP_TYPE_T(602),
    PKI_ROOT_CA_CERT_TYPE_T(603),
    PKI_DEVICE_CA_CERT_TYPE_T(604),
    PKI_SERVICE_CA_CERT_TYPE_T(605),
    PKI_DEVICE_EE_CERT_TYPE_T(606);

    private int mCode;

    MethodParamType(int code) {
        mCode = code;
    }

    /**
     * Linear scan over values(): get(203) returns PMS_SECURE_INFO_BUFFER_T, while get(0) or any
     * other unlisted code returns null, so callers must check the result.
     */
    public static MethodParamType get(int code) {
        for (MethodParamType type : MethodParamType.values()) {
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
