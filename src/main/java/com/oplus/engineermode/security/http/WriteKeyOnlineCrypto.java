/*
 * Rebuilds a secp256r1 (P-256) public key from raw X and Y coordinate bytes and returns its
 * standard encoded form as a single-line Base64 string. If any step fails, it returns null
 * instead.
 */
package com.oplus.engineermode.security.http;

import android.util.Base64;

import com.oplus.engineermode.utils.Log;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class WriteKeyOnlineCrypto {
    private final static String TAG = "WriteKeyOnlineCrypto";

    public static String transferPublicKey(byte[] rawKeyX, byte[] rawKeyY) {
        try {
            // 创建 ECParameterSpec（椭圆曲线参数规范）
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            // Initialising the EC parameters by curve name yields the full curve spec, so callers
            // only have to supply the point coordinates.
            parameters.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec ecParameterSpec =
                    parameters.getParameterSpec(ECParameterSpec.class);

            // Signum 1 reads each byte array as an unsigned big-endian number, so a leading byte
            // such as 0x80 does not make the coordinate negative.
            ECPoint publicKeyPoint = new ECPoint(
                    new BigInteger(1, rawKeyX),
                    new BigInteger(1, rawKeyY)
            );
            ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(
                    publicKeyPoint,
                    ecParameterSpec
            );

            // 生成公钥
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // NO_PADDING drops trailing '=' but does not turn off line wrapping, so the replace
            // strips the inserted newlines to keep the result on one line.
            return Base64.encodeToString(keyFactory.generatePublic(publicKeySpec).getEncoded(), Base64.NO_PADDING)
                    .replace("\n", "");
        } catch (Exception e) {
            // An exception from the provider lookup, parameter setup or key generation is logged
            // and turned into null, so callers must check for null.
            Log.e(TAG, "transferPublicKey: ", e);
            return null;
        }
    }
}
