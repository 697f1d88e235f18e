package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.media.base.VideoPlayer;

/**
 * The type Video player binding.
 */
public final class VideoPlayerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The Video player.
     */
    @NonNull
    public final VideoPlayer videoPlayer;

    private VideoPlayerBinding(@NonNull FrameLayout rootView, @NonNull VideoPlayer videoPlayer) {
        this.rootView = rootView;
        this.videoPlayer = videoPlayer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate video player binding.
     *
     * @param inflater the inflater
     * @return the video player binding
     */
    @NonNull
    public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, the root is detached and has no container layout params.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate video player binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the video player binding
     */
    @NonNull
    public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the returned view the layout root for bind; the parent only contributes
        // layout params.
        View root = inflater.inflate(R.layout.video_player, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind video player binding.
     *
     * @param rootView the root view
     * @return the video player binding
     */
    @NonNull
    public static VideoPlayerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.videoPlayer;
            // The view with ID videoPlayer must be a VideoPlayer; any other view type with this ID
            // makes this assignment throw ClassCastException.
            VideoPlayer videoPlayer = ViewBindings.findChildViewById(rootView, id);
            if (videoPlayer == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout.
            return new VideoPlayerBinding((FrameLayout) rootView, videoPlayer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
