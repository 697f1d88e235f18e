/*
 * Builds the multimedia-test preference screen. onCreatePreferences inflates the XML, then
 * loadTestPreference removes entries based on platform flags, feature-config queries, audio HAL
 * parameter replies and keyguard state. Clicking the ringtone entry opens the system ringtone
 * picker, and every other click goes to the base class.
 */
package com.oplus.engineermode.entrance;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class MultimediaTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "MultimediaTestFragment";
    /**
     * Query sent to the audio HAL; a reply identical to it is treated like an empty one.
     */
    private static final String AUDIO_TEST_PARAMETER = "TFA98xxF0Impendance=1";
    private static final String AUDIO_PARAM_VERSION = "oplus_audio_param_version";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.multimedia_test, rootKey);
        loadTestPreference();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if ("ringtone_preference".equals(preference.getKey())) {
            // The picker is limited to ringtones, marks the default ringtone, hides the Default
            // and Silent rows, and is titled with this preference's title.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                    RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle());
            startActivity(intent);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    private boolean isSoundCavityTightnessTestSupported() {
        String audioParameter = AudioSystemWrapper.getParameters(mContext, AUDIO_TEST_PARAMETER);
        Log.i(TAG, audioParameter);
        // Supported only when the reply is non-empty and differs from the query; for example, a
        // reply of exactly "TFA98xxF0Impendance=1" counts as unsupported.
        if (audioParameter.isEmpty() || AUDIO_TEST_PARAMETER.equals(audioParameter)) {
            Log.i(TAG, "isSoundCavityTightnessTestSupported : false");
            return false;
        } else {
            Log.i(TAG, "isSoundCavityTightnessTestSupported : true");
            return true;
        }
    }

    private boolean isAudioParamVersionSupport() {
        String audioParameter = AudioSystemWrapper.getParameters(mContext, AUDIO_PARAM_VERSION);
        if (!TextUtils.isEmpty(audioParameter)) {
            // Requires a key=value reply: it must start with oplus_audio_param_version and contain
            // '='. A bare key or an empty reply hides the entry.
            if (audioParameter.startsWith(AUDIO_PARAM_VERSION) && audioParameter.contains("=")) {
                return true;
            }
        }
        return false;
    }

    private void loadTestPreference() {
        // At most one FM radio entry survives: both are removed when FM is unsupported, otherwise
        // only the one for the other chip platform.
        if (!ProjectFeatureOptions.FMRADIO_SUPPORTED) {
            removeUnnecessaryPreference("radiotest_mtk");
            removeUnnecessaryPreference("radiotest_qcom");
        } else if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("radiotest_qcom");
        } else {
            removeUnnecessaryPreference("radiotest_mtk");
        }

        if (!isSoundCavityTightnessTestSupported()) {
            removeUnnecessaryPreference("sound_cavity_tightness_test");
        }

        if (!ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED) {
            removeUnnecessaryPreference("smart_pa_calibrate");
            removeUnnecessaryPreference("smart_pa_query");
        }

        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Hidden while a secure lock screen is locked; a null KeyguardManager leaves the entry
        // shown.
        if (km != null && km.isKeyguardSecure() && km.isKeyguardLocked()) {
            removeUnnecessaryPreference("ringtone_preference");
        }

        if (!ProjectFeatureOptions.VERSION_12_DP_SUPPORT) {
            removeUnnecessaryPreference("dp_test");
        }

        // The PixelWorks entries stay if any of the three PixelWorks configurations is present;
        // the IC test needs X7 or Qualcomm X5.
        if (!OplusFeatureConfigManager.isPixelWorksSupport()
                && !OplusFeatureConfigManager.isPixelWorksGameMEMCSupport()
                && !OplusFeatureConfigManager.isQualcommX5PixelWorksSupport()) {
            removeUnnecessaryPreference("pixelworks_test");
            removeUnnecessaryPreference("pixelworks_test_temp");
        }

        if (!OplusDisplayFeature.isX7PixelWorksSupport()
                && !OplusFeatureConfigManager.isQualcommX5PixelWorksSupport()) {
            removeUnnecessaryPreference("pixelworks_IC_test");
        }

        if (!isAudioParamVersionSupport()) {
            removeUnnecessaryPreference("audio_param_version_info");
        }

        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("Audio_param_set_for_mtk");
        }

        if (!ProjectFeatureOptions.FEATURE_ARIES_DISPLAY) {
            removeUnnecessaryPreference("lcd_rate_set");
        }
    }
}
