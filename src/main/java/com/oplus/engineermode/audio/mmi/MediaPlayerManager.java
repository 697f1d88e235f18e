/*
 * Handles numbered MMI test commands and sends exactly one response per request. A few commands
 * play the bundled raw music resource through a MediaPlayer; most start the MediaPlayerForMMI
 * activity with an "action" extra instead. Before direct playback, setVolumeToMax saves the
 * current stream levels in fields and raises the streams to maximum. restoreVolume writes those
 * saved levels back when a track completes, when playback fails to start, or when stopPlayback
 * runs before a new track. The single mMediaPlayer field is replaced on each play, and
 * stopPlayback releases it and clears the field.
 */
package com.oplus.engineermode.audio.mmi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AudioSystemWrapper;

import java.io.IOException;

public class MediaPlayerManager extends CommandExcutor {
    private static final String TAG = "MediaPlayerManager";

    private Context mContext;
    /**
     * Non-null from the start of playMultimedia until stopPlayback releases it. Completion alone
     * does not release or clear it.
     */
    private MediaPlayer mMediaPlayer = null;

    private int mStreaMVolume = -1;
    /**
     * Ring level saved by setVolumeToMax. Like the other saved levels, -1 means nothing is
     * pending, and restoreVolume resets it to -1 after writing it back, so each saved level is
     * applied at most once.
     */
    private int mStreaRVolume = -1;
    /**
     * Music level read through AudioSystemWrapper before the music stream is raised. It is written
     * back to STREAM_MUSIC with the volume panel shown.
     */
    private int mStreaEVolume = -1;

    private static final int Mp3File = R.raw.music;
    private static final int INVALID_VOLUME = -1;

    public MediaPlayerManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // Built from the request up front so that every branch, including an unknown code, reaches
        // the single sendResponse call at the end.
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            // Forces the speaker on and normal mode, then plays on the ring stream. PASS only if
            // playMultimedia reached start() without an exception.
            case 97: {
                boolean result = true;
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // This case only turns the speaker on; it never turns it off.
                if (!am.isSpeakerphoneOn()) {
                    am.setSpeakerphoneOn(true);
                }
                am.setMode(AudioManager.MODE_NORMAL);
                // Restores any levels still saved from an earlier track before setVolumeToMax
                // saves new ones. Without this, a raised level could be saved and later "restored"
                // as if it were the user's setting.
                stopPlayback();
                result = playMultimedia(Mp3File, AudioManager.STREAM_RING);
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(result);
                break;
            }
            // Each launch case starts the activity with its own action string and answers PASS as
            // soon as startActivity returns. The closing brace ends only the Intent's scope, so
            // the setResult lines below still belong to this case and run before break.
            case 96: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker");
                // A new-task flag is required when starting an activity from a context that is not
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 98: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "exit");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 103: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker_l_play");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 104: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker_l_stop");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 99: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "receiver");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 100: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "receiver_stop");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            // Toggles the speakerphone on every call, switches to communication mode and plays on
            // the music stream. The verdict is the speaker state after the toggle, not the
            // playback outcome. For example, if the speaker was off, the first request turns it on
            // and gives PASS, and a second request turns it off and gives FAIL.
            case 102: {
                boolean ret = false;
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                stopPlayback();
                // The playback result is not used for this command's response.
                playMultimedia(Mp3File, AudioManager.STREAM_MUSIC);
                ret = am.isSpeakerphoneOn();
                response.setResult(ret ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(ret);
                break;
            }
            // The codes from here through 3145733 follow the same launch pattern, using numbered
            // speaker and receiver action strings.
            case 3145734: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker_l1_play");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145735: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker_l1_stop");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145736: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker_l2_play");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145737: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "speaker_l2_stop");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145730: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "receiver1");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145731: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "receiver1_stop");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145732: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "receiver2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            case 3145733: {
                Intent intent = new Intent(mContext, MediaPlayerForMMI.class);
                intent.putExtra("action", "receiver2_stop");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            response.setResult(MMICommandResult.PASS);
            response.setCompatibleResponseResult(true);
            break;
            // An unrecognised code still gets the response as fromMMIRequest built it.
            default:
                break;
        }
        sendResponse(response);
    }

    /**
     * Returns true only when start() ran without any of the caught exceptions. The stream volumes
     * are raised before anything that can fail, so a failure restores them before returning.
     */
    private boolean playMultimedia(int fileId, int streamType) {
        AssetFileDescriptor afd = null;
        boolean result = true;
        // Stops and releases any player from an earlier call, which also restores its saved
        // volumes.
        if (null != mMediaPlayer) {
            stopPlayback();
        }
        try {
            // A fresh player each time. If a later step throws, this partly set-up player stays in
            // the field until the next stopPlayback.
            mMediaPlayer = new MediaPlayer();
            setVolumeToMax(streamType);
            mMediaPlayer.reset();
            // The descriptor points into the packaged resources. Passing the start offset and
            // declared length limits the player to this resource's bytes only.
            afd = mContext.getResources().openRawResourceFd(fileId);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            mMediaPlayer.setAudioStreamType(streamType);
            // On completion only the volumes are restored. The player itself is released later, by
            // stopPlayback.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    restoreVolume();
                }
            });
            // Synchronous prepare blocks the caller until the local resource is ready, so start()
            // can follow directly.
            mMediaPlayer.prepare();
            // This is the player's own gain, separate from the stream volume raised earlier.
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "playMultimedia IllegalArgumentException");
            Log.i(TAG, e.getMessage());
            result = false;
        } catch (IllegalStateException e) {
            Log.d(TAG, "playMultimedia IllegalStateException");
            Log.i(TAG, e.getMessage());
            result = false;
        } catch (IOException e) {
            Log.d(TAG, "playMultimedia IOException");
            Log.i(TAG, e.getMessage());
            result = false;
        } finally {
            // Closed on every path. MediaPlayer does not need the caller's descriptor to stay open
            // once setDataSource has returned.
            if (null != afd) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        if (!result) {
            restoreVolume();
        }
        return result;
    }

    /**
     * Writes back only the levels that are not -1, then clears each one. Calling it twice in a row
     * therefore changes nothing the second time.
     */
    private void restoreVolume() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (INVALID_VOLUME != mStreaMVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaMVolume, 0);
            mStreaMVolume = INVALID_VOLUME;
        }

        if (INVALID_VOLUME != mStreaRVolume) {
            am.setStreamVolume(AudioManager.STREAM_RING, mStreaRVolume, 0);
            mStreaRVolume = INVALID_VOLUME;
        }

        if (INVALID_VOLUME != mStreaEVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaEVolume, AudioManager.FLAG_SHOW_UI);
            mStreaEVolume = INVALID_VOLUME;
        }
    }

    /**
     * The ring stream is raised only for ring playback, while the music stream is raised on every
     * call. For example, command 97 raises both streams, and command 102 raises only music.
     */
    private void setVolumeToMax(int streamType) {
        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        if (streamType == AudioManager.STREAM_RING) {
            int ringVolume = mStreaRVolume;
            // Saved before the ring stream is raised, so that restoreVolume can return it to this
            // level.
            mStreaRVolume = am.getStreamVolume(AudioManager.STREAM_RING);
            am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        }

        Log.d(TAG, "setVolumeToMax");
        // Saved before the music stream is raised below, overwriting any earlier saved value.
        mStreaEVolume = AudioSystemWrapper.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, 1);
        final int targetEV = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, targetEV, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Returns true when there is no player or it was released. If stop() throws, the player is
     * still released and it returns false.
     */
    private boolean stopPlayback() {
        // Runs even when there is no player, so levels left by a completed track are still written
        // back.
        restoreVolume();
        if (null != mMediaPlayer) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (IllegalStateException e) {
                Log.i(TAG, e.getMessage());
                Log.d(TAG, "fail to stop playing because of IllegalStateException");
                // Released in the failure path too, so the field never holds a player that was not
                // released.
                mMediaPlayer.release();
                mMediaPlayer = null;
                return false;
            }
        }
        return true;
    }
}
