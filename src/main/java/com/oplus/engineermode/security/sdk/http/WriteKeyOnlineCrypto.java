package com.oplus.engineermode.security.sdk.http;

import android.util.Base64;

import com.oplus.engineermode.utils.Log;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class WriteKeyOnlineCrypto {
    private static final String TAG = "WriteKeyOnlineCrypto";

    /**
     * transfer public key X and Y to a Base64 string of the encoded EC public key
     * @param publicKeyX public key X
     * @param publicKeyY public key Y
     * @return Base64 string of the encoded public key, or null on failure
     */
    public static String transferPublicKey(byte[] publicKeyX, byte[] publicKeyY) {
        try {
            // Any failure, including an invalid point, is logged and returns null.
            AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance("EC");
            algorithmParameters.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec ecParameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
            // X and Y are read as unsigned big-endian integers, so a leading byte of 0x80 or above
            // is not taken as negative. The point is placed on secp256r1.
            ECPoint ecPoint = new ECPoint(new BigInteger(1, publicKeyX), new BigInteger(1, publicKeyY));
            ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PublicKey publicKey = keyFactory.generatePublic(ecPublicKeySpec);
            // getEncoded yields the X.509 SubjectPublicKeyInfo bytes. NO_PADDING alone still wraps
            // lines, hence the newline removal.
            return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_PADDING).replace("\n","");
        } catch (Exception e) {
            Log.e(TAG, "transferPublicKey: ", e);
        }
        return null;
    }
}
