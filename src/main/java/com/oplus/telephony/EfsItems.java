/*
 * Converts modem configuration items between raw little-endian byte arrays and typed Java fields.
 * Each nested static class models one item. Its byte[] constructor reads fields in declaration
 * order through a ByteBuffer set to little-endian, a second constructor (where present) takes the
 * field values directly, and toByteArray writes them back in the same order into a newly allocated
 * buffer. The classes share no state except LOG_TAG, which a few of them use to log their encoded
 * bytes. Decoding and encoding are independent, so a value can be decoded, changed through its
 * public fields and encoded again.
 */
package com.oplus.telephony;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Serves only as a namespace. It has no instance members, and each item type is a public static
 * nested class that can be created without an EfsItems instance.
 */
public class EfsItems {

    /**
     * Holds a hardware id as an opaque byte array and has no parsing or encoding of its own. The
     * constructor stores the caller's array reference, so later changes to that array show through
     * mHwid.
     */
    public static class RFHWID {
        /*The hwid pass by RF*/
        public byte[] mHwid;
        
        public RFHWID(byte[] hwid) {
            this.mHwid = hwid;
        }
    }

    /**
     * Package-private tag shared by the nested classes that log their encoded bytes at debug
     * level.
     */
    static final String LOG_TAG = "EfsItems";

    /**
     * Three one-byte flags stored back to back. Byte order plays no part here, because no
     * multi-byte value is read or written.
     */
    public static class OemMcfgItem{
        public byte  mOemMcfgUpdateFlag;
        public byte  mOemMcfgLoggerEnable;
        public byte  mOemMcfgRecyclePartitionRam;
        public OemMcfgItem(byte [] data){
            // Reads bytes 0, 1 and 2 of data in that order. Further bytes are ignored, and an
            // input shorter than three bytes makes ByteBuffer.get throw BufferUnderflowException.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mOemMcfgUpdateFlag = byteBuffer.get();
            mOemMcfgLoggerEnable = byteBuffer.get();
            mOemMcfgRecyclePartitionRam = byteBuffer.get();
        }
        /**
         * Builds the item from three values without raw bytes, for example to encode a new setting
         * with toByteArray.
         */
        public OemMcfgItem(byte updateFlag,byte loggerEnable,byte recyclePartitionRam){
            this.mOemMcfgUpdateFlag = updateFlag;
            this.mOemMcfgLoggerEnable = loggerEnable;
            this.mOemMcfgRecyclePartitionRam = recyclePartitionRam;
        }

        public byte [] toByteArray() {
            // The encoded form is exactly three bytes, the same span the byte[] constructor
            // consumes. A three-byte input therefore round-trips unchanged, while a longer input
            // comes back cut to its first three bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(3);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mOemMcfgUpdateFlag);
            byteBuffer.put(mOemMcfgLoggerEnable);
            byteBuffer.put(mOemMcfgRecyclePartitionRam);
            return byteBuffer.array();
        }
    }

    /**
     * Keeps the item as raw bytes without interpreting them, so any length of input is accepted,
     * including an empty array.
     */
    public static class Lte44MimoSetting {
        /*The 44mimo switch*/
        byte[] mLte44Mimo;

        public Lte44MimoSetting(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // ByteBuffer.array returns the very array that wrap was given, so mLte44Mimo is the
            // caller's array and not a copy. The little-endian setting above has no effect on this
            // result.
            mLte44Mimo = byteBuffer.array();
        }

        public byte [] toByteArray() {
            // Copies the stored bytes into a new array of the same length, so the returned array
            // can be modified without touching mLte44Mimo. For example, a 2-byte setting yields a
            // new 2-byte array with the same contents.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mLte44Mimo.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mLte44Mimo);
            return byteBuffer.array();
        }
    }

    /**
     * Raw enable bytes kept uninterpreted. The layout and copy rules match the other raw-byte
     * items: the field shares the input array, and toByteArray returns a fresh copy.
     */
    public static class LteFeatureEnableSetting {
        /*whether need to switch on Lte freature*/
        byte[] mEnableBytes;

        public LteFeatureEnableSetting(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The field becomes the caller's own array, because array() hands back the wrapped
            // array unchanged.
            mEnableBytes = byteBuffer.array();
        }

        public byte [] toByteArray() {
            // Allocates exactly mEnableBytes.length bytes and copies them in, so an empty input
            // encodes to an empty array.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mEnableBytes.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnableBytes);
            return byteBuffer.array();
        }
    }

    /**
     * Raw disable bytes kept uninterpreted, stored and copied in the same way as
     * LteFeatureEnableSetting.
     */
    public static class LteFeatureDisableSetting {
        /*whether need to switch off Lte freature*/
        byte[] mDisableBytes;

        public LteFeatureDisableSetting(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Shares the input array rather than copying it, so changes to data after construction
            // are visible here.
            mDisableBytes = byteBuffer.array();
        }

        public byte [] toByteArray() {
            // Returns a new array holding a byte-for-byte copy of mDisableBytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mDisableBytes.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mDisableBytes);
            return byteBuffer.array();
        }
    }

    /**
     * Opaque parameter block of any length, stored without decoding any fields.
     */
    public static class CellRestrictOptParams {
        /*Cell Restrict Opt Params data*/
        byte[] mCellRestrictOptParams;

        public CellRestrictOptParams(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Keeps a reference to data itself; the buffer is used only to obtain that array.
            mCellRestrictOptParams = byteBuffer.array();
        }

        public byte [] toByteArray() {
            // Produces an independent copy with the same length and contents as the stored
            // parameters.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mCellRestrictOptParams.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mCellRestrictOptParams);
            return byteBuffer.array();
        }
    }

    /**
     * A single 32-bit integer stored little-endian. For example, 720 (0x2D0) is read from and
     * written as the bytes D0 02 00 00.
     */
    public static class NasT3402 {
        int mNasT3402;

        public NasT3402(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // Consumes only the first four bytes. Any extra input is ignored, and fewer than four
            // bytes throw BufferUnderflowException.
            mNasT3402 = byteBuffer.getInt();
        }

        public NasT3402(int nast) {
            mNasT3402 = nast;
        }

        public byte[] toByteArray() {
            // Produces exactly four bytes, whatever the length of the input the value was parsed
            // from.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mNasT3402);
            return byteBuffer.array();
        }
    }

    /**
     * Single-byte item held in a boxed Byte. Both constructors box the primitive value
     * automatically when they assign it.
     */
    public static class PubkeyIndex {
        /* The public key index for verify HW ID */
        Byte mIndex;

        public PubkeyIndex(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Only byte 0 of data is used; an empty array throws BufferUnderflowException.
            mIndex = byteBuffer.get();
        }

        public PubkeyIndex(byte index) {
            mIndex = index;
        }


        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // byteValue unboxes mIndex so its single byte can be written as the whole one-byte
            // result.
            byteBuffer.put(mIndex.byteValue());
            return byteBuffer.array();
        }
    }

    /**
     * One enable byte taken from the start of the input and held as a boxed Byte.
     */
    public static class ModemPc2WhiteList {
        /*Modem PC2 white list*/
        Byte mEnable;

        public ModemPc2WhiteList(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads byte 0 only. Later input bytes are not examined.
            mEnable= byteBuffer.get();
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnable.byteValue());
            return byteBuffer.array();
        }

        /**
         * Builds the item from a value when no raw bytes are at hand.
         */
        public ModemPc2WhiteList(byte enable) {
            mEnable = enable;
        }
    }

    /**
     * A 16-bit little-endian value. For example, 1 is read from and written as the bytes 01 00,
     * and 256 as 00 01.
     */
    public static class LteRoamingSettings {
        /*Network lte roaming settings*/
        short mEnable;

        public LteRoamingSettings(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Consumes the first two bytes; a one-byte input throws BufferUnderflowException.
            mEnable = byteBuffer.getShort();
        }

        public byte[] toByteArray() {
            // Two bytes out, matching the two bytes the byte[] constructor reads, so any two-byte
            // input round-trips unchanged.
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mEnable);
            return byteBuffer.array();
        }

        /**
         * Sets the value directly, as a short, for encoding without prior bytes.
         */
        public LteRoamingSettings(short enable) {
            mEnable = enable;
        }
    }

    /**
     * Raw band preference bytes, kept exactly as received.
     */
    public static class LteBandPref {
        /*Lte band prefered*/
        byte[] mLteBandPref;

        public LteBandPref(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The field becomes the caller's array itself, not a copy.
            mLteBandPref = byteBuffer.array();
        }

        public byte[] toByteArray() {
            // Unlike the other raw-byte items, this returns the stored array directly instead of
            // copying it. The input array, the field and the result are therefore one object, and
            // a change made through any of them shows in all three.
            return mLteBandPref;
        }
    }

    /**
     * A fixed 32-byte header of two shorts and seven ints, followed by a tail of any length that
     * is carried through unchanged. Decoding and then encoding keeps the item's full size.
     */
    public static class LteBsrTimerConfig {
        /*Lte Bsr timer config*/
        public short mVersion;
        public short mValid_count;
        public int mItem0;
        public int mItem1;
        public int mNext_lte_scan;
        public int mItem3;
        public int mBsr_max_timer;
        public int mItem5;
        public int mBsr_timer;
        /*Remaining bytes after the known fields*/
        public byte[] mRemainingtBytes;

        public LteBsrTimerConfig(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Field order must match toByteArray exactly: the shorts sit at offsets 0 and 2, and
            // the ints at offsets 4, 8, 12, 16, 20, 24 and 28.
            mVersion = byteBuffer.getShort();
            mValid_count = byteBuffer.getShort();
            mItem0 = byteBuffer.getInt();
            mItem1 = byteBuffer.getInt();
            mNext_lte_scan = byteBuffer.getInt();
            mItem3 = byteBuffer.getInt();
            mBsr_max_timer = byteBuffer.getInt();
            mItem5 = byteBuffer.getInt();
            mBsr_timer = byteBuffer.getInt();
            // Captures whatever follows offset 32. A 32-byte input gives an empty tail, and an
            // input under 32 bytes throws BufferUnderflowException before this point.
            mRemainingtBytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(mRemainingtBytes);
        }

        public LteBsrTimerConfig(short version, short count, int item0,
                int item1, int nextLteScan, int item3, int bsr_max_timer, int item5, int bsrTimer,
                byte[] remainingBytes) {
            mVersion = version;
            mValid_count = count;
            mItem0 = item0;
            mItem1 = item1;
            mNext_lte_scan = nextLteScan;
            mItem3 = item3;
            mBsr_max_timer = bsr_max_timer;
            mItem5 = item5;
            mBsr_timer = bsrTimer;
            // Copies remainingBytes, so later edits to the caller's array do not change this item.
            // Reading remainingBytes.length throws NullPointerException on null, while an empty
            // array is accepted.
            mRemainingtBytes = Arrays.copyOf(remainingBytes, remainingBytes.length);
        }

        public LteBsrTimerConfig(LteBsrTimerConfig efsData) {
            // Builds an independent copy through copyFrom: the primitives are copied by value and
            // the tail array is duplicated.
            copyFrom(efsData);
        }

        private void copyFrom(LteBsrTimerConfig efsData) {
            mVersion = efsData.mVersion;
            mValid_count = efsData.mValid_count;
            mItem0 = efsData.mItem0;
            mItem1 = efsData.mItem1;
            mNext_lte_scan = efsData.mNext_lte_scan;
            mItem3 = efsData.mItem3;
            mBsr_max_timer = efsData.mBsr_max_timer;
            mItem5 = efsData.mItem5;
            mBsr_timer = efsData.mBsr_timer;
            // Duplicating the tail keeps the two objects from sharing one array, so changing the
            // copy's tail leaves the source unchanged.
            mRemainingtBytes = Arrays.copyOf(efsData.mRemainingtBytes, efsData.mRemainingtBytes.length);
        }

        public byte[] toByteArray() {
            // 8 * 4 is the 32-byte header, made of 2 shorts at 2 bytes each plus 7 ints at 4 bytes
            // each. With a 10-byte tail, for example, the result is 42 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(8 * 4 + mRemainingtBytes.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mVersion);
            byteBuffer.putShort(mValid_count);
            byteBuffer.putInt(mItem0);
            byteBuffer.putInt(mItem1);
            byteBuffer.putInt(mNext_lte_scan);
            byteBuffer.putInt(mItem3);
            byteBuffer.putInt(mBsr_max_timer);
            byteBuffer.putInt(mItem5);
            byteBuffer.putInt(mBsr_timer);
            byteBuffer.put(mRemainingtBytes);
            return byteBuffer.array();
        }
    }

    /**
     * Single mode byte; only the first input byte is read, and an empty input throws
     * BufferUnderflowException.
     */
    public static class MmodeDownGradeSa {
        /*World Mode/SA to MNC Mode downgrade support */
        public byte mMode ;

        public MmodeDownGradeSa(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mMode = byteBuffer.get();
        }

        /**
         * Wraps a mode value for encoding without parsing.
         */
        public MmodeDownGradeSa(byte mode) {
            mMode = mode;
        }

        public byte[] toByteArray() {
            // A one-byte result, so the little-endian setting has no effect here.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mMode);
            return byteBuffer.array();
        }
    }

    /**
     * Holds one byte, mCcIndex, read from offset 0 and written back as a one-byte array. The
     * constructor's parameter is named mode but fills mCcIndex.
     */
    public static class LteMl1RxSelect {
        /*Lte Ml1 Rx2 Auto Switch */
        public byte mCcIndex  ;

        public LteMl1RxSelect(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mCcIndex = byteBuffer.get();
        }

        public LteMl1RxSelect(byte mode) {
            mCcIndex = mode;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mCcIndex);
            return byteBuffer.array();
        }
    }

    /**
     * Three little-endian ints are read from the first 12 bytes, while the encoded form is sized
     * for a count plus MAX_CELL_LIST pairs of ints.
     */
    public static class LteRrcCellLockList {
        /*Lte Rrc Cell Lock List*/
        private final int MAX_CELL_LIST = 30;
        public int mNums;
        public int mPci ;
        public int mEarfcn ;

        public LteRrcCellLockList(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The ints are read at offsets 0, 4 and 8 in that order; bytes past offset 12 are not
            // read.
            mNums = byteBuffer.getInt();
            mPci = byteBuffer.getInt();
            mEarfcn = byteBuffer.getInt();
        }

        /**
         * Fills the three fields directly. No range check is applied to nums, pci or earfcn.
         */
        public LteRrcCellLockList(int nums,int pci,int earfcn) {
            mNums = nums;
            mPci = pci;
            mEarfcn = earfcn;
        }

        public byte[] toByteArray() {
            // 30 * 2 * 4 + 4 = 244 bytes, which is room for a 4-byte count plus 30 pairs of 4-byte
            // values. Only the first 12 bytes are filled below; the rest hold the zero of a newly
            // allocated buffer.
            ByteBuffer byteBuffer = ByteBuffer.allocate(MAX_CELL_LIST*2*4+4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mNums);
            byteBuffer.putInt(mPci);
            byteBuffer.putInt(mEarfcn);
            return byteBuffer.array();
        }

    }

    /**
     * One flag byte, read from offset 0 and written as a one-byte array.
     */
    public static class Nr5gRrcCapLteUlCaControl {
        /*UL CA control for NR RRC level capability report to network*/
        public byte mFlag  ;

        public Nr5gRrcCapLteUlCaControl(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mFlag = byteBuffer.get();
        }

        /**
         * Sets the flag directly so it can be encoded without input bytes.
         */
        public Nr5gRrcCapLteUlCaControl(byte flag) {
            mFlag = flag;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mFlag);
            return byteBuffer.array();
        }
    }

    /**
     * A 32-bit little-endian weight. For example, 100 is stored as 64 00 00 00.
     */
    public static class GeranGrrGeranFakeBsWeight {
        /* Geran fake base station weight */
        public int mWeight ;

        public GeranGrrGeranFakeBsWeight(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads four bytes; shorter input throws BufferUnderflowException, and longer input is
            // ignored past byte 3.
            mWeight = byteBuffer.getInt();
        }

        public GeranGrrGeranFakeBsWeight(int weight) {
            mWeight = weight;
        }

        public byte[] toByteArray() {
            // Four bytes, matching the parse, so any four-byte input is reproduced exactly.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mWeight);
            return byteBuffer.array();
        }
    }

    /**
     * A single 16-bit arfcn in little-endian order. For example, 512 is stored as 00 02.
     */
    public static class GrrCellLockList {
        /*Grr cell lock list */
        public short mArfcn ;

        public GrrCellLockList(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Only the first two bytes are read.
            mArfcn = byteBuffer.getShort();
        }

        public GrrCellLockList(short arfcn) {
            mArfcn = arfcn;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mArfcn);
            return byteBuffer.array();
        }
    }

    /**
     * Same two-byte layout as GrrCellLockList. A value above 32767 comes back as a negative short;
     * for example, bytes FF FF read as -1 yet are written back as FF FF, so the raw bytes
     * round-trip unchanged.
     */
    public static class GrrCsfbFilterArfcn {
        /*Filt out illegal arfcn during CSFB*/
        public short mArfcn ;

        public GrrCsfbFilterArfcn(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Takes bytes 0 and 1 as the low and high halves of the short.
            mArfcn = byteBuffer.getShort();
        }

        public GrrCsfbFilterArfcn(short arfcn) {
            mArfcn = arfcn;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mArfcn);
            return byteBuffer.array();
        }
    }

    /**
     * One 32-bit little-endian integer. Reading and writing use the same layout, so any four-byte
     * input is reproduced exactly by toByteArray.
     */
    public static class GpsCgpsSmGnssLmHepeThresholdDrFixes {
        /* Gps Cgps Sm Gnss Lm Hepe Threshold Dr Fixes*/
        public int mValue;

        public GpsCgpsSmGnssLmHepeThresholdDrFixes(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Only the first four bytes are consumed.
            mValue = byteBuffer.getInt();
        }

        public GpsCgpsSmGnssLmHepeThresholdDrFixes(int value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mValue);
            return byteBuffer.array();
        }
    }
    
    /**
     * One 32-bit little-endian integer. For example, 30 is held as 1E 00 00 00.
     */
    public static class GpsCgpsPeGnssNvVehicleDrTimeout {
        /* Gps Cgps Pe Gnss Nv Vehicle Dr Timeout*/
        public int mValue;

        public GpsCgpsPeGnssNvVehicleDrTimeout(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads the first four bytes; a shorter array throws BufferUnderflowException.
            mValue = byteBuffer.getInt();
        }

        public GpsCgpsPeGnssNvVehicleDrTimeout(int value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mValue);
            return byteBuffer.array();
        }
    }

    /**
     * One 32-bit little-endian integer that is treated as an opaque value, with no bit fields
     * decoded.
     */
    public static class GpsCgpsMeGnssMultibandConfiguration {
        /* Gps Cgps Me Gnss Multiband Configuration*/        
        public int mValue;

        public GpsCgpsMeGnssMultibandConfiguration(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Consumes bytes 0 to 3 as the low-to-high bytes of the int.
            mValue = byteBuffer.getInt();
        }

        public GpsCgpsMeGnssMultibandConfiguration(int value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mValue);
            return byteBuffer.array();
        }
    }

    /**
     * One 32-bit little-endian integer, encoded back into exactly four bytes.
     */
    public static class GpsCgpsMeGnssConfig {
        /* Gps Cgps Me Gnss Config*/
        
        public int mValue;

        public GpsCgpsMeGnssConfig(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads four bytes starting at offset 0; anything after them is ignored.
            mValue = byteBuffer.getInt();
        }

        public GpsCgpsMeGnssConfig(int value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mValue);
            return byteBuffer.array();
        }
    }

    /**
     * One 16-bit little-endian value. For example, 3 is stored as 03 00.
     */
    public static class GpsCgpsMeGnssMeForcedMbEngagementConfig {
        /* Gps Cgps Me Gnss Me Forced Mb Engagement Config*/
        
        public short mValue;

        public GpsCgpsMeGnssMeForcedMbEngagementConfig(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads the first two bytes only.
            mValue = byteBuffer.getShort();
        }

        public GpsCgpsMeGnssMeForcedMbEngagementConfig(short value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mValue);
            return byteBuffer.array();
        }
    }

    /**
     * One 32-bit little-endian value. For example, 2 is stored as 02 00 00 00.
     */
    public static class UeUsageSettingConfg {
        /*UE usage setting value*/
        public int mValue ;

        public UeUsageSettingConfg(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Four bytes are needed; fewer throw BufferUnderflowException.
            mValue = byteBuffer.getInt();
        }

        public UeUsageSettingConfg(int value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mValue);
            return byteBuffer.array();
        }
    }

    /**
     * A 16-bit little-endian interval. For example, 60 is stored as 3C 00.
     */
    public static class LteHdrScanInterval {
        /*Lte hdr scan interval*/
        public short mLteHdrScanInterval;

        public LteHdrScanInterval(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Uses bytes 0 and 1; later bytes are ignored.
            mLteHdrScanInterval = byteBuffer.getShort();
        }

        public LteHdrScanInterval(short interval) {
            mLteHdrScanInterval = interval;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mLteHdrScanInterval);
            return byteBuffer.array();
        }
    }

    /**
     * A 16-bit little-endian value held in mPsDormancy, encoded back into two bytes.
     */
    public static class PsDormancy {
        /*Ps dormancy interval*/
        public short mPsDormancy;

        public PsDormancy(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads two bytes from offset 0.
            mPsDormancy = byteBuffer.getShort();
        }

        public PsDormancy(short interval) {
            mPsDormancy = interval;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mPsDormancy);
            return byteBuffer.array();
        }
    }

    /**
     * A 16-bit little-endian duration. For example, 1000 is stored as E8 03.
     */
    public static class PsActiveDuration {
        /*Ps active duration*/
        public short mPsActiveDuration;

        public PsActiveDuration(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Consumes two bytes; a shorter input throws BufferUnderflowException.
            mPsActiveDuration = byteBuffer.getShort();
        }

        public PsActiveDuration(short interval) {
            mPsActiveDuration = interval;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mPsActiveDuration);
            return byteBuffer.array();
        }
    }

    /**
     * One enable byte, read from offset 0 and written as a one-byte array.
     */
    public static class HangupEnabled {
        /*Hangup Enabled*/
        public byte mHangupEnabled;

        public HangupEnabled(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Only byte 0 is read; further bytes are ignored.
            mHangupEnabled = byteBuffer.get();
        }

        public HangupEnabled(byte enabled) {
            mHangupEnabled = enabled;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mHangupEnabled);
            return byteBuffer.array();
        }
    }

    /**
     * A 16-bit little-endian time. For example, 300 is stored as 2C 01.
     */
    public static class MaxScanTime {
        /*Max Scan Time*/
        public short mMaxScanTime;

        public MaxScanTime(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads two bytes from offset 0.
            mMaxScanTime = byteBuffer.getShort();
        }

        public MaxScanTime(short time) {
            mMaxScanTime = time;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mMaxScanTime);
            return byteBuffer.array();
        }
    }

    /**
     * One enable byte, read from and written to offset 0.
     */
    public static class CustomScanEnabled {
        /*custom lte hdr scan*/
        public byte mCustomScanEnabled;

        public CustomScanEnabled(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mCustomScanEnabled = byteBuffer.get();
        }

        public CustomScanEnabled(byte enabled) {
            mCustomScanEnabled = enabled;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mCustomScanEnabled);
            return byteBuffer.array();
        }
    }

    /**
     * One enable byte. Only the first input byte matters, and the encoded form is a single byte.
     */
    public static class Cdma1xAdvanceCapability {
        /* Whether the 1x advance capability is enabled */
        public byte mEnabled;

        public Cdma1xAdvanceCapability(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mEnabled = byteBuffer.get();
        }

        public Cdma1xAdvanceCapability(byte enable) {
            mEnabled = enable;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnabled);
            return byteBuffer.array();
        }
    }

    /**
     * One preference byte. The value constructor's parameter is named enable but sets mModePref.
     */
    public static class ModePref {
        /* Network mode preference */
        public byte mModePref;

        public ModePref(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mModePref = byteBuffer.get();
        }

        public ModePref(byte enable) {
            mModePref = enable;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mModePref);
            return byteBuffer.array();
        }
    }

    /**
     * One flag byte, read from offset 0 and written as a one-byte array.
     */
    public static class WcdmaToLTEValue {
        /*Whether to switch from Wcdma To Lte,  if yes 1, or, 0 */

        public byte mEnable ;

        public WcdmaToLTEValue(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mEnable = byteBuffer.get();
        }

        public WcdmaToLTEValue(byte data) {
            mEnable = data;
        }

        public byte [] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnable);
            return byteBuffer.array();
        }
    }

    /**
     * A packed 7-byte layout with no padding: the int at offset 0, the short at 4 and the byte at
     * 6.
     */
    public static class LteToNRReturn {
        /*the value to control lte back to nr
        *mTputThreshold, the Tput threshold
        *mTuptDurantion, the Tuput duration
        *mL2NrEnable,    whether switch the lte back to nr, 1 for switch, 0 for not switch
        */

        public int mTputThreshold ;
        public short mTuptDurantion ;
        public byte mL2NrEnable ;

        public LteToNRReturn(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Consumes exactly 7 bytes. For example, threshold 1000, duration 5 and enable 1
            // correspond to E8 03 00 00 05 00 01.
            mTputThreshold = byteBuffer.getInt();
            mTuptDurantion = byteBuffer.getShort();
            mL2NrEnable = byteBuffer.get();
        }

        public LteToNRReturn(int tputThreshold, short tuptDurantion, byte l2NrEnable) {
            mTputThreshold = tputThreshold;
            mTuptDurantion = tuptDurantion;
            mL2NrEnable = l2NrEnable;
        }

        public byte [] toByteArray() {
            // 4 + 2 + 1 = 7 bytes, matching what the byte[] constructor reads.
            ByteBuffer byteBuffer = ByteBuffer.allocate(7);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mTputThreshold);
            byteBuffer.putShort(mTuptDurantion);
            byteBuffer.put(mL2NrEnable);
            return byteBuffer.array();
        }
    }

    /**
     * One enable byte, read from offset 0 and written as a one-byte array.
     */
    public static class EnableCMRatQcqOrder {
        //enable flag of the CM RAT acquisition order
        public byte mEnableCMRatAcq;

        public EnableCMRatQcqOrder(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mEnableCMRatAcq = byteBuffer.get();
        }

        public EnableCMRatQcqOrder(byte enable) {
            mEnableCMRatAcq = enable;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnableCMRatAcq);
            return byteBuffer.array();
        }
    }

    /**
     * A packed 11-byte layout: the enable byte at 0, three shorts at 1, 3 and 5, then four
     * frequency bytes at 7 to 10. The shorts are not aligned, which ByteBuffer reads and writes
     * without trouble.
     */
    public static class RRCPseudoMeasInfo {
        /* RRC pseudo measurement parameters */
        public byte mFeatureEnable;
        public short mTime1;
        public short mTime2;
        public short mTime3;
        public byte mFreqT1;
        public byte mFreqT2;
        public byte mFreqT3;
        public byte mFreqT4;

        public RRCPseudoMeasInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The read order must mirror toByteArray, or the fields would be taken from the wrong
            // offsets.
            mFeatureEnable = byteBuffer.get();
            mTime1 = byteBuffer.getShort();
            mTime2 = byteBuffer.getShort();
            mTime3 = byteBuffer.getShort();
            mFreqT1 = byteBuffer.get();
            mFreqT2 = byteBuffer.get();
            mFreqT3 = byteBuffer.get();
            mFreqT4 = byteBuffer.get();
        }

        public RRCPseudoMeasInfo(byte featureEnable, short t1, short t2, short t3,
                byte freqT1, byte freqT2, byte freqT3, byte freqT4) {
            mFeatureEnable = featureEnable;
            mTime1 = t1;
            mTime2 = t2;
            mTime3 = t3;
            mFreqT1 = freqT1;
            mFreqT2 = freqT2;
            mFreqT3 = freqT3;
            mFreqT4 = freqT4;
        }

        public byte[] toByteArray() {
            // 1 + 3 × 2 + 4 = 11 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(11);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mFeatureEnable);
            byteBuffer.putShort(mTime1);
            byteBuffer.putShort(mTime2);
            byteBuffer.putShort(mTime3);
            byteBuffer.put(mFreqT1);
            byteBuffer.put(mFreqT2);
            byteBuffer.put(mFreqT3);
            byteBuffer.put(mFreqT4);
            return byteBuffer.array();
        }
    }

    /**
     * Decodes a 209-byte record: a version byte, a 100-byte array, a type byte, another 100-byte
     * array, a type byte, a 4-byte mask and two mode bytes.
     */
    public static class ImsXCAPGbaConfigValue {
        public byte mVersion;
        public byte [] mCAPNWWAN;
        public byte mIlPTypeWWAN;
        public byte [] mCAPNWLAN;
        public byte mIlPTypeWLAN;
        public int  mIRATMaskValue;
        public byte mEGBAMode;
        public byte mEGBAUaTLSMode;

        public ImsXCAPGbaConfigValue(byte[] data) {
             ByteBuffer byteBuffer = ByteBuffer.wrap(data);
             byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
             mVersion = byteBuffer.get();
             // Both arrays are fixed at 100 bytes when parsing. An input shorter than 209 bytes
             // throws BufferUnderflowException, and anything past 209 bytes is ignored.
             mCAPNWWAN = new byte[100];
             byteBuffer.get(mCAPNWWAN);
             mIlPTypeWWAN = byteBuffer.get();
             mCAPNWLAN = new byte[100];
             byteBuffer.get(mCAPNWLAN);
             mIlPTypeWLAN = byteBuffer.get();
             // The mask starts at offset 203 (1 + 100 + 1 + 100 + 1) and occupies four
             // little-endian bytes.
             mIRATMaskValue = byteBuffer.getInt();
             mEGBAMode = byteBuffer.get();
             mEGBAUaTLSMode = byteBuffer.get();
        }

        public ImsXCAPGbaConfigValue(byte mVersion, byte[] mCAPNWWAN, byte mIlPTypeWWAN,
                byte[] mCAPNWLAN, byte mIlPTypeWLAN, int mIRATMaskValue,
                byte mEGBAMode, byte mEGBAUaTLSMode) {
            this.mVersion = mVersion;
            // The two arrays are stored as given, not copied, so the caller's later changes show
            // in this object. Their lengths may differ from 100, and toByteArray sizes its output
            // to match.
            this.mCAPNWWAN = mCAPNWWAN;
            this.mIlPTypeWWAN = mIlPTypeWWAN;
            this.mCAPNWLAN = mCAPNWLAN;
            this.mIlPTypeWLAN = mIlPTypeWLAN;
            this.mIRATMaskValue = mIRATMaskValue;
            this.mEGBAMode = mEGBAMode;
            this.mEGBAUaTLSMode = mEGBAUaTLSMode;
        }

        public byte[] toByteArray() {
            // 5 single bytes and one int besides the two arrays
            ByteBuffer byteBuffer = ByteBuffer.allocate(mCAPNWWAN.length + 9 + mCAPNWLAN.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mVersion);
            byteBuffer.put(mCAPNWWAN);
            byteBuffer.put(mIlPTypeWWAN);
            byteBuffer.put(mCAPNWLAN);
            byteBuffer.put(mIlPTypeWLAN);
            byteBuffer.putInt(mIRATMaskValue);
            byteBuffer.put(mEGBAMode);
            byteBuffer.put(mEGBAUaTLSMode);
            return byteBuffer.array();
        }
    }

    /**
     * One flag byte, read from offset 0 and written as a one-byte array.
     */
    public static class WcdmaRRCDormancyValue {
        /*Whether to enable Wcdma rrc dormancy, if value = 1, enable, or, 0.*/
        public byte mWcdmaDormancy ;

        public WcdmaRRCDormancyValue(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mWcdmaDormancy = byteBuffer.get();
        }

        public WcdmaRRCDormancyValue(byte data) {
            mWcdmaDormancy = data;
        }

        public byte [] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mWcdmaDormancy);
            return byteBuffer.array();
        }
    }

    /**
     * Raw feature bytes, plus a numeric view of them through toLongString.
     */
    public static class RfFeature {
        /*Is RF configure supporting feature*/
        byte[] mRfFeature;

        public RfFeature(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The field is the input array itself, so edits to data later change what toLongString
            // reports.
            mRfFeature = byteBuffer.array();
        }

        public byte [] toByteArray() {
            // Returns a fresh copy of the stored bytes with the same length.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mRfFeature.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mRfFeature);
            return byteBuffer.array();
        }

        /**
         * Treats up to the first eight bytes as a little-endian number and returns it as decimal
         * text. For example, bytes 01 02 give 1 + 2 × 256 = 513.
         */
        public String toLongString() {
            int maxBits = 64;
            int maxBytes = maxBits/8;
            // Caps the loop at eight bytes, the most a long can hold. Extra bytes are left out of
            // the value, and an empty array yields "0".
            int len = (maxBytes >= mRfFeature.length) ? mRfFeature.length : maxBytes;
            long value = 0l;
            for (int i = 0; i < len; i++) {
                // The & 0xFF stops sign extension: without it, byte 0x80 would become a negative
                // long and set every higher bit. Byte i lands in bits 8i to 8i + 7.
                value |=  ((long)(mRfFeature[i] & 0xFF)) << (8 *i);
            }
            // When eight bytes are used and the last has its top bit set, the long is negative and
            // the returned string starts with a minus sign.
            return String.valueOf(value);
        }
    }

    /**
     * Has only a constructor that takes a value, and no byte[] constructor. The item is encoded as
     * a single byte.
     */
    public static class OemNvRestoreDisable {
        /*Whether OEM control restore the default NV value*/
        Byte mOemNvRestoreDisable;

        public OemNvRestoreDisable(byte value) {
            mOemNvRestoreDisable = value;
        }


        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Unboxes the stored Byte to write the one-byte result.
            byteBuffer.put(mOemNvRestoreDisable.byteValue());
            return byteBuffer.array();
        }
    }

    /**
     * Five bytes at offsets 0 to 4, in field order. The value constructor maps its arguments by
     * position: the first fills mNRCAValue, the second mSetNRCAOrderValue1, and so on.
     */
    public static class NRCARatScanInfo {
        public byte mNRCAValue ;
        public byte mSetNRCAOrderValue1;
        public byte mSetNRCAOrderValue2;
        public byte mSetNRCAOrderValue3;
        public byte mSetNRCAOrderValue4;

        public NRCARatScanInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mNRCAValue = byteBuffer.get();
            mSetNRCAOrderValue1 = byteBuffer.get();
            mSetNRCAOrderValue2 = byteBuffer.get();
            mSetNRCAOrderValue3 = byteBuffer.get();
            mSetNRCAOrderValue4 = byteBuffer.get();
        }

        public NRCARatScanInfo(byte nrcaRattype,byte nrcaRatScanInfo1,
        byte mSetNRCAOrderValue2,byte mSetNRCAOrderValue3,byte mSetNRCAOrderValue4) {
            mNRCAValue = nrcaRattype;
            mSetNRCAOrderValue1 = nrcaRatScanInfo1;
            this.mSetNRCAOrderValue2 = mSetNRCAOrderValue2;
            this.mSetNRCAOrderValue3 = mSetNRCAOrderValue3;
            this.mSetNRCAOrderValue4 = mSetNRCAOrderValue4;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(5);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Absolute puts write by index and leave the buffer position at 0. This does not
            // matter, because array() returns the whole backing array.
            byteBuffer.put(0, mNRCAValue);
            byteBuffer.put(1, mSetNRCAOrderValue1);
            byteBuffer.put(2, mSetNRCAOrderValue2);
            byteBuffer.put(3, mSetNRCAOrderValue3);
            byteBuffer.put(4, mSetNRCAOrderValue4);
            // Logs the five encoded bytes at debug level before returning them.
            Log.d(LOG_TAG, "NRCARatScanInfo= "+ Arrays.toString(byteBuffer.array()));
            return byteBuffer.array();
        }

    }

    /**
     * Same five-byte layout as NRCARatScanInfo, but without logging. Its constructor parameters
     * carry the NRCA names yet fill the NonNRCA fields by position.
     */
    public static class NonNRCARatScanInfo {
        public byte mNonNRCAValue ;
        public byte mSetNonNRCAOrderValue1;
        public byte mSetNonNRCAOrderValue2;
        public byte mSetNonNRCAOrderValue3;
        public byte mSetNonNRCAOrderValue4;

        public NonNRCARatScanInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mNonNRCAValue = byteBuffer.get();
            mSetNonNRCAOrderValue1 = byteBuffer.get();
            mSetNonNRCAOrderValue2 = byteBuffer.get();
            mSetNonNRCAOrderValue3 = byteBuffer.get();
            mSetNonNRCAOrderValue4 = byteBuffer.get();
        }

        public NonNRCARatScanInfo(byte nrcaRattype,byte nrcaRatScanInfo1,
        byte mSetNRCAOrderValue2,byte mSetNRCAOrderValue3,byte mSetNRCAOrderValue4) {
            mNonNRCAValue = nrcaRattype;
            mSetNonNRCAOrderValue1 = nrcaRatScanInfo1;
            this.mSetNonNRCAOrderValue2 = mSetNRCAOrderValue2;
            this.mSetNonNRCAOrderValue3 = mSetNRCAOrderValue3;
            this.mSetNonNRCAOrderValue4 = mSetNRCAOrderValue4;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(5);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Writes each field at a fixed index, so the output order does not depend on the
            // buffer position.
            byteBuffer.put(0, mNonNRCAValue);
            byteBuffer.put(1, mSetNonNRCAOrderValue1);
            byteBuffer.put(2, mSetNonNRCAOrderValue2);
            byteBuffer.put(3, mSetNonNRCAOrderValue3);
            byteBuffer.put(4, mSetNonNRCAOrderValue4);
            return byteBuffer.array();
        }

    }

    /**
     * Reads one int from the first four bytes, but encodes it into a 64-byte table of 16 ints.
     */
    public static class NSABandInfo {
        public int mNSA258Band;

        public NSABandInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mNSA258Band = byteBuffer.getInt();
        }

        public NSABandInfo(int nasNSA258Band) {
            mNSA258Band = nasNSA258Band;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(16 * 4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Slot 8 means byte offset 32. For example, mNSA258Band = 1 yields a 64-byte array
            // that is zero everywhere except byte 32, which is 01.
            int no2Index = 8;
            byteBuffer.putInt(no2Index * 4, mNSA258Band);
            Log.d(LOG_TAG, "NSABandInfo= "+ Arrays.toString(byteBuffer.array()));
            return byteBuffer.array();
        }
    }

    /**
     * Four one-byte values at offsets 0 to 3. The constructor fills them in parameter order,
     * whatever the parameter names.
     */
    public static class TFNRCAInfo {
        public byte mSingleSimValue;
        public byte mMutileSimValue;
        public byte mSetNRCASAValue;
        public byte mSetNRCANSAValue;

        public TFNRCAInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mSingleSimValue = byteBuffer.get();
            mMutileSimValue = byteBuffer.get();
            mSetNRCASAValue = byteBuffer.get();
            mSetNRCANSAValue = byteBuffer.get();
        }

        public TFNRCAInfo(byte singleSimNrca,byte nrcaRatScanInfo1,
        byte mSetNRCAOrderValue2,byte mSetNRCAOrderValue3) {
            mSingleSimValue = singleSimNrca;
            mMutileSimValue = nrcaRatScanInfo1;
            this.mSetNRCASAValue = mSetNRCAOrderValue2;
            this.mSetNRCANSAValue = mSetNRCAOrderValue3;
        }

        public byte[] toByteArray() {
            // Four bytes, matching the four read by the byte[] constructor.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(0, mSingleSimValue);
            byteBuffer.put(1, mMutileSimValue);
            byteBuffer.put(2, mSetNRCASAValue);
            byteBuffer.put(3, mSetNRCANSAValue);
            // Logs the encoded bytes at debug level.
            Log.d(LOG_TAG, "TFNRCAInfo= "+ Arrays.toString(byteBuffer.array()));
            return byteBuffer.array();
        }
    }

    /**
     * Parsing reads four consecutive ints at offsets 0, 4, 8 and 12, whereas encoding places them
     * into a 16-int table at slots 0, 5, 8 and 3.
     */
    public static class SaBandInfo {
        public int mN2Band;
        public int mN41Band;
        public int mN66N71Band;
        public int mN25Band;

        public SaBandInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mN2Band = byteBuffer.getInt();
            mN41Band = byteBuffer.getInt();
            mN66N71Band = byteBuffer.getInt();
            mN25Band = byteBuffer.getInt();
        }

        /**
         * The arguments fill mN2Band, mN41Band, mN66N71Band and mN25Band in that order, whatever
         * their parameter names.
         */
        public SaBandInfo(int nasNSA257Band,int nasNSA258Band,int nasNSA260Band,int nasSA25Band) {
            mN2Band = nasNSA257Band;
            mN41Band = nasNSA258Band;
            mN66N71Band = nasNSA260Band;
            mN25Band = nasSA25Band;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(16 * 4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            Log.d(LOG_TAG, "SaBandInfo byteBuffer= "+ byteBuffer.array());
            // Each byte offset is the slot index × 4: mN2Band goes to offset 0, mN25Band to 12,
            // mN41Band to 20 and mN66N71Band to 32.
            int no2Index = 0;
            int n41Index = 5;
            int n66Index = 8;
            int n25Index = 3;
            // -1 leaves the band untouched
            if (mN2Band != -1) {
                byteBuffer.putInt(no2Index * 4, mN2Band);
            }
            if (mN41Band != -1) {
                byteBuffer.putInt(n41Index * 4, mN41Band);
            }
            if (mN66N71Band != -1) {
                byteBuffer.putInt(n66Index * 4, mN66N71Band);
            }
            if (mN25Band != -1) {
                byteBuffer.putInt(n25Index * 4, mN25Band);
            }
            // For example, SaBandInfo(5, -1, -1, -1) logs and returns 64 bytes that are all zero
            // except byte 0, which is 05.
            Log.d(LOG_TAG, "SaBandInfo= "+ Arrays.toString(byteBuffer.array()));
            return byteBuffer.array();
        }
    }

    /**
     * One byte, read from offset 0 and written as a one-byte array.
     */
    public static class NRCAInfo {
        public byte mNRCAInfo;

        public NRCAInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mNRCAInfo = byteBuffer.get();
        }

        public NRCAInfo(byte nsa258BandOrSaBand) {
            mNRCAInfo = nsa258BandOrSaBand;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mNRCAInfo);
            return byteBuffer.array();
        }
    }

    /**
     * One band byte, read from offset 0 and written as a one-byte array.
     */
    public static class DSSBandInfo {
        public byte mDSSBand;

        public DSSBandInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mDSSBand = byteBuffer.get();
        }

        public DSSBandInfo(byte dssBand) {
            mDSSBand = dssBand;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mDSSBand);
            return byteBuffer.array();
        }
    }

    /**
     * Layout: four bytes, an int mask at offset 4, a byte at 8, an int at 9, a byte at 13, a
     * 20-byte id at 14 to 33, ten flag bytes at 34 to 43, an int at 44 and a byte at 48, then
     * reserved bytes from offset 49 to the end.
     */
    public static class ImsServiceEnablementConfig {
        public byte mVersion;
        public byte mVoLTEEnabled;
        public byte mVideoTelephonyEnabled;
        public byte mMobileDataEnabled;
        public int mServicesMaskEnabledbyNetwork;
        public byte mWifiCallingEnabled;
        public int mCallModePref;
        public byte mWifiCallingEnabledinRoaming;
        public byte [] mWifiProvisioningID;
        public byte mImsServiceEnabled;
        public byte mUtEnabled;
        public byte mSmsEnabled;
        public byte mDanEnabled;
        public byte mUssdEnabled;
        public byte mMwiEnabled;
        public byte mPresenceEnabled;
        public byte mAutoConfigEnabled;
        public byte mXdmClientEnabled;
        public byte mRcsMessagingEnabled;
        public int mCallModePrefRoam;
        public byte mRttEnabled;
        public byte [] mReservedBytes;

        public ImsServiceEnablementConfig(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mVersion = byteBuffer.get();
            mVoLTEEnabled = byteBuffer.get();
            mVideoTelephonyEnabled = byteBuffer.get();
            mMobileDataEnabled = byteBuffer.get();
            mServicesMaskEnabledbyNetwork= byteBuffer.getInt();
            mWifiCallingEnabled= byteBuffer.get();
            mCallModePref= byteBuffer.getInt();
            mWifiCallingEnabledinRoaming= byteBuffer.get();
            // The id is fixed at 20 bytes here, so an input shorter than the 49 fixed bytes throws
            // BufferUnderflowException.
            mWifiProvisioningID= new byte[20];
            byteBuffer.get(mWifiProvisioningID);
            mImsServiceEnabled= byteBuffer.get();
            mUtEnabled= byteBuffer.get();
            mSmsEnabled= byteBuffer.get();
            mDanEnabled= byteBuffer.get();
            mUssdEnabled= byteBuffer.get();
            mMwiEnabled= byteBuffer.get();
            mPresenceEnabled= byteBuffer.get();
            mAutoConfigEnabled= byteBuffer.get();
            mXdmClientEnabled= byteBuffer.get();
            mRcsMessagingEnabled= byteBuffer.get();
            mCallModePrefRoam= byteBuffer.getInt();
            mRttEnabled= byteBuffer.get();
            // Everything after offset 49 is kept, so encoding reproduces the full input length.
            mReservedBytes= new byte[byteBuffer.remaining()];
            byteBuffer.get(mReservedBytes);
        }

        public ImsServiceEnablementConfig(byte version, byte VoLTEEnabled, byte VideoTelephonyEnabled,
                byte MobileDataEnabled, int ServicesMaskEnabledbyNetwork, byte WifiCallingEnabled,
                int CallModePref, byte WifiCallingEnabledinRoaming, byte[]WifiProvisioningID,
                byte ImsServiceEnabled, byte UtEnabled, byte SmsEnabled, byte DanEnabled,
                byte UssdEnabled, byte MwiEnabled, byte PresenceEnabled, byte AutoConfigEnabled,
                byte XdmClientEnabled, byte RcsMessagingEnabled, int CallModePrefRoam,
                byte RttEnabled, byte[]reservedBytes) {
            mVersion = version;
            mVoLTEEnabled = VoLTEEnabled;
            mVideoTelephonyEnabled = VideoTelephonyEnabled;
            mMobileDataEnabled = MobileDataEnabled;
            mServicesMaskEnabledbyNetwork = ServicesMaskEnabledbyNetwork;
            mWifiCallingEnabled = WifiCallingEnabled;
            mCallModePref = CallModePref;
            mWifiCallingEnabledinRoaming = WifiCallingEnabledinRoaming;
            // The id array is stored by reference, while the reserved bytes below are copied.
            mWifiProvisioningID = WifiProvisioningID;
            mImsServiceEnabled = ImsServiceEnabled;
            mUtEnabled = UtEnabled;
            mSmsEnabled = SmsEnabled;
            mDanEnabled = DanEnabled;
            mUssdEnabled = UssdEnabled;
            mMwiEnabled = MwiEnabled;
            mPresenceEnabled = PresenceEnabled;
            mAutoConfigEnabled = AutoConfigEnabled;
            mXdmClientEnabled = XdmClientEnabled;
            mRcsMessagingEnabled = RcsMessagingEnabled;
            mCallModePrefRoam = CallModePrefRoam;
            mRttEnabled = RttEnabled;
            // A null reservedBytes throws NullPointerException when its length is read; an empty
            // array gives a 49-byte encoding when the id is 20 bytes.
            mReservedBytes = Arrays.copyOf(reservedBytes, reservedBytes.length);
        }

        public byte[] toByteArray() {
            // 17 single bytes and 3 ints besides the provisioning id and reserved bytes
            ByteBuffer byteBuffer = ByteBuffer.allocate(mWifiProvisioningID.length + 29 + mReservedBytes.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mVersion);
            byteBuffer.put(mVoLTEEnabled);
            byteBuffer.put(mVideoTelephonyEnabled);
            byteBuffer.put(mMobileDataEnabled);
            byteBuffer.putInt(mServicesMaskEnabledbyNetwork);
            byteBuffer.put(mWifiCallingEnabled);
            byteBuffer.putInt(mCallModePref);
            byteBuffer.put(mWifiCallingEnabledinRoaming);
            byteBuffer.put(mWifiProvisioningID);
            byteBuffer.put(mImsServiceEnabled);
            byteBuffer.put(mUtEnabled);
            byteBuffer.put(mSmsEnabled);
            byteBuffer.put(mDanEnabled);
            byteBuffer.put(mUssdEnabled);
            byteBuffer.put(mMwiEnabled);
            byteBuffer.put(mPresenceEnabled);
            byteBuffer.put(mAutoConfigEnabled);
            byteBuffer.put(mXdmClientEnabled);
            byteBuffer.put(mRcsMessagingEnabled);
            byteBuffer.putInt(mCallModePrefRoam);
            byteBuffer.put(mRttEnabled);
            byteBuffer.put(mReservedBytes);
            return byteBuffer.array();
        }
    }

    /**
     * Same layout as ImsServiceEnablementConfig through offset 48, then three more flag bytes at
     * offsets 49, 50 and 51, with reserved bytes from offset 52.
     */
    public static class ImsServiceEnablementConfigV4 {
        public byte mVersion;
        public byte mVoLTEEnabled;
        public byte mVideoTelephonyEnabled;
        public byte mMobileDataEnabled;
        public int mServicesMaskEnabledbyNetwork;
        public byte mWifiCallingEnabled;
        public int mCallModePref;
        public byte mWifiCallingEnabledinRoaming;
        public byte [] mWifiProvisioningID;
        public byte mImsServiceEnabled;
        public byte mUtEnabled;
        public byte mSmsEnabled;
        public byte mDanEnabled;
        public byte mUssdEnabled;
        public byte mMwiEnabled;
        public byte mPresenceEnabled;
        public byte mAutoConfigEnabled;
        public byte mXdmClientEnabled;
        public byte mRcsMessagingEnabled;
        public int mCallModePrefRoam;
        public byte mRttEnabled;
        public byte mCarrierConfigEnabled;
        public byte mMmtelCallComposerEnabled;
        public byte mOptionsEnabled;
        public byte [] mReservedBytes;

        public ImsServiceEnablementConfigV4(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mVersion = byteBuffer.get();
            mVoLTEEnabled = byteBuffer.get();
            mVideoTelephonyEnabled = byteBuffer.get();
            mMobileDataEnabled = byteBuffer.get();
            mServicesMaskEnabledbyNetwork= byteBuffer.getInt();
            mWifiCallingEnabled= byteBuffer.get();
            mCallModePref= byteBuffer.getInt();
            mWifiCallingEnabledinRoaming= byteBuffer.get();
            // The id is fixed at 20 bytes, so the fixed part totals 52 bytes before the tail.
            mWifiProvisioningID= new byte[20];
            byteBuffer.get(mWifiProvisioningID);
            mImsServiceEnabled= byteBuffer.get();
            mUtEnabled= byteBuffer.get();
            mSmsEnabled= byteBuffer.get();
            mDanEnabled= byteBuffer.get();
            mUssdEnabled= byteBuffer.get();
            mMwiEnabled= byteBuffer.get();
            mPresenceEnabled= byteBuffer.get();
            mAutoConfigEnabled= byteBuffer.get();
            mXdmClientEnabled= byteBuffer.get();
            mRcsMessagingEnabled= byteBuffer.get();
            mCallModePrefRoam= byteBuffer.getInt();
            mRttEnabled= byteBuffer.get();
            mCarrierConfigEnabled= byteBuffer.get();
            mMmtelCallComposerEnabled= byteBuffer.get();
            mOptionsEnabled= byteBuffer.get();
            // The tail starts at offset 52 here, three bytes later than in
            // ImsServiceEnablementConfig.
            mReservedBytes= new byte[byteBuffer.remaining()];
            byteBuffer.get(mReservedBytes);
        }

        public ImsServiceEnablementConfigV4(byte version, byte VoLTEEnabled,
                byte VideoTelephonyEnabled, byte MobileDataEnabled, int ServicesMaskEnabledbyNetwork,
                byte WifiCallingEnabled, int CallModePref, byte WifiCallingEnabledinRoaming,
                byte[] WifiProvisioningID, byte ImsServiceEnabled, byte UtEnabled, byte SmsEnabled,
                byte DanEnabled, byte UssdEnabled, byte MwiEnabled, byte PresenceEnabled,
                byte AutoConfigEnabled, byte XdmClientEnabled, byte RcsMessagingEnabled,
                int CallModePrefRoam, byte RttEnabled, byte CarrierConfigEnabled,
                byte MmtelCallComposerEnabled, byte OptionsEnabled, byte[]reservedBytes) {
            mVersion = version;
            mVoLTEEnabled = VoLTEEnabled;
            mVideoTelephonyEnabled = VideoTelephonyEnabled;
            mMobileDataEnabled = MobileDataEnabled;
            mServicesMaskEnabledbyNetwork = ServicesMaskEnabledbyNetwork;
            mWifiCallingEnabled = WifiCallingEnabled;
            mCallModePref = CallModePref;
            mWifiCallingEnabledinRoaming = WifiCallingEnabledinRoaming;
            // Stores the id array by reference; the reserved bytes are copied below.
            mWifiProvisioningID = WifiProvisioningID;
            mImsServiceEnabled = ImsServiceEnabled;
            mUtEnabled = UtEnabled;
            mSmsEnabled = SmsEnabled;
            mDanEnabled = DanEnabled;
            mUssdEnabled = UssdEnabled;
            mMwiEnabled = MwiEnabled;
            mPresenceEnabled = PresenceEnabled;
            mAutoConfigEnabled = AutoConfigEnabled;
            mXdmClientEnabled = XdmClientEnabled;
            mRcsMessagingEnabled = RcsMessagingEnabled;
            mCallModePrefRoam = CallModePrefRoam;
            mRttEnabled = RttEnabled;
            mCarrierConfigEnabled = CarrierConfigEnabled;
            mMmtelCallComposerEnabled = MmtelCallComposerEnabled;
            mOptionsEnabled = OptionsEnabled;
            mReservedBytes = Arrays.copyOf(reservedBytes, reservedBytes.length);
        }

        public byte[] toByteArray() {
            // 20 single bytes and 3 ints besides the provisioning id and reserved bytes
            ByteBuffer byteBuffer = ByteBuffer.allocate(mWifiProvisioningID.length + 32 + mReservedBytes.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mVersion);
            byteBuffer.put(mVoLTEEnabled);
            byteBuffer.put(mVideoTelephonyEnabled);
            byteBuffer.put(mMobileDataEnabled);
            byteBuffer.putInt(mServicesMaskEnabledbyNetwork);
            byteBuffer.put(mWifiCallingEnabled);
            byteBuffer.putInt(mCallModePref);
            byteBuffer.put(mWifiCallingEnabledinRoaming);
            byteBuffer.put(mWifiProvisioningID);
            byteBuffer.put(mImsServiceEnabled);
            byteBuffer.put(mUtEnabled);
            byteBuffer.put(mSmsEnabled);
            byteBuffer.put(mDanEnabled);
            byteBuffer.put(mUssdEnabled);
            byteBuffer.put(mMwiEnabled);
            byteBuffer.put(mPresenceEnabled);
            byteBuffer.put(mAutoConfigEnabled);
            byteBuffer.put(mXdmClientEnabled);
            byteBuffer.put(mRcsMessagingEnabled);
            byteBuffer.putInt(mCallModePrefRoam);
            byteBuffer.put(mRttEnabled);
            byteBuffer.put(mCarrierConfigEnabled);
            byteBuffer.put(mMmtelCallComposerEnabled);
            byteBuffer.put(mOptionsEnabled);
            byteBuffer.put(mReservedBytes);
            return byteBuffer.array();
        }
    }

    /**
     * A 12-byte record: pci at offset 0, frequency at 4, scs at 8 and band at 10, all
     * little-endian.
     */
    public static class Nr5gRrcPciLockInfo {
        public int mPci;
        public int mFrequency;
        public short mScs;
        public short mBand;

        public Nr5gRrcPciLockInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Reads exactly 12 bytes in that order; a shorter input throws
            // BufferUnderflowException.
            mPci = byteBuffer.getInt();
            mFrequency = byteBuffer.getInt();
            mScs = byteBuffer.getShort();
            mBand= byteBuffer.getShort();
        }

        public Nr5gRrcPciLockInfo(int pci, int frequency, short scs, short band) {
            mPci = pci;
            mFrequency = frequency;
            mScs = scs;
            mBand = band;
        }

        public byte[] toByteArray() {
            // 4 + 4 + 2 + 2 = 12 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 4 + 2 + 2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mPci);
            byteBuffer.putInt(mFrequency);
            byteBuffer.putShort(mScs);
            byteBuffer.putShort(mBand);
            return byteBuffer.array();
        }
    }

    /**
     * Three bytes at offsets 0 to 2. The constructor fills them by position, whatever the
     * parameter names.
     */
    public static class NRCATTValueInfo {
        public byte mSetNRCAValue1;
        public byte mSetNRCAValue2;
        public byte mSetNRCAValue3;

        public NRCATTValueInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mSetNRCAValue1 = byteBuffer.get();
            mSetNRCAValue2 = byteBuffer.get();
            mSetNRCAValue3 = byteBuffer.get();
        }

        public NRCATTValueInfo(byte nrcaRatScanInfo1,
        byte mSetNRCAOrderValue2,byte mSetNRCAOrderValue3) {
            mSetNRCAValue1 = nrcaRatScanInfo1;
            this.mSetNRCAValue2 = mSetNRCAOrderValue2;
            this.mSetNRCAValue3 = mSetNRCAOrderValue3;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(3);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(0, mSetNRCAValue1);
            byteBuffer.put(1, mSetNRCAValue2);
            byteBuffer.put(2, mSetNRCAValue3);
            // Logs the three encoded bytes at debug level.
            Log.d(LOG_TAG, "NRCATTValueInfo= "+ Arrays.toString(byteBuffer.array()));
            return byteBuffer.array();
        }

    }

    /**
     * Two bytes at offsets 0 and 1, filled by position from the constructor arguments.
     */
    public static class NRCAFFValueInfo {
        public byte mSetNRCAValue1;
        public byte mSetNRCAValue2;

        public NRCAFFValueInfo(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mSetNRCAValue1 = byteBuffer.get();
            mSetNRCAValue2 = byteBuffer.get();
        }

        public NRCAFFValueInfo(byte nrcaRatScanInfo1, byte mSetNRCAOrderValue2) {
            mSetNRCAValue1 = nrcaRatScanInfo1;
            this.mSetNRCAValue2 = mSetNRCAOrderValue2;
        }

        public byte[] toByteArray() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(0, mSetNRCAValue1);
            byteBuffer.put(1, mSetNRCAValue2);
            // Logs the two encoded bytes at debug level.
            Log.d(LOG_TAG, "NRCAFFValueInfo= "+ Arrays.toString(byteBuffer.array()));
            return byteBuffer.array();
        }

    }

    /**
     * Two bytes: the enable byte at offset 0 and the receive-chain count at offset 1.
     */
    public static class NR5GNumRXCFG {
        public byte mEnable;
        public byte mRxNumber;

        public NR5GNumRXCFG(byte[] data) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mEnable = byteBuffer.get();
            mRxNumber = byteBuffer.get();
        }

        /**
         * The first parameter is named interval but sets mEnable; the second sets mRxNumber.
         */
        public NR5GNumRXCFG(byte interval, byte rxnum) {
            mEnable = interval;
            mRxNumber = rxnum;
        }

        public byte[] toByteArray() {
            // Two bytes, written in the same order the byte[] constructor reads them.
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnable);
            byteBuffer.put(mRxNumber);
            return byteBuffer.array();
        }
    }
}
