package com.oplus.engineermode.security;

/**
 * Command codes and parameter tags for the security command exchange. Each CMD_ value must stay
 * distinct from the others, and so must each PARAM_ value, so that a receiver can tell them apart.
 */
public class CmdIdInterface {
    /**
     * 解密 类型
     */
    public final static int CMD_DEC = 0x2332;

    /**
     * 请求 类型
     */
    public final static int CMD_REQ = 0x2333;

    /**
     * 应答 类型
     */
    public final static int CMD_RSP = 0x2334;

    /**
     * 签名 类型
     */
    public final static int CMD_SIGN = 0x2335;

    /**
     * 证书 类型
     */
    public final static int CMD_CERT = 0x2336;

    /**
     * 获取地区信息 类型
     */
    public final static int CMD_IS_OVERSEA = 0x2339;

    /**
     * 删除 AES key 类型
     */
    public final static int CMD_DELETE_AES_KEY = 0x233A;

    /**
     * generate key 类型
     */
    public final static int CMD_GENERATE_KEY = 0x233B;

    /**
     * write ifaa 类型
     */
    public final static int CMD_WRITE_IFAA_KEY = 0x233C;

    /**
     * write widevine 类型
     */
    public final static int CMD_WRITE_WIDEVINE_KEY = 0x233D;

    /**
     * need to write widevine
     */
    public final static int CMD_NEED_WRITE_WIDEVINE_KEY = 0x233E;

    /**
     * write attestation key
     */
    public final static int CMD_WRITE_ATTESTATION_KEY = 0x233F;

    /**
     * write fido key
     */
    public final static int CMD_WRITE_FIDO_KEY = 0x2340;

    /**
     * write fido2 key
     */
    public final static int CMD_WRITE_FIDO2_KEY = 0x2341;

    /**
     * write HDCP key
     */
    public final static int CMD_WRITE_HDCP_KEY = 0x2342;

    /**
     * 常用参数
     */
    public final static int PARAM_REQ_ENC = 0x02BC;
    /**
     * PARAM_ values are not in numeric order by declaration. For example, PARAM_REQ_DEC (0x02C0)
     * comes after PARAM_REQ_SIGN (0x02BE), so check the whole list before adding a new value.
     */
    public final static int PARAM_RES_ENC = 0x02BD;
    public final static int PARAM_REQ_DEC = 0x02C0;
    public final static int PARAM_RES_DEC = 0x02C1;
    public final static int PARAM_REQ_SIGN = 0x02BE;
    public final static int PARAM_RES_SIGN = 0x02BF;
    public static final int PARAM_REQ_WRITE_KEY_SIGN = 0x02c2;
    public static final int PARAM_REQ_WRITE_KEY_TYPE = 0x02c3;
    public static final int PARAM_REQ_WRITE_KEY_DATE = 0x02c4;
    public final static int PARAM_REQ_WRITE_EXT_KEY = 0x02C5;
    public final static int PARAM_REQ_WRITE_EXT_KEY_IV = 0x02C6;
    public final static int PARAM_RES_WRITE_KEY = 0x02C7;
}
