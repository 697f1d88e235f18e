/*
 * Runs the multi-speaker test with a different clip: after the parent's setup, it points both the
 * config-file lookup and the bundled fallback resource at audio_1, which playMultimedia reads on
 * each click.
 */
package com.oplus.engineermode.audio.manualtest;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;

public class MultiSpeakerSweepToneTestActivity extends MultiSpeakerTestActivity {
    private static final String TAG = "MultiSpeakerSweepToneTestActivity";
    private static final String AUDIO_FILE_NAME = "audio_1.wav";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrjSpkWavPath = PathPolicyUtils.getCfgTopPriorityFile(AUDIO_FILE_NAME,
                "/res/audio/");
        mInternalSpkWavRes = R.raw.audio_1;
    }
}
