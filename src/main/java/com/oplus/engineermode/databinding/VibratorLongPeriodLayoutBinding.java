package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * The type Vibrator long period layout binding.
 */
public final class VibratorLongPeriodLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Cancel vibrate.
     */
    @NonNull
    public final Button cancelVibrate;

    /**
     * The Hyperthermia vibrate.
     */
    @NonNull
    public final Button hyperthermiaVibrate;

    /**
     * The Long vibrate.
     */
    @NonNull
    public final Button longVibrate;

    /**
     * The Mix vibrate.
     */
    @NonNull
    public final Button mixVibrate;

    /**
     * The Short vibrate.
     */
    @NonNull
    public final Button shortVibrate;

    /**
     * The Vibrate status.
     */
    @NonNull
    public final TextView vibrateStatus;

    private VibratorLongPeriodLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull Button cancelVibrate, @NonNull Button hyperthermiaVibrate,
            @NonNull Button longVibrate, @NonNull Button mixVibrate, @NonNull Button shortVibrate,
            @NonNull TextView vibrateStatus) {
        this.rootView = rootView;
        this.cancelVibrate = cancelVibrate;
        this.hyperthermiaVibrate = hyperthermiaVibrate;
        this.longVibrate = longVibrate;
        this.mixVibrate = mixVibrate;
        this.shortVibrate = shortVibrate;
        this.vibrateStatus = vibrateStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate vibrator long period layout binding.
     *
     * @param inflater the inflater
     * @return the vibrator long period layout binding
     */
    @NonNull
    public static VibratorLongPeriodLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root gets no container layout params and is returned detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate vibrator long period layout binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the vibrator long period layout binding
     */
    @NonNull
    public static VibratorLongPeriodLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself, which bind depends on; the
        // parent, if given, only supplies layout params.
        View root = inflater.inflate(R.layout.vibrator_long_period_layout, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind vibrator long period layout binding.
     *
     * @param rootView the root view
     * @return the vibrator long period layout binding
     */
    @NonNull
    public static VibratorLongPeriodLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Six views are required, looked up in order cancel, hyperthermia, long, mix, short, then
        // status. id is updated before each lookup, so when several are missing the exception
        // names only the first one in this order.
        missingId: {
            id = R.id.cancel_vibrate;
            Button cancelVibrate = ViewBindings.findChildViewById(rootView, id);
            if (cancelVibrate == null) {
                break missingId;
            }

            id = R.id.hyperthermia_vibrate;
            Button hyperthermiaVibrate = ViewBindings.findChildViewById(rootView, id);
            if (hyperthermiaVibrate == null) {
                break missingId;
            }

            id = R.id.long_vibrate;
            Button longVibrate = ViewBindings.findChildViewById(rootView, id);
            if (longVibrate == null) {
                break missingId;
            }

            id = R.id.mix_vibrate;
            Button mixVibrate = ViewBindings.findChildViewById(rootView, id);
            if (mixVibrate == null) {
                break missingId;
            }

            id = R.id.short_vibrate;
            Button shortVibrate = ViewBindings.findChildViewById(rootView, id);
            if (shortVibrate == null) {
                break missingId;
            }

            // The status view is a TextView, unlike the five buttons above; a view with this ID
            // that is not a TextView makes this assignment throw ClassCastException.
            id = R.id.vibrate_status;
            TextView vibrateStatus = ViewBindings.findChildViewById(rootView, id);
            if (vibrateStatus == null) {
                break missingId;
            }

            // Reached only after all six views are found; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new VibratorLongPeriodLayoutBinding((LinearLayout) rootView, cancelVibrate,
                    hyperthermiaVibrate, longVibrate, mixVibrate, shortVibrate, vibrateStatus);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
