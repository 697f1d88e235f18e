/*
 * Checks RSA signatures on Base64 payloads against an embedded X.509-encoded public key, then
 * compares the parsed fields with the running device. decryptNVID and decryptCertification each
 * split the decoded bytes into a fixed-length data block and a 256-byte signature and pass both to
 * signatureVerify. Only when verification succeeds is the data block parsed into a result object
 * flagged as passed; every other path returns a result flagged as failed. The two *ResultVerify
 * methods then compare a result's fields with Build.getSerial() and, for NV IDs, the
 * ro.board.platform property, so they belong after the matching decrypt call.
 */
package com.oplus.engineermode.development.base;

import android.os.Build;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class MESDecryptTool {
    private static final String ALGORITHM_RSA = "RSA";
    private static final String TEST_PUBLIC_KEY_FOR_NVID = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtdcazTeYd+pOc8CA47jYWsijyq1m1LlbjnGyij9Ks"
            + "/sXDAyPbSB/SJ8i07s/MrEBYeQvi1LXMybaGVYlOFrPDWTTHh4lHcv4wLvEleYqFwLiJTdCr765C5OS8UcfYvPgktOYNcQPopfn06i4W+UJG4RldXDqAzsxcXy162h5kjr+TqvBo8Yg0JS8zz3blKEYoH3oq+RSaqFmHKHdLDFS6GQifPlOA2LXB/YNNfUx8i8GAd9Bz1aJxMsTcHPtaw3j5E86zyh36OvI3nP4R88Ah14XjfZb8c9Cy1+WgWth5OaOyUo4vOd/iptAOvDfAcQLrRyEelGcws6hpLQoB5uwOQIDAQAB";
    private static final String PUBLIC_KEY_FOR_NVID = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnlc1tZTlKUEdaDwvhH3Q3Nzxb6royv"
            + "kzVM4LZceKXcQnc6UODCpJIAUZ/6m21ox6fDUBxNHfi7cByvcVswRl6EWfpNHqsh/k8XPfIoYNI24zDNlB1qj1ted7loGD"
            + "H5YgrRS6KvX38vHqEiWobLyiRBXzNu8O20P0XFHRFj5y8IQL67dMRLcIWB6T+3z2AlRgNfoQHv6KUHYvV+oGikSO2vMSfH"
            + "D5LPBl0ws9rxLCNot7oGFybEKOv/fiUkJ91uJExTMJbGg0IVa+J0IQtqyiIU4Qm5I5hBazPJrHcDqEzWyTdYv1SfcIEf9P"
            + "FK4llCYFIlzmBNCso76umhNAUcsZzQIDAQAB";
    private static final String TAG = "MESDecryptTool";

    /**
     * Rebuilds the public key from the Base64 constant on every call. Errors while decoding the
     * key are thrown to the caller, while algorithm, key or signature errors during verification
     * are logged and give false.
     */
    public static boolean signatureVerify(byte[] originData, byte[] signData) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        byte[] publicKeyBytes = Base64.getDecoder().decode(PUBLIC_KEY_FOR_NVID);
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        if (publicKey == null) {
            return false;
        }
        try {
            // SHA256withRSA hashes originData with SHA-256 and checks it against a PKCS#1 v1.5 RSA
            // signature.
            Signature rsaSignature = Signature.getInstance("SHA256withRSA");
            rsaSignature.initVerify(publicKey);
            rsaSignature.update(originData);
            return rsaSignature.verify(signData);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            Log.e(TAG, "signatureVerify ERROR: " + e.getMessage());
        }
        return false;
    }

    /**
     * The decoded input must hold at least 96 + 256 = 352 bytes: bytes 0-95 are the signed data,
     * bytes 96-351 are the signature, and anything after is ignored. Invalid Base64 or a shorter
     * array throws before the try block, so the exception reaches the caller instead of becoming a
     * failed result.
     */
    public static NVIDDecryptResult decryptNVID(String encryptNVID) {
        if (!TextUtils.isEmpty(encryptNVID)) {
            byte[] decodeNVID = Base64.getDecoder().decode(encryptNVID);
            byte[] originData = new byte[NVIDDecryptResult.NV_ID_ORIGIN_DATA_LENGTH];
            byte[] signData = new byte[NVIDDecryptResult.NV_ID_SIGN_DATA_LENGTH];
            System.arraycopy(decodeNVID, 0, originData, 0, NVIDDecryptResult.NV_ID_ORIGIN_DATA_LENGTH);
            System.arraycopy(decodeNVID, NVIDDecryptResult.NV_ID_ORIGIN_DATA_LENGTH, signData, 0,
                    NVIDDecryptResult.NV_ID_SIGN_DATA_LENGTH);
            try {
                boolean verifyPass = signatureVerify(originData, signData);
                if (verifyPass) {
                    NVIDDecryptResult decryptResult = new NVIDDecryptResult(true);
                    decryptResult.parseDecryptResult(originData);
                    return decryptResult;
                } else {
                    Log.d(TAG, "signature verify failed");
                }
            } catch (Exception e) {
                Log.e(TAG, "decryptNVID ERROR: " + e.getMessage());
            }
        }
        // Null or empty input, a failed signature check, or an exception inside the try all end
        // here, giving a result whose pass flag is false and whose string fields stay null.
        return new NVIDDecryptResult(false);
    }

    /**
     * Returns true only when the result is flagged as passed, has a non-empty NV ID, its chip ID
     * equals the device serial, and its platform equals ro.board.platform. A null result or any
     * mismatch gives false. Build.getSerial() can throw SecurityException if the app lacks the
     * permission Android requires for it.
     */
    public static boolean NVIDDecryptResultVerify(NVIDDecryptResult result) {
        boolean verifyPass = false;
        if (result != null) {
            String serial = Build.getSerial();
            String platform = SystemProperties.get("ro.board.platform");
            String chipid = result.getChipID();
            String getPlatform = result.getPlatform();
            String decryptNVID = result.getDecryptNVID();
            if (result.isDecryptPass() && !TextUtils.isEmpty(decryptNVID) && !TextUtils.isEmpty(chipid)
                    && chipid.equals(serial) && !TextUtils.isEmpty(getPlatform)
                    && getPlatform.equals(platform)) {
                verifyPass = true;
            }
        }
        return verifyPass;
    }

    /**
     * Follows the same flow as decryptNVID but needs at least 208 + 256 = 464 decoded bytes. Here
     * too, invalid Base64 or short input throws out of the method rather than returning a failed
     * result.
     */
    public static CertificationDecryptResult decryptCertification(String encryptCertification) {
        if (!TextUtils.isEmpty(encryptCertification)) {
            byte[] decodeCertification = Base64.getDecoder().decode(encryptCertification);
            // 208 bytes of origin data followed by a 256-byte signature
            byte[] originData = new byte[208];
            byte[] signData = new byte[256];
            System.arraycopy(decodeCertification, 0, originData, 0, 208);
            System.arraycopy(decodeCertification, 208, signData, 0, 256);
            try {
                boolean verifyPass = signatureVerify(originData, signData);
                if (verifyPass) {
                    CertificationDecryptResult decryptResult = new CertificationDecryptResult(true);
                    decryptResult.parseDecryptResult(originData);
                    return decryptResult;
                } else {
                    Log.d(TAG, "decryptCertification signature verify failed");
                }
            } catch (Exception e) {
                Log.e(TAG, "decryptCertification ERROR: " + e.getMessage());
            }
        }
        return new CertificationDecryptResult(false);
    }

    /**
     * Passes only when the device serial is non-empty and equals the result's reserve1 field. A
     * null result, or a result that was never parsed so its reserve1 is null, gives false.
     */
    public static boolean CertificationDecryptResultVerify(CertificationDecryptResult result) {
        boolean verifyPass = false;
        if (result != null) {
            String serial = Build.getSerial();
            String getSerial = result.getReserve1();
            if (!TextUtils.isEmpty(serial) && serial.equals(getSerial)) {
                verifyPass = true;
            }
        }
        return verifyPass;
    }
}
