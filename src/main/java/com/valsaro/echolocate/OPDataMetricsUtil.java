package com.valsaro.echolocate;

import android.content.Context;
import android.telephony.SubscriptionManager;

import java.util.HashMap;

/**
 * The purpose of this class is to centralize all the OP specific legacy data items
 */
public class OPDataMetricsUtil {

    private static OPDataMetricsUtil instance = null;

    private static final String TAG = OPDataMetricsUtil.class.getSimpleName();

    private int mPhoneId = SubscriptionManager.INVALID_SIM_SLOT_INDEX;

    /**
     * Keys -2 and -1 map to their own digits, so the unavailable and unknown sentinels come out as
     * "-2" and "-1". Codes 0 to 6 map to technology names, with 6 as NR.
     */
    private static HashMap<Integer, String> TECH_TYPE_MAP = new HashMap<Integer, String>() {{
        put(-2, "-2");
        put(-1, "-1");
        put(0, "CDMA");
        put(1, "HDR");
        put(2, "GSM");
        put(3, "WCDMA");
        put(4, "LTE");
        put(5, "TDS");
        put(6, "NR");
    }};

    /**
     * Keys are codes, not MHz. For example, code 100 gives 20 MHz, 6 gives 1.4 and 350 gives 200.
     * An unlisted code such as 20 gives -2f.
     */
    private static final HashMap<Integer, Float> BAND_WIDTH_MAP = new HashMap<Integer, Float>() {{
        put(-2, -2f);
        put(-1, -1f);
        put(6, 1.4f);
        put(15, 3f);
        put(25, 5f);
        put(50, 10f);
        put(75, 15f);
        put(100, 20f);
        put(125, 25f);
        put(150, 30f);
        put(175, 40f);
        put(200, 50f);
        put(225, 60f);
        put(250, 70f);
        put(275, 80f);
        put(300, 90f);
        put(325, 100f);
        put(350, 200f);
        put(375, 400f);
    }};

    /**
     * Codes 0 to 5 map to modulation names. Any other code, including 6, falls back to "-2".
     */
    private static final HashMap<Integer, String> MODULATION_TYPE_MAP = new HashMap<Integer, String>() {{
        put(-2, "-2");
        put(-1, "-1");
        put(0, "BPSK");
        put(1, "QPSK");
        put(2, "16QAM");
        put(3, "64QAM");
        put(4, "256QAM");
        put(5, "1024QAM");
    }};

    /**
     * The static field always holds the object from the latest call. Callers that kept an earlier
     * result hold a separate object.
     */
    public static OPDataMetricsUtil getInstance(Context context) {
        // a new instance is created on every call
        instance = new OPDataMetricsUtil(context);
        return instance;
    }

    private OPDataMetricsUtil(Context context) { }

    /**
     * Returns the Echolocate tech type (short string)
     *
     * @param techType - the carrier network type code
     * @return the Echolocate format string
     * returns "-2" for unavailable, "-1" for unknown
     */
    public static String techTypeToEcho(int techType) {
        String techTypeStr;
        // An unlisted code reports as unavailable ("-2"), not unknown ("-1"). Only an explicit -1
        // yields "-1".
        if (TECH_TYPE_MAP.containsKey(techType)) {
            techTypeStr = TECH_TYPE_MAP.get(techType);
        } else {
            // not found, set as unavailable
            techTypeStr = TECH_TYPE_MAP.get(-2);
        }

        return techTypeStr;
    }

    /**
     * this maps the proprietary band width type to the Echolocate equivalent (float)
     *
     * @param bwCode - the code for channel bandwidth
     * @return float- the Echolocate bandwidth in Mhz
     */
    public static float bandWidthToEcho(int bwCode) {
        float bandWidth;
        // The -2 entry must stay in the map. Otherwise the fallback get returns null, and unboxing
        // it into a float throws NullPointerException.
        if (BAND_WIDTH_MAP.containsKey(bwCode)) {
            bandWidth = BAND_WIDTH_MAP.get(bwCode);
        } else {
            // not found, no data available
            bandWidth = BAND_WIDTH_MAP.get(-2);
        }

        return bandWidth;
    }

    /**
     * converts the proprietary modulation code to the Echolocate version
     *
     * @param modulationType - the modulation code
     * @return string Echolocate modulation type
     */
    public static String modulationTypeToEcho(int modulationType) {
        String modulationTypeStr;
        if (MODULATION_TYPE_MAP.containsKey(modulationType)) {
            modulationTypeStr = MODULATION_TYPE_MAP.get(modulationType);
        } else {
            // not found, set as unavailable
            modulationTypeStr = MODULATION_TYPE_MAP.get(-2);
        }

        return modulationTypeStr;
    }

    public String[] getDlCarrierLog() {
        return null;
    }

    public String getNrRrcState() {
        return null;
    }

    public String[] getUlCarrierLog() {
        return null;
    }

}
