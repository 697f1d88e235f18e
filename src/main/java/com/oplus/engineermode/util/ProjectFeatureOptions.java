/*
 * Holds device capability flags and a few audio and telephony queries used to decide which
 * engineering tests apply. The flags are fixed once, during static initialisation, from three
 * sources: FeatureOptionsManager feature keys, one system property read through the reflective
 * SystemProperties wrapper, and OplusFeatureConfigManager features. The audio helpers send a key
 * to AudioSystemWrapper.getParameters and parse the reply text. They either drop a fixed count of
 * leading characters or match "key=value". Activity lookup and single-SIM detection are passed
 * straight to other utilities, and no mutable state is kept.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.featureoption.FeatureOptionsManager;
import com.oplus.engineermode.network.base.ReflectOplusOSTelephonyManager;

/**
 * Ue to provide some special and single feature support or not.
 */
public class ProjectFeatureOptions extends BaseFeatureOptions {
    public static final String TAG = "ProjectFeatureOptions";
    /**
     * Each flag below is computed when the class is initialised and never recomputed. A later
     * change to the feature configuration is therefore seen only in a new process. A value of true
     * means FeatureOptionsManager reports the named key as supported.
     */
    public static final boolean NFC_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.nfc.support");
    public static final boolean NFC_ESE_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.nfc.ese.support");
    public static final boolean NFC_RF_PARA_UPDATE_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.nfc.rf.para.update.support");
    public static final boolean SMARTPACALIBRATE_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.smart.pa.calibrate.support");
    public static final boolean FMRADIO_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.fm.radio.support");
    public static final boolean VERSION_12_DP_SUPPORT = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.dp_1.2.support");
    public static final boolean AUDIO_SOUNDTRIGGER_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.audio.soundtrigger.support");
    public static final boolean TYPE_C_HEADSET_DOUBLE_SIDE_CHECK_SUPPORT = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.type.c.headset.double.check.support");
    public static final boolean ANT_PDS_DETECT_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.network.pds.detect.support");
    public static final boolean STANCURTEST_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.network.stancurtest.support");
    public static final boolean DISPLAY_ETWS_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.etws.support");
    public static final boolean DISPLAY_SCREEN_45HZ_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.display.screen.45hz.support");
    public static final boolean DISPLAY_SCREEN_90HZ_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.display.screen.90hz.support");
    public static final boolean DISPLAY_SCREEN_120HZ_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.display.screen.120hz.support");
    public static final boolean DEVICES_CALI_STATUS_CHECK_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.devices.cali.status.check.support");
    public static final boolean SMALLBOARDCHECK_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.smallboard.detect.support");
    public static final boolean USMALLBOARDCHECK_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.u.smallboard.detect.support");
    public static final boolean ASMALLBOARDCHECK_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.a.smallboard.detect.support");
    public static final boolean ASMALLBOARDCHECK_OP_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.a.smallboard.op.support");
    public static final boolean YSMALLBOARDCHECK_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.y.smallboard.detect.support");
    public static final boolean S_BOARD_CHECK_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.s.smallboard.detect.support");
    public static final boolean FINGERPRINT_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.fingerprint.support");
    public static final boolean GPS_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.gps.support");
    public static final boolean ELECTROCHROMIC_SUPPORT = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.electrochromic.support");
    public static final boolean THREE_STAGE_KEY_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.three.stage.key.support");
    public static final boolean SINGLE_AXIS_THREE_STAGE_KEY_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.single.axis.three.stage.key.support");
    public static final boolean ESE2_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.ese2.support");
    public static final boolean VC_THERMAL_MONITOR_SUPPORT = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.vc.thermal.monitor.support");
    public static final boolean KEYBOARDLIGHT_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.keyboard.light.support");
    public static final boolean BREATHLIGHT_SUPPORTED = FeatureOptionsManager.isFeatureSupport("com.oplus.eng.breath.light.support");
    /**
     * This flag comes from a system property through the reflective SystemProperties wrapper
     * instead of FeatureOptionsManager. It is false when the property is missing or the reflective
     * read throws.
     */
    public static final boolean FINGERPRINT_QRCODE_SUPPORTED =
            com.oplus.engineermode.util.SystemProperties.getBoolean("oplus.fingerprint.qrcode.support", false);
    /**
     * These four use a third source, OplusFeatureConfigManager.hasFeature, evaluated once at class
     * load like the rest.
     */
    public static final boolean FEATURE_ARIES_DISPLAY =
            OplusFeatureConfigManager.hasFeature("oplus.hardware.type.tablet");
    public static final boolean FEATURE_PEN_TEST_NOT_SUPPORT =
            OplusFeatureConfigManager.hasFeature("oplus.hardware.pen.not_support");
    public static final boolean FEATURE_POGO_PIN_TEST_NOT_SUPPORT =
            OplusFeatureConfigManager.hasFeature("oplus.hardware.pogo_pin.not_support");
    public static final boolean FEATURE_PEN_CALI_TEST_NOT_SUPPORT =
            OplusFeatureConfigManager.hasFeature("oplus.hardware.pen_cali.not_support");

    /**
     * Check if the activity of the packagename of the intent is available.
     *
     * @param context Context
     * @param intent intent
     * @return true if an activity is available, false otherwise
     */
    public static boolean isActivityAvailable(Context context, Intent intent) {
        // Availability is decided entirely by ApplicationUtils; nothing is added here.
        return ApplicationUtils.isActivityAvailable(context, intent);
    }

    /**
     * get echo test supported parameter.
     *
     * @param context Context
     * @return String
     */
    public static String[] getEchoTestSupportedParameter(Context context) {
        // Same HAL key as getMicTypeSupportedParameter, which returns the tail unsplit instead of
        // as an array.
        String echoTestSupportedCommand = AudioSystemWrapper.getParameters(context, "mictype");
        Log.i(TAG, "echoTestSupportedCommand : " + echoTestSupportedCommand);
        String[] echoTestSupportedParameters = null;
        // The first 21 characters are dropped and the rest is split on commas. For example, a
        // 27-character reply whose tail is "a,b,cd" gives {"a","b","cd"}. A reply of 21 characters
        // or fewer leaves the result null, so callers must check for null.
        if (echoTestSupportedCommand.length() > 21) {
            echoTestSupportedParameters = echoTestSupportedCommand.substring(21).split(",");
        }
        return echoTestSupportedParameters;
    }

    /**
     * get mic type supported parameter.
     *
     * @param context Context
     * @return String
     */
    public static String getMicTypeSupportedParameter(Context context) {
        String micTestSupportedCommand = AudioSystemWrapper.getParameters(context, "mictype");
        Log.i(TAG, "micTestSupportedCommand : " + micTestSupportedCommand);
        String micTypeSupportedParameter = "";
        // An empty reply, or one of 21 characters or fewer, gives "". Otherwise everything from
        // character 21 on is returned as one string.
        if (!TextUtils.isEmpty(micTestSupportedCommand) && micTestSupportedCommand.length() > 21) {
            micTypeSupportedParameter = micTestSupportedCommand.substring(21);
        }
        return micTypeSupportedParameter;
    }

    /**
     * get speaker type supported parameter.
     *
     * @param context Context
     * @return String
     */
    public static String[] getSpeakerSupportedParameter(Context context) {
        // Reads the "spktype" HAL parameter instead of "mictype".
        String speakerSupportedCommand = AudioSystemWrapper.getParameters(context, "spktype");
        Log.i(TAG, "speakerSupportedCommand : " + speakerSupportedCommand);
        String[] speakerSupportedParameters = null;
        // Parsed like the echo-test reply but skipping 22 characters. A reply of exactly 22
        // characters gives null, not an empty array.
        if (speakerSupportedCommand.length() > 22) {
            speakerSupportedParameters = speakerSupportedCommand.substring(22).split(",");
        }
        return speakerSupportedParameters;
    }

    public static boolean isMMIPlaybackNotByHal(Context context) {
        String param = "em_mmi_no_tinyplay";
        String mmiPlaybackCommand = AudioSystemWrapper.getParameters(context, param);
        Log.i(TAG, "mmiPlaybackCommand : " + mmiPlaybackCommand);
        // Presence of "em_mmi_no_tinyplay=" is tested anywhere in the reply. The value, however,
        // is cut from offset param.length()+1, which is 19, so the key is expected to start the
        // reply.
        if (mmiPlaybackCommand.indexOf(param + "=") != -1) {
            String result = mmiPlaybackCommand.substring(param.length() + 1);
            Log.i(TAG, "mmiPlaybackCommand, result = " + result);
            // Case-insensitive match: "em_mmi_no_tinyplay=True" or "...=true" returns true, while
            // "...=false" or any other text returns false.
            if (result.equalsIgnoreCase("True")) {
                return true;
            }
        }
        return false;
    }

    /**
     * check single card exp.
     * @param context context
     * @return true for single card exp, false otherwise
     */
    public static boolean isSinglecardExp(Context context) {
        context.getPackageManager();
        // The result comes entirely from ReflectOplusOSTelephonyManager.isOplusSingleSimCard and
        // is logged before it is returned.
        boolean isSinglecardExp = ReflectOplusOSTelephonyManager.isOplusSingleSimCard(context);
        Log.d(TAG, "isSinglecardExp=" +isSinglecardExp);
        return isSinglecardExp;
    }
}
