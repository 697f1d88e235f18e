package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * The type Vibrator test binding.
 */
public final class VibratorTestBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The Vibrate.
     */
    @NonNull
    public final TextView vibrate;

    private VibratorTestBinding(@NonNull RelativeLayout rootView, @NonNull TextView vibrate) {
        this.rootView = rootView;
        this.vibrate = vibrate;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate vibrator test binding.
     *
     * @param inflater the inflater
     * @return the vibrator test binding
     */
    @NonNull
    public static VibratorTestBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root is not attached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate vibrator test binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the vibrator test binding
     */
    @NonNull
    public static VibratorTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the returned view is the layout root bind expects; attaching, if
        // asked, is done below.
        View root = inflater.inflate(R.layout.vibrator_test, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind vibrator test binding.
     *
     * @param rootView the root view
     * @return the vibrator test binding
     */
    @NonNull
    public static VibratorTestBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.vibrate;
            // The vibrate view is a TextView; a view with this ID of another type makes this
            // assignment throw ClassCastException.
            TextView vibrate = ViewBindings.findChildViewById(rootView, id);
            if (vibrate == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a RelativeLayout.
            return new VibratorTestBinding((RelativeLayout) rootView, vibrate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
