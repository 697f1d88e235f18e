package com.oplus.engineermode.fingerprint.base;

/**
 * Receives QR code values produced by a FingerprintQRCodeTask.
 */
public interface FingerprintQRCodeCallback {
    /**
     * QR code value update
     * @param value Updated QR code value
     */
    public void  onQRCodeShowUpdate(String value);
}
