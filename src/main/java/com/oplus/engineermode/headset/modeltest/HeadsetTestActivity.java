/*
 * Runs a fixed sequence of wired-headset checks: plug-in with microphone, hook or play/pause key,
 * earphone microphone record and playback, looped music playback, an FM radio activity where
 * supported, and unplug. mHeadsetTestHandler steps through mTestarray. Each MSG_NEXT_TEST posts
 * the next stage's message and advances mTestnumber. Each stage that passes turns its status
 * button green and posts MSG_NEXT_TEST again. The start methods set flags that the key handler,
 * the plug receiver and the click handler read to decide which stage an event belongs to. The
 * activity result is 1 when every stage passes and 3 when a stage fails.
 */
package com.oplus.engineermode.headset.modeltest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.fmradio.modeltest.FMRadioEngMode;
import com.oplus.engineermode.fmradio.modeltest.FMRadioTest;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.IOException;

public class HeadsetTestActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "HeadsetTestActivity";
    /**
     * Latched once a plug with a microphone is seen, so later plug broadcasts cannot advance the
     * sequence a second time.
     */
    private boolean mIsHeadsetTestPass = false;
    private boolean mIsInPauseFunctionTest = false;
    private boolean mIsPauseFunctionTestPass = false;
    private boolean mIsInSoundQualityTest = false;
    private boolean mIsSoundQualityTestPass = false;
    private boolean mIsFMTestPass = false;
    private boolean mIsInUnplugTest = false;
    /**
     * GETSOUND, PLAYSOUND and ENDSOUND go only to mEarPhoneMicHandler, so their values 0 to 2 do
     * not clash with the MSG_* stage codes that share those numbers.
     */
    private static final int GETSOUND = 0;
    private static final int PLAYSOUND = 1;
    private static final int ENDSOUND = 2;
    private RelativeLayout mJudgetmentButtonsLayout;
    private Button mFailBt;
    private Button mPassbt;
    private Button mResetbt;
    private TextView mTestTip;

    private Button mHeadsetButton;
    private Button mPausefunButton;
    private Button mHeadsetsoundButton;
    private Button mFmButton;
    private Button mUnplugButton;
    private Button mEarphonemicButton;
    private boolean mIsshowjudgebutton = false;
    private boolean mIsInModelTest = false;
    private int mTestnumber = 0;
    /**
     * Chosen outside the stage codes 0 to 5, so the one callback can tell "advance" apart from
     * "start stage".
     */
    private static int MSG_NEXT_TEST = 10;
    /**
     * Stage order as MSG_* values: plug, pause key, earphone mic, sound quality, FM, unplug.
     */
    private static int[] mTestarray = {0, 1, 4, 2, 3, 5};

    private static final int MSG_FOURSTAGEHEADSET = 0;
    private static final int MSG_PAUSEFUNTION = 1;
    private static final int MSG_SOUNDQUALITY = 2;
    private static final int MSG_FM = 3;
    private static final int MSG_EARPHONEMIC = 4;
    private static final int MSG_UNPLUGHEADSET = 5;
    private static final String HEADSET_STATUS = "state";

    /**
     * Used twice: it divides the recorder amplitude, and it is the 200 ms polling interval for
     * GETSOUND.
     */
    private static final int DIVIDER = 200;

    private MediaRecorder mMediaRecorder = null;
    private File mEarmicFile;
    private boolean mIsInEarMicPlay = false;
    /**
     * Milliseconds of elapsedRealtime stored as int; only its difference to a later reading is
     * used.
     */
    private int mStartRecordMicTime = 0;
    /**
     * Elapsed recording time in ms, reused as the delay before the judge buttons appear during
     * playback.
     */
    private int mRecordTime = 0;
    /**
     * Latched: one loud sample is enough, and it stays true while polling continues.
     */
    private boolean mMicThPass = false;

    private MediaPlayer mMediaPlayer;
    private IntentFilter mHeadSetIntentFilter;

    /**
     * The receiver stays registered after the plug stage because the unplug stage relies on it
     * too. The non-null filter field is what tells onDestroy to unregister.
     */
    private void startHeadsetTest() {
        mHeadSetIntentFilter = new IntentFilter();
        mHeadSetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceiver, mHeadSetIntentFilter);
    }

    private void startPauseFuntionTest() {
        mIsInPauseFunctionTest = true;
    }

    /**
     * The start time is taken after record() returns, so mRecordTime measures time since the
     * recorder started.
     */
    private void startEarPhoneMicTest() {
        record();
        mStartRecordMicTime = (int)SystemClock.elapsedRealtime();
        mEarPhoneMicHandler.sendEmptyMessage(GETSOUND);
    }

    /**
     * Runs after the user passes the playback. The recorder is normally already released by
     * PLAYSOUND, so stopRecord does nothing here, and stopMedia ends the looping playback.
     */
    private void stopEarPhoneMicTest() {
        stopRecord();
        if (mEarmicFile.exists()) {
            mEarmicFile.delete();
        }
        stopMedia();
    }

    /**
     * Reuses or creates the recorder and deletes any previous file so the recording starts fresh.
     * The setters run in the order MediaRecorder requires: source, output format, encoder, then
     * output file, all before prepare. If prepare or start fails, the activity ends with result 3.
     */
    private void record() {
        Log.d(TAG, "record begin ----- ");
        if (mMediaRecorder == null) {
            Log.d(TAG, "mMediaRecorder == null");
            mMediaRecorder = new MediaRecorder();
        }
        if (mEarmicFile.exists()) {
            mEarmicFile.delete();
        }
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mMediaRecorder.setOutputFile(mEarmicFile.getPath());
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IllegalStateException | IOException e) {
            Log.i(TAG, e.getMessage());
            mMediaRecorder.release();
            mMediaRecorder = null;
            setResult(3);
            finish();
        }
    }

    /**
     * The field is nulled in finally even when stop throws, so the GETSOUND poll stops at its null
     * check and a repeated call does nothing.
     */
    private void stopRecord() {
        if (null != mMediaRecorder) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mMediaRecorder = null;
            }
        }
    }

    /**
     * Loops the just-recorded file. Exceptions are swallowed, so if playback fails the judge
     * buttons still appear after the delay.
     */
    private void playBackEarMicSound() {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mEarmicFile.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Loops a bundled raw track. The descriptor is closed in finally once prepare has run, which
     * MediaPlayer allows after setDataSource has returned.
     */
    private void startSoundQualityTest() {
        mIsInSoundQualityTest = true;
        mMediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            mMediaPlayer.reset();
            afd = getResources().openRawResourceFd(R.raw.music_112);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + afd);
                }
            }
        }
    }

    private void stopSoundQualityTest() {
        Log.i(TAG, "stopSoundQualityTest");
        stopMedia();
    }

    /**
     * release runs in finally, so the player is released even when stop throws because it was
     * never started.
     */
    private void stopMedia() {
        Log.i(TAG, "stopMedia");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (null != mMediaPlayer) {
                mMediaPlayer.release();
            }
        }
    }

    /**
     * The FM activity depends on the board platform. Request code 1 is matched in
     * onActivityResult, and the model_test flag from this activity's own intent is passed on.
     */
    private void startFmTest() {
        Intent fmintent = new Intent();
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            fmintent.setClass(this, FMRadioTest.class);
        } else {
            fmintent.setClass(this, FMRadioEngMode.class);
        }
        fmintent.putExtra("model_test", mIsInModelTest);
        startActivityForResult(fmintent, 1);
    }

    /**
     * Only arms the stage; the work happens when the receiver sees an unplug broadcast.
     */
    private void startUnplugTest() {
        mIsInUnplugTest = true;
    }

    /**
     * Without the MTK platform, the unplug broadcast alone passes the stage. With MTK, the
     * wired-headset state is checked again 1500 ms later, and the test fails with result 3 if a
     * headset still reports as on.
     */
    private void handleUnplugTest() {
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mUnplugButton.setBackgroundColor(Color.GREEN);
            mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    boolean mIsHeadsetOn = mAudioManager.isWiredHeadsetOn();
                    // if the headset is still on after the delay, test failed
                    if (mIsHeadsetOn) {
                        Log.i(TAG, "headset is on");
                        mUnplugButton.setBackgroundColor(Color.RED);
                        setResult(3);
                        finish();
                    } else {
                        mUnplugButton.setBackgroundColor(Color.GREEN);
                        mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
                    }
                }
            }, 1500);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 from the FM activity passes. Any other result, including a cancelled one,
        // fails the whole test with result 3.
        if (requestCode == 1) {
            if (resultCode == 1) {
                mIsFMTestPass = true;
                mFmButton.setBackgroundColor(Color.GREEN);
                mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
            } else {
                setResult(3);
                finish();
            }
        }
    }

    /**
     * Each MSG_* starts one stage. No stage advances on its own; advancement comes from later
     * events posting MSG_NEXT_TEST.
     */
    private Handler mHeadsetTestHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_FOURSTAGEHEADSET) {
                Log.i(TAG, "come to MSG_FOURSTAGEHEADSET");
                mTestTip.setText(R.string.hf_plug_headset_tip);
                startHeadsetTest();
            } else if (msg.what == MSG_PAUSEFUNTION) {
                Log.i(TAG, "come to MSG_PAUSEFUNTION");
                mTestTip.setText(R.string.hf_button_headset_tip);
                startPauseFuntionTest();
            } else if (msg.what == MSG_EARPHONEMIC) {
                Log.i(TAG, "come to MSG_EARPHONEMIC");
                mTestTip.setText("0");
                startEarPhoneMicTest();
            } else if (msg.what == MSG_SOUNDQUALITY) {
                Log.i(TAG, "come to MSG_SOUNDQUALITY");
                mTestTip.setText(R.string.hf_sound_quality_tip);
                startSoundQualityTest();
                // After 5 s the judge buttons appear with pass disabled. The stage can then be
                // passed only by the headset key (onKeyDown requires mIsshowjudgebutton), while
                // fail still ends the test.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showJudgeButtons();
                        mPassbt.setEnabled(false);
                    }
                }, 5000);
            } else if (msg.what == MSG_FM) {
                // Without FM support the stage is skipped by posting MSG_NEXT_TEST straight away.
                if (ProjectFeatureOptions.FMRADIO_SUPPORTED) {
                    mTestTip.setText(R.string.hf_FM_tip);
                    Log.i(TAG, "come to MSG_FM");
                    startFmTest();
                } else {
                    mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
                }
            } else if (msg.what == MSG_UNPLUGHEADSET) {
                mTestTip.setText(R.string.hf_unplug_tip);
                Log.i(TAG, "come to MSG_UNPLUGHEADSET");
                startUnplugTest();
            } else if (msg.what == MSG_NEXT_TEST) {
                // Posts the stage at the current index, then increments. For example, with
                // mTestnumber 2 it posts 4 (earphone mic) and moves to 3. At 6, past the end, it
                // finishes with result 1.
                Log.i(TAG, "test number=" + mTestnumber + " test length=" + mTestarray.length);
                if (mTestnumber < mTestarray.length) {
                    Log.i(TAG, "test number=" + mTestnumber);
                    mHeadsetTestHandler.sendEmptyMessage(mTestarray[mTestnumber]);
                    mTestnumber = mTestnumber + 1;
                } else {
                    setResult(1);
                    finish();
                    return false;
                }
            }
            return false;
        }

    });

    /**
     * A separate main-looper handler that polls the microphone level, switches to playback and
     * closes the mic stage.
     */
    private Handler mEarPhoneMicHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETSOUND) {
                int sound = 0;
                if (mMediaRecorder == null) {
                    return;
                }

                // Integer division by 200 maps the amplitude to a small scale. For example, 18199
                // gives 90, which is not above the threshold, while 18200 gives 91, which passes.
                sound = mMediaRecorder.getMaxAmplitude() / DIVIDER;
                Log.d(TAG, "handleMessage sound: " + sound);
                mTestTip.setText(sound + "");
                mRecordTime = (int)SystemClock.elapsedRealtime() - mStartRecordMicTime;
                if (sound > 90) {
                    mMicThPass = true;
                }
                // Needs both a past loud sample and more than 2000 ms of recording. A loud sound
                // at 500 ms still keeps polling every 200 ms until the time passes.
                if (mMicThPass && (mRecordTime) > 2000) {
                    Log.d(TAG, "sound mic thread pass");
                    mEarPhoneMicHandler.sendEmptyMessage(PLAYSOUND);
                } else {
                    mEarPhoneMicHandler.sendEmptyMessageDelayed(GETSOUND, DIVIDER);
                }
            } else if (msg.what == PLAYSOUND) {
                // This flag makes the next pass click end only this stage instead of the whole
                // activity.
                mIsInEarMicPlay = true;
                mTestTip.setText(R.string.hf_record_sound_tip);
                // Recording is stopped before playback so the file is finished before the player
                // opens it.
                stopRecord();
                playBackEarMicSound();
                // The judge buttons are delayed by the recording length, so the user hears at
                // least that much playback before judging.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showJudgeButtons();
                    }
                }, mRecordTime);

            } else if (msg.what == ENDSOUND) {
                // Sent only by a pass click during playback. It hides the buttons, deletes the
                // recording, stops playback and advances.
                hideJudgeButtons();
                stopEarPhoneMicTest();
                mEarphonemicButton.setBackgroundColor(Color.GREEN);
                mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hook or play/pause key passes the pause stage at any time. During sound quality it
        // counts only after the judge buttons are shown; in other stages it is ignored.
        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
            if (mIsInPauseFunctionTest) {
                mIsInPauseFunctionTest = false;
                mIsPauseFunctionTestPass = true;
                mPausefunButton.setBackgroundColor(Color.GREEN);
                mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
            } else if (mIsInSoundQualityTest && mIsshowjudgebutton) {
                mIsInSoundQualityTest = false;
                mIsSoundQualityTestPass = true;
                mHeadsetsoundButton.setBackgroundColor(Color.GREEN);
                stopSoundQualityTest();
                mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
            }
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            // finish without setResult, so the caller receives the activity's default cancelled
            // result.
            finish();
        }

        // Returning true consumes every key, not only the ones handled above.
        return true;
    }

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "foolproof receive:" + intent.toString());
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // State 1 means plugged and 0 means unplugged; the microphone extra must be 1, so
                // a headset without a mic does not pass.
                int mHeadsetState = intent.getIntExtra(HEADSET_STATUS, 0); // 0 unplug ,1 plug;
                int mHeadCategory = intent.getIntExtra("standard", 0);
                int headmic = intent.getIntExtra("microphone", 0);
                Log.d(TAG, "mHeadsetState=" + mHeadsetState + ",mHeadCategory=" + mHeadCategory);
                Log.w(TAG, "receive the action Intent.ACTION_HEADSET_PLUG");
                if (mHeadsetState == 1 && (headmic == 1) && !mIsHeadsetTestPass) {
                    Log.i(TAG, "Head set has been on");
                    mIsHeadsetTestPass = true;
                    mHeadsetButton.setBackgroundColor(Color.GREEN);
                    mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
                } else if (mHeadsetState == 0) {
                    if (mIsInUnplugTest) {
                        handleUnplugTest();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headset_test);

        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        // The recording goes in the "audio" external files directory and is deleted before each
        // recording and after the stage.
        mEarmicFile = new File(EngineerEnvironment.getExternalFilesDir("audio"), "foolproof_record.mp3");
        initButton();
        mTestTip = findViewById(R.id.test_tip);
        // With microphone privacy on, only a tip is shown and the sequence never starts.
        if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(this)) {
            mTestTip.setText(R.string.mic_privacy_tips);
        } else {
           mHeadsetTestHandler.sendEmptyMessage(MSG_NEXT_TEST);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered once the headset test has started
        if (mHeadSetIntentFilter != null) {
            unregisterReceiver(mHeadsetReceiver);
        }
        // Both calls check for null, so destroying before any media stage started is fine.
        stopMedia();
        stopRecord();
    }

    /**
     * The status buttons only show progress through their colour; they are made non-clickable so
     * tapping them does nothing.
     */
    private void initButton() {
        mHeadsetButton = findViewById(R.id.headset_button);
        mPausefunButton = findViewById(R.id.pausefun_button);
        mHeadsetsoundButton = findViewById(R.id.headsetsound_button);
        mFmButton = findViewById(R.id.fm_button);
        // Hiding the FM button matches the handler skipping the FM stage on the same flag.
        if (!ProjectFeatureOptions.FMRADIO_SUPPORTED) {
            mFmButton.setVisibility(View.GONE);
        }
        mHeadsetButton.setClickable(false);
        mPausefunButton.setClickable(false);
        mHeadsetsoundButton.setClickable(false);
        mFmButton.setClickable(false);
        mEarphonemicButton = findViewById(R.id.earphonemic_button);
        mEarphonemicButton.setClickable(false);
        mUnplugButton = findViewById(R.id.unplug_button);
        mUnplugButton.setClickable(false);
        initJudgeButtons();
    }

    private void initJudgeButtons() {
        mJudgetmentButtonsLayout = findViewById(R.id.judgetment_layout);
        // Kept hidden until a stage needs the user's judgment.
        mJudgetmentButtonsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Views and listeners are looked up again on every call. Reset is hidden, so only pass and
     * fail are offered.
     */
    private void showJudgeButtons() {
        mIsshowjudgebutton = true;
        mJudgetmentButtonsLayout.setVisibility(View.VISIBLE);
        mPassbt = mJudgetmentButtonsLayout.findViewById(R.id.pass);
        mPassbt.setOnClickListener(this);
        mResetbt = mJudgetmentButtonsLayout.findViewById(R.id.reset);
        mResetbt.setVisibility(View.INVISIBLE);
        mFailBt = mJudgetmentButtonsLayout.findViewById(R.id.fail);
        mFailBt.setOnClickListener(this);
    }

    private void hideJudgeButtons() {
        mIsshowjudgebutton = false;
        mJudgetmentButtonsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        int id = v.getId();
        if (id == R.id.fail) {
            setResult(3);
            finish();
        } else if (id == R.id.pass) {
            if (mIsInEarMicPlay) {
                mIsInEarMicPlay = false;
                mEarPhoneMicHandler.sendEmptyMessage(ENDSOUND);
                return;
            }
            setResult(1);
            finish();
        } else if (id == R.id.reset) {
            setResult(2);
            finish();
        }
    }

}
