/*
 * Runs a receiver audio check: pressing the open button sets the "EngineerModeReceiverTest" audio
 * parameter and plays a looping raw sound at full music and voice-call volume, and pressing it
 * again stops the sound and clears the parameter. On MTK boards playback is skipped, so only the
 * parameter and button state change. On other boards onResume enables the parameter and switches
 * to in-call audio mode, and onPause undoes both. mBIsOpened tracks the open state,
 * mReceiverParameterEnable caches the last parameter value sent, and the saved volume fields carry
 * the user's volumes from setVolumeToMax to restoreVolume.
 */
package com.oplus.engineermode.audio.modeltest;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.IOException;

public class ReceiverTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final float VOLUME_MAX = 1.0f;
    private static final String TAG = "ReceiverTest";
    private static final String TEST_DISABLE = "0";
    private static final String TEST_ENABLE = "1";

    private Button mBtnOpen = null;
    private Button mPassBtn;
    /**
     * True between an open press and the next close or pause; it picks the button label and tells
     * onPause whether playback has to be stopped.
     */
    private boolean mBIsOpened = false;
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;

    /**
     * -1 means no saved value; restoreVolume writes a stream back only when its field is not -1
     * and then resets it, so a second restore does nothing.
     */
    private int mStreamVolume = -1;
    private int mVoiceVolume = -1;

    /**
     * Starts false, so a first enableReceiverTest(false), such as from onPause on MTK, sends
     * nothing.
     */
    private boolean mReceiverParameterEnable = false;

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.btn_receivetest_start: {
                if (!mBIsOpened) {
                    if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        // Do not start while the system is still playing audio
                        String parameter = mAudioManager.getParameters("systemPlayStatus");
                        Log.d(TAG, "systemPlayStatus paraResult=" + parameter);
                        // On MTK a reply of "systemPlayStatus=1" shows the wait text, and the
                        // break leaves the switch without opening; mBIsOpened stays false, so the
                        // next press checks again.
                        if ((parameter != null) && (parameter.equals("systemPlayStatus=1"))) {
                            mBtnOpen.setText(R.string.receiver_test_wait__open);
                            break;
                        }
                    }
                    enableReceiverTest(true);
                    playSound();
                    mBtnOpen.setText(R.string.close);
                    mBIsOpened = true;
                    // Pass becomes usable only after one open; closing does not disable it again.
                    mPassBtn.setEnabled(true);
                } else {
                    stopSound();
                    enableReceiverTest(false);
                    mBtnOpen.setText(R.string.open);
                    mBIsOpened = false;
                }
                break;
            }
            case R.id.pass: {
                // Result codes returned to the caller are 1 for pass, 2 for reset and 3 for fail.
                setResult(1);
                finish();
                break;
            }
            case R.id.reset: {
                setResult(2);
                finish();
                break;
            }
            case R.id.fail: {
                setResult(3);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.receiver_test_title);
        setContentView(R.layout.receivertest);

        mBtnOpen = (Button) findViewById(R.id.btn_receivetest_start);
        mBtnOpen.setOnClickListener(this);
        mBtnOpen.setSoundEffectsEnabled(false);

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();

        if (!isInModelTest()) {
            RelativeLayout judgetment = (RelativeLayout) findViewById(R.id.judgetment_layout);
            judgetment.setVisibility(View.GONE);
        }

        initResources();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

        // Disabled until onResume enables it again, so the button takes no clicks while the screen
        // is paused.
        mBtnOpen.setEnabled(false);
        if (mBIsOpened) {
            stopSound();
        }
        // Called even when nothing is open; the cache in enableReceiverTest makes it a no-op when
        // the parameter is already off.
        enableReceiverTest(false);
        mBIsOpened = false;
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        if (!mBIsOpened) {
            mBtnOpen.setText(R.string.open);
        } else {
            mBtnOpen.setText(R.string.close);
        }

        // Here the parameter is on before open is pressed, so the first open only starts playback;
        // a close turns it off and the next open turns it back on.
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            enableReceiverTest(true);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        mBtnOpen.setEnabled(true);
    }

    private void enableReceiverTest(boolean isEnable) {
        // Only changes are sent: with the cache true, a true call sends nothing, while a false
        // call sends "EngineerModeReceiverTest=0" and caches false.
        if (mReceiverParameterEnable != isEnable) {
            Log.i(TAG, "enableReceiverTest : " + isEnable);
            AudioSystemWrapper.setParameters(this, "EngineerModeReceiverTest="
                    + (isEnable ? TEST_ENABLE : TEST_DISABLE));
            mReceiverParameterEnable = isEnable;
        }
    }

    private void initResources() {
        mPassBtn = (Button) findViewById(R.id.pass);
        mPassBtn.setOnClickListener(this);
        mPassBtn.setEnabled(false);

        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.fail).setOnClickListener(this);
    }

    private void playSound() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return;
        }

        Log.i(TAG, "playSound");
        AssetFileDescriptor fileDescriptor = null;
        try {
            // The music and voice call volumes are saved here so stopSound can put them back.
            setVolumeToMax();
            // Reset returns the player to idle so it can be given a data source and prepared again
            // on each open after an earlier stop.
            mMediaPlayer.reset();
            fileDescriptor = getResources().openRawResourceFd(R.raw.music_112);
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getDeclaredLength());
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(VOLUME_MAX, VOLUME_MAX);
            // Looping keeps the sound going until close or pause stops it.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            Log.i(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // The descriptor is closed whether or not the player setup succeeded.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + fileDescriptor);
                }
            }
        }
    }

    private void restoreVolume() {
        if (mStreamVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, AudioManager.FLAG_SHOW_UI);
            mStreamVolume = -1;
        }
        if (mVoiceVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVoiceVolume, AudioManager.FLAG_SHOW_UI);
            mVoiceVolume = -1;
        }
    }

    private void setVolumeToMax() {
        // Both current volumes are saved before being overwritten; the music index is read through
        // AudioSystemWrapper and the voice-call volume through AudioManager.
        mStreamVolume = AudioSystemWrapper.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, 1);
        mVoiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxVoiceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // FLAG_SHOW_UI makes each change show the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxStreamVolume, AudioManager.FLAG_SHOW_UI);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVoiceVolume, AudioManager.FLAG_SHOW_UI);
        Log.d(TAG, "maxStreamVolume: " + maxStreamVolume + ", maxVoiceVolume: " + maxVoiceVolume);
    }

    private void stopSound() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return;
        }

        Log.i(TAG, "stopSound");
        try {
            // Volumes are put back before the player is stopped, so a stop failure does not leave
            // them at maximum.
            restoreVolume();
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                finish();
            }
        }
    }
}
