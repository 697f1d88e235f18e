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
 * The type Vibrator impedance layout binding.
 */
public final class VibratorImpedanceLayoutBinding implements ViewBinding {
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

    private VibratorImpedanceLayoutBinding(@NonNull RelativeLayout rootView,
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
     * Inflate vibrator impedance layout binding.
     *
     * @param inflater the inflater
     * @return the vibrator impedance layout binding
     */
    @NonNull
    public static VibratorImpedanceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attach, so no container layout params apply.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate vibrator impedance layout binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the vibrator impedance layout binding
     */
    @NonNull
    public static VibratorImpedanceLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is never attached by the inflater; this keeps the returned view the layout root
        // that bind expects.
        View root = inflater.inflate(R.layout.vibrator_impedance_layout, parent, false);
        if (attachToParent) {
            // Fails with NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind vibrator impedance layout binding.
     *
     * @param rootView the root view
     * @return the vibrator impedance layout binding
     */
    @NonNull
    public static VibratorImpedanceLayoutBinding bind(@NonNull View rootView) {
        int id;
        // result is checked before start, so if both are missing the message names result.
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

            // Throws ClassCastException unless the inflated root is a RelativeLayout.
            return new VibratorImpedanceLayoutBinding((RelativeLayout) rootView, result, start);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
