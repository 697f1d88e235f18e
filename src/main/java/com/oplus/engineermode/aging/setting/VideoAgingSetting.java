package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get/Update video playback(codec) aging setting from aging test setting string.
 */
public class VideoAgingSetting extends AgingItemSetting {
    private static final String TAG = "VideoAgingSetting";
    private static final String TAG_VIDEO_AGING = "video_aging";
    private static final String TAG_VIDEO_AGING_VOLUME = "video_aging_volume";


    /**
     * 5 * 60 = 300 seconds, returned when no positive per-round duration is configured.
     */
    private static final int DEFAULT_VIDEO_AGING_DURATION = 5 * 60;

    private static VideoAgingSetting sVideoAgingSetting;

    private VideoAgingSetting() {

    }

    /**
     * get instance of VideoAgingSetting
     *
     * @return VideoAgingSetting instance
     */
    public static synchronized VideoAgingSetting getInstance() {
        if (sVideoAgingSetting == null) {
            sVideoAgingSetting = new VideoAgingSetting();
        }
        return sVideoAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_VIDEO_AGING;
    }

    /**
     * get aging volume
     *
     * @param agingSetting aging test setting string
     * @return int - aging volume clamped to the range 0 to 100
     */
    public int getVideoAgingVolume(JSONObject agingSetting) {
        // optInt without a default returns 0 when the key is absent, so a missing volume and a
        // null setting both give 0. Stored values are clamped, e.g. 150 becomes 100 and -5 becomes
        // 0.
        return agingSetting != null ? Math.min(Math.max(agingSetting.optInt(
                TAG_VIDEO_AGING_VOLUME), 0),100) : 0;
    }

    /**
     * update video aging volume
     *
     * @param agingSetting aging test setting string
     * @param agingVolume  aging volume
     */
    public void updateVideoAgingVolume(JSONObject agingSetting, int agingVolume) {
        if (agingSetting != null) {
            try {
                // Stored without clamping. The 0 to 100 limit is applied only when read back.
                agingSetting.put(TAG_VIDEO_AGING_VOLUME, agingVolume);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * get video aging time duration
     *
     * @param agingSetting aging test setting string
     * @return video aging test time in seconds
     */
    public int getVideoAgingDuration(JSONObject agingSetting) {
        if (agingSetting != null) {
            // Taken from the base class's per-round duration, not from a video-specific key. Zero
            // or negative falls back to 300 s.
            int agingDuration = getAgingItemDurationPerRound(agingSetting);
            return agingDuration > 0 ? agingDuration : DEFAULT_VIDEO_AGING_DURATION;
        }
        return DEFAULT_VIDEO_AGING_DURATION;
    }
}
