/*
 * Reads and writes the speaker aging values of one setting JSON object, the chosen resource index
 * and the volume. Getters fall back to a caller value when the key is missing, and updates do
 * nothing on a null object.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerAgingSetting extends AgingItemSetting {
    private static final String TAG = "SpeakerAgingSetting";

    private static final String TAG_SPEAKER_AGING = "speaker_aging";
    private static final String TAG_SPEAKER_AGING_RESOURCE = "speaker_resource";
    private static final String TAG_SPEAKER_AGING_VOLUME = "speaker_volume";

    private static SpeakerAgingSetting sSpeakerAgingSetting;

    private SpeakerAgingSetting() {
    }

    public static synchronized SpeakerAgingSetting getInstance() {
        if (sSpeakerAgingSetting == null) {
            sSpeakerAgingSetting = new SpeakerAgingSetting();
        }
        return sSpeakerAgingSetting;
    }

    public int getSpeakerAgingResourceIndex(JSONObject setting, int itemResIndex) {
        // With the key absent the caller's itemResIndex is returned; the index is not checked
        // against any resource list.
        return setting != null ? setting.optInt(TAG_SPEAKER_AGING_RESOURCE, itemResIndex) : 0;
    }

    /**
     * @param itemResIndex select the index of resource
     */
    public void updateSpeakerAgingResourceIndex(JSONObject setting, int itemResIndex) {
        try {
            if (setting != null) {
                setting.put(TAG_SPEAKER_AGING_RESOURCE, itemResIndex);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    public int getSpeakerAgingVolume(JSONObject setting, int defaultVolume) {
        // Same fallback rule for volume; for example no speaker_volume key and defaultVolume 8
        // returns 8.
        return setting != null ? setting.optInt(TAG_SPEAKER_AGING_VOLUME, defaultVolume) : defaultVolume;
    }

    /**
     * @param newVolume new volume of speaker
     */
    public void updateSpeakerAgingVolume(JSONObject setting, int newVolume) {
        try {
            if (setting != null) {
                // Stored without any range check.
                setting.put(TAG_SPEAKER_AGING_VOLUME, newVolume);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_SPEAKER_AGING;
    }
}
