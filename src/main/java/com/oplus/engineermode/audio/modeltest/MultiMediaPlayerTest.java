/*
 * Runs a manual playback test. The play button plays an mp3 from an SD card volume when that file
 * exists, or the bundled raw music resource otherwise. Four seconds after the last tap it enables
 * the pass button, and the pass, retry and fail buttons each set a result code and finish. One
 * MediaPlayer, created in onCreate, is reset and reused for every play and released in onDestroy.
 * The music stream is raised to maximum before each play and restored on pause, with mStreaMVolume
 * holding the saved level and -1 meaning nothing is saved.
 */
package com.oplus.engineermode.audio.modeltest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MultiMediaPlayerTest extends Activity implements View.OnClickListener {
    private static final String TAG = "MultiMediaPlayerTest";
    private AudioManager mAudioManager;
    /**
     * Result codes handed to setResult by the pass, reset and fail buttons.
     */
    public static final int PASS = 1;
    public static final int TRY_AGAIN = 2;
    public static final int FAIL = 3;
    public static final int BACK_PRESSED = 4;

    private Button mMediaPlayBtn;
    private Button mPassBtn;
    private MediaPlayer mediaplayer;

    /**
     * Music level to return to on pause; -1 once restored.
     */
    private int mStreaMVolume = -1;

    private static final int Mp3File = R.raw.music;
    private Handler mHandler;
    /**
     * Looked for in the root of the SD card path returned by getSdCardPath.
     */
    private static final String MP3_FILE_NAME = "20HZ_Singal_Music.mp3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_multimedia_player);

        initResource();

        mMediaPlayBtn = (Button) findViewById(R.id.media_play_btn);
        mMediaPlayBtn.setOnClickListener(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured before anything changes the stream, so the first restore returns the level the
        // test started with.
        mStreaMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mHandler = new Handler(Looper.getMainLooper());

        // The only player for the activity's lifetime. Both play methods call reset on it before
        // setting a new source.
        mediaplayer = new MediaPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mediaplayer) {
            mediaplayer.release();
        }
    }

    private void initResource() {
        mPassBtn = (Button) findViewById(R.id.pass);
        mPassBtn.setOnClickListener(this);
        // Disabled until the play button's delayed task enables it.
        mPassBtn.setEnabled(false);

        Button resetBtn = (Button) findViewById(R.id.reset);
        resetBtn.setOnClickListener(this);

        Button failBtn = (Button) findViewById(R.id.fail);
        failBtn.setOnClickListener(this);
    }

    /**
     * Stops only while playing. A stopped player cannot simply be started again, which is one
     * reason both play paths call reset first.
     */
    private void stopMedia() {
        Log.d(TAG, "stopMedia");
        if (null != mediaplayer) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stop();
            }
        }
    }

    private void playMultimedia(int fileId) {
        Log.d(TAG, "playMultimedia");
        AssetFileDescriptor afd = null;
        try {
            // If the player is still playing, nothing happens, including no volume change. onClick
            // stops the player first, so this normally passes.
            if (!mediaplayer.isPlaying()) {
                setVolumeToMax();
                mediaplayer.reset();
                // Sleeps 100 ms on the calling thread, here the UI thread, once after reset and
                // once after prepare.
                SystemClock.sleep(100);
                afd = getResources().openRawResourceFd(fileId);
                mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getDeclaredLength());
                mediaplayer.prepare();
                SystemClock.sleep(100);
                mediaplayer.setVolume(1.0f, 1.0f);
                mediaplayer.start();
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (null != afd) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + afd);
                }
            }
        }
    }

    /**
     * Same steps as the resource version, but the source is given as a path, so there is no
     * descriptor to close. A missing file only shows a toast.
     */
    private void playMultimedia(File file) {
        Log.d(TAG, file.getPath() + " " + file.exists());
        if (!file.exists()) {
            Toast.makeText(this, "file : " + file.getPath() + " not exist", Toast.LENGTH_LONG)
                    .show();
            return;
        } else {
            Log.d(TAG, "playMultimedia : file exist");
        }
        try {
            if (!mediaplayer.isPlaying()) {
                setVolumeToMax();
                mediaplayer.reset();
                SystemClock.sleep(100);
                mediaplayer.setDataSource(file.getPath());
                mediaplayer.prepare();
                SystemClock.sleep(100);
                mediaplayer.setVolume(1.0f, 1.0f);
                mediaplayer.start();
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Flags 0, so no volume panel appears. The original level was captured in onCreate, or here
     * again once an earlier pause has restored it.
     */
    private void setVolumeToMax() {
        if (-1 == mStreaMVolume) {
            mStreaMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops before restoring, so the lowered level does not cut into a running track. Once
        // restored, mStreaMVolume is -1, so later pauses leave the volume alone until playback
        // raises it again.
        stopMedia();
        restoreVolume();

        // Only receivers holding the named permission get this broadcast. It goes out on every
        // pause, after the volume has been restored.
        Intent intent = new Intent("com.oplus.maxxaudio.action.TURN_ON");
        intent.setPackage("com.oplus.audio.effectcenter");
        sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The counterpart of the broadcast sent in onPause, sent each time the activity returns to
        // the foreground.
        Intent intent = new Intent("com.oplus.maxxaudio.action.TURN_OFF");
        intent.setPackage("com.oplus.audio.effectcenter");
        sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    private void restoreVolume() {
        if (-1 != mStreaMVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaMVolume, 0);
            mStreaMVolume = -1;
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick +++");
        switch (v.getId()) {
            case R.id.media_play_btn:
                // Clears the pending enable task first, so repeated taps restart the four-second
                // wait instead of adding to it. For example, taps at 0 s and 3 s enable the pass
                // button at 7 s.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPassBtn != null) {
                            mPassBtn.setEnabled(true);
                        }
                    }
                }, 4000);
                stopMedia();
                SystemClock.sleep(100);
                // If getSdCardPath returns null, File treats the name as a relative path. That
                // usually does not exist, so the raw resource is played instead.
                File mp3File = new File(getSdCardPath(), MP3_FILE_NAME);
                if (mp3File.exists() && mp3File.isFile()) {
                    playMultimedia(mp3File);
                } else {
                    playMultimedia(Mp3File);
                }
                break;
            case R.id.pass:
                // Set before finish so that the caller receives this code.
                setResult(PASS);
                finish();
                break;
            case R.id.reset:
                setResult(TRY_AGAIN);
                finish();
                break;
            case R.id.fail:
                setResult(FAIL);
                finish();
                break;
            default:
                break;
        }
        Log.i(TAG, "onClick ---");
    }

    /**
     * Returns null when the volume list is null or no volume's disk is an SD card.
     */
    private String getSdCardPath() {
        String sdPath = null;
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        List<VolumeInfo> volumes = storageManager.getVolumes();
        if (volumes == null) {
            Log.i(TAG, "volumes is null");
            return sdPath;
        }
        for (VolumeInfo vol : volumes) {
            // Later matches overwrite earlier ones, so the last SD-backed volume in the list wins.
            if (vol.disk != null && vol.disk.isSd()) {
                sdPath = vol.path;
            }
        }
        return sdPath;
    }
}
