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
 * The type Vibrator ram test layout binding.
 */
public final class VibratorRamTestLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The Notice.
     */
    @NonNull
    public final TextView notice;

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

    private VibratorRamTestLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView notice,
            @NonNull TextView result, @NonNull Button start) {
        this.rootView = rootView;
        this.notice = notice;
        this.result = result;
        this.start = start;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate vibrator ram test layout binding.
     *
     * @param inflater the inflater
     * @return the vibrator ram test layout binding
     */
    @NonNull
    public static VibratorRamTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no container layout params and no attachment.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate vibrator ram test layout binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the vibrator ram test layout binding
     */
    @NonNull
    public static VibratorRamTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so bind gets the layout root; parent only provides layout
        // params here.
        View root = inflater.inflate(R.layout.vibrator_ram_test_layout, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind vibrator ram test layout binding.
     *
     * @param rootView the root view
     * @return the vibrator ram test layout binding
     */
    @NonNull
    public static VibratorRamTestLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookup order is notice, result, start; id always holds the one being tried, so the
        // exception names the first missing view, for example result when result and start are
        // both absent.
        missingId: {
            id = R.id.notice;
            TextView notice = ViewBindings.findChildViewById(rootView, id);
            if (notice == null) {
                break missingId;
            }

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

            // All three views exist here; the cast still throws ClassCastException for a root that
            // is not a RelativeLayout.
            return new VibratorRamTestLayoutBinding((RelativeLayout) rootView, notice, result, start);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
