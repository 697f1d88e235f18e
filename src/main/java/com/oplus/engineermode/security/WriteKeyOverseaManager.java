/*
 * Loads a key package from a per-device JSON file and passes it to cryptoeng through
 * CryptoengManager. writeOverseaKey reads the file through EngineerHidlHelper.
 * sendKeyInfoToCryptoeng then decodes its Base64 fields, packs them into one buffer and sends it
 * with the key type and signature under a command id chosen by key type. The file path and the
 * command id both come from keyTpye lookups, so a type with no mapping gets an empty path and
 * command 0. isOverseaWriteKey checks the same file plus a system property to decide whether this
 * route applies.
 */
package com.oplus.engineermode.security;

import android.util.Base64;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.security.teeutil.cryptoeng.CryptoengManager;
import com.oplus.engineermode.security.teeutil.type.keyTpye;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteKeyOverseaManager {

    private final static boolean DEBUG = false;
    protected static final String TAG = "WriteKeyOverseaManager";
    private static final String VENDOR_KEY_FILE_ROOT_PATH = "/data/vendor_de/rpmb_status/.lii/";
    /**
     * Length in bytes of the authentication tag that trails the decoded cipher.
     */
    protected static final int TAG_LEN = 16;

    /**
     * Returns true only when cryptoeng accepts the packed key; a null string, a missing JSON field
     * or a too-short cipher gives false. The top-level JSON needs "key", "keyHash" and "sign", and
     * "key" is itself a JSON string holding "cipher" and "iv".
     */
    private static boolean sendKeyInfoToCryptoeng(int keyType, String keyString) {
        if (keyString != null) {
            try {
                JSONObject jsonObj = new JSONObject(keyString);
                String encryptedKey = jsonObj.getString("key");
                String encryptedKeyHash = jsonObj.getString("keyHash");
                String digest = jsonObj.getString("sign");

                byte[] bytesKey;
                byte[] bytesPrivateKey;
                String cipher;
                String iv;

                String object = null;
                // For HDCP and attestation types "extKey" must exist, since getString throws
                // JSONException on a missing field and the method then returns false; an empty
                // extKey falls back to the plain path.
                if (keyType == keyTpye.HDCP_KEY_TYPE.getCode() || keyType == keyTpye.ATTESTATION_KEY_TYPE.getCode()) {
                    object = jsonObj.getString("extKey");
                }
                if ((object == null) || (object.length() == 0)) {
                    JSONObject keyObject = new JSONObject(encryptedKey);
                    cipher = keyObject.getString("cipher");
                    iv = keyObject.getString("iv");

                    bytesPrivateKey = null;
                    bytesKey = null;
                } else {
                    // the ext key carries the cipher to write, the key object carries the private key
                    JSONObject keyObject = new JSONObject(object);
                    cipher = keyObject.getString("cipher");
                    iv = keyObject.getString("iv");
                    JSONObject str = new JSONObject(encryptedKey);
                    String privateKeyCipher = str.getString("cipher");
                    String privateKeyIv = str.getString("iv");

                    // In the extKey path the cipher and iv of "key" are not packed into the buffer
                    // but decoded here and sent separately as parameters 709 and 710.
                    bytesPrivateKey = Base64.decode(privateKeyCipher, Base64.NO_PADDING);
                    bytesKey = Base64.decode(privateKeyIv, Base64.NO_PADDING);
                }
                if ((cipher == null) || (iv == null)) {
                    Log.e(TAG, "writeOemKey: cipher or iv is null");
                    return false;
                }
                if ((encryptedKeyHash == null) || (digest == null)) {
                    Log.e(TAG, "writeOemKey: key or keyHash or sign  is null");
                    return false;
                }
                // Flag value 1 equals Base64.NO_PADDING, the same flag the other decodes pass by
                // name.
                byte[] bytesDigest = Base64.decode(digest, 1);

                // Base64.decode throws IllegalArgumentException on malformed input; only
                // JSONException is caught below, so that error reaches the caller of
                // writeOverseaKey.
                byte[] bytesEncryptedWithTag = Base64.decode(cipher, Base64.NO_PADDING);
                int cipherLenWithoutTag = bytesEncryptedWithTag.length - TAG_LEN;
                // The last TAG_LEN bytes are the tag, so a decoded cipher of 16 bytes or fewer
                // leaves no cipher data and is rejected.
                if (cipherLenWithoutTag <= 0) {
                    Log.e(TAG, "writeOemKey: cipher is too short");
                    return false;
                }
                byte[] bytesCipher = new byte[cipherLenWithoutTag];
                byte[] bytesTag = new byte[TAG_LEN];
                System.arraycopy(bytesEncryptedWithTag, 0, bytesCipher, 0, cipherLenWithoutTag);
                System.arraycopy(bytesEncryptedWithTag, cipherLenWithoutTag, bytesTag, 0, TAG_LEN);

                byte[] bytesIv = Base64.decode(iv, Base64.NO_PADDING);
                byte[] bytesEncryptedKeyHash = Base64.decode(encryptedKeyHash, Base64.NO_PADDING);

                // layout: iv | tag | keyHash | cipher
                byte[] bytesEncryptedKeyHashWithTag = new byte[(bytesIv.length + TAG_LEN + bytesEncryptedKeyHash.length)
                        + bytesCipher.length];
                // Example: a 12-byte iv, a 32-byte keyHash and a 48-byte decoded cipher (32 cipher
                // plus 16 tag) give a 92-byte buffer with the tag at offset 12, keyHash at 28 and
                // cipher at 60.
                System.arraycopy(bytesIv, 0, bytesEncryptedKeyHashWithTag, 0, bytesIv.length);
                System.arraycopy(bytesTag, 0, bytesEncryptedKeyHashWithTag, bytesIv.length,
                        TAG_LEN);
                System.arraycopy(bytesEncryptedKeyHash, 0, bytesEncryptedKeyHashWithTag,
                        bytesIv.length + TAG_LEN, bytesEncryptedKeyHash.length);
                System.arraycopy(bytesCipher, 0, bytesEncryptedKeyHashWithTag,
                        bytesIv.length + TAG_LEN + bytesEncryptedKeyHash.length,
                        bytesCipher.length);

                // LinkedHashMap keeps insertion order, so iterating it yields 707, 708, 706, then
                // 709 and 710 when present.
                Map<Integer, Object> cryptoengParams = new LinkedHashMap<>();
                cryptoengParams.put(707, keyType);
                cryptoengParams.put(708, bytesEncryptedKeyHashWithTag);
                cryptoengParams.put(706, bytesDigest);
                // For these two types both entries are added even when extKey was empty, in which
                // case both values are null.
                if (keyType == keyTpye.HDCP_KEY_TYPE.getCode() || keyType == keyTpye.ATTESTATION_KEY_TYPE.getCode()) {
                    cryptoengParams.put(709,
                            bytesPrivateKey);
                    cryptoengParams.put(710,
                            bytesKey);
                }

                // Command id 0 results when getCmdId has no mapping for the type.
                return sendToCryptoengWithoutReturn(getCmdId(keyType), cryptoengParams);
            } catch (JSONException jsonError) {
                Log.e(TAG, "writeOemKey  error:  " + jsonError);
                return false;
            }
        }
        Log.e(TAG, "writeOemKey: jsonString is null ");
        return false;
    }

    /**
     * Returns false without contacting cryptoeng when the key file is missing or empty; the bytes
     * are turned into a string with the platform default charset before parsing.
     */
    public static boolean writeOverseaKey(int keyType) {
        byte[] fileBytes = EngineerHidlHelper.readVendorFile(getKeyFilePatch(keyType));
        boolean keyResult = false;

        if (fileBytes != null && fileBytes.length != 0) {
            String fileStr = new String(fileBytes);
            keyResult = sendKeyInfoToCryptoeng(keyType, fileStr);
        } else {
            Log.d(TAG, "writeOverseaKey fileBytes is null ");
        }
        return keyResult;
    }

    /**
     * True only when cryptoeng returns a non-null result with code 0; a null result, a non-zero
     * code or any thrown exception all give false, so callers cannot tell them apart.
     */
    private static boolean sendToCryptoengWithoutReturn(final int cmdId, Map<Integer, Object> params) {
        try {
            CryptoengManager.Result ret = CryptoengManager.cryptoengInvokeMethod(cmdId, params, null, true);
            if (ret != null) {
                int code = ret.getCode();
                if (code != 0) {
                    Log.e(TAG, "sendToCryptoeng: cryptoeng return fail, code = " + code);
                    return false;
                }
                return true;
            } else {
                Log.w(TAG, "sendToCryptoengWithoutReturn: cryptoengInvokeMethod return null");
            }
        } catch (Exception e) {
            Log.e(TAG, "sendToCryptoeng error : ", e);
        }
        return false;
    }

    /**
     * Builds VENDOR_KEY_FILE_ROOT_PATH + prefix + device name + ".json"; for FIDO on device "foo"
     * that is /data/vendor_de/rpmb_status/.lii/fido_key_foo.json. A type keyTpye.get does not
     * resolve, or one with no case here, yields an empty path.
     */
    private static String getKeyFilePatch(int keyType) {
        StringBuilder stringBuilder = new StringBuilder();
        String deviceStr = SystemProperties.get("ro.product.device");
        String patch = "";
        keyTpye type = keyTpye.get(keyType);

        if (type != null) {
            switch (type) {
                case ROOT_KEY_TYPE:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("root_key_").append(deviceStr).append(".json"));
                    break;
                case FIDO_KEY_TYPE:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("fido_key_").append(deviceStr).append(".json"));
                    break;
                case IFAA_KEY_TYPE:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("ifaa_key_").append(deviceStr).append(".json"));
                    break;
                case FIDO2_KEY_TYPE:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("fido2_key_").append(deviceStr).append(".json"));
                    break;
                case HDCP_KEY_TYPE:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("hdcp_key_").append(deviceStr).append(".json"));
                    break;
                case ATTESTATION_KEY_TYPE:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("attestation_key_").append(deviceStr).append(".json"));
                    break;
                case WIDEVINE_KEY_TYPE_QCOM:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("widevine_key_").append(deviceStr).append(".json"));
                    break;
                case WIDEVINE_KEY_TYPE_MTK:
                    patch = String.valueOf(stringBuilder.append(VENDOR_KEY_FILE_ROOT_PATH).append("mtk_widevine_key_").append(deviceStr).append(".json"));
                    break;
                default:
                    break;
            }

        }
        return patch;
    }

    /**
     * Both Widevine variants share one command id, and any unresolved or unlisted type returns 0.
     */
    private static int getCmdId(int type) {
        int cmdId = 0;

        keyTpye keyType = keyTpye.get(type);

        if (keyType != null) {
            switch (keyType) {
                case ROOT_KEY_TYPE:
                    cmdId = 9012;
                    break;
                case FIDO_KEY_TYPE:
                    cmdId = 9024;
                    break;
                case IFAA_KEY_TYPE:
                    cmdId = 9020;
                    break;
                case FIDO2_KEY_TYPE:
                    cmdId = 9025;
                    break;
                case HDCP_KEY_TYPE:
                    cmdId = 9026;
                    break;
                case ATTESTATION_KEY_TYPE:
                    cmdId = 9023;
                    break;
                case WIDEVINE_KEY_TYPE_QCOM:
                case WIDEVINE_KEY_TYPE_MTK:
                    cmdId = 9021;
                    break;
                default:
                    break;
            }
        }

        return cmdId;
    }

    /**
     * True only when the key file reads back non-empty and ro.vendor.oplus.oversea_oem is exactly
     * 1; an exception during the read or property lookup is logged and gives false.
     */
    public static boolean isOverseaWriteKey(int keyType) {
        try {
            byte[] fileBytes = EngineerHidlHelper.readVendorFile(getKeyFilePatch(keyType));
            if (fileBytes != null && fileBytes.length != 0) {
                return SystemProperties.getInt("ro.vendor.oplus.oversea_oem", 0) == 1;
            } else {
                Log.d(TAG, "isOverseaWriteKey file is null ");
            }
        } catch (Exception e) {
            Log.e(TAG, "isOverseaWriteKey  Exception =" + e);
        }

        return false;
    }
}
