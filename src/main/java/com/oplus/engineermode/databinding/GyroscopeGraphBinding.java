/*
 * Holds typed references to the views of the gyroscope_graph layout, so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind looks up thirteen child views by ID and builds an instance only when all of them are
 * present; the first missing ID ends in an exception that names it. Every field is set once in the
 * constructor, and getRoot hands back the RelativeLayout that the tree hangs from.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.gyroscope.WaveView;

/**
 * Implementing ViewBinding exposes getRoot through a common interface, and here its return type is
 * narrowed to RelativeLayout.
 */
public final class GyroscopeGraphBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView colorX;

    @NonNull
    public final ImageView colorY;

    @NonNull
    public final ImageView colorZ;

    @NonNull
    public final TextView dataX;

    @NonNull
    public final TextView dataY;

    @NonNull
    public final TextView dataZ;

    @NonNull
    public final Button gBtnExitTest;

    @NonNull
    public final TextView result;

    @NonNull
    public final TextView textX;

    @NonNull
    public final TextView textY;

    @NonNull
    public final TextView textZ;

    @NonNull
    public final LinearLayout top;

    /**
     * A WaveView from the gyroscope package rather than a platform widget; the assignment in bind
     * succeeds only if the view with R.id.wave is of this type.
     */
    @NonNull
    public final WaveView wave;

    /**
     * Private, so instances come only from bind, and only after each argument has been checked for
     * null.
     */
    private GyroscopeGraphBinding(@NonNull RelativeLayout rootView, @NonNull ImageView colorX,
            @NonNull ImageView colorY, @NonNull ImageView colorZ, @NonNull TextView dataX,
            @NonNull TextView dataY, @NonNull TextView dataZ, @NonNull Button gBtnExitTest,
            @NonNull TextView result, @NonNull TextView textX, @NonNull TextView textY,
            @NonNull TextView textZ, @NonNull LinearLayout top, @NonNull WaveView wave) {
        this.rootView = rootView;
        this.colorX = colorX;
        this.colorY = colorY;
        this.colorZ = colorZ;
        this.dataX = dataX;
        this.dataY = dataY;
        this.dataZ = dataZ;
        this.gBtnExitTest = gBtnExitTest;
        this.result = result;
        this.textX = textX;
        this.textY = textY;
        this.textZ = textZ;
        this.top = top;
        this.wave = wave;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the same view on every call, typed as RelativeLayout so callers need no cast.
        return rootView;
    }

    @NonNull
    public static GyroscopeGraphBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from a container and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GyroscopeGraphBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to supply layout params and attach is always false here, so
        // the call returns the layout's own root; with attach set to true it would return the
        // parent, and bind would search the wrong view.
        View root = inflater.inflate(R.layout.gyroscope_graph, parent, false);
        if (attachToParent) {
            // Precondition: parent must not be null when attachToParent is true, or this call
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GyroscopeGraphBinding bind(@NonNull View rootView) {
        // Declared outside the block so that, after a break, it still holds the ID whose lookup
        // failed.
        int id;
        // Any lookup that returns null breaks out of this block, so reaching the return inside it
        // means all thirteen views were found.
        missingId: {
            id = R.id.color_x;
            // findChildViewById searches the descendants of rootView and returns null when no view
            // has the ID; the result is cast to the variable's type.
            ImageView colorX = ViewBindings.findChildViewById(rootView, id);
            if (colorX == null) {
                break missingId;
            }

            id = R.id.color_y;
            ImageView colorY = ViewBindings.findChildViewById(rootView, id);
            if (colorY == null) {
                break missingId;
            }

            id = R.id.color_z;
            ImageView colorZ = ViewBindings.findChildViewById(rootView, id);
            if (colorZ == null) {
                break missingId;
            }

            id = R.id.data_x;
            TextView dataX = ViewBindings.findChildViewById(rootView, id);
            if (dataX == null) {
                break missingId;
            }

            id = R.id.data_y;
            TextView dataY = ViewBindings.findChildViewById(rootView, id);
            if (dataY == null) {
                break missingId;
            }

            id = R.id.data_z;
            TextView dataZ = ViewBindings.findChildViewById(rootView, id);
            if (dataZ == null) {
                break missingId;
            }

            id = R.id.g_btn_exit_test;
            Button gBtnExitTest = ViewBindings.findChildViewById(rootView, id);
            if (gBtnExitTest == null) {
                break missingId;
            }

            id = R.id.result;
            TextView result = ViewBindings.findChildViewById(rootView, id);
            if (result == null) {
                break missingId;
            }

            id = R.id.text_x;
            TextView textX = ViewBindings.findChildViewById(rootView, id);
            if (textX == null) {
                break missingId;
            }

            id = R.id.text_y;
            TextView textY = ViewBindings.findChildViewById(rootView, id);
            if (textY == null) {
                break missingId;
            }

            id = R.id.text_z;
            TextView textZ = ViewBindings.findChildViewById(rootView, id);
            if (textZ == null) {
                break missingId;
            }

            id = R.id.top;
            LinearLayout top = ViewBindings.findChildViewById(rootView, id);
            if (top == null) {
                break missingId;
            }

            id = R.id.wave;
            WaveView wave = ViewBindings.findChildViewById(rootView, id);
            if (wave == null) {
                break missingId;
            }

            // Even when every child is found, this cast throws ClassCastException if the layout
            // root is not a RelativeLayout.
            return new GyroscopeGraphBinding((RelativeLayout) rootView, colorX, colorY, colorZ,
                    dataX, dataY, dataZ, gBtnExitTest, result, textX, textY, textZ, top, wave);
        }
        // Example: if color_x and color_y are found but color_z is not, id still equals
        // R.id.color_z, so the message names that resource and the two earlier finds are dropped.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means bind and inflate never hand out a partly filled
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
