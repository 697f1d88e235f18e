/*
 * Runs a microphone self-test as a state machine on the serial executor's looper and reports pass
 * or fail through the inherited mDeviceSelfTestCallback. startDetect saves the music stream volume
 * and starts a fresh machine. The machine sets the dual-mic audio parameters, then runs one
 * detection state per echo-test parameter, and ends in a result state. Each detection state plays
 * a looping tune at full stream volume while a SingleMicTestTask samples the mic. States pass
 * their outcome forward as deferred messages, and mStateIndex tracks the position in the ordered
 * state list. stopDetect exits and quits the machine, clears pending handler work and restores the
 * saved volume.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.base.SingleMicTestTask;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MicSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "MicSelfTestTask";
    /**
     * Expected reply from getParameters(DUAL_MIC_EXTRA) on a device with two mics; any other reply
     * skips the second-mic step.
     */
    private static final String DUAL_MIC_ENABLED = "dualmic_enabled=true";
    private static final String DUAL_MIC_EXTRA = "dualmic_enabled";
    private static final String PARAMETER_SECOND_MIC = "dualmic_type=secondMic";
    private static final String PARAMETER_MASTER_MIC = "dualmic_type=masterMic";
    private AudioManager mAudioManager;
    private MicSelfTestMachine mMicSelfTestMachine;
    /**
     * Music stream volume saved before the test raises it; -1 means nothing is saved yet.
     */
    private int mStreamVolume = -1;
    private String mTestName;
    private Handler mHandler;


    /**
     * A null context leaves mAudioManager and mTestName null, and a null looper leaves mHandler
     * null, so both must be given before startDetect is called.
     */
    public MicSelfTestTask(Context context, Looper serialExecutorLooper) {
        super(context, serialExecutorLooper);
        if (context != null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mTestName = context.getString(R.string.device_self_test_mic);
        }
        if (serialExecutorLooper != null) {
            mHandler = new Handler(serialExecutorLooper);
        }
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        // The volume is read only when none is saved, so calling startDetect twice without
        // stopDetect keeps the first reading rather than the maximum a detect state may have set.
        if (mStreamVolume == -1) {
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Any earlier machine is exited first so its detect state stops the mic test and media,
        // then quit, before a new machine with a fresh mStateIndex of 0 replaces it.
        if (mMicSelfTestMachine != null) {
            mMicSelfTestMachine.exit();
            mMicSelfTestMachine.quit();
        }
        mMicSelfTestMachine = new MicSelfTestMachine("MIC_SELF_TEST", mHandler);
        mMicSelfTestMachine.start();
    }

    private void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Resets the sentinel after restoring so the next startDetect captures the current volume
     * again.
     */
    private void restoreVolume() {
        if (mStreamVolume != -1) {
            setVolume(mStreamVolume);
            mStreamVolume = -1;
        }
    }

    @Override
    public void stopDetect() {
        // The machine is exited and quit before the handler is cleared, so state cleanup runs and
        // no queued machine work survives; the volume is restored last, after media has stopped.
        super.stopDetect();
        if (mMicSelfTestMachine != null) {
            mMicSelfTestMachine.exit();
            mMicSelfTestMachine.quit();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        restoreVolume();
    }

    @Override
    public String getTag() {
        return "item_switch_mic";
    }

    @Override
    public long getTimeOutMillis() {
        // Detection time limit of 10 seconds, in milliseconds.
        return 10000;
    }

    private class MicSelfTestMachine extends StateMachine {
        /**
         * Carried forward by deferral: MSG_MIC_SWITCH_CHANNEL_DONE reaching CheckResultState means
         * the switch failed, and MSG_MIC_DETECT_DONE carries 1 for pass and 0 for fail in arg1.
         */
        private static final int MSG_MIC_SWITCH_CHANNEL_DONE = 100001;
        private static final int MSG_MIC_DETECT_DONE = 100002;
        private static final int MSG_NO_MIC_FOUND = 100003;
        private static final int MSG_NO_MIC_PRIVACY = 100004;
        private List<State> mStates;
        /**
         * Position in mStates of the state reached by the forward path; it is advanced only on
         * success, not when a failure jumps straight to the result state.
         */
        private int mStateIndex = 0;

        protected MicSelfTestMachine(String name) {
            super(name);
        }

        protected MicSelfTestMachine(String name, Looper looper) {
            super(name, looper);
        }

        /**
         * Builds the ordered list [SwitchChannelState, one MicDetectState per echo-test parameter,
         * CheckResultState]. For example, two parameters give four states, with the detect states
         * at indexes 1 and 2.
         */
        protected MicSelfTestMachine(String name, Handler handler) {
            super(name, handler);
            mStates = new ArrayList<>();
            mStates.add(new SwitchChannelState());
            String[] echoTestSupportedParameter =
                    ProjectFeatureOptions.getEchoTestSupportedParameter(mContext);
            if (echoTestSupportedParameter != null && echoTestSupportedParameter.length > 0) {
                for (String key : echoTestSupportedParameter) {
                    mStates.add(new MicDetectState(key.toUpperCase(Locale.US)));
                }
            }
            mStates.add(new CheckResultState());
            for (State state : mStates) {
                addState(state);
            }
            // With mic privacy on, the machine starts in the result state and a queued
            // MSG_NO_MIC_PRIVACY makes it report failure without touching audio.
            if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(mContext)) {
                setInitialState(mStates.get(mStates.size() - 1));
                sendMessage(MSG_NO_MIC_PRIVACY);
            } else {
                // A list of two or fewer states holds only the switch and result states, meaning
                // no echo-test parameter was configured, so the test fails with MSG_NO_MIC_FOUND.
                if (mStates.size() <=  2) {
                    setInitialState(mStates.get(mStates.size() - 1));
                    sendMessage(MSG_NO_MIC_FOUND);
                } else {
                    setInitialState(mStates.get(mStateIndex));
                }
            }
        }

        /**
         * Calls exit() on the state at mStateIndex so that stopping or restarting the test lets a
         * MicDetectState stop its mic test and media before the machine quits.
         */
        public void exit() {
            if (mStates != null && mStates.size() >= mStateIndex) {
                State state = mStates.get(mStateIndex);
                if (state != null) {
                    state.exit();
                }
            }
        }

        private class SwitchChannelState extends State {
            protected SwitchChannelState() {
                super();
            }

            @Override
            public void enter() {
                Log.i(TAG, "[SwitchChannelState]enter");
                super.enter();
                // Either way MSG_MIC_SWITCH_CHANNEL_DONE is deferred; only CheckResultState acts
                // on it, so it signals failure only on the path that jumps to the last state.
                if (switchMicChannel()) {
                    mStateIndex++;
                    deferMessage(obtainMessage(MSG_MIC_SWITCH_CHANNEL_DONE));
                    transitionTo(mStates.get(mStateIndex));
                } else {
                    deferMessage(obtainMessage(MSG_MIC_SWITCH_CHANNEL_DONE));
                    transitionTo(mStates.get(mStates.size() - 1));
                }
            }

            @Override
            public void exit() {
                Log.i(TAG, "[SwitchChannelState]exit");
                super.exit();
            }

            @Override
            public boolean processMessage(Message msg) {
                return super.processMessage(msg);
            }

            /**
             * When the device reports dual-mic support, the second mic is selected first; the
             * master mic is always selected after that. Any exception, or a missing AudioManager,
             * returns false.
             */
            private boolean switchMicChannel() {
                Log.d(TAG, "start switch Mic");
                if (mAudioManager != null) {
                    if (DUAL_MIC_ENABLED.equals(mAudioManager.getParameters(DUAL_MIC_EXTRA))) {
                        Log.d(TAG, "support dual mic");
                        try {
                            mAudioManager.setParameters(PARAMETER_SECOND_MIC);
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                            return false;
                        }
                    }
                    try {
                        mAudioManager.setParameters(PARAMETER_MASTER_MIC);
                        return true;
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                        return false;
                    }
                } else {
                    Log.e(TAG, "audio service not ready");
                    return false;
                }
            }
        }

        private class MicDetectState extends State {
            private SingleMicTestTask mSingleMicTestTask;
            private MediaPlayer mMediaPlayer;

            /**
             * A nonzero sample posts a pass result that processMessage turns into a move to the
             * next state. An error jumps directly to the result state with a deferred fail (arg1
             * 0).
             */
            private SingleMicTestTask.SingleMicTestCallback mSingleMicTestCallback = new SingleMicTestTask.SingleMicTestCallback() {
                @Override
                public void onSample(int result) {
                    if (result != 0) {
                        sendMessage(MSG_MIC_DETECT_DONE, 1);
                    }
                }

                @Override
                public void onError(String audioEffectType, String errorType) {
                    deferMessage(obtainMessage(MSG_MIC_DETECT_DONE, 0));
                    transitionTo(mStates.get(mStates.size() - 1));
                }
            };

            /**
             * Each detect state owns its own SingleMicTestTask bound to the handler's looper and
             * to one uppercased echo-test parameter.
             */
            protected MicDetectState(String audioEffectType) {
                super();
                mSingleMicTestTask = new SingleMicTestTask(mContext,
                        mHandler.getLooper(),
                        audioEffectType);
            }

            @Override
            public void enter() {
                Log.i(TAG, "[MicDetectState]enter");
                super.enter();
                playMedia();

                // Drops the pass result deferred by the previous detect state, so an earlier mic's
                // success is not taken as this mic's result.
                removeDeferredMessages(MSG_MIC_DETECT_DONE);
                mSingleMicTestTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mSingleMicTestTask.startSingleMicTest();
            }

            @Override
            public void exit() {
                Log.i(TAG, "[MicDetectState]exit");
                super.exit();
                // Stops sampling before stopping playback, and stopMedia releases the player so
                // the next enter creates a new one.
                mSingleMicTestTask.stopSingleMicTest();
                stopMedia();
            }

            @Override
            public boolean processMessage(Message msg) {
                // Detaching the callback and removing queued duplicates means extra nonzero
                // samples cannot trigger a second transition. The pass is then re-deferred with
                // arg1 1 for the next state. After the last detect state, mStateIndex reaches
                // CheckResultState, which reports the pass.
                if (msg.what == MSG_MIC_DETECT_DONE) {
                    mSingleMicTestTask.setSingleMicTestCallback(null);
                    removeMessages(MSG_MIC_DETECT_DONE);
                    deferMessage(obtainMessage(MSG_MIC_DETECT_DONE, 1));
                    mStateIndex++;
                    transitionTo(mStates.get(mStateIndex));
                }
                return super.processMessage(msg);
            }

            /**
             * Does nothing while the player is already playing. Otherwise it sets the music stream
             * to its maximum and loops R.raw.music at player volume 0.3. Failures are only logged,
             * so detection still starts without sound.
             */
            private void playMedia() {
                Log.d(TAG, "playMedia");
                if (mContext == null) {
                    return;
                }
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
                AssetFileDescriptor assetFileDescriptor = null;
                try {
                    if (!mMediaPlayer.isPlaying()) {
                        setVolume(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        mMediaPlayer.reset();
                        SystemClock.sleep(100);
                        assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.music);
                        mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                assetFileDescriptor.getStartOffset(),
                                assetFileDescriptor.getDeclaredLength());
                        mMediaPlayer.prepare();
                        SystemClock.sleep(100);
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setVolume(0.3f, 0.3f);
                        mMediaPlayer.start();
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                } finally {
                    // Free up system resources
                    if (assetFileDescriptor != null) {
                        try {
                            assetFileDescriptor.close();
                        } catch (IOException e) {
                            Log.e(TAG, "fail to close assetFileDescriptor :" + assetFileDescriptor);
                        }
                    }
                }
            }

            /**
             * Stopping and releasing are guarded separately so a failed stop still releases the
             * player, and nulling the field makes playMedia build a fresh one.
             */
            private void stopMedia() {
                try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                } finally {
                    try {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }

        private class CheckResultState extends State {
            protected CheckResultState() {
                super();
            }

            @Override
            public void enter() {
                Log.i(TAG, "[CheckResultState]enter");
                super.enter();
            }

            @Override
            public void exit() {
                Log.i(TAG, "[CheckResultState]exit");
                super.exit();
            }

            /**
             * Terminal state that turns the incoming message into detectDone(1) for pass or
             * detectDone(2) with an info string for each failure kind; it never transitions
             * further.
             */
            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, "[CheckResultState]msg.what = " + msg.what + "msg.arg1 = " + msg.arg1);
                switch (msg.what) {
                    case MSG_MIC_SWITCH_CHANNEL_DONE:
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectInfoUpdated("SWITCH CHANNEL FAILED");
                            mDeviceSelfTestCallback.detectDone(2);
                        }
                        break;
                    case MSG_MIC_DETECT_DONE:
                        if (mDeviceSelfTestCallback != null) {
                            if (msg.arg1 == 1) {
                                mDeviceSelfTestCallback.detectDone(1);
                            } else {
                                mDeviceSelfTestCallback.detectInfoUpdated("MIC DETECT FAILED");
                                mDeviceSelfTestCallback.detectDone(2);
                            }
                        }
                        break;
                    case MSG_NO_MIC_FOUND:
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectInfoUpdated("NO MIC FOUND FAILED");
                            mDeviceSelfTestCallback.detectDone(2);
                        }
                        break;
                    case MSG_NO_MIC_PRIVACY:
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectInfoUpdated("MIC PRIVACY DISABLED");
                            mDeviceSelfTestCallback.detectDone(2);
                        }
                        break;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }
        }
    }
}
