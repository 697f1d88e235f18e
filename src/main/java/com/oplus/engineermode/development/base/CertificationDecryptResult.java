/*
 * Holds the outcome of a certification decryption: a success flag fixed at construction plus seven
 * text fields cut from a fixed byte layout of the decrypted data. parseDecryptResult slices the
 * byte array into consecutive UTF-8 ranges at fixed offsets, trims each one and stores it. The
 * getters then return those values, which stay null until a parse succeeds. toString reports every
 * field except the magic number.
 */
package com.oplus.engineermode.development.base;

import java.nio.charset.StandardCharsets;

public class CertificationDecryptResult {

    /**
     * These sizes are public for callers; inside this class only the origin-data length is used.
     */
    public static final int CERTIFICATION_INFO_DATA_LENGTH = 512;
    public static final int CERTIFICATION_INFO_SIGN_DATA_LENGTH = 256;
    /**
     * 208 is where the last slice ends (144 + 64), so the parse needs at least this many bytes.
     */
    public static final int CERTIFICATION_INFO_ORIGIN_DATA_LENGTH = 208;

    /**
     * Offsets and widths of the slices; each field starts where the previous one ends: 0+8, 8+8,
     * 16+16, 32+24, 56+24, 80+64, 144+64.
     */
    private static final int NUMBER_8 = 8;
    private static final int NUMBER_16 = 16;
    private static final int NUMBER_24 = 24;
    private static final int NUMBER_32 = 32;
    private static final int NUMBER_56 = 56;
    private static final int NUMBER_64 = 64;
    private static final int NUMBER_80 = 80;
    private static final int NUMBER_144 = 144;

    private boolean mDecryptResult;
    private String mMagicNum;
    private String mVersion;
    private String mRandomNumber;
    private String mNetName;
    private String mScramblingCode;
    private String mReserve1;
    private String mReserve2;

    public CertificationDecryptResult(boolean decryptResult) {
        mDecryptResult = decryptResult;
    }

    public void parseDecryptResult(byte[] result) {
        // Null or short input leaves every field as it was (null if never parsed), so
        // String(byte[], offset, length) cannot go out of range.
        if (result == null || result.length < CERTIFICATION_INFO_ORIGIN_DATA_LENGTH) {
            return;
        }

        // Layout: magic bytes 0-7, version 8-15, random number 16-31, net name 32-55, scrambling
        // code 56-79, reserve1 80-143, reserve2 144-207. trim() strips padding such as spaces and
        // NUL bytes, since it drops every char at or below U+0020.
        String magicNum = (new String(result, 0,
                NUMBER_8, StandardCharsets.UTF_8)).trim();
        String version = (new String(result, NUMBER_8,
                NUMBER_8, StandardCharsets.UTF_8)).trim();
        String randomNumber = (new String(result, NUMBER_16,
                NUMBER_16, StandardCharsets.UTF_8)).trim();
        String netName = (new String(result, NUMBER_32,
                NUMBER_24, StandardCharsets.UTF_8)).trim();
        String scramblingCode = (new String(result, NUMBER_56,
                NUMBER_24, StandardCharsets.UTF_8)).trim();
        String reserve1 = (new String(result, NUMBER_80,
                NUMBER_64, StandardCharsets.UTF_8)).trim();
        String reserve2 = (new String(result, NUMBER_144,
                NUMBER_64, StandardCharsets.UTF_8)).trim();

        this.mMagicNum = magicNum;
        this.mVersion = version;
        this.mRandomNumber = randomNumber;
        this.mNetName = netName;
        this.mScramblingCode = scramblingCode;
        this.mReserve1 = reserve1;
        this.mReserve2 = reserve2;
    }

    @Override
    public String toString() {
        // mMagicNum is left out of this text, so read it through getMagicNum.
        return "CertificationDecryptResult{"
                + "mDecryptResult=" + mDecryptResult
                + ", mVersion='" + mVersion + '\''
                + ", mRandomNumber='" + mRandomNumber + '\''
                + ", mNetName='" + mNetName + '\''
                + ", mScramblingCode='" + mScramblingCode + '\''
                + ", mReserve1='" + mReserve1 + '\''
                + ", mReserve2='" + mReserve2 + '\''
                + '}';
    }

    /**
     * getter for {@link #mMagicNum}
     */
    public String getMagicNum() {
        return mMagicNum;
    }

    /**
     * getter for {@link #mNetName}
     */
    public String getNetName() {
        return mNetName;
    }

    /**
     * getter for {@link #mRandomNumber}
     */
    public String getRandomNumber() {
        return mRandomNumber;
    }

    /**
     * getter for {@link #mReserve1}
     */
    public String getReserve1() {
        return mReserve1;
    }

    /**
     * getter for {@link #mReserve2}
     */
    public String getReserve2() {
        return mReserve2;
    }

    /**
     * getter for {@link #mScramblingCode}
     */
    public String getScramblingCode() {
        return mScramblingCode;
    }

    /**
     * getter for {@link #mVersion}
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * getter for {@link #mDecryptResult}
     */
    public boolean isDecryptResult() {
        return mDecryptResult;
    }

}
