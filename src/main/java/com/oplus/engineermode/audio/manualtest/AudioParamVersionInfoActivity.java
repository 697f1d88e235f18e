/*
 * Shows the audio parameter version on a screen with a single line of text. onCreate builds a
 * vertical LinearLayout holding one large TextView, then fills it with the string from
 * getAudioParamVersionInfo. That method asks the audio system for the version key through
 * AudioSystemWrapper and strips the key prefix from the reply.
 */
package com.oplus.engineermode.audio.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.util.AudioSystemWrapper;

public class AudioParamVersionInfoActivity extends Activity {
    private static final float TEXT_SIZE = 22;
    private static final String TAG = "AudioParamVersionInfoActivity";
    private static final String AUDIO_PARAM_VERSION = "oplus_audio_param_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        TextView textview = new TextView(this);
        textview.setTextSize(TEXT_SIZE);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(textview, layoutParams);

        String audioParamVersionInfo = getAudioParamVersionInfo();
        textview.setText(audioParamVersionInfo);
    }

    /**
     * Always returns the heading line followed by either the parsed version or a placeholder, so
     * the view never gets empty text.
     */
    private String getAudioParamVersionInfo() {
        StringBuilder info = new StringBuilder("AUDIO_PARAM_VERSION:\n");
        String audioParamVersion = AudioSystemWrapper.getParameters(this, AUDIO_PARAM_VERSION);
        if (!TextUtils.isEmpty(audioParamVersion)
                && audioParamVersion.startsWith(AUDIO_PARAM_VERSION)
                && audioParamVersion.contains("=")) {
            // The reply is taken as "key=value": the cut skips the key length plus one for '=', so
            // "oplus_audio_param_version=abc" yields "abc".
            info.append(audioParamVersion.substring(AUDIO_PARAM_VERSION.length() + 1));
        } else {
            // Used when the reply is null, empty, does not start with the key, or has no '='.
            info.append("UNKNOWN:");
        }

        return info.toString();
    }
}
