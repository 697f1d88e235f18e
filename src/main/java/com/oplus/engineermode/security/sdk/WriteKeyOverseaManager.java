/*
 * Writes a device key into the secure environment from a JSON file already on the vendor
 * partition, and checks whether that path applies. writeOverseaKey finds the file for the key type
 * through getKeyFilePatch and reads it. sendKeyInfoToCryptoeng then decodes the Base64 fields,
 * splits the cipher into body and tag, and packs the bytes into a parameter map. That map is sent
 * under the command id from getCmdId through sendToCryptoengWithoutReturn. isOverseaWriteKey uses
 * the same file lookup plus a system property to decide whether the device should use this path.
 */
package com.oplus.engineermode.security.sdk;

import android.util.Base64;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.security.sdk.teeutil.cryptoeng.CryptoengManager;
import com.oplus.engineermode.security.sdk.teeutil.type.keyTpye;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteKeyOverseaManager{

    private static final boolean DEBUG = false;
    protected static final String TAG = "WriteKeyOverseaManager";

    private static final String VENDOR_KEY_FILE_ROOT_PATH = "/data/vendor_de/rpmb_status/.lii/";
    /**
     * Number of bytes at the end of the decoded cipher that are split off as the tag; a cipher of
     * this length or shorter is rejected.
     */
    protected static final int TAG_LEN = 16;

    /**
     * Returns false on a null string, on any JSONException (including a missing "key", "keyHash",
     * "sign" or required "extKey" member), on a cipher too short to hold a tag, or when cryptoeng
     * fails; otherwise it returns what sendToCryptoengWithoutReturn reports.
     */
    private static boolean sendKeyInfoToCryptoeng(int keyType, String jsonString) {
        if (jsonString == null) {
            Log.e(TAG, "writeOemKey: jsonString is null ");
            return false;
        }
        try {
            JSONObject JsonObject = new JSONObject(jsonString);
            String keyJson = JsonObject.getString("key");
            String keyHash = JsonObject.getString("keyHash");
            String sign = JsonObject.getString("sign");
            String extKey = null;
            // Only HDCP and attestation types read "extKey", and for them a missing member throws
            // and ends in false; every other type leaves extKey null.
            if (keyType == keyTpye.HDCP_KEY_TYPE.getCode() || keyType == keyTpye.ATTESTATION_KEY_TYPE.getCode()) {
                extKey = JsonObject.getString("extKey");
            }
            String cipher;
            String iv;
            byte[] extKeyEncode;
            byte[] extKeyIvEncode;
            // With no ext key, the "key" object's cipher and iv are packed into the main blob.
            // With an ext key the roles swap: extKey supplies the packed cipher and iv, and the
            // "key" object's cipher and iv are only decoded and sent as separate parameters 709
            // and 710.
            if (extKey == null || extKey.length() == 0) {
                JSONObject jsonObj = new JSONObject(keyJson);
                cipher = jsonObj.getString("cipher");
                iv = jsonObj.getString("iv");
                extKeyEncode = null;
                extKeyIvEncode = null;
            } else {
                JSONObject jsonObj = new JSONObject(extKey);
                cipher = jsonObj.getString("cipher");
                iv = jsonObj.getString("iv");
                JSONObject realJsonObj = new JSONObject(keyJson);
                String extKeyJson = realJsonObj.getString("cipher");
                String extKeyIvJson = realJsonObj.getString("iv");
                extKeyEncode = Base64.decode(extKeyJson, Base64.NO_PADDING);
                extKeyIvEncode = Base64.decode(extKeyIvJson, Base64.NO_PADDING);
            }
            if (cipher == null || iv == null) {
                Log.e(TAG, "writeOemKey: cipher or iv is null");
                return false;
            }
            if (keyHash == null || sign == null) {
                Log.e(TAG, "writeOemKey: key or keyHash or sign  is null");
                return false;
            }

            byte[] signBytes = Base64.decode(sign, Base64.NO_PADDING);
            byte[] cipherBytes = Base64.decode(cipher, Base64.NO_PADDING);

            // Worked example: a 48-byte decoded cipher gives length 32, so bytes 0..31 become the
            // body and bytes 32..47 the tag.
            int length = cipherBytes.length - TAG_LEN;
            if (length <= 0) {
                Log.e(TAG, "writeOemKey: cipher is too short");
                return false;
            }
            byte[] cipherBytes_new = new byte[length];
            byte[] tagBytes = new byte[TAG_LEN];
            System.arraycopy(cipherBytes, 0, cipherBytes_new, 0, length);
            System.arraycopy(cipherBytes, length, tagBytes, 0, TAG_LEN);

            byte[] ivBytes = Base64.decode(iv, Base64.NO_PADDING);
            byte[] keyHashBytes = Base64.decode(keyHash, Base64.NO_PADDING);

            // layout sent to cryptoeng: iv | tag | keyHash | cipher
            byte[] cipherBytesAll = new byte[ivBytes.length + tagBytes.length + keyHashBytes.length + cipherBytes_new.length];
            // With a 12-byte iv, the 16-byte tag, a 32-byte keyHash and a 32-byte body, the blob
            // is 92 bytes, and the offsets advance 0, 12, 28, 60.
            int pos = 0;

            System.arraycopy(ivBytes, 0, cipherBytesAll, pos, ivBytes.length);
            pos += ivBytes.length;

            System.arraycopy(tagBytes, 0, cipherBytesAll, pos, tagBytes.length);
            pos += tagBytes.length;

            System.arraycopy(keyHashBytes, 0, cipherBytesAll, pos, keyHashBytes.length);
            pos += keyHashBytes.length;

            System.arraycopy(cipherBytes_new, 0, cipherBytesAll, pos, cipherBytes_new.length);

            // A LinkedHashMap keeps the parameters in insertion order: 707, 708 and 706, then 709
            // and 710 for the two ext-key types.
            Map<Integer, Object> inParam = new LinkedHashMap<>();
            inParam.put(707, keyType);
            inParam.put(708, cipherBytesAll);
            inParam.put(706, signBytes);
            if (keyType == keyTpye.HDCP_KEY_TYPE.getCode() || keyType == keyTpye.ATTESTATION_KEY_TYPE.getCode()){
                inParam.put(709, extKeyEncode);
                inParam.put(710, extKeyIvEncode);
            }
            return sendToCryptoengWithoutReturn(getCmdId(keyType), inParam);
        } catch (JSONException e) {
            Log.e(TAG, "writeOemKey  error:  " + e);
            return false;
        }
    }

    /**
     * The file bytes are turned into text with the platform default charset, which is UTF-8 on
     * Android, and passed on as JSON; a null or empty read returns false before any parsing.
     */
    public static boolean writeOverseaKey(int keyTpye) {
        byte[] fileBytes = EngineerHidlHelper.readVendorFile(getKeyFilePatch(keyTpye));
        if (fileBytes == null || fileBytes.length == 0) {
            Log.d(TAG, "writeOverseaKey fileBytes is null ");
            return false;
        } else {
            String fileBytesString = new String(fileBytes);
            return sendKeyInfoToCryptoeng(keyTpye, fileBytesString);
        }
    }

    /**
     * Success needs a non-null result whose code is 0. A null result, a non-zero code or any
     * exception thrown by the invoke all come back as false, so callers cannot tell these cases
     * apart.
     */
    private static boolean sendToCryptoengWithoutReturn(int cmdId, Map<Integer, Object> inParam) {
        try {
            CryptoengManager.Result result = CryptoengManager.cryptoengInvokeMethod(cmdId, inParam, null, true);
            if (result != null) {
                int cryptoengReturnVal = result.getCode();
                if (cryptoengReturnVal != 0) {
                    Log.e(TAG, "sendToCryptoeng: cryptoeng return fail, code = " + cryptoengReturnVal);
                    return false;
                }
                return true;
            }
            Log.w(TAG, "sendToCryptoengWithoutReturn: cryptoengInvokeMethod return null");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "sendToCryptoeng error : ", e);
            return false;
        }
    }

    /**
     * Builds root path + type prefix + ro.product.device + ".json". For example, FIDO_KEY_TYPE on
     * device "abc" gives /data/vendor_de/rpmb_status/.lii/fido_key_abc.json. An unknown code, or a
     * type with no case, returns the empty string.
     */
    private static String getKeyFilePatch(int keyType) {
        StringBuilder patch = new StringBuilder();
        String device = SystemProperties.get("ro.product.device");
        String path = "";

        keyTpye type = keyTpye.get(keyType);
        if (type != null) {
            switch (type) {
                case ROOT_KEY_TYPE:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "root_key_" + device + ".json").toString();
                    break;
                case FIDO_KEY_TYPE:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "fido_key_" + device + ".json").toString();
                    break;
                case IFAA_KEY_TYPE:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "ifaa_key_" + device + ".json").toString();
                    break;
                case FIDO2_KEY_TYPE:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "fido2_key_" + device + ".json").toString();
                    break;
                case HDCP_KEY_TYPE:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "hdcp_key_" + device + ".json").toString();
                    break;
                case ATTESTATION_KEY_TYPE:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "attestation_key_" + device + ".json").toString();
                    break;
                case WIDEVINE_KEY_TYPE_QCOM:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "widevine_key_" + device + ".json").toString();
                    break;
                case WIDEVINE_KEY_TYPE_MTK:
                    path = patch.append(VENDOR_KEY_FILE_ROOT_PATH + "mtk_widevine_key_" + device + ".json").toString();
                    break;
                default:
                    break;
            }
        }

        return path;
    }

    /**
     * An unmapped or unknown type leaves the id at 0. Both Widevine variants share one id, even
     * though their files differ.
     */
    private static int getCmdId(int keyType) {
        int cmdId = 0;
        keyTpye type = keyTpye.get(keyType);
        if (type != null) {
            switch (type) {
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
     * Returns true only when the key file for this type reads back non-empty and
     * ro.vendor.oplus.oversea_oem equals 1 (0 when unset). Any exception is logged and gives
     * false.
     */
    public static boolean isOverseaWriteKey(int keyType){
        boolean result = false;
        try {
            byte[] fileBytes = EngineerHidlHelper.readVendorFile(getKeyFilePatch(keyType));
            if (fileBytes == null || fileBytes.length == 0) {
                Log.d(TAG, "isOverseaWriteKey file is null ");
                return false;
            }
            result = SystemProperties.getInt("ro.vendor.oplus.oversea_oem",0) == 1;
        } catch (Exception e) {
            Log.e(TAG, "isOverseaWriteKey " + " Exception =" + e);
        }
        return result;
    }
}
