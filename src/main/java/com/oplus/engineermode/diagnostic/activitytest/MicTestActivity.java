/*
 * Drives one MediaRecorder and one MediaPlayer from four buttons, never both at once: each start
 * first tears down whatever is running. A recording goes to one AMR-NB 3GP file in the cache
 * directory, and playback reads that same file. Each step writes its outcome to the info line, and
 * onDestroy releases whatever is left.
 */
package com.oplus.engineermode.diagnostic.activitytest;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.databinding.MictestBinding;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone the "index" extra selects (an audio parameter such as
 * "SingleMicTest=main") and plays the recording back, through the buttons of its binding; the
 * info line tells what it does.
 */
public class MicTestActivity extends Activity {
    private static final String TAG = "MicTestActivity";
    private MictestBinding mBinding;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private File mRecordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String index = getIntent().getStringExtra("index");
        Log.d(TAG, "index=" + index);
        // The extra goes to AudioManager.setParameters before any recorder exists; a missing extra
        // leaves audio settings as they are.
        if (index != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setParameters(index);
        }
        mBinding = MictestBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // Every recording overwrites this one file, so playback always reads the latest take.
        mRecordFile = new File(getCacheDir(), "mic_test.3gp");
        mBinding.btnBeginRecord.setOnClickListener(v -> startRecord());
        mBinding.btnStopRecord.setOnClickListener(v -> stopRecord());
        mBinding.btnStartPlay.setOnClickListener(v -> startPlay());
        mBinding.btnStopPlay.setOnClickListener(v -> stopPlay());
    }

    private void startRecord() {
        // Stopping both first means a second tap on record restarts the recording instead of
        // leaving a recorder behind.
        stopPlay();
        stopRecord();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start; out of order it throws IllegalStateException, which the catch reports as a
            // failed recording.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mBinding.tvMictestInfoshow.setText(R.string.mictest_recording);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord: " + e.getMessage());
            // Released and cleared, so a later stopRecord never calls stop on a recorder that did
            // not start.
            mRecorder.release();
            mRecorder = null;
            mBinding.tvMictestInfoshow.setText(R.string.mictest_record_failed);
        }
    }

    private void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop throws when almost nothing was recorded; the recorder is still released and the
            // line still shows the recorded text.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord: " + e.getMessage());
        }
        mRecorder.release();
        mRecorder = null;
        mBinding.tvMictestInfoshow.setText(R.string.mictest_recorded);
    }

    private void startPlay() {
        stopRecord();
        stopPlay();
        mPlayer = new MediaPlayer();
        try {
            // Before any recording the file is missing, so setDataSource or prepare throws and the
            // play-failed text is shown.
            mPlayer.setDataSource(mRecordFile.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
            mBinding.tvMictestInfoshow.setText(R.string.mictest_playing);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play: " + e.getMessage());
            mPlayer.release();
            mPlayer = null;
            mBinding.tvMictestInfoshow.setText(R.string.mictest_play_failed);
        }
    }

    private void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mBinding.tvMictestInfoshow.setText(R.string.mictest_play_stopped);
        }
    }

    @Override
    protected void onDestroy() {
        // Released without stop and without touching the info line, since the view goes away with
        // the activity.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        stopPlay();
        super.onDestroy();
    }
}
