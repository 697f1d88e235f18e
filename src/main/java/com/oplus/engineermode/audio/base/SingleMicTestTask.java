/*
 * Runs a timed level test for one microphone on a Handler's looper and reports readings through
 * SingleMicTestCallback. startSingleMicTest posts mSingleMicTestTask. That task resets any earlier
 * recording, sends the mic-selecting audio parameter and starts recording. It then schedules
 * mSampleTask, which re-posts itself every 200 ms while mStartSample is true. On MTK boards no
 * MediaRecorder or file is used and the level comes from the SingleMicTestDB audio parameter;
 * other boards record AMR-NB into a temp file and read getMaxAmplitude. stopSingleMicTest clears
 * the flag, drops pending tasks and posts cleanup on the same looper, so setup, sampling and
 * teardown run in order there.
 */
package com.oplus.engineermode.audio.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * single mic test task
 */
public class SingleMicTestTask implements MediaRecorder.OnErrorListener {
    private static final String TAG = "SingleMicTestTask";

    private static final int AMPLITUDE_PARAMETER_4 = 4;
    /**
     * Scaled level that, on MTK only, is reported through onError instead of onSample; with the +1
     * and /4 scaling it is reached by raw readings 65535 to 65538.
     */
    private static final int INVALID_AMPLITUDE = 0x4000;

    /**
     * Sent before recording starts on MTK and at every stop, to leave single-mic test mode.
     */
    private static final String PARA_SINGLE_MIC_TEST_FALSE = "SingleMicTest=false";

    /**
     * TIME_SLEEP is the MTK pause between starting and selecting the mic; DELAY is both the
     * first-sample delay and the sampling period, in milliseconds.
     */
    private static final long TIME_SLEEP = 500;
    private static final long DELAY = 200;
    private static final String FILE_NAME = "recording";
    private static final String FILE_EXTENDS = ".amr";

    /**
     * Null on MTK boards and between tests; created in startRecord and released in stopRecord.
     */
    private MediaRecorder mMediaRecord;
    /**
     * Set by startSingleMicTest and cleared by stopSingleMicTest; mSampleTask checks it, so a run
     * that starts after a stop neither reports nor re-posts.
     */
    private boolean mStartSample;
    /**
     * Null when the constructor got no looper; start and stop then do nothing.
     */
    private MicHandler mMicHandler;
    private AudioManager mAudioManager;
    private String mTargetMic;
    private SingleMicTestCallback mSingleMicTestCallback;
    /**
     * Non-null only while a recording file exists; createTempFile refuses to make a second one, so
     * removeFile must clear it first.
     */
    private File mSampleFile;

    /**
     * Takes one reading, scales it, reports it, then re-posts itself after DELAY.
     */
    private Runnable mSampleTask = new Runnable() {
        @Override
        public void run() {
            if (!mStartSample) {
                Log.i(TAG, "sample is stopped");
                return;
            }
            int info;
            // Without a recorder, which is always the case on MTK, the base reading is 0.
            if (null != mMediaRecord) {
                info = mMediaRecord.getMaxAmplitude();
            } else {
                info = 0;
            }
            // On MTK the parameter value, when present, replaces the recorder reading.
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                    && (null != mAudioManager)) {
                String key = "SingleMicTestDB";
                String paraResult = mAudioManager.getParameters(key);
                Log.d(TAG, "####11######paraResult=" + paraResult);
                // The key is 15 characters, so a reply must be longer than the key and separator
                // to carry a value; the value starts after the key and one separator character.
                if ((null != paraResult) && (paraResult.length() > key.length() + 1)) {
                    info = Integer.parseInt(paraResult.substring(key.length() + 1));
                }
            }
            // Scaling example: a raw 32767 becomes (32767 + 1) / 4 = 8192, and a raw 0 stays 0.
            info = info + 1;
            info = info / AMPLITUDE_PARAMETER_4;
            Log.d(TAG, "info=" + info);

            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                    && (INVALID_AMPLITUDE == info)) {
                Log.d(TAG, "doing recording");
                if (null != mSingleMicTestCallback) {
                    mSingleMicTestCallback.onError(mTargetMic, "invalid amplitude");
                }
            } else {
                if (null != mSingleMicTestCallback) {
                    mSingleMicTestCallback.onSample(info);
                }
            }
            // Re-posting here keeps sampling going until stopSingleMicTest removes the callback or
            // clears mStartSample.
            if (null != mMicHandler) {
                mMicHandler.postDelayed(mSampleTask, DELAY);
            }
        }
    };

    /**
     * Setup run on the looper; it first stops any earlier recording and deletes its file, so a
     * restart begins clean and createTempFile can succeed.
     */
    private Runnable mSingleMicTestTask = new Runnable() {
        @Override
        public void run() {
            mMicHandler.removeCallbacks(mSampleTask);
            stopRecord();
            removeFile();
            String audioParameters = getSingleMicTestParameters(mTargetMic);
            // An unknown or empty mic name gives null parameters, reported as invalid state before
            // any parameter is sent.
            if ((null == audioParameters) || (null == mAudioManager)) {
                if (null != mSingleMicTestCallback) {
                    mSingleMicTestCallback.onError(mTargetMic, "invalid state");
                }
                return;
            }

            // On MTK, test mode is switched off before startRecord and the mic parameter is sent
            // only after the sleep; other boards select the mic before recording.
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                setAudioParameters(PARA_SINGLE_MIC_TEST_FALSE);
            } else {
                setAudioParameters(audioParameters);
            }
            boolean ret = startRecord();
            if (!ret) {
                Log.e(TAG, "startRecord fail");
                if (null != mSingleMicTestCallback) {
                    mSingleMicTestCallback.onError(mTargetMic, "START RECORD FAILED");
                }
                return;
            }

            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                // This sleep blocks the handler's looper for TIME_SLEEP, so other work posted to
                // it waits behind.
                SystemClock.sleep(TIME_SLEEP);
                setAudioParameters(audioParameters);
            }
            if (null != mMicHandler) {
                mMicHandler.postDelayed(mSampleTask, DELAY);
            }
        }
    };

    /**
     * A null context leaves mAudioManager null, so no parameters are sent and setup reports
     * invalid state; a null looper leaves the task inert.
     */
    public SingleMicTestTask(Context context, Looper looper, String target) {
        if (null != context) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (null != looper) {
            mMicHandler = new MicHandler(looper);
        }
        mTargetMic = target;
    }

    /**
     * set audio parameters
     *
     * @param params param string
     */
    private void setAudioParameters(String params) {
        // Empty strings and a missing AudioManager are logged and ignored rather than thrown.
        if (TextUtils.isEmpty(params)) {
            Log.e(TAG, "invalid audio parameters");
            return;
        }

        if (null == mAudioManager) {
            Log.e(TAG, "audio service not ready");
            return;
        }
        Log.i(TAG, "setAudioParameters : " + params);
        mAudioManager.setParameters(params);
    }

    /**
     * get single mic test parameters
     *
     * @param target mic target
     * @return audio parameters
     */
    private String getSingleMicTestParameters(String target) {
        // Maps SEC, ANC and MAIN to a board-specific key=value string; for example MAIN gives
        // SingleMicTest_Main=1 on MTK and SingleMicTest=main elsewhere. Any other name, or an
        // empty or null one, gives null.
        if (TextUtils.isEmpty(target)) {
            Log.i(TAG, "invalid mic");
            return null;
        }

        String audioParam = null;
        switch (target) {
            case "SEC":
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    audioParam = "SingleMicTest_Ref=1";
                } else {
                    audioParam = "SingleMicTest=sec";
                }
                break;
            case "ANC":
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    audioParam = "SingleMicTest_Anc=1";
                } else {
                    audioParam = "SingleMicTest=anc";
                }
                break;
            case "MAIN":
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    audioParam = "SingleMicTest_Main=1";
                } else {
                    audioParam = "SingleMicTest=main";
                }
                break;
            default:
                audioParam = null;
                break;
        }
        return audioParam;
    }

    /**
     * Creates a uniquely named recording file with the given extension under the external audio
     * folder. Returns false when storage is unmounted, when creation throws, or when mSampleFile
     * is already set.
     */
    private boolean createTempFile(String extends4File) {
        Log.i(TAG, "create temp file, extension = " + extends4File);
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
            return false;
        }
        if (null == mSampleFile) {
            File saveFoler = EngineerEnvironment.getExternalFilesDir("audio");
            try {
                mSampleFile = File.createTempFile(FILE_NAME, extends4File, saveFoler);
                Log.i(TAG, "File Path = " + mSampleFile.getAbsolutePath());
                return true;
            } catch (IOException e) {
                Log.e(TAG, "A error happen when createTempFile, " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * remove audio file
     */
    private void removeFile() {
        // The reference is cleared even if delete fails, so the next test can create a new file.
        if (null != mSampleFile) {
            Log.i(TAG, "remove the file: " + mSampleFile.getAbsolutePath());
            boolean isSuc = mSampleFile.delete();
            Log.i(TAG, "remove file reason: " + isSuc);
        }
        mSampleFile = null;
    }

    /**
     * start record
     *
     * @return true if success , false if fail
     */
    private boolean startRecord() {
        Log.w(TAG, "startRecord");
        // On MTK no recording is made and the method returns true; sampling then relies on the
        // audio parameter.
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            if (!createTempFile(FILE_EXTENDS)) {
                Log.w(TAG, "createTempFileFailed");
                return false;
            }

            // MediaRecorder must be configured in this order, source, format, encoder and then
            // output, before prepare, or it throws IllegalStateException.
            mMediaRecord = new MediaRecorder();
            mMediaRecord.setOnErrorListener(this);
            mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecord.setOutputFile(mSampleFile.getAbsolutePath());
            try {
                Log.w(TAG, "prepare to record");
                mMediaRecord.prepare();
                mMediaRecord.start();
            } catch (Exception e) {
                Log.w(TAG, "prepare to record failed, an ioe happen");
                Log.i(TAG, e.getMessage());
                mMediaRecord.release();
                mMediaRecord = null;
                return false;
            }
        }
        return true;
    }

    /**
     * stop record
     *
     * @return true if success , false if fail
     */
    private boolean stopRecord() {
        Log.w(TAG, "stopRecord");
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            // Returns false on the first exception; later steps are skipped, but a failed stop
            // still releases the recorder.
            try {
                if (mMediaRecord != null) {
                    mMediaRecord.stop();
                }
            } catch (Exception e) {
                Log.w(TAG, "An IllegalStateException happen when stopRecerd");
                Log.i(TAG, e.getMessage());
                mMediaRecord.release();
                mMediaRecord = null;
                return false;
            }

            // Reset then release frees the native recorder; nulling the field lets a second
            // stopRecord return true without work.
            try {
                if (mMediaRecord != null) {
                    mMediaRecord.reset();
                    mMediaRecord.release();
                    mMediaRecord = null;
                }
            } catch (Exception e) {
                Log.w(TAG, "An Exception happen when stopRecord");
                Log.i(TAG, e.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (null != mSingleMicTestCallback) {
            mSingleMicTestCallback.onError(mTargetMic,
                    String.format(Locale.US, "errorInfo:[what=%d,extra=%d]", what, extra));
        }
    }

    /**
     * start single mic test
     */
    public void startSingleMicTest() {
        // Does nothing without a handler; the setup runs later on the looper, not inside this
        // call.
        if (mMicHandler != null) {
            mStartSample = true;
            mMicHandler.post(mSingleMicTestTask);
        }
    }

    /**
     * stop single mic test
     */
    public void stopSingleMicTest() {
        if (null != mMicHandler) {
            mStartSample = false;
            // Pending setup and sample runs are removed before the cleanup is posted, so the
            // cleanup runs after any task already executing and replaces those not yet run.
            mMicHandler.removeCallbacks(mSampleTask);
            mMicHandler.removeCallbacks(mSingleMicTestTask);
            mMicHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAudioParameters(PARA_SINGLE_MIC_TEST_FALSE);
                    boolean ret = stopRecord();
                    // A failed stop is reported, but the file is still removed afterwards.
                    if ((!ret) && (null != mSingleMicTestCallback)) {
                        mSingleMicTestCallback.onError(mTargetMic, "STOP RECORD FAILED");
                    }
                    removeFile();
                }
            });
        }
    }

    /**
     * A null callback silences all reports, since every use checks for null.
     */
    public void setSingleMicTestCallback(SingleMicTestCallback callback) {
        mSingleMicTestCallback = callback;
    }

    /**
     * handler to handle mic test
     */
    private class MicHandler extends Handler {
        public MicHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * single mic test callback
     */
    public interface SingleMicTestCallback {
        /**
         * sample data callback
         *
         * @param amplitude amplitude
         */
        void onSample(int amplitude);

        /**
         * error callback
         *
         * @param mic mic
         * @param msg message
         */
        void onError(String mic, String msg);
    }
}
