package com.oplus.engineermode.audio.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Builds an AudioRecord only after confirming that the RECORD_AUDIO permission is granted.
 */
public class AudioRecordImpl {
    private static final String TAG = "AudioRecordImpl";

    /**
     * get a AudioRecord class with check permission logic.
     *
     * @param context the application's context
     * @param audioSource the recording source
     * @param sampleRateInHz the recording sample rate. This value is expressed in Hertz
     * @param channelConfig describes the configuration of the audio channels
     * @param audioFormat the format in which the audio data is represented
     * @param bufferSizeInBytes the total size (in bytes) of the buffer where audio data is written
     *                          during the recording
     * @return AudioRecord class instance
     */
    public static AudioRecord getAudioRecordInstance(Context context, int audioSource,
           int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        // Without the permission this returns null instead of constructing a recorder, so callers
        // must check for null. The AudioRecord constructor itself does not request the permission.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "can't access audio record interface without permission");
            return null;
        }
        return new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                bufferSizeInBytes);
    }
}
