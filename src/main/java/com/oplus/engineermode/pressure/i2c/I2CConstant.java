/*
 * Holds the byte codes used on the I2C link to the pressure module: per-mode debug-mode,
 * data-ready and debug-data register addresses, command codes, parameter counts and parameter IDs.
 * Values above 0x7f are cast to byte, so as signed Java bytes they are negative and need & 0xff
 * when read as numbers.
 */
package com.oplus.engineermode.pressure.i2c;

public class I2CConstant {
    public static final byte NOISE_DATA_READY_PARAM = 2;
    public static final byte NOISE_DATA_MODE_PARAM = 17;

    public static final byte READ_COEF_PARAM = 2;
    public static final byte WRITE_COEF_PARAM = 6;
    public static final byte READ_PARAM_PARAM = 2;
    public static final byte WRITE_PARAM_PARAM = 4;

    /**
     * The three REG_F5_ fields are not final, so other code can reassign them at run time; every
     * other field is fixed.
     */
    public static byte REG_F5_DEBUG_MODE = (byte) 0xf1;
    public static final byte REG_DEMO_DEBUG_MODE = (byte) 0xec;
    public static final byte REG_CALIBRATE_DEBUG_MODE = (byte) 0xf6;

    public static byte REG_F5_DATA_READY = (byte) 0xf2;
    /**
     * The DEMO register values are the same ones PollingDataImpl uses for its private data-ready,
     * debug-mode and debug-data registers.
     */
    public static final byte REG_DEMO_DATA_READY = (byte) 0xed;
    public static final byte REG_CALIBRATE_DATA_READY = (byte) 0xf7;

    public static byte REG_F5_DEBUG_DATA = (byte) 0xf3;
    public static final byte REG_DEMO_DEBUG_DATA = (byte) 0xee;
    public static final byte REG_CALIBRATE_DEBUG_DATA = (byte) 0xf8;
    public static final byte REG_FW_DEBUG_MODE = (byte) 0xfb;
    public static final byte REG_FW_DATA_READY = (byte) 0xfc;
    public static final byte REG_FW_DEBUG_DATA = (byte) 0xfd;
    public static final byte F5_MODE = (byte) 0xf5;
    public static final byte DEMO_MODE = (byte) 0xf4;
    public static final byte CALIBRATE_MODE = (byte) 0xf4;
    public static final byte DEBUG_MODE_CLOSE = 0;
    public static final byte FW_VERSION = 0x10;       //FW版本号

    public static final byte MODULE_STATUS = 0x4e; //模组状态

    public static final byte READ_COEF = 0x31; //读取模组算法系数
    public static final byte WRITE_COEF = 0x30; //写算法系数
    public static final byte READ_PARAM = (byte) 0xa0; //读取模组算法参数
    public static final byte WRITE_PARAM = (byte) 0xa1; //写算法参数
    public static final byte READ_MODEL = 0x39; //读模组型号
    public static final byte WRITE_MODEL = 0x38; //写模组型号
    public static final byte MODULE_ID = 4; //模组号类型
    public static final byte CH_NUM = 4; //AFE档位路数
    public static final byte PHY_CH_NUM = 4; //物理路数

    public static final byte NOISE_WINDOW_LENGTH_HIGHT = (byte) 0; //噪声数据长度高八位
    /**
     * 200 does not fit a signed byte and is stored as -56. Read with & 0xff it is 200 again, and
     * with a high byte of 0 the combined 16-bit length is 200.
     */
    public static final byte NOISE_WINDOW_LENGTH_LOW = (byte) 200;  //噪声数据长度低八位

    public static final byte CALIBRATE_COEF = 0x24; //模组标定系数参数编号
    public static final byte TEMPERATURE_COEF = 0x25; //检测温飘系数参数编号
    public static final byte DAC2UV_COEF = 0x1c; //dac2uv系数参数编号
    public static final byte ADC2UV_COEF = 0x1b; //adc2uv系数参数编号
    public static final byte OFFSET = 0x17; //offset参数编号
    public static final byte SENSOR_GAP = 0x28; //Position参数编号--sensor_gap

    public static final byte REG_CMD = 0x02;

}
