package com.oplus.engineermode.audio;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The phone's audio manager takes "key=value" pairs with or without the closing ';'; the host's
 * shadow insists on it, so the pair is closed before it is stored. A query answers, as the HAL
 * does, "key=value" for each asked key that was set, joined by ';'.
 */
@Implements(AudioManager.class)
public class HostAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        StringBuilder reply = new StringBuilder();
        for (String key : keys.split(";")) {
            String value = getParameter(key);
            if (value != null) {
                reply.append(reply.length() == 0 ? "" : ";").append(key).append('=').append(value);
            }
        }
        return reply.toString();
    }
}
