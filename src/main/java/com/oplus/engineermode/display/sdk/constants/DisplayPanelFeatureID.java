/*
 * Maps each panel feature to the integer id passed to the display panel feature calls, as when
 * BacklightManager reads OMMDPMAX_BRIGHTNESS. Each constant stores its id at construction and
 * getId returns it, while contains scans every constant to test whether an integer is a known id.
 */
package com.oplus.engineermode.display.sdk.constants;

public enum DisplayPanelFeatureID {
    OMMDPPOWER_VDDI(0x01),
    OMMDPPOWER_VDDR(0x02),
    OMMDPPOWER_VGATE(0x03),
    OMMDPSEED(0x04),

    /**
     * Sub-display entries reuse the matching main id with 0x1000 OR-ed in, e.g. 0x04 | 0x1000 =
     * 0x1004.
     */
    OMMDPSEED_SUB_DISPLAY(0x1004),
    OMMDPPANEL_ID(0x05),
    OMMDPPANEL_ID_SUB_DISPLAY(0x1005),
    OMMDPFFL(0x06),
    OMMDPAOD(0x07),
    OMMDPMAX_BRIGHTNESS(0x08),
    OMMDPPANEL_INFO(0x09),
    OMMDPPANEL_INFO_SUB_DISPLAY(0x1009),
    OMMDP_CCD_CHECK(0x0A),
    OMMDP_SERIAL_NUMBER(0x0B),
    OMMDP_SERIAL_NUMBER_SUB_DISPLAY(0x100B),
    OMMDP_HBM(0x0C),

    OMMDP_DIM_ALPHA(0x0D),
    OMMDP_DIM_DC_ALPHA(0x0E),
    OMMDP_AUDIO_READY(0x0F),
    OMMDP_DUMP_INFO(0x10),
    OMMDP_PANEL_DSC(0x11),
    OMMDP_POWER_STATUS(0x12),
    OMMDP_REGULATOR_CONTROL(0x13),
    OMMDP_SAU_CLOSEBL(0x14),
    OMMDP_PANEL_REG(0x15),
    OMMDP_DIMLAY_HBM(0x16),
    OMMDP_DIMLAYER_BL_EN(0x17),
    OMMDP_PANEL_BLANK(0x18),
    OMMDP_SPR(0x19),
    OMMDP_ROUND_CORNER(0x1A),
    OMMDP_DOC(0x1B),
    OMMDP_FPPRESS(0x1C),
    OMMDP_OPLUS_BRIGHTNESS(0x1D),
    OMMDP_OPLUS_BRIGHTNESS_SUB_DISPLAY(0x101D),

    OMMDP_OPLUS_MAXBRIGHTNESS(0x1E),
    OMMDP_OPLUS_MAXBRIGHTNESS_SUB_DISPLAY(0x101E),

    OMMDP_COMPATIBLE_FS_MAX(0x1F),
    OMMDP_LCD_MAX_BRIGHTNESS(0x21),
    OMMDP_HIDL_START(0x40),
    OMMDP_ENABLE_KERNEL_LOG(0x41),
    OMMDP_ENABLE_HWC_LOG(0x42),
    OMMDP_SOFTIRIS_COLOR(0xB3),
    /**
     * Built from an earlier constant's id, so it must stay below OMMDP_SOFTIRIS_COLOR: constants
     * are created in declaration order and a forward reference would not compile. Here 0xB3 |
     * 0x1000 gives 0x10B3.
     */
    OMMDP_SOFTIRIS_COLOR_SUB_DISPLAY(OMMDP_SOFTIRIS_COLOR.getId() | 0x1000),
    OMMDP_DITHER_STATUS(0xB4),
    OMMDP_TE_REFCOUNT(0xB5),
    OMMDP_CWB_POST_PROCESS(0xB6),
    OMMDP_DP_DISPLAY_SUPPORT(0xB7),
    OMMDP_GET_IRIS_LOOP_STATUS(0xC6),
    OMMDP_PWM_TURBO(0xC7),
    OMMDP_PANEL_TYPE(0xD6),
    OMMDP_PANEL_SUB_TYPE(0x1000 | OMMDP_PANEL_TYPE.getId()),
    OMMDP_MAX_BACKLIGHT(0xD8),
    /*Invalid ID*/
    OMMMAX(-1);

    private int mId;

    DisplayPanelFeatureID(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Check whether matched the input id.
     *
     * @param id Value of the id.
     * @return Return true if matched the input id while false if not.
     */
    public static boolean contains(final int id) {
        // The last constant carries -1, so contains(-1) returns true even though that constant
        // marks an invalid id.
        for (DisplayPanelFeatureID cid : DisplayPanelFeatureID.values()) {
            if (cid.getId() == id) {
                return true;
            }
        }
        return false;
    }

}
