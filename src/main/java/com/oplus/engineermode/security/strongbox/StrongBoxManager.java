package com.oplus.engineermode.security.strongbox;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.KeyMintAidlHelper;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.utils.Log;

import java.util.BitSet;

/**
 * Routes each StrongBox query to the AIDL helper when isAidl is set, otherwise to the legacy OMAPI
 * path.
 */
public class StrongBoxManager {
    private static final String TAG = "StrongBoxManager";
    private static final String MTK_DST_VERSION = "3.0.12.1";
    private static final String QCOM_DST_VERSION = "3.0.14.1";

    private final boolean isSupport;
    private final boolean isMtk;
    private final StrongBoxManagerLegacy strongBoxManagerLegacy;
    private final boolean isAidl;

    /**
     * Constructor
     */
    public StrongBoxManager(Context context) {
        // True only if the feature is declared with version 300 or higher.
        isSupport = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_STRONGBOX_KEYSTORE, 300);
        isMtk = ReserveFeatureOptions.CURRENT_BOARD_PLATFORM_MTK;
        strongBoxManagerLegacy = new StrongBoxManagerLegacy(context);
        isAidl = KeyMintAidlHelper.isAidl();
    }

    /**
     * check whether the StrongBox applet needs updating
     * @return false if applet is up to date
     */
    public boolean appletUpdateAvailable() {
        final String nowVersion = getVersion();
        // The QCOM version matches on any platform, MTK included. An "error" version never
        // matches, so a failed read counts as needing an update.
        if ((isMtk && nowVersion.equals(MTK_DST_VERSION)) || nowVersion.equals(QCOM_DST_VERSION)) {
            return false;
        }
        Log.w(TAG, "StrongBox Applet needs updating");
        return true;
    }

    /**
     * get StrongBox applet version
     * @return StrongBox applet version or error
     */
    public String getVersion() {
        String version;
        if (isAidl) {
            version = KeyMintAidlHelper.getVersion();
            // The helper reports failure with the literal "error". The legacy path is then tried,
            // and it may return "error" too.
            if ("error".equals(version)) {
                version = strongBoxManagerLegacy.getVersion();
            }
        } else {
            version = strongBoxManagerLegacy.getVersion();
        }
        return version;
    }

    /**
     * get StrongBox provision state
     * @return true if device has been provisioned
     */
    public boolean isProvisioned() {
        if (isAidl) {
            return KeyMintAidlHelper.isProvisioned();
        } else {
            return strongBoxManagerLegacy.isProvisioned();
        }
    }

    /**
     * lock provision state
     * @return true if lock provision state success
     */
    public boolean lockProvisionState() {
        if (isAidl) {
            return KeyMintAidlHelper.lockProvisionState();
        } else {
            return strongBoxManagerLegacy.lockProvisionState();
        }
    }

    /**
     * re-provision device id
     * @return boolean
     */
    public boolean provisionDeviceIDs() {
        if (isAidl) {
            return KeyMintAidlHelper.provisionDeviceIds();
        } else {
            return strongBoxManagerLegacy.provisionDeviceIDs();
        }
    }

    /**
     * get StrongBox provision status detail
     * @return BitSet of provision status bytes, or null on error
     */
    public BitSet getProvisionStatus() {
        if (isAidl) {
            String result = KeyMintAidlHelper.getProvisionStatus();
            // "error" maps to null, the same failure value the legacy path returns.
            if (result.equals("error")) {
                return null;
            } else {
                // BitSet.valueOf is little-endian: bit n is bit n%8 of byte n/8, so bytes 00 08
                // set bit 11.
                return BitSet.valueOf(HexStringUtils.hexStringToByteArray(result));
            }
        } else {
            return strongBoxManagerLegacy.getProvisionStatus();
        }
    }

    /**
     * is StrongBox supported
     * @return true if StrongBox is supported
     */
    public boolean isSupport() {
        return isSupport;
    }
}
