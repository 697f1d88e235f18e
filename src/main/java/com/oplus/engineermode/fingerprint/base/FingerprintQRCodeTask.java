package com.oplus.engineermode.fingerprint.base;

/**
 * Lifecycle: init registers the callback, getQRCodeInfo requests a code, and deinit unregisters
 * the callback.
 */
public interface FingerprintQRCodeTask {

    /**
     * init Register fingerprint qr code event callback
     * @param callback Fingerprint QR code event callback
     */
    public void init(FingerprintQRCodeCallback callback);

    /**
     * deinit Unregister fingerprint qr code event callback
     */
    public void deinit();

    /**
     * getQRCodeInfo Get fingerprint qr code, will trigger onQRCodeShowUpdate callback
     */
    public void getQRCodeInfo();

}
