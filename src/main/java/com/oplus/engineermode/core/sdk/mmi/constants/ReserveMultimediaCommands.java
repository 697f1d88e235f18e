/*
 * Defines int command codes for multimedia tests, grouped by the doc comments into camera,
 * earphone, speaker, screen, receiver, PA calibration, microphone, music, ANC, headset hook and
 * display sets. The class holds no state or logic. Each code is a static final int with a constant
 * initializer, so the compiler inlines it into callers, and a changed value takes effect only in
 * code recompiled against this class. Values are not sorted across groups and mix decimal with hex
 * notation, yet no two constants share a value, and a new code should keep that. Many tests come
 * as start and exit or stop codes one apart.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

public class ReserveMultimediaCommands {
    /**
     * Camera command
     */
    public static final int FM_AT_LOCK = 608;
    public static final int FM_AT_COLOR_CALIBRATE = 609;

    /**
     * Reserve earphone command
     */
    public static final int FM_AT_HEADSET_TEST = 48;
    /**
     * Codes 49 through 60 run in pairs where each _EXIT value is its start value plus one, for
     * example FM_AT_MR 49 and FM_AT_MR_EXIT 50, while 48 stands before them unpaired.
     */
    public static final int FM_AT_MR = 49;
    public static final int FM_AT_MR_EXIT = 50;
    public static final int FM_AT_ML = 51;
    public static final int FM_AT_ML_EXIT = 52;
    public static final int FM_AT_MH = 53;
    public static final int FM_AT_MH_EXIT = 54;
    public static final int FM_AT_XR = 55;
    public static final int FM_AT_XR_EXIT = 56;
    public static final int FM_AT_XL = 57;
    public static final int FM_AT_XL_EXIT = 58;
    public static final int FM_AT_XH = 59;
    public static final int FM_AT_XH_EXIT = 60;

    /**
     * Speaker command
     */
    public static final int FM_AT_FM_START = 61;
    /**
     * 61 to 63 continue straight after the earphone codes, so 48 to 65 form one unbroken run
     * across these groups.
     */
    public static final int FM_AT_FM_SEARCH = 62;
    public static final int FM_AT_FM_EXIT = 63;

    /**
     * 64 and 65 sit after the speaker codes but follow the earphone start and exit naming beside
     * FM_AT_MH (53).
     */
    public static final int FM_AT_MH2 = 64;
    public static final int FM_AT_MH2_EXIT = 65;

    /**
     * Screen command
     */
    public static final int FM_AT_LCD_TEST_START = 18;
    /**
     * Colour codes 19 to 24 follow the LCD start value 18, and FM_AT_COLOR_MIX jumps to 27,
     * leaving 25 and 26 unassigned here.
     */
    public static final int FM_AT_COLOR_RED = 19;
    public static final int FM_AT_COLOR_GREEN = 20;
    public static final int FM_AT_COLOR_BLUE = 21;
    public static final int FM_AT_COLOR_WHITE = 22;
    public static final int FM_AT_COLOR_BLACK = 23;
    public static final int FM_AT_COLOR_EXIT = 24;
    public static final int FM_AT_COLOR_MIX = 27;

    /**
     * Written in hex, 0x09 is 9, below every other screen code; 0x1D and 0x1E below are 29 and 30,
     * so 28 stays free.
     */
    public static final int FM_AT_LCD_PRODUCT_INFO = 0x09;
    /*dp test */
    public static final int FM_AT_GREY_PICTURE = 0x1D;
    public static final int FM_AT_GREY_PICTURE_VERTICAL = 0x1E;

    /**
     * Receiver command
     */
    public static final int FM_AT_SR = 208;
    /**
     * Receiver codes 208 to 213 pair start and exit one apart, and the PA calibration codes
     * continue at 214 and 215.
     */
    public static final int FM_AT_SR_EXIT = 209;
    public static final int FM_AT_SL = 210;
    public static final int FM_AT_SL_EXIT = 211;
    public static final int FM_AT_SH = 212;
    public static final int FM_AT_SH_EXIT = 213;

    /**
     * Pa calibration
     */
    public static final int FM_AT_START_PA_CALIBRATION = 214;
    public static final int FM_AT_GET_PA_CALI_RESULT = 215;

    /**
     * Main Mic command
     */
    public static final int FM_AT_MAIN_MIC_HPL = 227;
    /**
     * Microphone codes are not contiguous: 225, 226 (the ANC code further down) and 227 are
     * adjacent, but FM_AT_DSPG_MIC jumps to 231.
     */
    public static final int FM_AT_DSPG_MIC = 231;
    public static final int FM_AT_SEC_MIC_HPR = 225;

    /**
     * Music Play command
     */
    public static final int FM_AT_MUSIC_PLAY_START = 96;
    public static final int FM_AT_MUSIC_SPEAKERPHONE_PLAY_START = 97;
    public static final int FM_AT_MUSIC_PLAY_EXIT = 98;
    public static final int FM_AT_MUSIC_RECEICVER_PLAY_START = 99;
    public static final int FM_AT_MUSIC_RECEICVER_PLAY_STOP = 100;
    /**
     * 101 is skipped between the receiver stop code 100 and the channel switch 102.
     */
    public static final int FM_AT_MUSIC_CHANNEL_SWITCH = 102;
    public static final int FM_AT_MUSIC_SPEAKER_L_PLAY_START = 103;
    public static final int FM_AT_MUSIC_SPEAKER_L_PLAY_STOP = 104;
    /**
     * ANC command
     */
    public static final int FM_AT_ANC_MIC_HPR = 226;

    /**
     * 0x0EC1 to 0x0EC4 are 3777 to 3780, forming two start and stop pairs.
     */
    public static final int FM_AT_MIC_SEAL_TEST_START = 0x0EC1;
    public static final int FM_AT_MIC_SEAL_TEST_STOP = 0x0EC2;
    public static final int FM_AT_WCD_MIC_DIE_CHECK_START = 0x0EC3;
    public static final int FM_AT_WCD_MIC_DIE_CHECK_STOP = 0x0EC4;

    /**
     * 外层测试的command: headsethook
     */
    public static final int FM_AT_HEADSETHOOK_START = 0x0F09;
    /**
     * The 0x0F03 to 0x0F0B codes are declared out of order, and 0x0F06 and 0x0F08 are the only
     * values in that span with no constant.
     */
    public static final int FM_AT_COLOR_GRAY = 0x0F03;
    public static final int FM_AT_SCREEN_LIGHT_OFF = 0x0F04;
    public static final int FM_AT_SCREEN_LIGHT_ON = 0x0F05;
    public static final int FM_AT_HEADSETHOOK_ON = 0x0F0A;
    public static final int FM_AT_HEADSETHOOK_EXIT = 0x0F0B;

    public static final int FM_AT_SHOW_FRUIT_IMAGE = 0x0F07;
    /**
     * 0x0301 is 769, apart from every other block in this class.
     */
    public static final int FM_AT_CRC_CHECK = 0x0301;

    /**
     * Display command
     */
    public static final int FM_AT_DISPLAY_VERIFY_ONE = 0x147;
    /**
     * The verify codes run from 0x147 (327) to 0x16f (367), 41 consecutive values, and
     * FM_AT_DISPLAY_EXIT takes the next value, 0x170.
     */
    public static final int FM_AT_DISPLAY_VERIFY_TWO = 0x148;
    public static final int FM_AT_DISPLAY_VERIFY_THREE = 0x149;
    public static final int FM_AT_DISPLAY_VERIFY_FOUR = 0x14a;
    public static final int FM_AT_DISPLAY_VERIFY_FIVE = 0x14b;
    public static final int FM_AT_DISPLAY_VERIFY_SIX = 0x14c;
    public static final int FM_AT_DISPLAY_VERIFY_SEVEN = 0x14d;
    public static final int FM_AT_DISPLAY_VERIFY_EIGHT = 0x14e;
    public static final int FM_AT_DISPLAY_VERIFY_NINE = 0x14f;
    public static final int FM_AT_DISPLAY_VERIFY_TEN = 0x150;
    public static final int FM_AT_DISPLAY_VERIFY_ELEVEN = 0x151;
    public static final int FM_AT_DISPLAY_VERIFY_TWELVE = 0x152;
    public static final int FM_AT_DISPLAY_VERIFY_THIRTEEN = 0x153;
    public static final int FM_AT_DISPLAY_VERIFY_FOURTEEN = 0x154;
    public static final int FM_AT_DISPLAY_VERIFY_FIFTEEN = 0x155;
    public static final int FM_AT_DISPLAY_VERIFY_SIXTEEN = 0x156;
    public static final int FM_AT_DISPLAY_VERIFY_SEVENTEEN = 0x157;
    public static final int FM_AT_DISPLAY_VERIFY_EIGHTEEN = 0x158;
    public static final int FM_AT_DISPLAY_VERIFY_NINETEEN = 0x159;
    public static final int FM_AT_DISPLAY_VERIFY_TWENTY = 0x15a;
    public static final int FM_AT_DISPLAY_VERIFY_TW_ONE = 0x15b;
    public static final int FM_AT_DISPLAY_VERIFY_TW_TWO = 0x15c;
    public static final int FM_AT_DISPLAY_VERIFY_TW_THREE = 0x15d;
    public static final int FM_AT_DISPLAY_VERIFY_TW_FOUR = 0x15e;
    public static final int FM_AT_DISPLAY_VERIFY_TW_FIVE = 0x15f;
    public static final int FM_AT_DISPLAY_VERIFY_TW_SIX = 0x160;
    public static final int FM_AT_DISPLAY_VERIFY_TW_SEVEN = 0x161;
    public static final int FM_AT_DISPLAY_VERIFY_TW_EIGHT = 0x162;
    public static final int FM_AT_DISPLAY_VERIFY_TW_NINE = 0x163;
    public static final int FM_AT_DISPLAY_VERIFY_THIRTY = 0x164;
    public static final int FM_AT_DISPLAY_VERIFY_TH_ONE = 0x165;
    public static final int FM_AT_DISPLAY_VERIFY_TH_TWO = 0x166;
    public static final int FM_AT_DISPLAY_VERIFY_TH_THREE = 0x167;
    public static final int FM_AT_DISPLAY_VERIFY_TH_FOUR = 0x168;
    public static final int FM_AT_DISPLAY_VERIFY_TH_FIVE = 0x169;
    public static final int FM_AT_DISPLAY_VERIFY_TH_SIX = 0x16a;
    public static final int FM_AT_DISPLAY_VERIFY_TH_SEVEN = 0x16b;
    public static final int FM_AT_DISPLAY_VERIFY_TH_EIGHT = 0x16c;
    public static final int FM_AT_DISPLAY_VERIFY_TH_NINE = 0x16d;
    public static final int FM_AT_DISPLAY_VERIFY_FORTY = 0x16e;
    public static final int FM_AT_DISPLAY_VERIFY_FORTY_ONE = 0x16f;
    public static final int FM_AT_DISPLAY_EXIT = 0x170;

    /**
     * Calibration codes 0x131 to 0x145 are 21 consecutive values, and
     * FM_AT_DISPLAY_CALI_WRITE_CALI_DATA at 0x146 sits just below FM_AT_DISPLAY_VERIFY_ONE, so the
     * calibration and verify ranges touch with no gap.
     */
    public static final int FM_AT_DISPLAY_CALI_ONE = 0x131;
    public static final int FM_AT_DISPLAY_CALI_TWO = 0x132;
    public static final int FM_AT_DISPLAY_CALI_THREE = 0x133;
    public static final int FM_AT_DISPLAY_CALI_FOUR = 0x134;
    public static final int FM_AT_DISPLAY_CALI_FIVE = 0x135;
    public static final int FM_AT_DISPLAY_CALI_SIX = 0x136;
    public static final int FM_AT_DISPLAY_CALI_SEVEN = 0x137;
    public static final int FM_AT_DISPLAY_CALI_EIGHT = 0x138;
    public static final int FM_AT_DISPLAY_CALI_NINE = 0x139;
    public static final int FM_AT_DISPLAY_CALI_TEN = 0x13a;
    public static final int FM_AT_DISPLAY_CALI_ELEVEN = 0x13b;
    public static final int FM_AT_DISPLAY_CALI_TWELVE = 0x13c;
    public static final int FM_AT_DISPLAY_CALI_THIRTEEN = 0x13d;
    public static final int FM_AT_DISPLAY_CALI_FOURTEEN = 0x13e;
    public static final int FM_AT_DISPLAY_CALI_FIFTEEN = 0x13f;
    public static final int FM_AT_DISPLAY_CALI_SIXTEEN = 0x140;
    public static final int FM_AT_DISPLAY_CALI_SEVENTEEN = 0x141;
    public static final int FM_AT_DISPLAY_CALI_EIGHTEEN = 0x142;
    public static final int FM_AT_DISPLAY_CALI_NINETEEN = 0x143;
    public static final int FM_AT_DISPLAY_CALI_TWENTY = 0x144;
    public static final int FM_AT_DISPLAY_CALI_TW_ONE = 0x145;
    public static final int FM_AT_DISPLAY_CALI_WRITE_CALI_DATA = 0x146;

    /**
     * 0x171 and 0x172 stay unused between FM_AT_DISPLAY_EXIT and this run of 0x173 to 0x179.
     */
    public static final int FM_AT_START_PIXEL_WORKS_TEST = 0x173;
    public static final int FM_AT_GET_PIXEL_WORKS_TEST_RESULT = 0x174;
    public static final int FM_AT_SWITCH_LEC_ON = 0x175;
    public static final int FM_AT_SWITCH_LEC_OFF = 0x176;
    public static final int FM_AT_SWITCH_LEC_ON2 = 0x177;
    public static final int FM_AT_SWITCH_LEC_ON2_LOW_BRIGHTNESS = 0x178;
    public static final int FM_AT_SWITCH_TO_SUB_DISPLAY = 0x179;

    /**
     * The uppercase 0X prefix means the same as 0x. The constants from here to
     * FM_AT_IS_SINGLE_SCREEN_RESOLUTION fill 0x185 to 0x18a and 0x190 to 0x195 each exactly once,
     * in no sorted order, so check both spans before picking a new value.
     */
    public static final int FM_AT_BLURRED_SCREEN_DETECT_START = 0X194;
    public static final int FM_AT_BLURRED_SCREEN_DETECT_QUIT = 0X195;
    public static final int FM_AT_BRIGHTNESS_2_NIT = 0X187;
    public static final int FM_AT_FOLD_STATE = 0X186;
    public static final int FM_AT_GET_PANEL_ID = 0X185;

    public static final int FM_AT_GET_SCREEN_CURRENT_RESOLUTION = 0x192;
    public static final int FM_AT_SCREEN_RESOLUTION_QHD = 0x190;
    public static final int FM_AT_GET_PANEL_INFO = 0X188;
    public static final int FM_AT_SCREEN_RESOLUTION_FHD = 0x191;
    public static final int FM_AT_SWITCH_TO_MAIN_DISPLAY = 0X189;
    public static final int FM_AT_SWITCH_LEC_ON_LOW_BRIGHTNESS = 0X18a;

    public static final int FM_AT_IS_SINGLE_SCREEN_RESOLUTION = 0x193;

    /**
     * 0x203 is 515, well away from FM_AT_START_PIXEL_WORKS_TEST at 0x173 (371).
     */
    public static final int FM_AT_START_PIXEL_WORKS_TEST_TEMP = 0x203;
}
