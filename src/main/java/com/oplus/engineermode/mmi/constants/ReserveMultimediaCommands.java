/*
 * Defines named int command codes, written as hex literals and grouped by the kind of test they
 * name. The class holds only public static final constants, with no methods and no state. Each one
 * is a compile-time constant, so Java copies its value into every class that reads it, and a
 * changed value takes effect there only after those classes are rebuilt. No two constants here
 * share a value, so check a new code against every range below.
 */
package com.oplus.engineermode.mmi.constants;

public class ReserveMultimediaCommands {

    /**
     * From 0x031 to 0x041 each named mode is followed by its _EXIT code at the next value, for
     * example FM_AT_MR 0x031 then FM_AT_MR_EXIT 0x032, so in this block a start code plus one
     * gives its exit code.
     */
    public static final int FM_AT_MR = 0x031;
    public static final int FM_AT_MR_EXIT = 0x032;

    public static final int FM_AT_ML = 0x033;
    public static final int FM_AT_ML_EXIT = 0x034;

    public static final int FM_AT_MH = 0x035;
    public static final int FM_AT_MH_EXIT = 0x036;

    public static final int FM_AT_XR = 0x037;
    public static final int FM_AT_XR_EXIT = 0x038;

    public static final int FM_AT_XL = 0x039;
    public static final int FM_AT_XL_EXIT = 0x03A;

    public static final int FM_AT_XH = 0x03B;
    public static final int FM_AT_XH_EXIT = 0x03C;

    /**
     * This is a group of three rather than a pair: start, search and exit take 0x03D, 0x03E and
     * 0x03F in that order.
     */
    public static final int FM_AT_FM_START = 0x03D;
    public static final int FM_AT_FM_SEARCH = 0x03E;
    public static final int FM_AT_FM_EXIT = 0x03F;

    /**
     * FM_AT_MH2 resumes the start-then-exit pattern at 0x040 and 0x041, after the three-code group
     * above.
     */
    public static final int FM_AT_MH2 = 0x040;
    public static final int FM_AT_MH2_EXIT = 0x041;

    /**
     * This constant is declared here but numbered 0x030, one below FM_AT_MR, so value order and
     * declaration order differ in this class.
     */
    public static final int FM_AT_HEADSET_TEST = 0x030;

    /**
     * These two and the color codes below sit in the low range from 0x009 to 0x01E.
     */
    public static final int FM_AT_LCD_TEST_START = 0x012;
    public static final int FM_AT_LCD_PRODUCT_INFO = 0x009;

    /**
     * The five solid colors run consecutively from 0x013 to 0x017, and FM_AT_COLOR_EXIT follows at
     * 0x018; the mix code jumps to 0x01B.
     */
    public static final int FM_AT_COLOR_RED = 0x013;
    public static final int FM_AT_COLOR_GREEN = 0x014;
    public static final int FM_AT_COLOR_BLUE = 0x015;
    public static final int FM_AT_COLOR_WHITE = 0x016;
    public static final int FM_AT_COLOR_BLACK = 0x017;

    public static final int FM_AT_COLOR_EXIT = 0x018;
    public static final int FM_AT_COLOR_MIX = 0x01B;

    public static final int FM_AT_GREY_PICTURE = 0x01D;
    public static final int FM_AT_GREY_PICTURE_VERTICAL = 0x01E;

    /**
     * The exit code 0x062 sits between the speakerphone start 0x061 and the receiver start 0x063,
     * so these music codes are not in start-then-exit order; the receiver start and stop pair is
     * 0x063 and 0x064.
     */
    public static final int FM_AT_MUSIC_PLAY_START = 0x060;
    public static final int FM_AT_MUSIC_SPEAKERPHONE_PLAY_START = 0x061;
    public static final int FM_AT_MUSIC_RECEICVER_PLAY_START = 0x063;
    public static final int FM_AT_MUSIC_RECEICVER_PLAY_STOP = 0x064;
    public static final int FM_AT_MUSIC_PLAY_EXIT = 0x062;

    /**
     * No constant here takes 0x065; the channel switch opens this block at 0x066, with the left
     * speaker start and stop at 0x067 and 0x068.
     */
    public static final int FM_AT_MUSIC_CHANNEL_SWITCH = 0x066;
    public static final int FM_AT_MUSIC_SPEAKER_L_PLAY_START = 0x067;
    public static final int FM_AT_MUSIC_SPEAKER_L_PLAY_STOP = 0x068;

    /**
     * These are six consecutive codes from 0x190 to 0x195, with the blurred screen detect start
     * and quit as the last two.
     */
    public static final int FM_AT_SCREEN_RESOLUTION_QHD = 0x190;
    public static final int FM_AT_SCREEN_RESOLUTION_FHD = 0x191;
    public static final int FM_AT_GET_SCREEN_CURRENT_RESOLUTION = 0x192;
    public static final int FM_AT_IS_SINGLE_SCREEN_RESOLUTION = 0x193;
    public static final int FM_AT_BLURRED_SCREEN_DETECT_START = 0x194;
    public static final int FM_AT_BLURRED_SCREEN_DETECT_QUIT = 0x195;

    /**
     * The first two are consecutive, 0x173 and 0x174, but the _TEMP variant lies far away at
     * 0x203.
     */
    public static final int FM_AT_START_PIXEL_WORKS_TEST = 0x173;
    public static final int FM_AT_GET_PIXEL_WORKS_TEST_RESULT = 0x174;
    public static final int FM_AT_START_PIXEL_WORKS_TEST_TEMP = 0x203;

    /**
     * This group runs from 0x175 to 0x179 and resumes from 0x185 to 0x18a; lower or upper case in
     * a hex literal does not change its value.
     */
    public static final int FM_AT_SWITCH_LEC_ON = 0x175;
    public static final int FM_AT_SWITCH_LEC_OFF = 0x176;
    public static final int FM_AT_SWITCH_LEC_ON2 = 0x177;
    public static final int FM_AT_SWITCH_LEC_ON2_LOW_BRIGHTNESS = 0x178;
    public static final int FM_AT_SWITCH_TO_SUB_DISPLAY = 0x179;
    public static final int FM_AT_GET_PANEL_ID = 0x185;
    public static final int FM_AT_FOLD_STATE = 0x186;
    public static final int FM_AT_BRIGHTNESS_2_NIT = 0x187;
    public static final int FM_AT_GET_PANEL_INFO = 0x188;
    public static final int FM_AT_SWITCH_TO_MAIN_DISPLAY = 0x189;
    public static final int FM_AT_SWITCH_LEC_ON_LOW_BRIGHTNESS = 0x18a;

    /**
     * Calibrate is declared before lock, but their values run the other way: lock is 0x260 and
     * calibrate 0x261. FM_AT_COLOR_GRAY falls in the 0xf03 to 0xf0b range shared with the screen
     * light, fruit image and headset hook codes.
     */
    public static final int FM_AT_COLOR_CALIBRATE = 0x261;
    public static final int FM_AT_LOCK = 0x260;
    public static final int FM_AT_COLOR_GRAY = 0xf03;

    /**
     * These two follow directly after the SR, SL and SH pairs, at 0x0d6 and 0x0d7.
     */
    public static final int FM_AT_START_PA_CALIBRATION = 0x0d6;
    public static final int FM_AT_GET_PA_CALI_RESULT = 0x0d7;

    /**
     * SR, SL and SH fill 0x0d0 to 0x0d5 with each exit at its start plus one, but in value order
     * SR comes first even though SL is declared first.
     */
    public static final int FM_AT_SL = 0x0d2;
    public static final int FM_AT_SL_EXIT = 0x0d3;

    public static final int FM_AT_SR = 0x0d0;
    public static final int FM_AT_SR_EXIT = 0x0d1;

    public static final int FM_AT_SH = 0x0d4;
    public static final int FM_AT_SH_EXIT = 0x0d5;

    /**
     * The MIC codes use 0x0e1, 0x0e2, 0x0e3 and 0x0e7, and no constant here takes 0x0e4 to 0x0e6.
     */
    public static final int FM_AT_ANC_MIC_HPR = 0x0e2;
    public static final int FM_AT_DSPG_MIC = 0x0e7;
    public static final int FM_AT_SEC_MIC_HPR = 0x0e1;
    public static final int FM_AT_MAIN_MIC_HPL = 0x0e3;


    /**
     * Start, on and exit are consecutive from 0xf09 to 0xf0b; screen light off and on take 0xf04
     * and 0xf05.
     */
    public static final int FM_AT_HEADSETHOOK_START = 0xf09;
    public static final int FM_AT_HEADSETHOOK_ON = 0xf0a;
    public static final int FM_AT_HEADSETHOOK_EXIT = 0xf0b;
    public static final int FM_AT_SCREEN_LIGHT_OFF = 0xf04;
    public static final int FM_AT_SCREEN_LIGHT_ON = 0xf05;

    /**
     * These are two start/stop pairs from 0xec1 to 0xec4, each stop one above its start.
     */
    public static final int FM_AT_MIC_SEAL_TEST_START = 0xec1;
    public static final int FM_AT_MIC_SEAL_TEST_STOP = 0xec2;
    public static final int FM_AT_WCD_MIC_DIE_CHECK_START = 0xec3;
    public static final int FM_AT_WCD_MIC_DIE_CHECK_STOP = 0xec4;

    /**
     * Calibration step N equals 0x130 + N, for example TEN is 0x130 + 10 = 0x13a. The steps run
     * through TW_ONE at 0x145, which makes 21 steps, and writing the data comes next at 0x146.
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
     * Verify step N equals 0x146 + N, for example TEN is 0x146 + 10 = 0x150 and FORTY_ONE is 0x146
     * + 41 = 0x16f. The 41 verify codes therefore fill 0x147 to 0x16f with no gaps.
     */
    public static final int FM_AT_DISPLAY_VERIFY_ONE = 0x147;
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

    /**
     * FM_AT_DISPLAY_EXIT at 0x170 comes right after the last verify code; the fruit image code at
     * 0xF07 falls inside the 0xf0x range.
     */
    public static final int FM_AT_DISPLAY_EXIT = 0x170;
    public static final int FM_AT_SHOW_FRUIT_IMAGE = 0xF07;

    /**
     * The CRC check code 0x301 lies apart from every other range in this class.
     */
    public static final int FM_AT_CRC_CHECK = 0x301;
}
