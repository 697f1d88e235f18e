/*
 * Converts nonvolatile item values between raw byte arrays and Java fields. Each nested class has
 * a constructor that decodes a little-endian byte array from its start, and a toByteArray method
 * that re-encodes the fields in the same order, so decoding and then encoding reproduces the bytes
 * the layout covers. Most classes also have a constructor that takes field values directly; Nv82,
 * Nv85 and Nv219 only wrap an array. Multi-byte fields are packed with no padding, and input
 * shorter than a layout makes the ByteBuffer reads throw BufferUnderflowException. The classes
 * keep no shared state, and PowerUpDelayValue reads the UIM length constants and LOG_TAG.
 */
package com.oplus.telephony;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NvItems {
    /**
     * Tag for the Log.d call made while decoding PowerUpDelayValue.
     */
    static final String LOG_TAG = "NvItems";

    /**
     * The cast (byte) 0xFF narrows to -1, so comparisons against this constant must use a byte or
     * the value -1, not the int 255.
     */
    public static final byte INVALID_NV_INDEX = (byte) 0xFF;

    /**
     * Lengths of the byte runs before and after the single power-up delay byte in
     * PowerUpDelayValue; changing either one shifts every later offset and the 82-byte total that
     * class decodes and encodes.
     */
    public static final byte UIM_CONFIG_PARAMS_FRONT_BYTE_LENGTH = 57;
    public static final byte UIM_CONFIG_PARAMS_REAR_BYTE_LENGTH = 22;

    public static final int GET_CALIBRATION_STATUS = 6860;

    // SLOT_CYCLE
    public static class Nv5 {
        /**
         * Reads only the first byte and ignores the rest; byte order has no effect on a single
         * byte, and an empty array throws BufferUnderflowException.
         */
        public Nv5(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mSlotCycleIndex = byteBuffer.get();
        }

        public Nv5(byte slotCycleIndex) {
            mSlotCycleIndex = slotCycleIndex;
        }

        /**
         * Returns a new 1-byte array on each call, so callers may change it without touching this
         * object.
         */
        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mSlotCycleIndex);
            return byteBuffer.array();
        }

        public byte mSlotCycleIndex;
    }

    public static class Nv10 {
        /**
         * Layout is one byte followed by a 2-byte little-endian short, 3 bytes in all; for input
         * bytes 01 34 12, mNam is 1 and mMode is 0x1234.
         */
        public Nv10(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mNam = byteBuffer.get();
            mMode = byteBuffer.getShort();
        }

        public Nv10(byte nam, short mode) {
            mNam = nam;
            mMode = mode;
        }

        /**
         * Writes the fields in decode order; the allocated size of 3 matches the 1 + 2 bytes put,
         * so the returned array holds no unused bytes.
         */
        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(3);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mNam);
            byteBuffer.putShort(mMode);
            return byteBuffer.array();
        }

        public short mMode;
        public byte mNam;
    }

    //MOB_TERM_HOME
    public static class Nv34 {
        /**
         * Same single-byte layout as Nv5: only the first byte of the input is read.
         */
        public Nv34(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mMobTermHome = byteBuffer.get();
        }

        public Nv34(byte mobTermHome) {
            mMobTermHome = mobTermHome;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mMobTermHome);
            return byteBuffer.array();
        }

        public byte mMobTermHome;
    }

    //MOB_TERM_FOR_SID
    public static class Nv35 {
        /**
         * Single-byte layout; any bytes after the first are ignored.
         */
        public Nv35(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mMobTermForSid = byteBuffer.get();
        }

        public Nv35(byte mobTermForSid) {
            mMobTermForSid = mobTermForSid;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mMobTermForSid);
            return byteBuffer.array();
        }

        public byte mMobTermForSid;
    }

    //MOB_TERM_FOR_NID
    public static class Nv36 {
        /**
         * Single-byte layout; any bytes after the first are ignored.
         */
        public Nv36(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mMobTermForNid = byteBuffer.get();
        }

        public Nv36(byte mobTermForNid) {
            mMobTermForNid = mobTermForNid;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mMobTermForNid);
            return byteBuffer.array();
        }

        public byte mMobTermForNid;
    }

    //CONF_KEY_DTMF
    public static class Nv67 {
        /**
         * Single-byte layout; an empty array throws BufferUnderflowException.
         */
        public Nv67(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mConfKeyDtmf = byteBuffer.get();
        }

        public Nv67(byte confKeyDtmf) {
            mConfKeyDtmf = confKeyDtmf;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mConfKeyDtmf);
            return byteBuffer.array();
        }

        public byte mConfKeyDtmf;
    }

    public static class Nv82 {
        /**
         * ByteBuffer.wrap shares the given array and array() returns that same backing array, so
         * digits is the caller's array itself, not a copy, and the byte order setting changes
         * nothing here.
         */
        public Nv82(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            digits = byteBuffer.array();
        }

        /**
         * Returns the stored array itself, so later changes through either reference are seen by
         * the other.
         */
        public byte[] toByteArray() {
            return digits;
        }

        public byte[] digits;
    }

    public static class Nv85 {
        /**
         * As in Nv82, digits ends up as the caller's array with every byte kept, whatever its
         * length.
         */
        public Nv85(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            digits = byteBuffer.array();
        }

        public byte[] toByteArray() {
            return digits;
        }

        public byte[] digits;
    }

    //VOICE_PRIV
    public static class Nv179 {
        /**
         * Single-byte layout; only the first input byte is read.
         */
        public Nv179(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mVoicePriv = byteBuffer.get();
        }

        public Nv179(byte voicePriv) {
            mVoicePriv = voicePriv;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mVoicePriv);
            return byteBuffer.array();
        }

        public byte mVoicePriv;
    }

    public static class Nv219 {
        /**
         * As in Nv82, digits is the caller's own array and toByteArray hands back that same array.
         */
        public Nv219(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            digits = byteBuffer.array();
        }

        public byte[] toByteArray() {
            return digits;
        }

        public byte[] digits;
    }

    public static class Nv405 {
        /**
         * Reads one 2-byte little-endian short, so input bytes 34 12 give 0x1234; inputs under 2
         * bytes throw BufferUnderflowException.
         */
        public Nv405(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mField = byteBuffer.getShort();
        }

        /**
         * The parameter shares the field's name, so this. is needed for the assignment to reach
         * the field.
         */
        public Nv405(short mField) {
            this.mField = mField;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mField);
            return byteBuffer.array();
        }

        public short mField;
    }

    public static class Nv441 {
        /**
         * Same 3-byte layout as Nv10: a byte then a little-endian short, so bytes 02 03 00 give
         * mNam 2 and mBand 3.
         */
        public Nv441(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mNam = byteBuffer.get();
            mBand = byteBuffer.getShort();
        }

        public Nv441(byte nam, short band) {
            mNam = nam;
            mBand = band;
        }

        /**
         * Puts mNam before mBand to match the decode order; reversing them would break the round
         * trip.
         */
        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(3);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mNam);
            byteBuffer.putShort(mBand);
            return byteBuffer.array();
        }

        public short mBand;
        public byte mNam;
    }

    //HDR_RX_DIVERSITY
    public static class Nv818 {
        /**
         * Single-byte layout; only the first input byte is read.
         */
        public Nv818(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mHdrRxDiversity = byteBuffer.get();
        }

        public Nv818(byte hdrRxDiversity) {
            mHdrRxDiversity = hdrRxDiversity;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mHdrRxDiversity);
            return byteBuffer.array();
        }

        public byte mHdrRxDiversity;
    }

    public static class Nv1014 {
        /**
         * After the leading index byte, the count of remaining bytes sizes mItems, so every
         * trailing byte becomes an item: a 5-byte input gives mIndex plus 4 items, and a 1-byte
         * input gives an empty mItems.
         */
        public Nv1014(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mIndex = byteBuffer.get();
            mItems = new byte[byteBuffer.remaining()];

            byteBuffer.get(mItems);
        }

        /**
         * The items array is stored as given, so later changes by the caller show up here; it must
         * not be null, since toByteArray reads its length.
         */
        public Nv1014(byte index, byte[] items) {
            mIndex = index;
            mItems = items;
        }

        public byte[] toByteArray() {
            // The size follows mItems.length, so any item count round-trips; for 4 items the
            // result is 5 bytes.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1 + mItems.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mIndex);
            byteBuffer.put(mItems);
            return byteBuffer.array();
        }

        public byte mIndex;
        public byte[] mItems;
    }

    public static class Nv1015 {
        /**
         * Reads one little-endian short from the first 2 bytes.
         */
        public Nv1015(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mSize = byteBuffer.getShort();
        }

        public Nv1015(short mSize) {
            this.mSize = mSize;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mSize);
            return byteBuffer.array();
        }

        public short mSize;
    }

    public static class Nv1018 {
        /**
         * Reads a 2-byte short, unlike Nv818, which stores its field as a single byte.
         */
        public Nv1018(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mHdrRxDiversity = byteBuffer.getShort();
        }

        public Nv1018(short hdrRxDiversity) {
            mHdrRxDiversity = hdrRxDiversity;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mHdrRxDiversity);
            return byteBuffer.array();
        }

        public short mHdrRxDiversity;
    }

    //NV3634
    public static class Nv3634 {
        public Nv3634(byte[] dataAsBytes) {
            // Layout is three little-endian shorts followed by a list of shorts whose length is
            // the third header value, so a valid input holds 6 + 2 * count bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mDdtm_pref = byteBuffer.getShort();
            mDdtm_act = byteBuffer.getShort();
            mNum_srv_opt = byteBuffer.getShort();
            // The list is sized from the decoded count before any entries are read; for a count of
            // 2 the loop reads bytes 6 to 9.
            mSrv_opt_list = new short[mNum_srv_opt];

            for (int i = 0; i < mNum_srv_opt; i++) {
                mSrv_opt_list[i] = byteBuffer.getShort();
            }
        }

        /**
         * The count and list are stored independently, so a caller must keep num_srv_opt no larger
         * than srv_opt_list.length for toByteArray to work.
         */
        public Nv3634(short ddtm_pref, short ddtm_act, short num_srv_opt, short[] srv_opt_list) {
            mDdtm_pref = ddtm_pref;
            mDdtm_act = ddtm_act;
            mNum_srv_opt = num_srv_opt;
            mSrv_opt_list = srv_opt_list;
        }

        public byte[] toByteArray() {
            // Allocates 2 * (3 + n) bytes: three header shorts plus n entries, so n = 2 gives 10
            // bytes. The count field, not the array length, drives both the size and the loop, so
            // list entries beyond mNum_srv_opt are dropped.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2 * (3 + mNum_srv_opt));
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byteBuffer.putShort(mDdtm_pref);
            byteBuffer.putShort(mDdtm_act);
            byteBuffer.putShort(mNum_srv_opt);

            for (int i = 0; i < mNum_srv_opt; i++) {
                byteBuffer.putShort(mSrv_opt_list[i]);
            }

            return byteBuffer.array();
        }

        public short mDdtm_pref;
        public short mDdtm_act;
        public short mNum_srv_opt;
        public short[] mSrv_opt_list;
    }

    /**
     * CDMA_SO73_ENABLED
     */
    public static class Nv7166 {
        /**
         * Single-byte layout; only the first input byte is read.
         */
        public Nv7166(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mCdmaSo73Enabled = byteBuffer.get();
        }

        /**
         * The parameter is a boxed Byte that is unboxed on assignment, so passing null throws
         * NullPointerException.
         */
        public Nv7166(Byte cdmaSo73Enabled) {
            mCdmaSo73Enabled = cdmaSo73Enabled;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mCdmaSo73Enabled);
            return byteBuffer.array();
        }

        public byte mCdmaSo73Enabled;
    }

    /**
     * UE_IMEISV
     */
    public static class ImeiSvn {
        /**
         * Single-byte layout; only the first input byte is read.
         */
        public ImeiSvn(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mUeImeiSvn = byteBuffer.get();
        }

        public ImeiSvn(byte ueImeiSvn) {
            mUeImeiSvn = ueImeiSvn;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mUeImeiSvn);
            return byteBuffer.array();
        }

        public byte mUeImeiSvn;
    }

    /**
     * HDRSCP_FORCE_AT_CONFIG_TYPE
     */
    public static class Nv4964 {
        /**
         * Reads one little-endian short from the first 2 bytes.
         */
        public Nv4964(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mHdrscpForceAtConfigType = byteBuffer.getShort();
        }

        public Nv4964(short hdrscpForceAtConfigType) {
            mHdrscpForceAtConfigType = hdrscpForceAtConfigType;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mHdrscpForceAtConfigType);
            return byteBuffer.array();
        }

        public short mHdrscpForceAtConfigType;
    }

    public static class Nv4193 {
        /**
         * Six consecutive single bytes in field order, so the input must hold at least 6 bytes;
         * byte order plays no part.
         */
        public Nv4193(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mEnabled = byteBuffer.get();
            mSlotCycle1 = byteBuffer.get();
            mSlotCycle2 = byteBuffer.get();
            mSlotCycle3 = byteBuffer.get();
            mWakeCount1 = byteBuffer.get();
            mWakeCount2 = byteBuffer.get();
        }

        public Nv4193(byte enabled, byte slot_cycle1, byte slot_cycle2,
                byte slot_cycle3, byte wake_count1, byte wake_count2) {
            mEnabled = enabled;
            mSlotCycle1 = slot_cycle1;
            mSlotCycle2 = slot_cycle2;
            mSlotCycle3 = slot_cycle3;
            mWakeCount1 = wake_count1;
            mWakeCount2 = wake_count2;
        }

        /**
         * The put order must match the decode order above for a decoded value to encode back to
         * the same 6 bytes.
         */
        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(6);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mEnabled);
            byteBuffer.put(mSlotCycle1);
            byteBuffer.put(mSlotCycle2);
            byteBuffer.put(mSlotCycle3);
            byteBuffer.put(mWakeCount1);
            byteBuffer.put(mWakeCount2);
            return byteBuffer.array();
        }

        public byte mEnabled;
        public byte mSlotCycle1;
        public byte mSlotCycle2;
        public byte mSlotCycle3;
        public byte mWakeCount1;
        public byte mWakeCount2;
    }

    /**
     * CDMA_SO68_ENABLED
     */
    public static class Nv4102 {
        public Nv4102(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mCdmaSo68Enabled = byteBuffer.get();
        }

        public Nv4102(byte cdmaSo68Enabled) {
            mCdmaSo68Enabled = cdmaSo68Enabled;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mCdmaSo68Enabled);
            return byteBuffer.array();
        }

        public byte mCdmaSo68Enabled;
    }

    public static class PowerUpDelayValue {
        /**
         * Layout is 82 bytes: a little-endian short at offsets 0 to 1, 57 front bytes at 2 to 58,
         * the delay byte at 59, and 22 rear bytes at 60 to 81.
         */
        public PowerUpDelayValue(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mAdditionalDelay = byteBuffer.getShort();
            mUim_config_params_front_byte_list = new byte[UIM_CONFIG_PARAMS_FRONT_BYTE_LENGTH];
            for(int i = 0;i < UIM_CONFIG_PARAMS_FRONT_BYTE_LENGTH; i++){
                mUim_config_params_front_byte_list[i] = byteBuffer.get();
            }
            mPowerUpDelayValue = byteBuffer.get();
            // Logs the decoded delay each time an instance is built from bytes; the value-based
            // constructor does not log.
            Log.d(LOG_TAG, "NvItems mPowerUpDelayValue = " + mPowerUpDelayValue);
            mUim_config_params_rear_byte_list = new byte[UIM_CONFIG_PARAMS_REAR_BYTE_LENGTH];
            for(int i = 0;i < UIM_CONFIG_PARAMS_REAR_BYTE_LENGTH; i++){
                mUim_config_params_rear_byte_list[i] = byteBuffer.get();
            }
        }

        /**
         * The arrays are stored as given; toByteArray needs at least 57 front and 22 rear entries
         * and ignores any beyond those counts.
         */
        public PowerUpDelayValue(short additionalDelay, byte[] uim_config_params_front_byte_list,byte vesPowerUpDelayValue, byte[] uim_config_params_rear_byte_list) {
            mAdditionalDelay = additionalDelay;
            mUim_config_params_front_byte_list = uim_config_params_front_byte_list;
            mPowerUpDelayValue = vesPowerUpDelayValue;
            mUim_config_params_rear_byte_list = uim_config_params_rear_byte_list;
        }

        public byte[] toByteArray() {
            // 2 + 57 + 1 + 22 = 82 bytes, matching the decode layout so a decoded value encodes
            // back to the same bytes.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2 + UIM_CONFIG_PARAMS_FRONT_BYTE_LENGTH + 1 + UIM_CONFIG_PARAMS_REAR_BYTE_LENGTH);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mAdditionalDelay);
            for(int i = 0;i < UIM_CONFIG_PARAMS_FRONT_BYTE_LENGTH; i++){
                byteBuffer.put(mUim_config_params_front_byte_list[i]);
            }
            byteBuffer.put(mPowerUpDelayValue);
            for(int i = 0;i < UIM_CONFIG_PARAMS_REAR_BYTE_LENGTH; i++){
                byteBuffer.put(mUim_config_params_rear_byte_list[i]);
            }
            return byteBuffer.array();
        }

        public short mAdditionalDelay;
        public byte[] mUim_config_params_front_byte_list;
        public byte mPowerUpDelayValue;
        public byte[] mUim_config_params_rear_byte_list;
    }

    /**
     * NV_CGPS_DPO_CONTROL_I
     */
    public static class CgpsDpoControl {
        /**
         * Single-byte layout; only the first input byte is read.
         */
        public CgpsDpoControl(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mValue = byteBuffer.get();
        }

        public CgpsDpoControl(byte value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mValue);
            return byteBuffer.array();
        }

        public byte mValue;
    }

    /**
     * NV_CGPS_MINIMUM_GPS_WEEK_NUMBER_I
     */
    public static class CgpsMinimumGpsWeekNumber {
        /**
         * Reads a 4-byte little-endian int, so input bytes 01 02 00 00 give 513; inputs under 4
         * bytes throw BufferUnderflowException.
         */
        public CgpsMinimumGpsWeekNumber(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mValue = byteBuffer.getInt();
        }

        public CgpsMinimumGpsWeekNumber(int value) {
            mValue = value;
        }

        /**
         * Always produces exactly 4 bytes, low-order byte first.
         */
        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(mValue);
            return byteBuffer.array();
        }

        public int mValue;
    }

    /**
     * NV_GPSONE_SEEDPOS_OPTIONS_I
     */
    public static class GpsoneSeedposOption {
        /**
         * Reads one little-endian short from the first 2 bytes.
         */
        public GpsoneSeedposOption(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mValue = byteBuffer.getShort();
        }

        public GpsoneSeedposOption(short value) {
            mValue = value;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(mValue);
            return byteBuffer.array();
        }

        public short mValue;
    }

    /**
     * NV_MOB_CAI_REV_I
     */
    public static class Nv6 {
        /**
         * Single-byte layout; only the first input byte is read.
         */
        public Nv6(byte[] dataAsBytes) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(dataAsBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mMobCaiRev = byteBuffer.get();
        }

        /**
         * The boxed Byte parameter is unboxed on assignment, so a null argument throws
         * NullPointerException.
         */
        public Nv6(Byte mobCaiRev) {
            mMobCaiRev = mobCaiRev;
        }

        public byte[] toByteArray() {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(mMobCaiRev);
            return byteBuffer.array();
        }

        public byte mMobCaiRev;
    }
}
