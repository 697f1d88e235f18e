/*
 * Pairs each display calibration or verification mode number with a colour int, and offers two
 * linear lookups over the constants. contains accepts a colour and a mode only when a single
 * constant holds both. getName maps a mode number back to its constant name. The CALI constants
 * use mode values 305 to 325 and the VERIFY constants use 327 to 367, so every value is distinct,
 * while several colours appear under more than one constant.
 */
package com.oplus.engineermode.display.pixelworks.base;

/**
 * Enum for DisplayCaliModeConstant. Every instance responds to a Mode.
 */
public enum DisplayCaliModeConstant {
    /**
     * Each constant is a (colour, mode value) pair, and the order here is the order values()
     * returns, which both lookups scan from first to last.
     */
    FM_AT_DISPLAY_CALI_ONE(0xffffffff, 305),
    FM_AT_DISPLAY_CALI_TWO(0xffe0e0e0, 306),
    FM_AT_DISPLAY_CALI_THREE(0xffc0c0c0, 307),
    FM_AT_DISPLAY_CALI_FOUR(0xffa0a0a0, 308),
    FM_AT_DISPLAY_CALI_FIVE(0xff808080, 309),
    FM_AT_DISPLAY_CALI_SIX(0xff606060, 310),
    FM_AT_DISPLAY_CALI_SEVEN(0xff404040, 311),
    FM_AT_DISPLAY_CALI_EIGHT(0xff202020, 312),
    FM_AT_DISPLAY_CALI_NINE(0xff000000, 313),
    FM_AT_DISPLAY_CALI_TEN(0xffffff00, 314),
    FM_AT_DISPLAY_CALI_ELEVEN(0xff808000, 315),
    FM_AT_DISPLAY_CALI_TWELVE(0xff00ffff, 316),
    FM_AT_DISPLAY_CALI_THIRTEEN(0xff008080, 317),
    FM_AT_DISPLAY_CALI_FOURTEEN(0xff00ff00, 318),
    FM_AT_DISPLAY_CALI_FIFTEEN(0xff008000, 319),
    FM_AT_DISPLAY_CALI_SIXTEEN(0xffff00ff, 320),
    FM_AT_DISPLAY_CALI_SEVENTEEN(0xff800080, 321),
    FM_AT_DISPLAY_CALI_EIGHTEEN(0xffff0000, 322),
    FM_AT_DISPLAY_CALI_NINETEEN(0xff800000, 323),
    FM_AT_DISPLAY_CALI_TWENTY(0xff0000ff, 324),
    FM_AT_DISPLAY_CALI_TW_ONE(0xff000080, 325),
    /**
     * The VERIFY group starts at 327, which leaves 326 unassigned, so getName(326) returns null
     * and contains never matches it.
     */
    FM_AT_DISPLAY_VERIFY_ONE(0xffffffff, 327),
    FM_AT_DISPLAY_VERIFY_TWO(0xffff0000, 328),
    FM_AT_DISPLAY_VERIFY_THREE(0xffff7e00, 329),
    FM_AT_DISPLAY_VERIFY_FOUR(0xffffff00, 330),
    FM_AT_DISPLAY_VERIFY_FIVE(0xff00ff00, 331),
    FM_AT_DISPLAY_VERIFY_SIX(0xff00ffff, 332),
    FM_AT_DISPLAY_VERIFY_SEVEN(0xff0082ff, 333),
    FM_AT_DISPLAY_VERIFY_EIGHT(0xff0000ff, 334),
    FM_AT_DISPLAY_VERIFY_NINE(0xff9e00ff, 335),
    FM_AT_DISPLAY_VERIFY_TEN(0xffff00ff, 336),
    FM_AT_DISPLAY_VERIFY_ELEVEN(0xffff0097, 337),
    FM_AT_DISPLAY_VERIFY_TWELVE(0xffff4949, 338),
    FM_AT_DISPLAY_VERIFY_THIRTEEN(0xffff9158, 339),
    FM_AT_DISPLAY_VERIFY_FOURTEEN(0xffffff7c, 340),
    FM_AT_DISPLAY_VERIFY_FIFTEEN(0xff6eff6e, 341),
    FM_AT_DISPLAY_VERIFY_SIXTEEN(0xff7dffff, 342),
    FM_AT_DISPLAY_VERIFY_SEVENTEEN(0xff5d96ff, 343),
    FM_AT_DISPLAY_VERIFY_EIGHTEEN(0xff4d4dff, 344),
    FM_AT_DISPLAY_VERIFY_NINETEEN(0xffaa56ff, 345),
    FM_AT_DISPLAY_VERIFY_TWENTY(0xffff64ff, 346),
    FM_AT_DISPLAY_VERIFY_TW_ONE(0xffff53a3, 347),
    FM_AT_DISPLAY_VERIFY_TW_TWO(0xffff7272, 348),
    FM_AT_DISPLAY_VERIFY_TW_THREE(0xffffa986, 349),
    FM_AT_DISPLAY_VERIFY_TW_FOUR(0xffffffae, 350),
    FM_AT_DISPLAY_VERIFY_TW_FIVE(0xffa0ffa0, 351),
    FM_AT_DISPLAY_VERIFY_TW_SIX(0xffb0ffff, 352),
    FM_AT_DISPLAY_VERIFY_TW_SEVEN(0xff8caeff, 353),
    FM_AT_DISPLAY_VERIFY_TW_EIGHT(0xff7878ff, 354),
    FM_AT_DISPLAY_VERIFY_TW_NINE(0xffba84ff, 355),
    FM_AT_DISPLAY_VERIFY_THIRTY(0xffff95ff, 356),
    FM_AT_DISPLAY_VERIFY_TH_ONE(0xffff80b4, 357),
    FM_AT_DISPLAY_VERIFY_TH_TWO(0xffffa4a4, 358),
    FM_AT_DISPLAY_VERIFY_TH_THREE(0xffffcab9, 359),
    FM_AT_DISPLAY_VERIFY_TH_FOUR(0xffffffd8, 360),
    FM_AT_DISPLAY_VERIFY_TH_FIVE(0xffceffce, 361),
    FM_AT_DISPLAY_VERIFY_TH_SIX(0xffdaffff, 362),
    FM_AT_DISPLAY_VERIFY_TH_SEVEN(0xffbecfff, 363),
    FM_AT_DISPLAY_VERIFY_TH_EIGHT(0xffababff, 364),
    FM_AT_DISPLAY_VERIFY_TH_NINE(0xffd3b6ff, 365),
    FM_AT_DISPLAY_VERIFY_FORTY(0xffffc5ff, 366),
    FM_AT_DISPLAY_VERIFY_FORTY_ONE(0xffffb2ce, 367);

    /**
     * Assigned only in the constructor; getColor and getValue return them unchanged.
     */
    private int mColor;
    private int mValue;
    DisplayCaliModeConstant(int color, int value) {
        this.mColor = color;
        this.mValue = value;
    }

    /**
     * get color
     *
     * @return color
     */
    public int getColor() {
        return mColor;
    }

    /**
     * get value
     *
     * @return value
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Check whether the enum instance contains color and value.
     *
     * @param color the color value in the enum.
     * @param value the mode value in the enum.
     * @return if enum instance contains the parameters, return true. or else, return false
     */
    public static boolean contains(int color, int value) {
        // Both fields must match on the same constant. contains(0xff808080, 309) is true through
        // FM_AT_DISPLAY_CALI_FIVE, but contains(0xff808080, 310) is false because 310 belongs to a
        // constant with a different colour. A colour alone is not enough, since 0xffffffff sits
        // under both CALI_ONE and VERIFY_ONE.
        for (DisplayCaliModeConstant helpResource : DisplayCaliModeConstant.values()) {
            if (helpResource.getColor() == color && helpResource.getValue() == value) {
                return true;
            }
        }
        // Reached after every constant has been checked without a pair match, for instance when
        // the mode value is unknown.
        return false;
    }

    /**
     * get enum name by the value
     *
     * @param value the mode value in the enum
     * @return the specific enum name.
     */
    public static String getName(int value) {
        // Mode values are unique, so at most one constant matches; for example, getName(309)
        // returns "FM_AT_DISPLAY_CALI_FIVE".
        for (DisplayCaliModeConstant helpResource : DisplayCaliModeConstant.values()) {
            if (helpResource.getValue() == value) {
                return helpResource.name();
            }
        }
        // Returns null for any value outside 305 to 325 and 327 to 367, so callers must handle a
        // missing name.
        return null;
    }

}
