package com.oplus.engineermode.audio.base;

import android.media.MediaRecorder;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;

/**
 * Records the main mic into a file under the aging directory, for aging runs that keep the mic
 * busy and show its level. The callback hears of the start, the stop and each failure; a failure
 * leaves the recorder released, so stop may still be called.
 */
public class Mic {
    private static final String TAG = "Mic";
    /**
     * onStorageError codes: too little free space, or no directory to record into.
     */
    private static final int STORAGE_ERROR_SPACE_NOT_ENOUGH = 1;
    private static final int STORAGE_ERROR_NOT_EXISTS = 2;
    private static final long MIN_FREE_SPACE_BYTES = 10L * 1024 * 1024;
    private static final String RECORD_DIR = "aging";
    private static final String RECORD_FILE = "aging_mic.3gp";

    public interface Callback {
        void onRecordStart();

        void onRecordStop();

        /**
         * @param info the recorder's info code (MediaRecorder.MEDIA_RECORDER_INFO_*)
         */
        void onRecordInfo(int info);

        void onRecordError();

        /**
         * @param error 1: too little free space, 2: no directory to record into
         */
        void onStorageError(int error);
    }

    private MediaRecorder mRecorder;
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Starts recording; does nothing while a recording runs.
     */
    public synchronized void start() {
        if (mRecorder != null) {
            return;
        }
        File dir = EngineerEnvironment.getExternalFilesDir(RECORD_DIR);
        if (dir == null || !dir.isDirectory()) {
            Log.e(TAG, "no directory to record into");
            notifyStorageError(STORAGE_ERROR_NOT_EXISTS);
            return;
        }
        if (dir.getUsableSpace() < MIN_FREE_SPACE_BYTES) {
            Log.e(TAG, "space not enough: " + dir.getUsableSpace());
            notifyStorageError(STORAGE_ERROR_SPACE_NOT_ENOUGH);
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(new File(dir, RECORD_FILE).getAbsolutePath());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (mCallback != null) {
                    mCallback.onRecordInfo(what);
                }
            });
            recorder.setOnErrorListener((mr, what, extra) -> {
                Log.e(TAG, "record error " + what);
                release();
                if (mCallback != null) {
                    mCallback.onRecordError();
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start record failed: " + e.getMessage());
            recorder.release();
            if (mCallback != null) {
                mCallback.onRecordError();
            }
            return;
        }
        mRecorder = recorder;
        if (mCallback != null) {
            mCallback.onRecordStart();
        }
    }

    /**
     * Stops and releases the recording; does nothing when none runs.
     */
    public synchronized void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop record failed: " + e.getMessage());
        }
        release();
        if (mCallback != null) {
            mCallback.onRecordStop();
        }
    }

    /**
     * @return the peak amplitude since the last call, 0 when nothing is recording
     */
    public synchronized int getMaxAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        try {
            return mRecorder.getMaxAmplitude();
        } catch (Exception e) {
            Log.e(TAG, "getMaxAmplitude failed: " + e.getMessage());
            return 0;
        }
    }

    private synchronized void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void notifyStorageError(int error) {
        if (mCallback != null) {
            mCallback.onStorageError(error);
        }
    }
}
