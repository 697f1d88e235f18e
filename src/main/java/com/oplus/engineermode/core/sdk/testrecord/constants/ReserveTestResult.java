/*
 * Maps named test items to fixed integer indices and finds a constant by index or by name with a
 * linear scan over all declared values. Indices run without gaps from 0 to 127, jump to 386
 * through 388, and UNKNOWN sits at 512. The constructor stores the index with no range check, so
 * uniqueness rests only on how the constants are written. get never returns null and falls back to
 * UNKNOWN, while isContains reports whether a match exists.
 */
package com.oplus.engineermode.core.sdk.testrecord.constants;

/**
 * 兼容老版本的测试项枚举
 */
public enum ReserveTestResult {
    // **********************MODEL TEST, BEGIN****************************
    MODEL_TEST_1(0),
    /**
     * The twenty model-test slots take indices 0 to 19, and each following constant up to
     * MICROSCOPE_WHITEBOARD_TEST is one higher than the one before it.
     */
    MODEL_TEST_2(1),
    MODEL_TEST_3(2),
    MODEL_TEST_4(3),
    MODEL_TEST_5(4),
    MODEL_TEST_6(5),
    MODEL_TEST_7(6),
    MODEL_TEST_8(7),
    MODEL_TEST_9(8),
    MODEL_TEST_10(9),
    MODEL_TEST_11(10),
    MODEL_TEST_12(11),
    MODEL_TEST_13(12),
    MODEL_TEST_14(13),
    MODEL_TEST_15(14),
    MODEL_TEST_16(15),
    MODEL_TEST_17(16),
    MODEL_TEST_18(17),
    MODEL_TEST_19(18),
    MODEL_TEST_20(19),
    // **********************MODEL TEST, END******************************

    GPS_TEST(20), /*GPS测试*/
    VOLTAGE_DEVIATION(21),
    LASER_FOCUS_TEST(22),
    SDCARD_DETECT(23),
    FINGER_PRINT_TEST(24),
    EXPLORER_CAMERA_PRODUCT_TEST(25),

    TAKE_PICTURE_DETECT(26),
    CAMERA_TEST(27),
    TAKE_VIDEO_DETECT(28),
    CALL_TEST(29),
    ROTATION_COMPONENT_TEST(30),
    MIC_TEST(31),
    DUAL_SPEAKER_TEST(32),
    MP3_PLAY_TEST(33),
    FAST_CHARGER_TEST(34),
    KEYBOARD_BACKLIGHT_TEST(35),
    REMOTE_CONTROLER_TEST(36),
    INFRARED_GESTURE_TEST(37),
    SIM_CARD_DETECT(38),
    OTG_TEST(39),

    SMALL_BOARD_CHECK(40),

    WIFI_TEST(41),
    BLUETOOTH_TEST(42),
    LCD_BACKLIGHT_TEST(43),
    BREATH_LIGHT_TEST(44),
    LCD_COLOR_TEST(45),
    TOUCH_SCREEN_AUTO_TEST(46),
    VIBRATOR_TEST(47),
    LIGHT_SENSOR_TEST(48),
    SENSOR_CALIBRATE_TEST(49),
    G_SENSOR_TEST(50),
    M_SENSOR_TEST(51),
    PROXIMITY_SENSOR_TEST(52),
    GYROSCOPE_SENSOR_TEST(53),
    NFC_READTAG_TEST(54),
    E_PAY_TEST(55),
    KEYPAD_TEST(56),
    HALL_TEST(57),
    TP_PROXIMITY_TEST(58),

    FAKE_PROXIMITY_CALIBRATION(59),
    STRUCTURE_PROXIMITY_CALIBRATION(60),
    PORTRAIT_MODE_TEST(61),
    DUAL_CAMERA_CALIBRATION(62),
    NORMAL_CHARGER_TEST(63),
    SMART_PA_CALIBRATION(64),

    NFC_SIM1SIMULATION_TEST(65),

    NFC_SIM2SIMULATION_TEST(66),

    CAMERA_REAR_FLASH_CALIBRATE_TEST(67),

    DEVICE_DISCONNECT_MONITOR_TEST(68),
    STAN_CUR_TEST(69),

    HEADSET_DETECT(70),


    POWER_OFF(71),
    BATTERY_LEVEL_WHILE_911(72),
    MASTER_CLEAR(73),

    FLICKER_CALIBRATE(74),
    NFC_ESE_TEST(75),
    RECEIVER_TEST(76),
    HARDWARE_RESET_RECORD(77), /*硬重启 */
    DUAL_CAMERA_VERIFICATION(78) /*双摄验证*/,
    PT_TEST(79),
    STRUCTURE_PROXIMITY_TEST(80) /* 结构光近近两段衰减测试  */,
    FAKE_PROXIMITY_150MA_TEST(81) /* 假近近150mA衰减测试  */,
    TP_CALIBRATION(82) /* TP 触屏自动测试 */,
    PPS_CHARGER_TEST(83),
    IR_CALIBRATION_DONE(84) /* 接近光校准标志位*/,
    FAKE_PROXIMITY_BRIGHT_SPOT_DETECT(85) /* 假近近亮斑测试*/,
    MOTOR_HALL_SELF_TEST(86) /*电机绝对值编码器自检*/,
    MOTOR_HALL_CALIBRATION_NEARER(87) /*电机绝对值编码器拟合*/,
    MOTOR_HALL_CALIBRATION(88) /*电机绝对值编码器拟合，静电防护*/,
    SAR_SENSOR_TEST(89),
    DP_VERSION_1_2_TEST(90),
    USB_VERSION_3_0_TEST(91),
    TOF_TRI_CALIBRATION(92) /* 后置tof 与三摄的相对位置修正*/,
    TOF_TRI_VERIFICATION(93) /* 后置tof 与三摄的相对位置验证*/,
    SOUND_TRIGGER_TEXT(94),

    // **************Camera item *****************................
    CAMERA_FRONT_FLASH_TEST(95),
    LINEAR_VIBRATOR_TEST(96),
    CAMERA_LASER_FOCUS_TEST(97),
    CAMERA_PDAF_CALIBRATE_TEST(98),
    CAMERA_OIS_NOISE_TEST(99),
    ANT_PDS_DETECT_TEST(100),

    // **************Camera part two *****************................
    CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST(101),
    CAMERA_REAR_MICROSCOPE_FLASH_CALIBRATE_TEST(102),
    CAMERA_MICROSCOPE_AUTO_TEST(103),

    ANT_AIR_INTERFACE_TEST(104),
    NFC_RF_PARAMETER_UPDATE_TEST(105),

    // **************Camera three *****************................
    CAMERA_AE_SYNC(106),
    CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST(107),

    // **************sensor item *****************................
    AMBIENT_LIGHT_TEST(108),

    // **************The full-online aging test item *****************................
    FULL_ONLINE_AGING_TEST(109),
    FULL_ONLINE_AGING_TEST_SKIP(110),

    VOOC_CHARGER_TEST(111),
    SVOOC_CHARGER_TEST(112),
    QC_CHARGER_TEST(113),
    PD_CHARGER_TEST(114),

    PIXEL_WORK_TEST(115),

    RGB_SENSOR_TEST(116),

    // *************Camera sensor part
    REAR_RGB_SENSOR_TEST(117),

    // *************Wireless item*************
    WIRELESS_FAST_CHARGER_TEST(118),
    WIRELESS_NORMAL_CHARGER_TEST(119),
    WIRELESS_REVERSE_CHARGER_TEST(120),

    // *************Clean NFC SE Data*************
    CLEAR_NFC_SE_DATA(121),

    // *************Network ESIM*************
    NETWORK_ESIM_TEST(122),

    // *************OLED 高防窥*************
    ELECTROCHROMIC_TEST(123),

    NFC_SPC_FELICA_TEST(124),

    // *********显微镜项*************
    MICROSCOPE_RESOLUTION_TEST(125),
    MICROSCOPE_PARTICLE_DETECT(126),
    MICROSCOPE_WHITEBOARD_TEST(127),
    /**
     * For constants 0 to 127 the index equals the enum ordinal, but this constant has ordinal 128
     * and index 386, so lookups must compare getIndex() and never ordinal().
     */
    UFCS_CHARGER_TEST(386),
    // *********折叠屏霍尔传感器测试校准项**********
    FOLD_HALL_TEST(387),
    FOLD_HALL_CALIBRATE(388),
    /**
     * Index 0x200, that is 512, is the fallback get returns for any unmatched index, yet
     * isContains(512) still reports true because this constant is declared.
     */
    UNKNOWN(0x200);

    /**
     * The persisted number of the item; a TestRecord built from a constant takes this value as its
     * record id.
     */
    private final int mIndex;

    ReserveTestResult(int index) {
        mIndex = index;
    }

    /**
     * Compares the stored index of each constant in declaration order, so an unassigned number
     * such as 200 or any negative number returns false.
     */
    public static boolean isContains(int index) {
        for (ReserveTestResult result : ReserveTestResult.values()) {
            if (result.getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the exact, case-sensitive constant name; a null or lowercase name returns false
     * instead of throwing as valueOf would.
     */
    public static boolean isContains(String resultName) {
        for (ReserveTestResult result : ReserveTestResult.values()) {
            if (result.name().equals(resultName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get(386) gives UFCS_CHARGER_TEST, while both a miss such as get(200) and get(512) give
     * UNKNOWN, so only isContains tells them apart.
     */
    public static ReserveTestResult get(int index) {
        for (ReserveTestResult result : ReserveTestResult.values()) {
            if (result.getIndex() == index) {
                return result;
            }
        }
        return UNKNOWN;
    }

    public int getIndex() {
        return mIndex;
    }
}
