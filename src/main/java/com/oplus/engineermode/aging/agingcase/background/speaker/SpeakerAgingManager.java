/*
 * Runs a plain speaker aging case: it loops one of three raw audio resources on the music stream
 * at a configured volume until stopped. initAging reads the volume index and resource choice from
 * the item setting. startAging saves the current music volume and starts playback, and pause and
 * resume act on the player. stopAging marks the case PASS, reports it, releases the player and
 * restores the saved volume.
 */
package com.oplus.engineermode.aging.agingcase.background.speaker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.SpeakerAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;

import org.json.JSONObject;

public class SpeakerAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "SpeakerAgingManager";

    /**
     * Resources chosen by the item setting's resource index; initAging clamps that index to the
     * bounds of this array.
     */
    private static final int[] SPEAKER_AGING_RESOURCE_ARRAY = new int[]{
            R.raw.pink_full_frq, R.raw.spk, R.raw.music_112,
    };

    /**
     * Saved music volume, -1 when none is saved; only the first start saves it, and restoreVolume
     * puts it back and clears it.
     */
    private int mStreamVolume = -1;
    private int mAgingVolumeIndex;
    private int mAgingResourceIndex;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    public SpeakerAgingManager(Context context, JSONObject agingItemSetting, Looper uiThreadLooper,
                               Looper dataThreadLooper) {
        super(context, agingItemSetting, uiThreadLooper, dataThreadLooper);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public String getAgingItemName() {
        return SpeakerAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        int minVolume = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream's span, max minus min, is handed to the setting lookup as the default volume
        // index; a stream from 0 to 15 gives 15.
        mAgingVolumeIndex = SpeakerAgingSetting.getInstance().getSpeakerAgingVolume(mAgingItemSetting,
                maxVolume - minVolume);
        mAgingResourceIndex = SpeakerAgingSetting.getInstance().getSpeakerAgingResourceIndex(mAgingItemSetting,
                0);
        // Out-of-range indexes fall back to the first resource: with three entries, 3 and -1 both
        // become 0.
        if (mAgingResourceIndex >= SPEAKER_AGING_RESOURCE_ARRAY.length) {
            mAgingResourceIndex = 0;
        } else if (mAgingResourceIndex < 0) {
            mAgingResourceIndex = 0;
        }
    }

    @Override
    public void startAging() {
        super.startAging();
        if (mStreamVolume == -1) {
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        playMultimedia(SPEAKER_AGING_RESOURCE_ARRAY[mAgingResourceIndex]);
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        resumeMedia();
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        pauseMedia();
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        // The state is set to PASS before onAgingStop, so PASS is the name that gets reported.
        setAgingState(AgingState.PASS);
        onAgingStop(mAgingState.name());
        stopMedia();
        restoreVolume();
    }

    private void pauseMedia() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private void resumeMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    private void stopMedia() {
        Log.d(TAG, "stopMedia");
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Release runs even when stop throws, and the field is nulled so a later start creates
            // a fresh player.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
    }

    private void playMultimedia(int resId) {
        Log.d(TAG, "playMultimedia");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        AssetFileDescriptor fd = null;
        try {
            // Playback is set up only when the player is idle: stream volume first, then reset,
            // source, prepare and looping. The 100 ms sleeps block the calling thread.
            if (!mMediaPlayer.isPlaying()) {
                setVolume(mAgingVolumeIndex);
                mMediaPlayer.reset();
                SystemClock.sleep(100);
                fd = mContext.getResources().openRawResourceFd(resId);
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                SystemClock.sleep(100);
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Any setup failure marks the case FAIL as well as logging it.
            setAgingState(AgingState.FAIL);
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    private void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void restoreVolume() {
        // Acts only when a volume was saved, so a second call does nothing.
        if (mStreamVolume != -1) {
            setVolume(mStreamVolume);
            mStreamVolume = -1;
        }
    }
}
