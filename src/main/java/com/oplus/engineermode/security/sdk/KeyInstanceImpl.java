/*
 * Supplies one factory method per kind of device key or certificate, each returning a new
 * KeyInstance backed by a private nested class. Each nested class answers isSupport and
 * isKeyImported mostly by calling SecurityInterface and turning its result into a boolean. Two
 * kinds report support as a constant, and HDCP takes support from a ReserveFeatureOptions flag.
 * The nested classes declare no fields, so every instance behaves the same as any other of its
 * kind.
 */
package com.oplus.engineermode.security.sdk;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;

public class KeyInstanceImpl {

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getRpmbKey() {
        // Each call builds a new object and nothing is cached; since the nested classes hold no
        // state, creating many of them changes no result.
        return new RpmbKey();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getSOTERKey() { return new SOTERKey(); }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getIFAAKey() {
        return new IFAAKey();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getCryptoKey() { return new CryptoKey(); }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getWidevineL1Key() {
        return new WidevineL1Key();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getHdcpKey() {
        return new HdcpKey();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getGoogleKey() {
        return new GoogleKey();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getFidoKey() {
        return new FidoKey();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getPKICert() {
        return new PKICert();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getFido2Key() {
        return new Fido2Key();
    }

    /**
     * Get key status instance
     * @return Key instance
     */
    public static KeyInstance getRKPKey() {
        return new RKPKey();
    }

    /**
     * Both answers pass SecurityInterface booleans straight through with no conversion.
     */
    private static class WidevineL1Key implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isWideVineL1Support();
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.verifyWideVineKey();
        }
    }

    private static class SOTERKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isSoterKeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // Only a status of 0 counts as imported; any other value, negative or positive,
            // reports the key as not imported.
            return SecurityInterface.verifyAttkKeyPair() == 0;
        }
    }

    private static class RpmbKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            // Support is reported as true with no query, so only the import check reaches
            // SecurityInterface for this kind.
            return true;
        }

        @Override
        public boolean isKeyImported() {
            // Same convention as the other status checks: 0 means imported, every other code means
            // not imported.
            return SecurityInterface.getRpmbState() == 0;
        }
    }

    private static class HdcpKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            // Support is read from a ReserveFeatureOptions flag instead of being asked of
            // SecurityInterface, unlike most other kinds here.
            return ReserveFeatureOptions.HDCP_KEY_SUPPORTED;
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.queryHDCPKeyStatus();
        }
    }

    private static class CryptoKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isCryptoSupport();
        }

        @Override
        public boolean isKeyImported() {
            // Sends command byte 1 and counts a return of 0 as imported; for example a return of
            // -1 or 2 yields false.
            return SecurityInterface.runCryptoCmd((byte) 1) == 0;
        }
    }

    private static class GoogleKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            // Like RpmbKey, support is true unconditionally and only the import state is queried.
            return true;
        }

        @Override
        public boolean isKeyImported() {
            return SecurityInterface.isGoogleKeyImport();
        }
    }

    private static class IFAAKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isIFAAKeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // A status of 0 means imported; any other code means not imported.
            return SecurityInterface.getIFAAkeyStatus() == 0;
        }
    }

    private static class FidoKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isFidoKeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // Zero status is the only value mapped to imported.
            return SecurityInterface.getFidokeyStatus() == 0;
        }
    }

    private static class Fido2Key implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isFido2KeySupport();
        }

        @Override
        public boolean isKeyImported() {
            // Same zero-means-imported mapping as FidoKey, through a separate status call.
            return SecurityInterface.getFido2keyStatus() == 0;
        }
    }

    private static class PKICert implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isPKICertSupport();
        }

        @Override
        public boolean isKeyImported() {
            // The certificate counts as present only when the status call returns 0.
            return SecurityInterface.getPKICertStatus() == 0;
        }
    }

    private static class RKPKey implements KeyInstance {
        @Override
        public boolean isSupport() {
            return SecurityInterface.isSupportRkp();
        }

        @Override
        public boolean isKeyImported() {
            // Import is judged only by whether genRkpInfo returns a non-null value; that value is
            // tested and then dropped, never returned to the caller.
            return SecurityInterface.genRkpInfo() != null;
        }
    }
}
