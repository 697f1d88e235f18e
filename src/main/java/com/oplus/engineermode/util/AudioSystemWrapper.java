package com.oplus.engineermode.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioSystem;

import com.oplus.engineermode.utils.Log;

/**
 * Talks to the audio HAL through key=value parameter strings, and reads stream volumes per output
 * device.
 */
public class AudioSystemWrapper {
    private static final String TAG = "AudioSystemWrapper";

    /**
     * Asks the audio HAL for the given keys ("key" or "key1;key2").
     *
     * @return the HAL's "key=value" reply, or "" when there is none.
     */
    public static String getParameters(Context context, String keys) {
        String result = null;
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (audioManager != null) {
            result = audioManager.getParameters(keys);
        } else {
            Log.w(TAG, "no audio manager");
        }
        return result == null ? "" : result;
    }

    /**
     * Passes "key=value" pairs (separated by ';') to the audio HAL.
     */
    public static void setParameters(Context context, String keyValuePairs) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (audioManager != null) {
            audioManager.setParameters(keyValuePairs);
        } else {
            Log.w(TAG, "no audio manager, drop " + keyValuePairs);
        }
    }

    /**
     * @param streamType AudioManager stream type
     * @param device     AudioSystem output device bit (1 is the earpiece)
     * @return the volume index of the stream on that device
     */
    public static int getStreamVolumeIndex(int streamType, int device) {
        return AudioSystem.getStreamVolumeIndex(streamType, device);
    }
}
