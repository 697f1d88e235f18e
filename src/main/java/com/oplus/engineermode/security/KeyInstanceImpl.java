/*
 * Static getters each return a new KeyInstance for one kind of key or certificate, and each
 * instance answers its two queries by calling SecurityInterface, a feature flag or a constant.
 * Nothing is cached, so every query reaches SecurityInterface again and may return a different
 * answer. StrongBoxKey is the only one that keeps state, the Context it was built with.
 * isKeyImported never calls isSupport itself, so on a device without support its result depends
 * only on the underlying call.
 */
package com.oplus.engineermode.security;

import android.content.Context;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;

/**
 * The key classes are private, so these static getters are the only way to get an instance from
 * outside this class.
 */
public class KeyInstanceImpl {

    public static KeyInstance getRpmbKey() {
        return new RpmbKey();
    }

    public static KeyInstance getSOTERKey() {
        return new SOTERKey();
    }

    public static KeyInstance getIFAAKey() {
        return new IFAAKey();
    }

    public static KeyInstance getCryptoKey() {
        return new CryptoKey();
    }

    public static KeyInstance getWidevineL1Key() {
        return new WidevineL1Key();
    }

    public static KeyInstance getHdcpKey() {
        return new HdcpKey();
    }

    public static KeyInstance getGoogleKey() {
        return new GoogleKey();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getRKPKey() {
        return new RKPKey();
    }

    public static KeyInstance getFidoKey() {
        return new FidoKey();
    }

    public static KeyInstance getPKICert() {
        return new PKICert();
    }

    public static KeyInstance getPKIGroupCert() {
        return new PKIGroupCert();
    }

    public static KeyInstance getFido2Key() {
        return new Fido2Key();
    }

    public static KeyInstance getRkpDefaultKey() {
        return new RkpDefaultKey();
    }

    public static KeyInstance getRkpWidevineKey() {
        return new RkpWidevineKey();
    }

    /**
     * The Context is kept for the life of the returned object and used on every query, so the
     * caller must pass one that stays valid that long.
     */
    public static KeyInstance getStrongBoxKey(Context context) {
        return new StrongBoxKey(context);
    }

    private static class StrongBoxKey implements KeyInstance {
        private final Context mContext;

        public StrongBoxKey(Context context) {
            mContext = context;
        }

        @Override
        public boolean isSupport() {
            // Both StrongBox queries pass the stored Context through unchanged.
            return SecurityInterface.isStrongBoxSupport(mContext);
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.isStrongBoxProvisioned(mContext);
        }
    }

    private static class WidevineL1Key implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isWideVineL1Support();
        }

        @Override
        public boolean isKeyImported() {
            // Import status here comes from a verify call that returns a boolean, not a status
            // code compared with zero.
            return SecurityInterface.verifyWideVineKey();
        }
    }

    private static class RkpWidevineKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isSupportRkpWidevine();
        }

        @Override
        public boolean isKeyImported() {
            // Only a non-null result from genRkpInfo with the "widevine" tag counts as imported;
            // the contents of that result are not checked.
            return null != SecurityInterface.genRkpInfo("widevine");
        }
    }

    private static class RkpDefaultKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isSupportRkpDefault();
        }

        @Override
        public boolean isKeyImported() {
            // Same test as the widevine variant but with the "default" tag, so the two can differ
            // on the same device.
            return null != SecurityInterface.genRkpInfo("default");
        }
    }

    private static class Fido2Key implements KeyInstance {

        @Override
        public boolean isSupport() {
            return SecurityInterface.isFido2KeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // Only a status of exactly 0 counts as imported; any other value, negative or
            // positive, reads as not imported.
            return SecurityInterface.getFido2keyStatus() == 0;
        }
    }

    private static class FidoKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isFidoKeySupport();
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.getFidokeyStatus() == 0;
        }
    }

    private static class GoogleKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            // Always supported, so callers that gate on isSupport always go on to the import
            // check.
            return true;
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.isGoogleKeyImport();
        }
    }

    private static class HdcpKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            // Support is a fixed feature option rather than a runtime query, so it cannot change
            // while the app runs.
            return ReserveFeatureOptions.HDCP_KEY_SUPPORTED;
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.queryHDCPKeyStatus();
        }
    }


    private static class IFAAKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isIFAAKeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // Same zero-means-imported rule as the other status-code keys.
            return SecurityInterface.getIFAAkeyStatus() == 0;
        }
    }

    private static class PKICert implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isPKICertSupport();
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.getPKICertStatus() == 0;
        }
    }

    private static class PKIGroupCert implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isPKIGroupCertSupport();
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.getPKIGroupCertStatus() == 0;
        }
    }

    private static class SOTERKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isSoterKeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // Import is judged by the result of verifying the key pair: 0 passes, and any other
            // result is not imported.
            return SecurityInterface.verifyAttkKeyPair() == 0;
        }
    }

    private static class RpmbKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            // Always supported, so only getRpmbState decides what the caller sees.
            return true;
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.getRpmbState() == 0;
        }
    }

    private static class CryptoKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isCryptoSupport();
        }

        @Override
        public boolean isKeyImported() {
            // The import check is a crypto command with argument 1, and a return of 0 means
            // imported; any other return means not imported.
            return SecurityInterface.runCryptoCmd((byte) 1) == 0;
        }
    }

    private static class RKPKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isSupportRkp();
        }

        @Override
        public boolean isKeyImported() {
            // Calls the genRkpInfo overload with no tag, unlike RkpDefaultKey and RkpWidevineKey,
            // and treats any non-null result as imported.
            return SecurityInterface.genRkpInfo() != null;
        }
    }
}
