package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * The type Vibrator oneshot layout binding.
 */
public final class VibratorOneshotLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The Start.
     */
    @NonNull
    public final Button start;

    private VibratorOneshotLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button start) {
        this.rootView = rootView;
        this.start = start;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate vibrator oneshot layout binding.
     *
     * @param inflater the inflater
     * @return the vibrator oneshot layout binding
     */
    @NonNull
    public static VibratorOneshotLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is inflated without container layout params and not
        // attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate vibrator oneshot layout binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the vibrator oneshot layout binding
     */
    @NonNull
    public static VibratorOneshotLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the layout root for bind, while parent still
        // shapes its layout params.
        View root = inflater.inflate(R.layout.vibrator_oneshot_layout, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind vibrator oneshot layout binding.
     *
     * @param rootView the root view
     * @return the vibrator oneshot layout binding
     */
    @NonNull
    public static VibratorOneshotLayoutBinding bind(@NonNull View rootView) {
        int id;
        // With a single required view, a failed lookup always reports the start ID.
        missingId: {
            id = R.id.start;
            Button start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a RelativeLayout.
            return new VibratorOneshotLayoutBinding((RelativeLayout) rootView, start);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
