/*
 * Assigns each command a fixed integer code and resolves codes back to constants. Most codes are
 * written as a band base plus an offset, with bases 2000, 4000, 6000 and 10000, so
 * CE_CMD_RUN_PKI_EXPORT_CERT is 10000 + 20 = 10020. All codes are distinct, so get matches at most
 * one constant.
 */
package com.oplus.engineermode.security.sdk.teeutil.type;

public enum MethodType {
    CE_CMD_PRESET_DATA_DEC(26),
    CE_CMD_RUN_FINDPHONE_GET_MEMBER_FROM_RPMB(2000 + 14),
    CE_CMD_RUN_FINDPHONE_RESET_RPMB(2000 + 15),
    CE_CMD_RUN_FINDPHONE_IS_SUPPORT_UNLOCK_BY_PASSWD(2000 + 18),
    /**
     * Declared before SET_PASSWD_TYPE even though its code 2020 is higher than that one's 2019, so
     * declaration order does not follow the codes.
     */
    CE_CMD_RUN_FINDPHONE_GET_PASSWD_TYPE(2000 + 20),
    CE_CMD_RUN_FINDPHONE_SET_PASSWD_TYPE(2000 + 19),
    CE_CMD_RUN_FINDPHONE_VERIFY_PASSWD(2000 + 21),
    CE_CMD_RUN_FINDPHONE_GET_SALT(2000 + 22),
    CE_CMD_PMS_VERIFY(4000 + 2),
    CE_CMD_PMS_GET_INFO(4000 + 5),
    CE_CMD_RUN_CORE_FIRST_CMD(6000),
    CE_CMD_CORE_GET_VERSION(6000 + 1),
    CE_CMD_CORE_GET_FEATURE_SUPPORT(6000 + 2),
    CE_CMD_CORE_GET_DEVICEID(6000 + 3),
    CE_CMD_CORE_COMMON_ENC(6000 + 15),
    CE_CMD_CORE_COMMON_DEC(6000 + 16),
    CE_CMD_RUN_PKI_FIRST_CMD(10000),
    CE_CMD_RUN_PKI_HASH(10000 + 1),
    CE_CMD_RUN_PKI_HMAC(10000 + 2),
    CE_CMD_RUN_PKI_HKDF(10000 + 3),
    CE_CMD_RUN_PKI_AES(10000 + 4),
    CE_CMD_RUN_PKI_RSA(10000 + 5),
    CE_CMD_RUN_PKI_ECDH(10000 + 6),
    CE_CMD_RUN_PKI_ECIES(10000 + 7),
    CE_CMD_RUN_PKI_ECDSA(10000 + 8),
    CE_CMD_RUN_PKI_CERT_VERIFY(10000 + 9),
    CE_CMD_RUN_PKI_SIGN(10000 + 10),
    CE_CMD_RUN_PKI_ECIES_CERT_ENC(10000 + 11),
    CE_CMD_RUN_PKI_ECIES_CERT_DEC(10000 + 12),
    CE_CMD_RUN_PKI_PRESET_DATA_DEC(10000 + 13),
    CE_CMD_RUN_PKI_EXPORT_CERT(10000 + 20),
    CE_CMD_RUN_PKI_MAX(10000 + 21);

    private int mCode;

    MethodType(int code) {
        mCode = code;
    }

    /**
     * Scans values() in declaration order: get(6015) returns CE_CMD_CORE_COMMON_ENC, and an
     * unlisted code such as 10014 returns null.
     */
    public static MethodType get(int code) {
        for (MethodType type : MethodType.values()) {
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
