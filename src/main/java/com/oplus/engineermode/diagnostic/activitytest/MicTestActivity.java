package com.oplus.engineermode.diagnostic.activitytest;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone the "index" extra selects (an audio parameter such as
 * "SingleMicTest=main") and plays the recording back: the button starts recording, then stops it
 * and plays.
 */
public class MicTestActivity extends Activity {
    private static final String TAG = "MicTestActivity";
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private File mRecordFile;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String index = getIntent().getStringExtra("index");
        Log.d(TAG, "index=" + index);
        if (index != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setParameters(index);
        }
        setContentView(R.layout.diagnostic_mic_test);
        mRecordFile = new File(getCacheDir(), "mic_test.3gp");
        mButton = (Button) findViewById(R.id.mic_test_button);
        mButton.setOnClickListener(v -> {
            if (mRecorder == null) {
                startRecord();
            } else {
                stopRecordAndPlay();
            }
        });
    }

    private void startRecord() {
        releasePlayer();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mButton.setText(R.string.mic_test_stop_and_play);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord: " + e.getMessage());
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecordAndPlay() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord: " + e.getMessage());
        }
        mRecorder.release();
        mRecorder = null;
        mButton.setText(R.string.mic_test_record);
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mRecordFile.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play: " + e.getMessage());
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        releasePlayer();
        super.onDestroy();
    }
}
