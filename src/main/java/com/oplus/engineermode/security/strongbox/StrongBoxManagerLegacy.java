/*
 * Reads and changes StrongBox provisioning state through two routes: OMAPI command APDUs sent to
 * the StrongBox applet via StrongBoxTransport, and numeric commands passed to
 * SecurityInterface.cryptoengInvokeCommand. Provision status comes back as two response bytes that
 * become a 16-bit BitSet, and each check or step reads bit positions in it. The
 * checkProvisionStatus helpers and isProvisioned do not call this class directly for status or
 * version; they build a new StrongBoxManager, which may answer through KeyMintAidlHelper instead
 * of these APDUs. Re-provisioning requires reprovision and then finalize, and locking requires
 * five status bits to be set first.
 */
package com.oplus.engineermode.security.strongbox;

import android.content.Context;

import com.oplus.engineermode.security.SecurityInterface;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * StrongBox Manager Implementation
 */
public class StrongBoxManagerLegacy {
    private static final String TAG = "StrongBoxManagerLegacy";

    /**
     * Created once per instance, but it opens a new SE service connection on every transmitApdu
     * call.
     */
    private final StrongBoxTransport mTransport;
    private final Context mContext;

    // StrongBox applet AID
    private static final byte[] AID_STRONGBOX_APPLET =
            HexStringUtils.hexStringToByteArray("A0000000625453000000010022");

    // some commands
    private static final byte[] C_APDU_GET_STRONGBOX_VERSION = HexStringUtils.hexStringToByteArray("80CA00DE00");
    private static final byte[] C_APDU_GET_PROVISION_STATUS = HexStringUtils.hexStringToByteArray("8007000000");
    private static final byte[] C_APDU_LOCK_PROVISION_STATUS = HexStringUtils.hexStringToByteArray("80D7000000");

    // R-APDU length
    private static final int R_APDU_LEN_PROVISION_STATUS = 7;
    /**
     * The version response is eight bytes: the version bytes at indexes 2 to 5, followed by the
     * two status-word bytes that the transport checks.
     */
    private static final int R_APDU_LEN_STRONGBOX_VERSION = 8;

    // StrongBox version parsing
    private static final int STRONGBOX_VERSION_OFFSET = 3;
    private static final int STRONGBOX_VERSION_ITEM = 4;

    // StrongBox provision status parsing
    private static final int PROVISION_STATUS_LSB_INDEX = 3;
    /**
     * The provision status response is seven bytes long; only the bytes at indexes 3 and 4 carry
     * status.
     */
    private static final int PROVISION_STATUS_MSB_INDEX = 4;
    private static final int PROVISION_STATUS_LSB_SHARED_KEY_STORED = 12;
    private static final int PROVISION_STATUS_LSB_DEVICE_IDS_STORED = 11;
    private static final int PROVISION_STATUS_LSB_PROVISIONING_LOCKED = 13;
    private static final int PROVISION_STATUS_MSB_RKP_SERVER_KEY_PERSISTED = 6;
    private static final int PROVISION_STATUS_MSB_ROT_KEY_STORED = 7;
    private static final int PROVISION_STATUS_MSB_SECURE_BOOT_MODE = 2;

    /**
     * These are numeric command ids for cryptoengInvokeImpl, not APDUs; callers treat a result of
     * 0 as success.
     */
    private static final int CE_CMD_STRONGBOX_REPROVISION_DEVICE_IDS = 0x2afb;
    private static final int CE_CMD_STRONGBOX_FINALIZE_DEVICE_IDS = 0x2afc;

    /**
     * Constructor
     */
    public StrongBoxManagerLegacy(Context context) {
        mContext = context;
        mTransport = new StrongBoxTransport(context);
    }

    /**
     * Sends a single command id and returns the int that SecurityInterface derives from the reply.
     */
    private static int cryptoengInvokeImpl(int cmdId) {
        // command id is passed as little-endian bytes
        ArrayList<Byte> inData = new ArrayList<>();
        // The id is encoded low byte first, so 0x2afb goes out as the bytes FB 2A 00 00.
        inData.add((byte) (cmdId & 0xff));
        inData.add((byte) ((cmdId >> 8) & 0xff));
        inData.add((byte) ((cmdId >> 16) & 0xff));
        inData.add((byte) ((cmdId >> 24) & 0xff));

        ArrayList<Byte> result = SecurityInterface.cryptoengInvokeCommand(inData);

        return SecurityInterface.transferByteListToInt(result, 4);
    }

    /**
     * get StrongBox provision status
     * @return BitSet of provision status
     */
    public BitSet getProvisionStatus() {
        // A null result covers a failed connection, a missing reader or channel, an I/O error, and
        // a status word other than 90 00.
        byte[] rApdu = mTransport.transmitApdu(AID_STRONGBOX_APPLET, C_APDU_GET_PROVISION_STATUS);
        // The exact length check ensures that indexes 3 and 4 exist before they are read.
        if (rApdu == null || rApdu.length != R_APDU_LEN_PROVISION_STATUS) {
            Log.e(TAG, "Get Provision Status Failed");
            return null;
        } else {
            byte[] status;
            // BitSet.valueOf puts status[0] at bit positions 0 to 7 and status[1] at positions 8
            // to 15, and every PROVISION_STATUS_* position is looked up in that layout.
            status = new byte[2];
            status[0] = rApdu[PROVISION_STATUS_LSB_INDEX];
            status[1] = rApdu[PROVISION_STATUS_MSB_INDEX];
            Log.d(TAG, "StrongBox Provision Status: 0x" + HexStringUtils.bytesToHexString(status));
            return BitSet.valueOf(status);
        }
    }

    /**
     * check if a specify bit in provision status
     * @return true if the bit is set
     */
    private boolean checkProvisionStatus(int pos) {
        // Each call fetches status again through StrongBoxManager, so on AIDL devices the bits
        // come from KeyMintAidlHelper, and a failed read counts as the bit not being set.
        BitSet ps = new StrongBoxManager(mContext).getProvisionStatus();
        if (ps == null) {
            return false;
        }
        return ps.get(pos);
    }

    /**
     * check if some specify bits in provision status
     * @return true if all of the bits are set
     */
    private boolean checkProvisionStatus(int[] psIndexes) {
        // The status is read once here, and every index in the array must be set in that one
        // snapshot; any clear bit or a null status gives false.
        BitSet ps = new StrongBoxManager(mContext).getProvisionStatus();
        if (ps == null) {
            return false;
        }
        for (int i : psIndexes) {
            if (!ps.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * get StrongBox applet version
     * @return applet version or error
     */
    public String getVersion() {
        byte[] rApdu = mTransport.transmitApdu(AID_STRONGBOX_APPLET, C_APDU_GET_STRONGBOX_VERSION);
        if (rApdu == null || rApdu.length != R_APDU_LEN_STRONGBOX_VERSION) {
            return "error";
        } else {
            StringBuilder version = new StringBuilder(String.valueOf(rApdu[STRONGBOX_VERSION_OFFSET - 1]));
            for (int i = STRONGBOX_VERSION_OFFSET; i < STRONGBOX_VERSION_OFFSET + STRONGBOX_VERSION_ITEM - 1; i++) {
                version.append(".").append(rApdu[i]);
            }
            Log.d(TAG, "StrongBox Applet Version: " + version);
            return version.toString();
        }
    }

    /**
     * re-provision device ids
     *
     * @return true if re-provisioning success
     */
    public boolean provisionDeviceIDs() {
        Log.d(TAG, "StrongBox Re-Provision Device IDs start");
        // If these 11,13 bits are set, this means that the Strongbox device ID is provisioned or locked
        if (!checkProvisionStatus(PROVISION_STATUS_LSB_DEVICE_IDS_STORED)
                && !checkProvisionStatus(PROVISION_STATUS_LSB_PROVISIONING_LOCKED)) {

            // This step only runs when both the device-ids-stored bit and the provisioning-locked
            // bit read as clear, and each of those checks is a separate status read.
            int repro = cryptoengInvokeImpl(CE_CMD_STRONGBOX_REPROVISION_DEVICE_IDS);
            if (repro != 0) {
                Log.e(TAG, "StrongBox Re-Provision Device IDs failed: " + Integer.toHexString(repro));
                return false;
            } else {
                Log.d(TAG, "StrongBox Re-Provision Device IDs done!");
            }

            Log.d(TAG, "StrongBox Finalize Device IDs start");
            // Finalize runs only after reprovision has returned 0; if either step returns a
            // nonzero result, the method returns false at once.
            int finalize = cryptoengInvokeImpl(CE_CMD_STRONGBOX_FINALIZE_DEVICE_IDS);
            if (finalize != 0) {
                Log.e(TAG, "StrongBox Finalize Device IDs failed: " + Integer.toHexString(finalize));
                return false;
            } else {
                Log.d(TAG, "StrongBox Finalize Device IDs done!");
            }

            return true;
        } else {
            // This branch is reached when the IDs are already stored or provisioning is locked; it
            // sends nothing and still returns true.
            Log.w(TAG, "Device IDs could not be re-provisioned");
            return true;
        }
    }

    /**
     * lock the provision state once all required items are provisioned
     *
     * @return true if locking success
     */
    public boolean lockProvisionState() {
        Log.d(TAG, "StrongBox Lock Provision State start");
        // These are the same positions isProvisioned checks, minus the provisioning-locked bit,
        // which this method is about to set.
        int[] readyStatus = {
                PROVISION_STATUS_MSB_SECURE_BOOT_MODE,
                PROVISION_STATUS_MSB_RKP_SERVER_KEY_PERSISTED,
                PROVISION_STATUS_MSB_ROT_KEY_STORED,
                PROVISION_STATUS_LSB_DEVICE_IDS_STORED,
                PROVISION_STATUS_LSB_SHARED_KEY_STORED};
        if (!checkProvisionStatus(readyStatus)) {
            Log.e(TAG, "StrongBox is not ready to be locked!");
            return false;
        }
        // The lock APDU is sent only after all five ready bits are confirmed.
        byte[] rApdu = mTransport.transmitApdu(AID_STRONGBOX_APPLET, C_APDU_LOCK_PROVISION_STATUS);
        if (rApdu == null) {
            Log.e(TAG, "StrongBox Lock Provision State failed!");
            return false;
        } else {
            Log.d(TAG, "StrongBox Lock Provision State done!");
            // The response body is not inspected; success is judged by reading status again and
            // finding the provisioning-locked bit set.
            return checkProvisionStatus(PROVISION_STATUS_LSB_PROVISIONING_LOCKED);
        }
    }

    /**
     * here we check if the StrongBox is fully provisioned
     *   1. secure boot mode
     *   2. RKP server key persisted
     *   3. rot key stored
     *   4. device ids stored
     *   5. shared key stored
     *   6. provisioning locked
     * @return true if all items got provisioned
     * retries when an exception occurs
     */
    public boolean isProvisioned() {
        boolean resultOK = false;
        // The counter only advances when an exception is caught, so there are at most five
        // attempts, with one second between them.
        int i = 0;
        while (i < 5) {
            try {
                // an outdated applet is reported as not provisioned
                if (new StrongBoxManager(mContext).appletUpdateAvailable()) {
                    // An applet whose version differs from the expected destination version gives
                    // false without reading any status bits.
                    break;
                }
                int[] readyStatus = {
                        PROVISION_STATUS_MSB_SECURE_BOOT_MODE,
                        PROVISION_STATUS_MSB_RKP_SERVER_KEY_PERSISTED,
                        PROVISION_STATUS_MSB_ROT_KEY_STORED,
                        PROVISION_STATUS_LSB_DEVICE_IDS_STORED,
                        PROVISION_STATUS_LSB_SHARED_KEY_STORED,
                        PROVISION_STATUS_LSB_PROVISIONING_LOCKED};
                // Both results leave the loop; only an exception leads to another pass.
                if (checkProvisionStatus(readyStatus)) {
                    resultOK = true;
                    break;
                } else {
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, "Get StrongBox Provision State retry times = " + i);
                i++;
                try {
                    // The pause between failed attempts; an interrupted sleep is only logged, and
                    // the loop goes on.
                    Thread.sleep(1000);
                } catch (Exception ee) {
                    Log.d(TAG, "Get StrongBox Provision State retry sleep error");
                }
            }
        }
        return resultOK;
    }
}
