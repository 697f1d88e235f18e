/*
 * Holds the fields parsed from the 96-byte signed NV ID block, together with whether its signature
 * check passed. The pass flag is fixed at construction, and parseDecryptResult fills the text
 * fields from fixed offsets. Until that method runs on a long enough array, every string field
 * stays null.
 */
package com.oplus.engineermode.development.base;

import java.nio.charset.StandardCharsets;

public class NVIDDecryptResult {

    public static final int NV_ID_ORIGIN_DATA_LENGTH = 96;
    public static final int NV_ID_SIGN_DATA_LENGTH = 256;
    public static final int NV_ID_DATA_LENGTH = 512;

    private static final int NUMBER_8 = 8;
    private static final int NUMBER_16 = 16;
    private static final int NUMBER_32 = 32;
    private static final int NUMBER_48 = 48;
    private static final int NUMBER_64 = 64;
    private String mVersion;
    private String mChipID;
    private String mRandomNumber;
    private String mPlatform;
    private String mDecryptNVID;
    private boolean mDecryptResult;

    public NVIDDecryptResult(boolean pass) {
        mDecryptResult = pass;
    }

    /**
     * Layout: bytes 8-15 are the version, 16-31 the chip ID, 32-47 the random number, 48-63 the
     * platform and 64-79 the NV ID. Each is decoded as UTF-8 and trimmed, which removes spaces and
     * zero-byte padding at either end. Bytes 0-7 and 80-95 are not read. A null or shorter array
     * leaves the object unchanged.
     */
    public void parseDecryptResult(byte[] originData) {
        if (originData == null || originData.length < NV_ID_ORIGIN_DATA_LENGTH) {
            return;
        }
        String version = new String(originData, NUMBER_8, NUMBER_8, StandardCharsets.UTF_8);
        version = version.trim();
        String chipID = new String(originData, NUMBER_16, NUMBER_16, StandardCharsets.UTF_8);
        chipID = chipID.trim();
        String randonNumber = new String(originData, NUMBER_32, NUMBER_16,
                StandardCharsets.UTF_8);
        randonNumber = randonNumber.trim();
        String platform = new String(originData, NUMBER_48, NUMBER_16, StandardCharsets.UTF_8);
        platform = platform.trim();
        String decryptNVID = new String(originData, NUMBER_64, NUMBER_16, StandardCharsets.UTF_8);
        decryptNVID = decryptNVID.trim();
        mVersion = version;
        mChipID = chipID;
        mRandomNumber = randonNumber;
        mPlatform = platform;
        mDecryptNVID = decryptNVID;
    }

    @Override
    public String toString() {
        return "NVIDDecryptResult{"
                + "mDecryptResult=" + mDecryptResult
                + ", mVersion='" + mVersion + '\''
                + ", mChipID='" + mChipID + '\''
                + ", mRandomNumber='" + mRandomNumber + '\''
                + ", mPlatform='" + mPlatform + '\''
                + ", mDecryptNVID='" + mDecryptNVID + '\''
                + '}';
    }

    public String getChipID() {
        return mChipID;
    }

    public String getDecryptNVID() {
        return mDecryptNVID;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isDecryptPass() {
        return mDecryptResult;
    }

    /**
     * Overwrites the platform parsed from the block. NVIDDecryptResultVerify compares this value
     * with ro.board.platform, so changing it changes that check's outcome.
     */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setVersion(String version) {
        mVersion = version;
    }
}
