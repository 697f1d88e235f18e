/*
 * Crypto and hex helpers for the secrecy login exchange. A fresh random AES key encrypts the form
 * body (AES/CFB, no padding, output as lowercase hex), and the same key is wrapped with RSA-OAEP
 * SHA-256 under a Base64 X.509 public key. The server's reply is then hex-decoded and
 * AES-decrypted with that key. The class holds no state and every method is static.
 */
package com.oplus.engineermode.secrecy.utils;

import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptTools {
    private static final String ALGORITHM_AES = "AES";
    private static final String ALGORITHM_RSA = "RSA";
    private static final char[] DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    private static final String TAG = "CryptTools";
    private static final int AES_KEY_SIZE = 32;

    /**
     * Null in gives null out. Otherwise each byte becomes two characters, high nibble first:
     * {0x0A, (byte)0xFF} gives "0aff".
     */
    public static char[] encodeHexLower(byte data[]) {
        return data == null ? null : encodeHex(data, DIGITS_LOWER);
    }

    /**
     * Masking before the unsigned shift keeps the indexes within 0–15 for negative bytes:
     * (byte)0xFF gives index 15 for both nibbles. The output is twice as long as the input.
     */
    public static char[] encodeHex(byte[] data, char[] digits) {
        int len = data.length;
        char out[] = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            out[j++] = digits[(0xF0 & data[i]) >>> 4];
            out[j++] = digits[0xF & data[i]];
        }
        return out;
    }

    /**
     * Reverses encodeHex and accepts either letter case. An odd length throws, and each pair of
     * characters becomes one byte: "0aFF" gives {0x0A, (byte)0xFF}.
     */
    public static byte[] decodeHex(String encoded) {
        int len = encoded.length();
        if ((len & 0x01) != 0) {
            throw new IllegalArgumentException();
        }
        byte[] out = new byte[len >> 1];
        // 二进制转换
        int i = 0;
        int j = 0;
        while (j < len) {
            int f = Character.digit(encoded.charAt(j), 16);
            if (f == -1) {
                throw new IllegalArgumentException();
            }
            f = f << 4;
            j++;
            f = f | Character.digit(encoded.charAt(j), 16);
            if (f == -1) {
                throw new IllegalArgumentException();
            }
            j++;
            out[i] = (byte) (f & 0xFF);
            i++;
        }

        return out;
    }

    /**
     * CFB without padding keeps the ciphertext the same length as the UTF-8 plaintext, so 5 bytes
     * become 10 hex characters. Any failure is logged and returns an empty string instead of
     * throwing.
     */
    public static String aesEncrypt(String plainText, byte[] key) {
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key, ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            // The key bytes also serve as the IV; with the 16-byte keys from getSecureRandomKey,
            // this matches the 16-byte IV that AES/CFB requires.
            IvParameterSpec iv = new IvParameterSpec(key);
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
            byte[] result = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8.name()));
            return new String(CryptTools.encodeHexLower(result));
        } catch (Exception exp) {
            Log.d(TAG, exp.getMessage());
            return "";
        }
    }

    /**
     * Returns null on any failure, for example when AES rejects the key length.
     */
    public static byte[] aesDecrypt(byte[] cipher, byte[] key) {
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key, ALGORITHM_AES);
            Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(key);
            c.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
            return c.doFinal(cipher);
        } catch (Exception exp) {
            Log.d(TAG, exp.getMessage());
            return null;
        }
    }

    /**
     * Produces 16 random bytes (AES_KEY_SIZE / 2 = 32 / 2), an AES-128 key that can also serve as
     * the IV in the AES helpers.
     */
    public static byte[] getSecureRandomKey() {
        byte[] key = new byte[AES_KEY_SIZE / 2];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(key);
        return key;
    }

    /**
     * Wraps the raw key bytes with RSA-OAEP SHA-256 under the decoded public key and hex-encodes
     * the result. Unlike the AES helpers, this method lets exceptions propagate to the caller.
     */
    public static String encrypt(byte[] key, String publickKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        X509EncodedKeySpec spec =
                new X509EncodedKeySpec(Base64.getDecoder().decode(publickKey));
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWITHSHA-256ANDMGF1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        byte[] result = cipher.doFinal(key);
        return new String(CryptTools.encodeHex(result, DIGITS_LOWER));
    }
}
