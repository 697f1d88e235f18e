/*
 * Defines integer identifiers in two series: message ids from 2001 to 2250, just above
 * RADIO_MESSENGER_MSG_ID_BASE (2000), and registration ids, most of them small values from 0 to
 * 26. The constants are listed alphabetically rather than by value, so the numeric layout cannot
 * be read from their order. No two message ids share a value, and no registration id equals any
 * message id. Related operations often take neighbouring numbers, such as a set and its get. Two
 * registration ids, 2171 and 2172, sit in free slots inside the message range, and 2152 and 2153
 * are assigned to no constant.
 */
package com.oplus.internal.telephony;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers add nothing.
 * Each one is a compile-time constant that Java inlines into the code that reads it, so a changed
 * value only takes effect once that code is recompiled. A class that implements this interface can
 * use every name unqualified.
 */
public interface RadioMessengerConstants {
    /**
     * Part of the NV backup block 2048 to 2051: restore is 2048, backup 2049, backup status 2050
     * and the restore-allowed query 2051.
     */
    public static final int RADIO_MESSENGER_MSG_ID_BACKUP_NV_BACKUP = 2049;
    /**
     * Not itself a message id. The lowest, RADIO_MESSENGER_MSG_ID_REGISTER_EVENT, is BASE + 1 =
     * 2001, and the highest, RADIO_MESSENGER_MSG_ID_GET_QOS_DATA, is BASE + 250 = 2250. Most
     * registration ids lie far below this base.
     */
    public static final int RADIO_MESSENGER_MSG_ID_BASE = 2000;
    /**
     * Takes the number right after RADIO_MESSENGER_MSG_ID_SET_RX_CHAIN_CONFIG (2092).
     * RADIO_MESSENGER_MSG_ID_SET_RX_CHAINS_NUMBER is a separate id, 2064.
     */
    public static final int RADIO_MESSENGER_MSG_ID_CLEAN_RX_CHAIN_CONFIG = 2093;
    public static final int RADIO_MESSENGER_MSG_ID_CLEAR_FILTER_ARFCN = 2087;
    public static final int RADIO_MESSENGER_MSG_ID_CLEAR_STORED_FREQUENCY = 2190;
    public static final int RADIO_MESSENGER_MSG_ID_CONFIG_GSM_TIMING_DATA = 2067;
    public static final int RADIO_MESSENGER_MSG_ID_CONFIG_PA_ICQ_DATA = 2061;
    /**
     * SAR sensor ids form a run: connect 2095, disconnect 2096 and set sensor channel 2097. The
     * other SAR ids sit at 2070 to 2075, 2081 and 2163 to 2165, so related ids are spread across
     * the range.
     */
    public static final int RADIO_MESSENGER_MSG_ID_CONNECT_SAR_SENSOR = 2095;
    public static final int RADIO_MESSENGER_MSG_ID_DEACITVE_DATA_CALL_CONTROL = 2179;
    public static final int RADIO_MESSENGER_MSG_ID_DELETE_EFS_ITEM = 2038;
    public static final int RADIO_MESSENGER_MSG_ID_DEPRIORITIZE_NR = 2161;
    public static final int RADIO_MESSENGER_MSG_ID_DETECT_MIPI_DEVICE = 2046;
    public static final int RADIO_MESSENGER_MSG_ID_DISCONNECT_SAR_SENSOR = 2096;
    public static final int RADIO_MESSENGER_MSG_ID_ELEV_RECOVERY = 2228;
    public static final int RADIO_MESSENGER_MSG_ID_ENABLE_ENDC = 2160;
    public static final int RADIO_MESSENGER_MSG_ID_GET3GPP2_SUB_INFO = 2136;
    public static final int RADIO_MESSENGER_MSG_ID_GET_ANT_FORCE_STATE_BY_RAT = 2089;
    public static final int RADIO_MESSENGER_MSG_ID_GET_ANT_ID = 2055;
    public static final int RADIO_MESSENGER_MSG_ID_GET_AN_STATUS = 2135;
    public static final int RADIO_MESSENGER_MSG_ID_GET_ASDIV_FIX_POSITION = 2041;
    public static final int RADIO_MESSENGER_MSG_ID_GET_ASDIV_STATES = 2104;
    public static final int RADIO_MESSENGER_MSG_ID_GET_AUTO_ANSWER_STATUS = 2108;
    public static final int RADIO_MESSENGER_MSG_ID_GET_AVAILABLE_BAND_MODES = 2031;
    public static final int RADIO_MESSENGER_MSG_ID_GET_BAND = 2054;
    public static final int RADIO_MESSENGER_MSG_ID_GET_BANDS_TX_NUM = 2066;
    public static final int RADIO_MESSENGER_MSG_ID_GET_BAND_PREFER = 2189;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CALIBRATION_STATUS = 2217;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CALL_INFO = 2143;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CAPABILITY = 2111;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CA_BAND_COMBO = 2116;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CA_STATUS = 2178;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CDMA_POSITION = 2137;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CELL_LOCATION_INFO = 2119;
    public static final int RADIO_MESSENGER_MSG_ID_GET_CENTRIC_MODE = 2183;
    public static final int RADIO_MESSENGER_MSG_ID_GET_DEVICE_LOCKINFO = 2013;
    public static final int RADIO_MESSENGER_MSG_ID_GET_DEVICE_LOCK_STATUS = 2009;
    public static final int RADIO_MESSENGER_MSG_ID_GET_DEVICE_REV_ID = 2122;
    public static final int RADIO_MESSENGER_MSG_ID_GET_DIAG_PKT_VERSION_MISMATCH_DB = 2166;
    public static final int RADIO_MESSENGER_MSG_ID_GET_EFS_SPACE_INFO = 2198;
    public static final int RADIO_MESSENGER_MSG_ID_GET_ERR_RATE = 2133;
    /**
     * Follows its setter, 2028. Set and get ids for one setting often sit side by side, but which
     * comes first varies. Here the set is lower, while for prefer NR mode the get (2101) is lower
     * than the set (2102).
     */
    public static final int RADIO_MESSENGER_MSG_ID_GET_FIVE_G_SA_NSA_MODE = 2029;
    public static final int RADIO_MESSENGER_MSG_ID_GET_GPIO_STATUS = 2099;
    public static final int RADIO_MESSENGER_MSG_ID_GET_GSM_PCL_PWR = 2045;
    public static final int RADIO_MESSENGER_MSG_ID_GET_G_C_F_STATE = 2187;
    public static final int RADIO_MESSENGER_MSG_ID_GET_HDR_COLOR_CODE = 2134;
    public static final int RADIO_MESSENGER_MSG_ID_GET_HDR_INFO = 2130;
    public static final int RADIO_MESSENGER_MSG_ID_GET_HIDDEN_MENU_PROT_INFO = 2140;
    public static final int RADIO_MESSENGER_MSG_ID_GET_HWID = 2223;
    public static final int RADIO_MESSENGER_MSG_ID_GET_IMS_POL_MGR_APN = 2156;
    public static final int RADIO_MESSENGER_MSG_ID_GET_IMS_PROFILE_APN = 2158;
    public static final int RADIO_MESSENGER_MSG_ID_GET_IMS_PROFILE_LIST = 2157;
    public static final int RADIO_MESSENGER_MSG_ID_GET_LTE_CA_INFO = 2139;
    public static final int RADIO_MESSENGER_MSG_ID_GET_LTE_POWER_CLASS = 2115;
    public static final int RADIO_MESSENGER_MSG_ID_GET_MIP_PROFILE = 2129;
    public static final int RADIO_MESSENGER_MSG_ID_GET_MODEM_BASEBAND_VERSION = 2168;
    public static final int RADIO_MESSENGER_MSG_ID_GET_MODEM_DUMP_TYPE = 2174;
    /**
     * Heap list (2148) comes just before heap info (2149). The per-task heap query is a separate
     * id, 2052.
     */
    public static final int RADIO_MESSENGER_MSG_ID_GET_MODEM_HEAP_INFO = 2149;
    public static final int RADIO_MESSENGER_MSG_ID_GET_MODEM_HEAP_LIST = 2148;
    public static final int RADIO_MESSENGER_MSG_ID_GET_MODEM_RADIO_LINK_INFO = 2219;
    public static final int RADIO_MESSENGER_MSG_ID_GET_MODEM_TASK_HEAP_INFO = 2052;
    /**
     * The values 2152 and 2153 that follow this id belong to no constant. The next message id is
     * RADIO_MESSENGER_MSG_ID_SET_PDC_DEACTIVATE at 2154.
     */
    public static final int RADIO_MESSENGER_MSG_ID_GET_MOTION_STATE = 2151;
    /**
     * Pairs with the setter at 2245. The registration id
     * RADIO_MESSENGER_REG_ID_MSIM_SUB_MODE_STATUS_CHANGED has a similar name but a value from the
     * other series, 24.
     */
    public static final int RADIO_MESSENGER_MSG_ID_GET_MSIM_SUB_MODE_STATE = 2246;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NAS_ACCOLC = 2138;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NAS_DEVICE_CONFIG = 2128;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NAS_SYS_INFO = 2141;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NEC_DATA = 2215;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NF_LIST = 2241;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NR5G_BLER = 2076;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NR5G_FULL_VOICE_SUPPORT = 2145;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NR_BAND_PREFER = 2113;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NR_NSA_SA_BAND_PREFER = 2169;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NR_SERVING_CELL_INFO = 2167;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NR_SUPPORT = 2043;
    public static final int RADIO_MESSENGER_MSG_ID_GET_NV_BACKUP_STAT = 2050;
    public static final int RADIO_MESSENGER_MSG_ID_GET_OPERATION_MODE = 2047;
    public static final int RADIO_MESSENGER_MSG_ID_GET_PHY_SLOT_STATE = 2091;
    public static final int RADIO_MESSENGER_MSG_ID_GET_PREFER_NR_MODE = 2101;
    public static final int RADIO_MESSENGER_MSG_ID_GET_PRL_VERSION = 2121;
    /**
     * Highest message id, 2250, so the first unused value above the range is 2251. The QoS ids
     * 2248 to 2250 form a run with the registration ids 25 and 26.
     */
    public static final int RADIO_MESSENGER_MSG_ID_GET_QOS_DATA = 2250;
    public static final int RADIO_MESSENGER_MSG_ID_GET_RADIO_MODE = 2185;
    public static final int RADIO_MESSENGER_MSG_ID_GET_RATE_REDUCE = 2123;
    public static final int RADIO_MESSENGER_MSG_ID_GET_RF_BANDWIDTH_INFO = 2200;
    public static final int RADIO_MESSENGER_MSG_ID_GET_RF_BAND_INFO = 2120;
    public static final int RADIO_MESSENGER_MSG_ID_GET_RRC_STATUS = 2175;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SAR_DSI_STATE = 2073;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SAR_EVENT = 2165;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SAR_REGION_CODE = 2075;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SAR_SNS_DATA = 2164;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SERVICE_MODE = 2181;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SERVING_CELL_INFO = 2039;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_ACTIVATE_TIME = 2018;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_CATEGORY_DATA = 2127;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_COMBO_TYPE = 2023;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_CURRENT_RETRY = 2025;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_DELAY_LOCK_STATE = 2014;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_FACTORY_RESET_TIME = 2016;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_FEATURE = 2015;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_FEE_STATE = 2010;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_FUSE_STATUS = 2124;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_IS_REGION_VIETNAM = 2026;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_LOCKMARK = 2012;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_LOCK_STATUS = 2126;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_LOCK_TYPE = 2022;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_MAX_RETRY = 2024;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_OPERATOR_ID = 2007;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_RSU_MODE = 2125;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_SIM_STATE = 2021;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_UNLOCK_STATE = 2008;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIMLOCK_VERSION = 2020;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIM_CARD_TYPE = 2103;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIM_HOTSWAP_STATUS = 2199;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIM_PATH = 2106;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SIM_TRAY_STATUS = 2098;
    public static final int RADIO_MESSENGER_MSG_ID_GET_SYSTEM_SELECTION_PREFERENCE = 2118;
    public static final int RADIO_MESSENGER_MSG_ID_GET_TX_ADC = 2053;
    public static final int RADIO_MESSENGER_MSG_ID_GET_TX_ANTENNA = 2222;
    public static final int RADIO_MESSENGER_MSG_ID_GET_TX_RX_INFO = 2094;
    public static final int RADIO_MESSENGER_MSG_ID_GET_VOICE_CONFIG = 2142;
    public static final int RADIO_MESSENGER_MSG_ID_GET_VOLTE_STATE = 2191;
    public static final int RADIO_MESSENGER_MSG_ID_INIT_PA_AGING_TEST = 2084;
    public static final int RADIO_MESSENGER_MSG_ID_INIT_RF_PATH = 2069;
    /**
     * Cell and band locking uses 2079 to lock and 2080 to unlock. The unlock-all variant sits far
     * away at 2176, so neighbouring values alone do not reveal every related id.
     */
    public static final int RADIO_MESSENGER_MSG_ID_LOCK_CELL_AND_BAND = 2079;
    public static final int RADIO_MESSENGER_MSG_ID_LTE_CLEAR_FORBIDDEN_TAI = 2237;
    /**
     * Both LTE acquisition scan ids are odd values two apart: the during-LTE variant is 2231 and
     * this one 2233, with the SIM power setter between them at 2232.
     */
    public static final int RADIO_MESSENGER_MSG_ID_PERFORM_BG_SEARCH = 2236;
    public static final int RADIO_MESSENGER_MSG_ID_PERFORM_LTE_ACQ_SCAN = 2233;
    public static final int RADIO_MESSENGER_MSG_ID_PERFORM_LTE_ACQ_SCAN_DURING_LTE = 2231;
    /**
     * Unblock (2225) is one below block (2226), the reverse of the lock and unlock order at 2079
     * and 2080.
     */
    public static final int RADIO_MESSENGER_MSG_ID_PERFORM_PLMN_BLOCK = 2226;
    public static final int RADIO_MESSENGER_MSG_ID_PERFORM_PLMN_UNBLOCK = 2225;
    public static final int RADIO_MESSENGER_MSG_ID_PLMN_RAT_SELECTION = 2234;
    /**
     * Fast dormancy ids run from 2201 to 2204: timer, send, query and legacy query.
     */
    public static final int RADIO_MESSENGER_MSG_ID_QUERY_FAST_DORMANCY_MODE = 2203;
    public static final int RADIO_MESSENGER_MSG_ID_QUERY_LEGACY_FAST_DORMANCY_MODE = 2204;
    public static final int RADIO_MESSENGER_MSG_ID_READ_EFS_ITEM = 2036;
    public static final int RADIO_MESSENGER_MSG_ID_READ_NV = 2033;
    public static final int RADIO_MESSENGER_MSG_ID_READ_SINGLE_SIM_ARRAY = 2210;
    /**
     * Lowest message id, 2001. Its counterpart RADIO_MESSENGER_MSG_ID_UNREGISTER_EVENT is 2002.
     */
    public static final int RADIO_MESSENGER_MSG_ID_REGISTER_EVENT = 2001;
    /**
     * Despite the word register in its name, this is a message id in the 2000 range, not a member
     * of the RADIO_MESSENGER_REG_ID series.
     */
    public static final int RADIO_MESSENGER_MSG_ID_REGISTER_NR5G_STATS_EVENT = 2078;
    public static final int RADIO_MESSENGER_MSG_ID_REQUIRE_MODEM_REBOOT = 2085;
    public static final int RADIO_MESSENGER_MSG_ID_RESET_MODEM_CONFIG = 2207;
    public static final int RADIO_MESSENGER_MSG_ID_RESTORE_NV_BACKUP = 2048;
    public static final int RADIO_MESSENGER_MSG_ID_RESTORE_NV_BACKUP_ALLOWED = 2051;
    public static final int RADIO_MESSENGER_MSG_ID_RESTORE_RTN_RELATED_NV = 2131;
    public static final int RADIO_MESSENGER_MSG_ID_RESTORE_SCRTN_RELATED_NV = 2132;
    public static final int RADIO_MESSENGER_MSG_ID_SEND_DCI_SYNC_REQ_AND_RSP = 2065;
    public static final int RADIO_MESSENGER_MSG_ID_SEND_FAST_DORMANCY = 2202;
    public static final int RADIO_MESSENGER_MSG_ID_SET_ACL_STATE = 2042;
    public static final int RADIO_MESSENGER_MSG_ID_SET_ANT_FORCE_STATE_BY_RAT = 2088;
    public static final int RADIO_MESSENGER_MSG_ID_SET_ANT_MAX_POWER = 2090;
    /**
     * ASDIV fixed position uses set 2040 and get 2041, while the ASDIV states query is 2104.
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_ASDIV_FIX_POSITION = 2040;
    public static final int RADIO_MESSENGER_MSG_ID_SET_AUTO_ANSWER_STATUS = 2107;
    public static final int RADIO_MESSENGER_MSG_ID_SET_BAND_MODE = 2030;
    public static final int RADIO_MESSENGER_MSG_ID_SET_BAND_PREFER = 2188;
    public static final int RADIO_MESSENGER_MSG_ID_SET_BAR_CELL = 2109;
    public static final int RADIO_MESSENGER_MSG_ID_SET_BAR_CELL_OPT = 2221;
    public static final int RADIO_MESSENGER_MSG_ID_SET_CALIBRATION_STATE = 2068;
    public static final int RADIO_MESSENGER_MSG_ID_SET_CAPABILITY = 2110;
    public static final int RADIO_MESSENGER_MSG_ID_SET_CARRIER_OMACP_FQDN = 2035;
    public static final int RADIO_MESSENGER_MSG_ID_SET_CA_BAND_COMBO = 2117;
    public static final int RADIO_MESSENGER_MSG_ID_SET_CA_STATUS = 2177;
    public static final int RADIO_MESSENGER_MSG_ID_SET_CENTRIC_MODE = 2182;
    /**
     * Distinct from RADIO_MESSENGER_MSG_ID_SET_RF_TX_INFO (2060). The two values right after this
     * one, 2171 and 2172, are taken by registration ids, not message ids.
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_COMBO_RF_TX_INFO = 2170;
    public static final int RADIO_MESSENGER_MSG_ID_SET_DATA_STALL_PARAM = 2239;
    public static final int RADIO_MESSENGER_MSG_ID_SET_DEVICE_DEEP_SLEEP = 2195;
    public static final int RADIO_MESSENGER_MSG_ID_SET_DEVICE_IDLE_MODE = 2194;
    public static final int RADIO_MESSENGER_MSG_ID_SET_DIAGNOSE_CONFIG = 2077;
    public static final int RADIO_MESSENGER_MSG_ID_SET_FAST_DORMANCY_TIMER = 2201;
    public static final int RADIO_MESSENGER_MSG_ID_SET_FILTER_ARFCN = 2086;
    public static final int RADIO_MESSENGER_MSG_ID_SET_FIVE_G_SA_NSA_MODE = 2028;
    public static final int RADIO_MESSENGER_MSG_ID_SET_GAME_SPACE_MODE = 2196;
    public static final int RADIO_MESSENGER_MSG_ID_SET_GPIO_STATUS = 2032;
    public static final int RADIO_MESSENGER_MSG_ID_SET_GSM_PCL_PWR = 2044;
    public static final int RADIO_MESSENGER_MSG_ID_SET_G_C_F_STATE = 2186;
    public static final int RADIO_MESSENGER_MSG_ID_SET_HST_CONFIG = 2208;
    public static final int RADIO_MESSENGER_MSG_ID_SET_IGNORE_PS_PAGING = 2197;
    public static final int RADIO_MESSENGER_MSG_ID_SET_IMS_REG_TIMER = 2235;
    public static final int RADIO_MESSENGER_MSG_ID_SET_LPM_CONFIG = 2216;
    public static final int RADIO_MESSENGER_MSG_ID_SET_LTE_DUBIOUS_CELL = 2243;
    /**
     * Selection and dubious-cell ids run 2242 to 2244: L selection, then the LTE dubious cell,
     * then the NR dubious cell.
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_L_SELECTION = 2242;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MAX_TX_POWER = 2083;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MDM_FEATURE = 2206;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MICRO_MOTION_STATE = 2238;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MIPI_OSC_FREQ_HOP_STATE = 2211;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MODEM_DUMP_TYPE = 2193;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MOTION_CONFIG = 2150;
    public static final int RADIO_MESSENGER_MSG_ID_SET_MSIM_SUB_MODE_PREF = 2245;
    /**
     * NEC ids run from 2213 to 2215: report period, config and data. The registration id
     * RADIO_MESSENGER_REG_ID_NEC_IND_CHANGED is 21.
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_NEC_CONFIG = 2214;
    public static final int RADIO_MESSENGER_MSG_ID_SET_NEC_REPORT_PERIOD = 2213;
    /**
     * The NF list setter (2240) is one below its getter, RADIO_MESSENGER_MSG_ID_GET_NF_LIST
     * (2241).
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_NF_LIST = 2240;
    public static final int RADIO_MESSENGER_MSG_ID_SET_NR5G_FULL_VOICE_SUPPORT = 2146;
    public static final int RADIO_MESSENGER_MSG_ID_SET_NR_BAND_PREFER = 2112;
    public static final int RADIO_MESSENGER_MSG_ID_SET_NR_DUBIOUS_CELL = 2244;
    /**
     * Comes right after the two registration ids at 2171 and 2172, which fill the gap between 2170
     * and this value.
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_NV_RESOTRE_STATE = 2173;
    public static final int RADIO_MESSENGER_MSG_ID_SET_OOS_LPM_CFG = 2162;
    public static final int RADIO_MESSENGER_MSG_ID_SET_OPERATION_MODE = 2059;
    public static final int RADIO_MESSENGER_MSG_ID_SET_PDC_ACTIVATE = 2155;
    /**
     * Deactivate (2154) is numbered one below activate (2155).
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_PDC_DEACTIVATE = 2154;
    public static final int RADIO_MESSENGER_MSG_ID_SET_POWER_SAVING_STATE = 2229;
    public static final int RADIO_MESSENGER_MSG_ID_SET_PREFER_NR_MODE = 2102;
    public static final int RADIO_MESSENGER_MSG_ID_SET_P_S_CONFORMANCE_MODE = 2205;
    public static final int RADIO_MESSENGER_MSG_ID_SET_QOS_CONFIG = 2249;
    public static final int RADIO_MESSENGER_MSG_ID_SET_QOS_REPORT_PERIOD = 2248;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RADIO_MODE = 2184;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RAT_ACQ_ORDER = 2147;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RF_DEBUG_MASK = 2063;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RF_TX_INFO = 2060;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RF_TX_POWER = 2224;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RT_SAR_MODE = 2163;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RX_CHAINS_NUMBER = 2064;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RX_CHAIN_CONFIG = 2092;
    public static final int RADIO_MESSENGER_MSG_ID_SET_RX_DIVERSITY = 2114;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SAR_CONTROL_STATE = 2071;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SAR_DSI_STATE = 2072;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SAR_EVENT = 2081;
    /**
     * Set and get for the SAR region code are 2074 and 2075, next to the SAR DSI pair at 2072 and
     * 2073.
     */
    public static final int RADIO_MESSENGER_MSG_ID_SET_SAR_REGION_CODE = 2074;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SAR_SENSOR_CHANNEL = 2097;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SAR_STATE = 2070;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SA_PRIORITY = 2227;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SERVICE_MODE = 2180;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIDO_CONFIG = 2230;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIMLOCK_ACCUMULATED_TIME = 2027;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIMLOCK_ACTIVATE_TIME = 2019;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIMLOCK_FACTORY_RESET_TIME = 2017;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIMLOCK_FEE_STATE = 2011;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIM_PATH = 2105;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIM_POWER = 2232;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SIM_TAG = 2247;
    public static final int RADIO_MESSENGER_MSG_ID_SET_SYNC_WITH_AP = 2220;
    public static final int RADIO_MESSENGER_MSG_ID_SET_TAS_FORCE_IDX_BY_RAT = 2082;
    public static final int RADIO_MESSENGER_MSG_ID_SET_TEST_MODE_MASK = 2003;
    public static final int RADIO_MESSENGER_MSG_ID_SET_UIM_POWER_STATUS = 2100;
    public static final int RADIO_MESSENGER_MSG_ID_SET_ULTIMATE_FIVE_G_EXPERIENCE_MODE = 2159;
    public static final int RADIO_MESSENGER_MSG_ID_SET_VOICE_ROAMING = 2144;
    public static final int RADIO_MESSENGER_MSG_ID_SET_VOLTE_STATE = 2192;
    public static final int RADIO_MESSENGER_MSG_ID_SET_WFC_MDN = 2212;
    /**
     * The QLINK test ids take three consecutive values, 2056 to 2058.
     */
    public static final int RADIO_MESSENGER_MSG_ID_TEST_QLINK_BLER = 2056;
    public static final int RADIO_MESSENGER_MSG_ID_TEST_QLINK_PING = 2057;
    public static final int RADIO_MESSENGER_MSG_ID_TEST_QLINK_SLAVE_ID = 2058;
    public static final int RADIO_MESSENGER_MSG_ID_TRIGER_MBN_UPDATE = 2218;
    public static final int RADIO_MESSENGER_MSG_ID_TRIGGER_MODEM_CRASH = 2062;
    public static final int RADIO_MESSENGER_MSG_ID_TRIGGER_NETWORK_SEARCH = 2209;
    public static final int RADIO_MESSENGER_MSG_ID_UNLOCK_ALL_CELL_AND_BAND = 2176;
    public static final int RADIO_MESSENGER_MSG_ID_UNLOCK_CELL_AND_BAND = 2080;
    public static final int RADIO_MESSENGER_MSG_ID_UNLOCK_SIMLOCK = 2006;
    public static final int RADIO_MESSENGER_MSG_ID_UNREGISTER_EVENT = 2002;
    public static final int RADIO_MESSENGER_MSG_ID_UPDATE_KDDI_SIMLOCK_BLOB = 2005;
    /**
     * Simlock and device lock ids fill the whole block from 2004 to 2027. Later simlock queries
     * continue at 2124 to 2127.
     */
    public static final int RADIO_MESSENGER_MSG_ID_UPDATE_SIMLOCK_BLOB = 2004;
    /**
     * EFS item access uses three consecutive ids: read 2036, write 2037, delete 2038. NV read and
     * write are 2033 and 2034.
     */
    public static final int RADIO_MESSENGER_MSG_ID_WRITE_EFS_ITEM = 2037;
    public static final int RADIO_MESSENGER_MSG_ID_WRITE_NV = 2034;
    /**
     * Registration ids start here. Except for the two at 2171 and 2172, the values lie between 0
     * and 26, and 1 to 4, 6 and 7 are taken by no constant.
     */
    public static final int RADIO_MESSENGER_REG_ID_CSSNF_NUM_CHANGED = 19;
    /**
     * One of two registration ids inside the message range, at 2171 and 2172, values that no
     * message id uses. Range alone therefore cannot tell that a value above 2000 is a message id.
     */
    public static final int RADIO_MESSENGER_REG_ID_CYBERSENSE_CONFIG_POLICY = 2171;
    public static final int RADIO_MESSENGER_REG_ID_CYBERSENSE_DATA_CHANGED = 14;
    public static final int RADIO_MESSENGER_REG_ID_CYBERSENSE_EVENT_CHANGED = 15;
    public static final int RADIO_MESSENGER_REG_ID_CYBERSENSE_GET_CELL_INFO = 2172;
    public static final int RADIO_MESSENGER_REG_ID_IMS_MESSAGE = 13;
    public static final int RADIO_MESSENGER_REG_ID_IMS_RTP_STATE = 12;
    public static final int RADIO_MESSENGER_REG_ID_LTE_CA_INFO_CHANGED = 8;
    public static final int RADIO_MESSENGER_REG_ID_LTE_REG_DOMAIN_CHANGED = 11;
    public static final int RADIO_MESSENGER_REG_ID_MIPI_OSC_FREQ_HOP_IND_MESSAGE = 20;
    public static final int RADIO_MESSENGER_REG_ID_MODEM_DUMP_TYPE_MESSAGE = 16;
    public static final int RADIO_MESSENGER_REG_ID_MSIM_SUB_MODE_STATUS_CHANGED = 24;
    public static final int RADIO_MESSENGER_REG_ID_NEC_IND_CHANGED = 21;
    public static final int RADIO_MESSENGER_REG_ID_NONDDS_NULL_PAGING_CHANGED = 18;
    public static final int RADIO_MESSENGER_REG_ID_NR_5G_FREQ_TYPE_CHANGED = 10;
    public static final int RADIO_MESSENGER_REG_ID_NR_CAP_CHANGED = 17;
    public static final int RADIO_MESSENGER_REG_ID_NR_ICON_TYPE_CHANGED = 5;
    /**
     * The QoS report (25) and event (26) ids are the two highest small registration values. The
     * related message ids are 2248 to 2250.
     */
    public static final int RADIO_MESSENGER_REG_ID_QOS_PERIOD_EVENT_IND_CHANGED = 26;
    public static final int RADIO_MESSENGER_REG_ID_QOS_PERIOD_REPORT_IND_CHANGED = 25;
    public static final int RADIO_MESSENGER_REG_ID_SIDO_IND = 23;
    /**
     * Zero is a real registration id here, so 0 cannot mark an absent or unset registration.
     */
    public static final int RADIO_MESSENGER_REG_ID_SIMLOCK_STATE_CHANGED = 0;
    public static final int RADIO_MESSENGER_REG_ID_SIM_OVERDUE_STATUS_CHANGED = 22;
    /**
     * Value 9 places it in the small registration series, between
     * RADIO_MESSENGER_REG_ID_LTE_CA_INFO_CHANGED (8) and
     * RADIO_MESSENGER_REG_ID_NR_5G_FREQ_TYPE_CHANGED (10).
     */
    public static final int RADIO_MESSENGER_REG_NR_5G_DRX_CHANGED = 9;
}
