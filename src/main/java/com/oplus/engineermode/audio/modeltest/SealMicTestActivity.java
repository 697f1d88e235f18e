/*
 * Runs one microphone test at a time, chosen with three buttons. Off MTK boards, it also loops a
 * raw audio clip at full volume while a platform parameter is set. onCreate builds up to three
 * SingleMicTestTask instances on one HandlerThread looper, based on the supported-parameter list.
 * Each button click stops the current task, starts another one, and, after a short delay on a
 * worker thread, sets the parameter and starts playback. Task callbacks write sample values or
 * errors into the amplitude text. onResume and onPause pair up the parameter, the audio mode and
 * the saved volumes. The synchronized methods and block share the activity's monitor, because
 * playback starts on worker threads.
 */
package com.oplus.engineermode.audio.modeltest;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.base.SingleMicTestTask;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.IOException;
import java.util.Locale;

public class SealMicTestActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SealMicTestActivity";

    /**
     * The task now running, or null. Every button branch stops it before replacing it, and onPause
     * clears it.
     */
    private SingleMicTestTask mCurrentTask;
    /**
     * Each task field stays null when the supported list has no matching entry or the looper is
     * missing.
     */
    private SingleMicTestTask mMainMicTask;
    private SingleMicTestTask mSecMicTask;
    private SingleMicTestTask mAncMicTask;

    private Button mMainMic;
    private Button mSecondMic;
    private Button mAncMic;

    /**
     * One looper serves all three tasks. The thread is started in onCreate before initMicTest, so
     * the tasks are built with a live looper.
     */
    private Looper mSubLooper;
    private HandlerThread mHandlerThread;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private TextView mAmplitude;
    private boolean mIsInModelTest = false;

    /**
     * Saved volumes from before playback. -1 means nothing is saved, and setVolumeToMax only saves
     * over -1.
     */
    private int mStreamVolume = -1;
    private int mVoiceVolume = -1;

    private static final String EXTRA_TARGET_MIC = "TARGET_MIC";
    private static final String EXTRA_SECONDARY_MIC = "SECONDARY";

    private static final String TIP_MAIN_MIC = "mMainMic";
    private static final String TIP_SECOND_MIC = "mSecondMic";
    private static final String TIP_ANC_MIC = "mAncMic";

    /**
     * Last value sent, so the parameter string is sent only when the requested state changes.
     */
    private boolean mReceiverParameterEnable = false;

    /**
     * Synchronized because the UI thread and the worker threads started in onClick both call it.
     * If onResume sends true and a later click's worker asks for true again, nothing is sent the
     * second time.
     */
    private synchronized void enableReceiverTest(boolean enable) {
        if (mReceiverParameterEnable != enable) {
            Log.i(TAG, "enableReceiverTest : " + enable);
            AudioSystemWrapper.setParameters(this,
                    "EngineerModeMicSealTest_Play=" + (enable ? "1" : "0"));
            mReceiverParameterEnable = enable;
        }
    }

    /**
     * Each branch first sends the parameter as 0 and stops the old task, then swaps in the new
     * task and its callback. Last, a new thread waits about 100 ms and then turns the parameter
     * back on and calls playSound. This keeps MediaPlayer.prepare off the UI thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openmainmic:
                Log.d(TAG, "openmainmic");
                if (mCurrentTask != null) {
                    enableReceiverTest(false);
                    mCurrentTask.stopSingleMicTest();
                }
                // The enable pattern moves the operator along main, then second, then ANC. From
                // main only second is clickable, from second both main and ANC are, and from ANC
                // both main and second are.
                mMainMic.setEnabled(false);
                mSecondMic.setEnabled(true);
                mAncMic.setEnabled(false);

                mCurrentTask = mMainMicTask;
                mCurrentTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mCurrentTask.startSingleMicTest();
                Toast.makeText(this, TIP_MAIN_MIC, Toast.LENGTH_SHORT).show();
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    Log.d(TAG, "systemPlayStatus para="
                            + mAudioManager.getParameters("systemPlayStatus"));
                }
                // If the sleep is interrupted, only the message is logged, and the parameter and
                // playback still go ahead.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.i(TAG, e.getMessage());
                        }
                        enableReceiverTest(true);
                        playSound();
                    }
                }).start();
                break;
            case R.id.opensecondmic:
                Log.d(TAG, "opensecondmic");
                if (mCurrentTask != null) {
                    enableReceiverTest(false);
                    mCurrentTask.stopSingleMicTest();
                }
                Toast.makeText(this, TIP_SECOND_MIC, Toast.LENGTH_SHORT).show();
                mMainMic.setEnabled(true);
                mSecondMic.setEnabled(false);
                mAncMic.setEnabled(true);

                mCurrentTask = mSecMicTask;
                mCurrentTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mCurrentTask.startSingleMicTest();

                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    Log.d(TAG, "systemPlayStatus para="
                            + mAudioManager.getParameters("systemPlayStatus"));
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.i(TAG, e.getMessage());
                        }
                        enableReceiverTest(true);
                        playSound();
                    }
                }).start();

                break;
            // Unlike the other two branches, this one does not log the systemPlayStatus parameter
            // on MTK boards.
            case R.id.openancmic:
                Log.d(TAG, "openancmic");
                if (mCurrentTask != null) {
                    enableReceiverTest(false);
                    mCurrentTask.stopSingleMicTest();
                }
                mCurrentTask = mAncMicTask;
                mCurrentTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mCurrentTask.startSingleMicTest();
                Toast.makeText(this, TIP_ANC_MIC, Toast.LENGTH_SHORT).show();
                mMainMic.setEnabled(true);
                mSecondMic.setEnabled(true);
                mAncMic.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.i(TAG, e.getMessage());
                        }
                        enableReceiverTest(true);
                        playSound();
                    }
                }).start();
                break;

            default:
                break;
        }
    }

    /**
     * Pass, reset and fail each finish with their own result code (1, 2 or 3). The caller reads
     * the outcome from this code, and onBackPressed uses a fourth code.
     */
    private View.OnClickListener mJudgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.pass:
                    setResult(1);
                    finish();
                    break;
                case R.id.reset:
                    setResult(2);
                    finish();
                    break;
                case R.id.fail:
                    setResult(3);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does anything only in model test mode. There it inflates the stub and wires the three judge
     * buttons.
     */
    private void setListenersForJudgeButtons() {
        if (!mIsInModelTest) {
            return;
        }

        ViewStub judgeViewStub = (ViewStub) this.findViewById(R.id.stub_judgement_buttons);
        judgeViewStub.setVisibility(View.VISIBLE);

        Button passButton = (Button) this.findViewById(R.id.pass);
        passButton.setOnClickListener(this.mJudgeClickListener);

        Button resetButton = (Button) this.findViewById(R.id.reset);
        resetButton.setOnClickListener(this.mJudgeClickListener);

        Button failButton = (Button) this.findViewById(R.id.fail);
        failButton.setOnClickListener(this.mJudgeClickListener);

        // When the caller names the secondary mic as the target, main and ANC are hidden. If the
        // second button was never made visible, because "sec" is not in the supported list, pass
        // is hidden as well, leaving only reset and fail.
        if (!this.getIntent().hasExtra(EXTRA_TARGET_MIC)) {
            return;
        }

        String targetMic = this.getIntent().getStringExtra(EXTRA_TARGET_MIC);

        if (!EXTRA_SECONDARY_MIC.equals(targetMic)) {
            return;
        }

        mMainMic.setVisibility(View.GONE);
        mAncMic.setVisibility(View.GONE);

        if (mSecondMic.getVisibility() == View.VISIBLE) {
            mSecondMic.setEnabled(true);
        } else {
            mAmplitude.setText("NO Sec Mic");
            passButton.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters. The views must exist before initMicTest sets their visibility. The looper
     * must exist before the tasks are built. setListenersForJudgeButtons must come after
     * initMicTest, because it checks whether the second button is visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimic_test);

        mIsInModelTest = this.getIntent()
                .getBooleanExtra("model_test", false);

        mMainMic = (Button) findViewById(R.id.openmainmic);
        mSecondMic = (Button) findViewById(R.id.opensecondmic);
        mAncMic = (Button) findViewById(R.id.openancmic);
        mAmplitude = (TextView) findViewById(R.id.amplitude);

        mMainMic.setOnClickListener(this);
        mSecondMic.setOnClickListener(this);
        mAncMic.setOnClickListener(this);

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mSubLooper = mHandlerThread.getLooper();
        initMicTest();
        setListenersForJudgeButtons();

        // The audio manager and media player are created last. They are first used in onResume and
        // in later clicks.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * In model test mode, Back finishes with result code 4 instead of the default behaviour, so
     * the caller can tell it apart from the judge buttons.
     */
    @Override
    public void onBackPressed() {
        if (mIsInModelTest) {
            setResult(4);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Quitting the thread stops the looper that all the tasks were built on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        if (mMediaPlayer != null) {
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                mMediaPlayer.release();
            }
            stopSound();
        }
    }

    /**
     * Off MTK boards, the parameter is turned on and the audio mode is set to in-call each time
     * the screen shows. onPause turns both back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initButtonStatus();
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            enableReceiverTest(true);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Stopping the task and setting it to null means the next click has no old task to stop.
     */
    @Override
    protected void onPause() {
        if (mCurrentTask != null) {
            mCurrentTask.stopSingleMicTest();
            mCurrentTask = null;
        }
        super.onPause();
        enableReceiverTest(false);
        // Holding the same monitor as playSound makes a playSound already running on a worker
        // finish before the pause. The volumes it saved are then restored here.
        synchronized (this) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            restoreVolume();
        }
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Only main is enabled at start, so every test begins from the main mic, unless the model test
     * targets the secondary mic, where only a visible second is enabled. With mic privacy on,
     * all three are disabled and nothing can start.
     */
    private void initButtonStatus() {
        Log.w(TAG, "initButtonStatus");
        boolean secondOnly = mIsInModelTest
                && EXTRA_SECONDARY_MIC.equals(getIntent().getStringExtra(EXTRA_TARGET_MIC))
                && mSecondMic.getVisibility() == View.VISIBLE;
        // Privacy is checked again below for the second button, so both buttons follow the same
        // current state.
        if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(this)) {
            mAmplitude.setText(R.string.mic_privacy_tips);
            mMainMic.setEnabled(false);
        } else {
            mAmplitude.setText(R.string.mic_wait_rcd);
            mMainMic.setEnabled(true);
        }
        mSecondMic.setEnabled(secondOnly
                && !SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(this));
        mAncMic.setEnabled(false);
    }

    /**
     * Each supported entry makes its button visible and builds a task named with the entry in
     * upper case, so "sec" becomes "SEC". Unknown entries are skipped. A null or empty list leaves
     * every task null and every button as the layout set it. A repeated entry builds a new task
     * over the old one.
     */
    private void initMicTest() {
        String[] parameterArr = ProjectFeatureOptions.getEchoTestSupportedParameter(this);

        if (parameterArr != null && parameterArr.length > 0) {
            for (String parameter : parameterArr) {
                switch (parameter) {
                    case "main":
                        mMainMic.setVisibility(View.VISIBLE);
                        if (mSubLooper != null) {
                            mMainMicTask = new SingleMicTestTask(SealMicTestActivity.this,
                                    mSubLooper, parameter.toUpperCase(Locale.US));
                        }
                        break;
                    case "sec":
                        mSecondMic.setVisibility(View.VISIBLE);
                        if (mSubLooper != null) {
                            mSecMicTask = new SingleMicTestTask(SealMicTestActivity.this,
                                    mSubLooper, parameter.toUpperCase(Locale.US));
                        }
                        break;
                    case "anc":
                        mAncMic.setVisibility(View.VISIBLE);
                        if (mSubLooper != null) {
                            mAncMicTask = new SingleMicTestTask(SealMicTestActivity.this,
                                    mSubLooper, parameter.toUpperCase(Locale.US));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing on MTK boards. Otherwise it saves and maxes the volumes, then resets the player
     * so it can be reused after an earlier clip. It then points the player at the clip's byte
     * range inside the raw resource, prepares it synchronously and loops it until it is paused or
     * stopped. Failures are only logged. The finally block closes the descriptor whether or not
     * playback started.
     */
    private synchronized void playSound() {
        AssetFileDescriptor afd = null;

        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return;
        }
        Log.i(TAG, "playSound");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            setVolumeToMax();
            mMediaPlayer.reset();

            afd = getResources().openRawResourceFd(R.raw.audio_1);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getDeclaredLength());

            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            Log.i(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e1) {
                    Log.e(TAG, "fail to close fd :" + afd);
                }
            }
        }
    }

    /**
     * Restores the volumes before stopping the player. The finally block then releases the player
     * and finishes the activity whatever stop did.
     */
    private void stopSound() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return;
        }

        Log.i(TAG, "stopSound");
        try {
            restoreVolume();
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            mMediaPlayer.release();
            finish();
        }

    }

    private void restoreVolume() {
        // -1 means no volume is saved. It is set again after restoring, so a second call does
        // nothing. The music and voice-call volumes are both restored.
        if (mStreamVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume,
                    AudioManager.FLAG_SHOW_UI);
            mStreamVolume = -1;
        }
        if (mVoiceVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVoiceVolume,
                    AudioManager.FLAG_SHOW_UI);
            mVoiceVolume = -1;
        }
    }

    /**
     * Saves only when nothing is saved yet, so switching mics does not save the maxed level as the
     * original. Example: music at 5 with a maximum of 15. The first call saves 5 and sets 15. The
     * second call keeps 5 and sets 15 again. restoreVolume then puts 5 back.
     */
    private void setVolumeToMax() {
        if (mStreamVolume == -1) {
            // The music volume is read through the wrapper, and the voice-call volume is read
            // directly from AudioManager.
            mStreamVolume = AudioSystemWrapper.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, 1);
        }
        if (mVoiceVolume == -1) {
            mVoiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
        int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxVoiceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxStreamVolume,
                AudioManager.FLAG_SHOW_UI);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVoiceVolume,
                AudioManager.FLAG_SHOW_UI);
        Log.d(TAG, "maxStreamVolume: " + maxStreamVolume + ", maxVoiceVolume: " + maxVoiceVolume);
    }

    /**
     * Both callbacks post to the UI thread before touching the text view, so the tasks can call
     * them from any thread.
     */
    private SingleMicTestTask.SingleMicTestCallback mSingleMicTestCallback = new
            SingleMicTestTask.SingleMicTestCallback() {
                @Override
                public void onError(final String singleMicName, final String errorStr) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onError mic:" + singleMicName + " error:" + errorStr);
                            // An error replaces any sample value on screen with the mic name and
                            // the error text. The next sample overwrites it.
                            mAmplitude.setText(
                                    String.format(Locale.US, "%s error : [%s]", singleMicName,
                                            errorStr));
                        }
                    });
                }

                @Override
                public void onSample(final int value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onSample volume:" + value);
                            // Each sample replaces the previous one as a plain decimal, formatted
                            // with Locale.US so the digits stay ASCII.
                            mAmplitude.setText(String.format(Locale.US, "%d", value));
                        }
                    });
                }
            };
}
