/*
 * Declares a flat table of public static final int codes and nothing else: there are no methods,
 * fields with state or instances to manage, so each value is a compile-time constant that the
 * compiler copies into every class that uses it. Codes sit in a small decimal band (109–139,
 * 416–466, 497–503, 917–919) and a hexadecimal band from 0xF0C to 0xFF5, where trailing comments
 * give the decimal form. Most groups run from a START code through capture, mode or calculation
 * steps to a result or exit code, though several are declared out of numeric order. No two
 * constants share a value, so a new code must avoid every range already taken here.
 */
package com.oplus.engineermode.mmi.constants;

/**
 * Holds only static constants, so callers read them as ReserveCameraCommands.NAME and never need
 * an instance.
 */
public class ReserveCameraCommands {

    /**
     * camera
     */

    public static final int FM_AT_SECOND_CAMERA_REAR_START = 109;
    /**
     * Deprecated codes keep their numbers reserved. Classes compiled earlier hold the inlined
     * number, so reusing a value would make them name a different step.
     */
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_REAR_SHUTTER = 110;
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_REAR_EXIT = 111;
    /**
     * The main rear group 112–114 follows the same START, SHUTTER, EXIT layout as the second rear
     * group 109–111, but its SHUTTER and EXIT are not deprecated, unlike the front pair at 116 and
     * 117.
     */
    public static final int FM_AT_CAMERA_REAR_START = 112;
    public static final int FM_AT_CAMERA_SHUTTER = 113;
    public static final int FM_AT_CAMERA_EXIT = 114;
    public static final int FM_AT_CAMERA_FRONT_START = 115;
    @Deprecated
    public static final int FM_AT_CAMERA_FRONT_SHUTTER = 116;
    @Deprecated
    public static final int FM_AT_CAMERA_FRONT_EXIT = 117;
    public static final int FM_AT_CAMERA_REAR_FLASH_MODE_AUTO = 118;
    /**
     * The name is spelled with two underscores, and every reference must match it exactly.
     */
    public static final int FM_AT_CAMERA_REAR_FLASH__MODE_OFF = 119;
    public static final int FM_AT_CAMERA_REAR_FOCUS_MODE_AUTO = 120;
    /**
     * The flash calibrate step 121 has its own result code 122. The second and third rear
     * flashlights have calibrate codes 123 and 124 but no result codes in this table.
     */
    public static final int FM_AT_CAMERA_FLASH_CALIBRATE = 121;
    public static final int FM_AT_GET_CAMERA_FLASH_CALIBRATE_RESULT = 122;
    public static final int FM_AT_CAMERA_SECOND_REAR_FLASHLIGHT_CALIBRATE = 123;
    public static final int FM_AT_CAMERA_THIRD_REAR_FLASHLIGHT_CALIBRATE = 124;
    /**
     * Codes 125 to 139 come in triples: START is the base, SHUTTER is base+1 and EXIT is base+2,
     * for example 134, 135, 136 for the fourth rear camera.
     */
    public static final int FM_AT_DUAL_CAMERA_REAR_START = 125;
    @Deprecated
    public static final int FM_AT_DUAL_CAMERA_REAR_SHUTTER = 126;
    @Deprecated
    public static final int FM_AT_DUAL_CAMERA_REAR_EXIT = 127;
    public static final int FM_AT_THIRD_REAR_CAMERA_START = 128;
    @Deprecated
    public static final int FM_AT_THIRD_REAR_CAMERA_SHUTTER = 129;
    @Deprecated
    public static final int FM_AT_THIRD_REAR_CAMERA_EXIT = 130;
    public static final int FM_AT_CAMERA_THIRD_REAR_RAW_START = 131;
    @Deprecated
    public static final int FM_AT_CAMERA_THIRD_REAR_RAW_SHUTTER = 132;
    @Deprecated
    public static final int FM_AT_CAMERA_THIRD_REAR_RAW_EXIT = 133;
    public static final int FM_AT_CAMERA_FOURTH_REAR_START = 134;
    @Deprecated
    public static final int FM_AT_CAMERA_FOURTH_REAR_SHUTTER = 135;
    @Deprecated
    public static final int FM_AT_CAMERA_FOURTH_REAR_EXIT = 136;
    public static final int FM_AT_CAMERA_FOURTH_REAR_RAW_START = 137;
    @Deprecated
    public static final int FM_AT_CAMERA_FOURTH_REAR_RAW_SHUTTER = 138;
    @Deprecated
    public static final int FM_AT_CAMERA_FOURTH_REAR_RAW_EXIT = 139;

    /**
     * OIS noise takes 442–444. This is exactly the decimal gap between the triple-camera codes
     * 0x1B9 (441) and 0x1BD (445), so neither group can grow into the other.
     */
    public static final int FM_AT_CAMERA_OIS_NOISE_OPEN = 442;
    public static final int FM_AT_CAMERA_OIS_NOISE_GET_RESULT = 443;
    @Deprecated
    public static final int FM_AT_CAMERA_OIS_NOISE_EXIT = 444;

    /**
     * Laser focus uses 497–503: calibration START, XTALK and OFFSET, then GET_RESULT at 500, then
     * two verification steps. Only the EXIT at 503 is deprecated.
     */
    public static final int FM_AT_CAMERA_LASER_FOCUS_CALIBRATION_START = 497;
    public static final int FM_AT_CAMERA_LASER_FOCUS_CALIBRATION_XTALK = 498;
    public static final int FM_AT_CAMERA_LASER_FOCUS_CALIBRATION_OFFSET = 499;

    public static final int FM_AT_CAMERA_LASER_FOCUS_GET_RESULT = 500;
    public static final int FM_AT_CAMERA_LASER_FOCUS_VERIFICATION_OFFSET = 501;
    public static final int FM_AT_CAMERA_LASER_FOCUS_VERIFICATION_XTALK = 502;

    @Deprecated
    public static final int FM_AT_CAMERA_LASER_FOCUS_CALIBRATION_EXIT = 503;

    /* camera */

    public static final int FM_AT_SECOND_CAMERA_FRONT_START = 917;
    /**
     * The second front camera keeps the START, SHUTTER, EXIT layout at 917–919, well above every
     * other decimal code.
     */
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_FRONT_SHUTTER = 918;
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_FRONT_EXIT = 919;

    /**
     * From here on, values are written in hex with the decimal form in brackets, and both must be
     * updated together. For example, 0xF13 is 15*256 + 1*16 + 3 = 3859.
     */
    public static final int FM_AT_CAMERA_RAW_SHUTTER = 0xF13; // [3859]
    public static final int FM_AT_CAMERA_RAW_EXIT = 0xF14; // [3860]
    /**
     * The front RAW trio continues directly at 0xF15–0xF17, after the rear RAW shutter and exit at
     * 0xF13–0xF14.
     */
    public static final int FM_AT_CAMERA_FRONT_RAW_START = 0xF15; // [3861]
    @Deprecated
    public static final int FM_AT_CAMERA_FRONT_RAW_SHUTTER = 0xF16; // [3862]
    @Deprecated
    public static final int FM_AT_CAMERA_FRONT_RAW_EXIT = 0xF17; // [3863]

    /**
     * The second rear RAW group jumps from 0xF19 (3865) to 0xF20 (3872), so 0xF1A–0xF1F are
     * skipped and the bracketed decimals advance by 7 here, not 1.
     */
    public static final int FM_AT_SECOND_CAMERA_REAR_RAW_START = 0xF18; // [3864]
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_REAR_RAW_SHUTTER = 0xF19; // [3865]
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_REAR_RAW_EXIT = 0xF20; // [3872]

    /**
     * Far and near focus codes come in pairs, one pair per rear camera, filling 0xF21–0xF24.
     */
    public static final int FM_AT_CAMERA_REAR_INDEPENDENT_FAR_FOCUS = 0xF21; // [3873]
    public static final int FM_AT_CAMERA_REAR_INDEPENDENT_NEAR_FOCUS = 0xF22; // [3874]

    public static final int FM_AT_CAMERA_SECOND_REAR_INDEPENDENT_FAR_FOCUS = 0xF23; // [3875]
    public static final int FM_AT_CAMERA_SECOND_REAR_INDEPENDENT_NEAR_FOCUS = 0xF24; // [3876]

    /**
     * 0xF25 (3877) is left unused between the focus pairs and this OIS pair.
     */
    public static final int FM_AT_CAMERA_TELE_OIS_SR_START = 0xF26;// [3878]
    @Deprecated
    public static final int FM_AT_CAMERA_TELE_OIS_SR_EXIT = 0xF27;// [3879]

    /**
     * Each video group spans five codes from its base: START, RECORD, EXIT_RECORD, PLAY and
     * EXIT_PLAY. Only the record pair is deprecated, while the play pair stays current.
     */
    public static final int FM_AT_CAMERA_REAR_VIDEO_START = 0xF30; // [3888]
    @Deprecated
    public static final int FM_AT_CAMERA_REAR_VIDEO_RECORD = 0xF31; // [3889]
    @Deprecated
    public static final int FM_AT_CAMERA_REAR_VIDEO_EXIT_RECORD = 0xF32; // [3890]
    public static final int FM_AT_CAMERA_REAR_VIDEO_PLAY = 0xF33; // [3891]
    public static final int FM_AT_CAMERA_REAR_VIDEO_EXIT_PLAY = 0xF34; // [3892]

    /**
     * The second rear video group repeats the same five-code layout at base 0xF40, exactly 16
     * above 0xF30.
     */
    public static final int FM_AT_SECOND_CAMERA_REAR_VIDEO_START = 0xF40; // [3904]
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_REAR_VIDEO_RECORD = 0xF41; // [3905]
    @Deprecated
    public static final int FM_AT_SECOND_CAMERA_REAR_VIDEO_EXIT_RECORD = 0xF42; // [3906]
    public static final int FM_AT_SECOND_CAMERA_REAR_VIDEO_PLAY = 0xF43; // [3907]
    public static final int FM_AT_SECOND_CAMERA_REAR_VIDEO_EXIT_PLAY = 0xF44; // [3908]

    /**
     * TOF_CAPTURE at 0x0F8F sits one below the group's START at 0x0F90, so numerically it comes
     * first. The leading zero in 0x0F8F does not change the value.
     */
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_TOF_CAPTURE = 0x0F8F; // [3983]
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_START = 0x0F90; // [3984]
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_NEGATIVE_CAPTURE = 0x0F91; // [3985]
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_ZERO_CAPTURE = 0x0F92; // [3986]
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_POSITIVE_CAPTURE = 0x0F93; // [3987]
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_CACULATION = 0x0F94; // [3988]
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_GET_RESULT = 0x0F95; // [3989]
    @Deprecated
    public static final int FM_AT_CAMERA_TOF_CALIBRATION_EXIT = 0x0F96; // [3990]

    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_START = 0xFD0;// [4048]
    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_NEGATIVE_CAPTURE = 0xFD1;// [4049]
    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_ZERO_CAPTURE = 0xFD2;// [4050]
    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_POSITIVE_CAPTURE = 0xFD3;// [4051]

    /**
     * EXIT, GET_RESULT and CACULATION are declared in descending order. Numerically the group runs
     * START, NEGATIVE, ZERO, POSITIVE, CACULATION (0xFD4), GET_RESULT (0xFD5), EXIT (0xFD6).
     */
    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_EXIT = 0xFD6;// [4054]
    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_GET_RESULT = 0xFD5;// [4053]
    public static final int FM_AT_CAMERA_DUAL_CALIBRATION_CACULATION = 0xFD4;// [4052]

    /**
     * The aftersale calibration starts right after dual calibration's 0xFD6 and fills 0xFD7–0xFDB
     * with no gap.
     */
    public static final int FM_AT_CAMERA_DUAL_AFTERSALE_CALIBRATION_START = 0xFD7;// [4055]
    public static final int FM_AT_CAMERA_DUAL_AFTERSALE_CALIBRATION_ZERO_CAPTURE = 0xFD8;// [4056]
    public static final int FM_AT_CAMERA_DUAL_AFTERSALE_CALIBRATION_CACULATION = 0xFD9;// [4057]
    public static final int FM_AT_CAMERA_DUAL_AFTERSALE_CALIBRATION_GET_RESULT = 0xFDA;// [4058]
    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_AFTERSALE_CALIBRATION_EXIT = 0xFDB;// [4059]

    /**
     * Dual verification (0xFE0–0xFE4) and front flash (0xFE5–0xFE8) form one contiguous run of
     * nine codes.
     */
    public static final int FM_AT_CAMERA_DUAL_VERIFICATION_START = 0xFE0;// [4064]
    public static final int FM_AT_CAMERA_DUAL_VERIFICATION_NEAR_CAPTURE = 0xFE1;// [4065]
    public static final int FM_AT_CAMERA_DUAL_VERIFICATION_NEAR_CALCULATION = 0xFE2;// [4066]
    public static final int FM_AT_CAMERA_DUAL_VERIFICATION_GET_RESULT = 0xFE3;// [4067]
    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_VERIFICATION_EXIT = 0xFE4;// [4068]

    public static final int FM_AT_CAMERA_FRONT_FLASH_OPEN = 0xFE5;// [4069]
    public static final int FM_AT_CAMERA_FRONT_FLASH_CACULATION = 0xFE6;// [4070]
    public static final int FM_AT_CAMERA_FRONT_FLASH_GET_RESULT = 0xFE7;// [4071]
    @Deprecated
    public static final int FM_AT_CAMERA_FRONT_FLASH_EXIT = 0xFE8;// [4072]

    /**
     * The second dual rear trio at 0xFF3–0xFF5 has no deprecated member, unlike most START,
     * SHUTTER, EXIT sets.
     */
    public static final int FM_AT_CAMERA_SECOND_DUAL_REAR_START = 0xFF3;// [4083]
    public static final int FM_AT_CAMERA_SECOND_DUAL_REAR_SHUTTER = 0xFF4;// [4084]
    public static final int FM_AT_CAMERA_SECOND_DUAL_REAR_EXIT = 0xFF5;// [4085]

    /**
     * The aperture codes run 0xFC0–0xFC5, with the small and large mode selections placed between
     * START and GET_RESULT.
     */
    public static final int FM_AT_CAMERA_APERTURE_START = 0xFC0;// [4032]
    public static final int FM_AT_CAMERA_APERTURE_SMALL_MODE = 0xFC1;// [4033]
    public static final int FM_AT_CAMERA_APERTURE_LARGE_MODE = 0xFC2;// [4034]
    public static final int FM_AT_CAMERA_APERTURE_MODE_GET_RESULT = 0xFC3;// [4035]
    public static final int FM_AT_CAMERA_APERTURE_CAPTURE = 0xFC4;// [4036]
    @Deprecated
    public static final int FM_AT_CAMERA_APERTURE_EXIT = 0xFC5;// [4037]

    /**
     * The TOF depth calibration fills 0xFB0–0xFB9. Here GET_RESULT (0xFB9) comes after the
     * deprecated EXIT (0xFB8), not before it as in most groups.
     */
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_START = 0xFB0;// [4016]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_60MHZ = 0xFB1;// [4017]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_100MHZ = 0xFB2;// [4018]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_1400MM = 0xFB3;// [4019]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_1060MM = 0xFB4;// [4020]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_740MM = 0xFB5;// [4021]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_400MM = 0xFB6;// [4022]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_CACULATION = 0xFB7;// [4023]
    @Deprecated
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_EXIT = 0xFB8;// [4024]
    public static final int FM_AT_CAMERA_TOF_DEPTH_CALIBRATION_GET_RESULT = 0xFB9;// [4025]

    /**
     * Sixteen codes fill 0xF50–0xF5F with no gap. Lower-case hex digits mean the same in Java as
     * upper-case ones.
     */
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_START = 0xf50;// 3920
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_CAPTURE_DEPTH = 0xf51;// 3921
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_CAPTURE_IR = 0xf52;// 3922
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_CAPTURE_COLOR = 0xf53;// 3923
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_GET_SN = 0xf54;// 3924
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_EXPOSURE_TIME = 0xf55;// 3925
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_LASER_ON = 0xf56;// 3926
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_LASER_OFF = 0xf57;// 3927
    /**
     * The structured light EXIT is not deprecated, unlike the exit codes of most other groups.
     */
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_EXIT = 0xf58;// 3928
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_CAPTURE_IR_PATTERN = 0xf59;// 3929
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_GET_IR_TEMPERATURE = 0xf5a;// 3930
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_GET_LDMP_TEMPERATURE = 0xf5b;// 3931
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_START_DEPTH_CALI = 0xf5c;// 3932
    /**
     * The last three codes are declared in descending order, 0xf5f, 0xf5e, 0xf5d, so the bracketed
     * decimals run 3935, 3934, 3933.
     */
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_IR_WRITE_TAG = 0xf5f; // 3935
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_START_IR_TEST = 0xf5e; // 3934
    public static final int FM_AT_CAMERA_STRUCTURED_LIGHT_COPY_BIN = 0xf5d; // 3933

    /**
     * OIS codes run 0xF60–0xF65. The deprecated EXIT (0xF64) sits between TEST steps and
     * GET_RESULT (0xF65), and the tele OIS code follows at 0xF66.
     */
    public static final int FM_AT_CAMERA_OIS_STILL = 0xF60; // 3936
    public static final int FM_AT_CAMERA_OIS_VIBRATE = 0xF61; // 3937
    public static final int FM_AT_CAMERA_OIS_TEST = 0xF62; // 3938
    public static final int FM_AT_CAMERA_OIS_DUALCAM_CALIBRATE = 0xF63; // 3939
    @Deprecated
    public static final int FM_AT_CAMERA_OIS_EXIT = 0xF64; // 3940
    public static final int FM_AT_CAMERA_OIS_GET_RESULT = 0xF65; // 3941

    public static final int FM_AT_CAMERA_TELE_OIS_STILL = 0xF66; // 3942


    /**
     * The near START codes take 0xF78–0xF79 and the far START codes take 0xF80–0xF81. All four
     * GET_RESULT codes sit at 0xF82–0xF85, with EXIT at 0xF86, and 0xF7A–0xF7F are unused.
     */
    public static final int FM_AT_CAMERA_TOF_DEPTH_NEAR_60MHZ_START = 0xF78; // 3960
    public static final int FM_AT_CAMERA_TOF_DEPTH_NEAR_100MHZ_STAR = 0xF79; // 3961
    public static final int FM_AT_CAMERA_TOF_DEPTH_NEAR_60MHZ_GET_RESULT = 0xF82; // 3970
    public static final int FM_AT_CAMERA_TOF_DEPTH_NEAR_100MHZ_GET_RESULT = 0xF83; // 3971
    public static final int FM_AT_CAMERA_TOF_DEPTH_FAR_60MHZ_STAR = 0xF80; // 3968
    public static final int FM_AT_CAMERA_TOF_DEPTH_FAR_100MHZ_STAR = 0xF81; // 3969
    public static final int FM_AT_CAMERA_TOF_DEPTH_FAR_60MHZ_GET_RESULT = 0xF84; // 3972
    public static final int FM_AT_CAMERA_TOF_DEPTH_FAR_100MHZ_GET_RESULT = 0xF85; // 3973
    @Deprecated
    public static final int FM_AT_CAMERA_TOF_DEPTH_EXIT = 0xF86; // 3974

    /**
     * The laser focus codes cover 0xF0C–0xF11, with 0xF0D declared first. REAR_RAW_START at 0xF12
     * sits just before RAW_SHUTTER 0xF13 and RAW_EXIT 0xF14, which are declared earlier,
     * completing that trio.
     */
    public static final int FM_AT_LASERFOCUS_CROSSTALK_CALIBRATE_40CM = 0xF0D; // 3853
    public static final int FM_AT_LASERFOCUS_OFFSET_CALIBRATE_10CM = 0xF0C; // 3852
    public static final int FM_AT_LASERFOCUS_CALIBRATE_EXIT = 0xF0E; // 3854
    public static final int FM_AT_LASERFOCUS_TEST_10CM = 0xF0F; // 3855
    public static final int FM_AT_LASERFOCUS_TEST_40CM = 0xF10; // 3856
    public static final int FM_AT_LASERFOCUS_TEST_EXIT = 0xF11; // 3857
    public static final int FM_AT_CAMERA_REAR_RAW_START = 0xF12; // 3858

    /**
     * These hex values are small (0x1A0 = 1*256 + 10*16 = 416) and belong to the decimal band.
     * Groups run START, shutter steps, CALCULATE, EXIT through 0x1B9.
     */
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_WIDE_START = 0x1A0; // [416]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_SHUTTER = 0x1A1; // [417]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_SHUTTER = 0x1A2; // [418]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_SHUTTER = 0x1A3; // [419]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATE = 0x1A4; // [420]
    @Deprecated
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_WIDE_EXIT = 0x1A5; // [421]

    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_TELE_START = 0x1A6; // [422]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_TELE_FAR_SHUTTER = 0x1A7; // [423]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_TELE_CALCULATE = 0x1A8; // [424]
    @Deprecated
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_MAIN_TELE_EXIT = 0x1A9; // [425]

    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_WIDE_START = 0x1AA; // [426]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_WIDE_NEAR_SHUTTER = 0x1AB; // [427]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_WIDE_CALCULATE = 0x1AC; // [428]
    @Deprecated
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_WIDE_EXIT = 0x1AD; // [429]

    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_TELE_START = 0x1AE; // [430]
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_TELE_FAR_SHUTTER = 0x1AF; // [431]
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_TELE_CALCULATE = 0x1B0; // [432]
    @Deprecated
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_TELE_EXIT = 0x1B1; // [433]

    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_WIDE_START = 0x1B2; // [434]
    /**
     * The name is spelled WDIE, not WIDE, and references must use it as written.
     */
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_WDIE_NEAR_SHUTTER = 0x1B3; // [435]
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_WIDE_CALCULATE = 0x1B4; // [436]
    @Deprecated
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_MAIN_WIDE_EXIT = 0x1B5; // [437]

    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_WIDE_START = 0x1B6; // [438]
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_WDIE_NEAR_SHUTTER = 0x1B7; // [439]
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_WIDE_CALCULATE = 0x1B8; // [440]
    @Deprecated
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_WIDE_EXIT = 0x1B9; // [441]

    /**
     * The plan B START codes take 445–448, resuming right after the OIS noise codes 442–444.
     */
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_PLAN_B_MAIN_WIDE_START = 0x1BD; // [445]
    public static final int FM_AT_CAMERA_TRIPLE_CALIBRATION_PLAN_B_MAIN_TELE_START = 0x1BE; // [446]

    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_PLAN_B_MAIN_TELE_START = 0x1BF; // [447]
    public static final int FM_AT_CAMERA_TRIPLE_VERIFICATION_PLAN_B_MAIN_WIDE_START = 0x1C0; // [448]

    /**
     * THIRD_OPEN (0x1C6) comes after the deprecated EXIT (0x1C5), so the open steps are 0x1C1,
     * 0x1C2 and 0x1C6 rather than three consecutive codes.
     */
    public static final int FM_AT_CAMERA_AE_SYNC_FIRST_OPEN = 0x1C1; // [449]
    public static final int FM_AT_CAMERA_AE_SYNC_SECOND_OPEN = 0x1C2; // [450]
    public static final int FM_AT_CAMERA_AE_SYNC_CALCULATE = 0x1C3; // [451]
    public static final int FM_AT_CAMERA_AE_SYNC_GET_RESULT = 0x1C4; // [452]
    @Deprecated
    public static final int FM_AT_CAMERA_AE_SYNC_EXIT = 0x1C5; // [453]
    public static final int FM_AT_CAMERA_AE_SYNC_THIRD_OPEN = 0x1C6; // [454]

    /**
     * The single rear flashlight codes start at 464, leaving 455–463 (0x1C7–0x1CF) unused after
     * the AE sync group.
     */
    public static final int FM_AT_CAMERA_REAR_FLASHLIGHT_SINGLE_OPEN = 0x1D0; // [464]
    public static final int FM_AT_CAMERA_REAR_FLASHLIGHT_SINGLE_GET_RESULT = 0x1D1; // [465]
    public static final int FM_AT_CAMERA_REAR_FLASHLIGHT_SINGLE_AND_CALIBRATION_OPEN = 0x1D2; // [466]

    /**
     * The dual calibrate and verificate groups share one run, 0xF70–0xF77, at four codes each.
     * Lines from 0xF72 on have no decimal comment; 0xF72 is 3954, continuing from 3953.
     */
    public static final int FM_AT_CAMERA_DUAL_CALIBRATE_START = 0xF70; //[3952]

    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_CALIBRATE_CAPTURE = 0xF71; //[3953]
    public static final int FM_AT_CAMERA_DUAL_CALIBRATE_GET_RESULT = 0xF72;
    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_CALIBRATE_EXIT = 0xF73;

    public static final int FM_AT_CAMERA_DUAL_VERIFICATE_START = 0xF74;
    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_VERIFICATE_CAPTURE = 0xF75;
    public static final int FM_AT_CAMERA_DUAL_VERIFICATE_GET_RESULT = 0xF76;
    @Deprecated
    public static final int FM_AT_CAMERA_DUAL_VERIFICATE_EXIT = 0xF77;

    /**
     * The upper-case 0X prefix is read by Java exactly like 0x, so 0XFA0 is 4000, and this group
     * fills 0xFA0–0xFA4.
     */
    public static final int FM_AT_CAMERA_TOF_VERIFICATION_START = 0XFA0;//[4000]
    public static final int FM_AT_CAMERA_TOF_VERIFICATION_NEAR_CAPTURE = 0XFA1;//[4001]
    public static final int FM_AT_CAMERA_TOF_VERIFICATION_FAR_CAPTURE = 0XFA2;//[4002]
    public static final int FM_AT_CAMERA_TOF_VERIFICATION_GET_RESULT = 0XFA3;//[4003]
    @Deprecated
    public static final int FM_AT_CAMERA_TOF_VERIFICATION_EXIT = 0XFA4;//[4004]
}
