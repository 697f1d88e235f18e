package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * The type Vibrator f 0 calibration layout binding.
 */
public final class VibratorF0CalibrationLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The Result.
     */
    @NonNull
    public final TextView result;

    /**
     * The Start.
     */
    @NonNull
    public final Button start;

    private VibratorF0CalibrationLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView result, @NonNull Button start) {
        this.rootView = rootView;
        this.result = result;
        this.start = start;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate vibrator f 0 calibration layout binding.
     *
     * @param inflater the inflater
     * @return the vibrator f 0 calibration layout binding
     */
    @NonNull
    public static VibratorF0CalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root keeps no container layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate vibrator f 0 calibration layout binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the vibrator f 0 calibration layout binding
     */
    @NonNull
    public static VibratorF0CalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout root rather than the parent, which bind
        // needs; parent still sets the layout params.
        View root = inflater.inflate(R.layout.vibrator_f0_calibration_layout, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind vibrator f 0 calibration layout binding.
     *
     * @param rootView the root view
     * @return the vibrator f 0 calibration layout binding
     */
    @NonNull
    public static VibratorF0CalibrationLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Only the path where both views are found returns; any break falls through to the throw,
        // naming the ID held in id at that moment.
        missingId: {
            id = R.id.result;
            TextView result = ViewBindings.findChildViewById(rootView, id);
            if (result == null) {
                break missingId;
            }

            id = R.id.start;
            Button start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout fails this cast with ClassCastException.
            return new VibratorF0CalibrationLayoutBinding((RelativeLayout) rootView, result, start);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
