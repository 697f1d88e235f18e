/*
 * Collects shared integer constants: negative ODDI error codes with ODDI_NO_ERROR as zero,
 * ODDI_INIT mode values, and TECH_TYPE indices running from 0 to 7. RebootModemService uses
 * ODDI_NO_ERROR to start its mode-setting chain and ODDI_INIT_ONLINE as the target when leaving
 * test mode.
 */
package com.oplus.rftoolkitlib;

/**
 * Define all constant variables in this class, such as error code
 */
public class RfConstants {

  public static final int ODDI_ERR_NORMAL = -1;
  public static final int ODDI_ERR_NOTINIT = -2;
  public static final int ODDI_ERR_OFFLINE = -3;
  public static final int ODDI_NO_ERROR = 0;

  public static final int ODDI_INIT_FTM = 3;
  public static final int ODDI_INIT_FTM_NS = 8;
  public static final int ODDI_INIT_LPM = 5;
  public static final int ODDI_INIT_ONLINE = 4;

  public static final int ODDI_INIT_CALIBRATION = 14;
  public static final int ODDI_INIT_HDET_TX_MEASIRE_MASK = 16;

  public static final int TECH_TYPE_WCDMA = 0;
  public static final int TECH_TYPE_TDSCDMA = 1;
  public static final int TECH_TYPE_LTE = 2;
  public static final int TECH_TYPE_GSM = 3;
  public static final int TECH_TYPE_CDMA = 4;
  public static final int TECH_TYPE_LTE_HIGH = 5;
  public static final int TECH_TYPE_SUB6 = 6;
  public static final int TECH_TYPE_SUB6_HIGH = 7;

}
