/*
 * Wraps VideoView so that its completion and error listeners, installed once in the constructor,
 * forward to a single Callback set later.
 */
package com.oplus.engineermode.media.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Full-screen video view that tells its screen when playback completes or fails.
 */
public class VideoPlayer extends VideoView {

    public interface Callback {
        void onComplete();

        void onError();
    }

    /**
     * Null until setCallback runs; events that arrive before then are dropped.
     */
    private Callback mCallback;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(mp -> {
            if (mCallback != null) {
                mCallback.onComplete();
            }
        });
        setOnErrorListener((mp, what, extra) -> {
            if (mCallback != null) {
                mCallback.onError();
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // the completion listener is not also called.
            return true;
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
