package com.oplus.engineermode.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;

/**
 * Checks that the device's keystore can attest keys with the imported attestation keys: a key pair
 * is made with an attestation challenge, and its certificate chain must verify up to the root.
 * Each test throws when the keystore, the attestation or the chain fails.
 */
public class KeyAttestationTest {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "engineermode_key_attestation_test";
    private static final byte[] CHALLENGE = "engineermode".getBytes(StandardCharsets.UTF_8);

    public void testRsaAttestation() throws Exception {
        testAttestation(KeyProperties.KEY_ALGORITHM_RSA, new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setAttestationChallenge(CHALLENGE)
                .build());
    }

    public void testEcAttestation() throws Exception {
        testAttestation(KeyProperties.KEY_ALGORITHM_EC, new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(CHALLENGE)
                .build());
    }

    private void testAttestation(String algorithm, KeyGenParameterSpec spec) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, ANDROID_KEY_STORE);
            generator.initialize(spec);
            generator.generateKeyPair();
            Certificate[] chain = keyStore.getCertificateChain(KEY_ALIAS);
            if (chain == null || chain.length < 2) {
                throw new IllegalStateException("no attestation certificate chain");
            }
            // each certificate is signed by the next one, the last by itself (the root)
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = (X509Certificate) chain[i];
                X509Certificate issuer = (X509Certificate) chain[Math.min(i + 1, chain.length - 1)];
                cert.checkValidity();
                cert.verify(issuer.getPublicKey());
            }
        } finally {
            keyStore.deleteEntry(KEY_ALIAS);
        }
    }
}
