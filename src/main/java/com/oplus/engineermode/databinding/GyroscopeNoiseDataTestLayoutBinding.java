/*
 * Binds the views of the gyroscope_noise_data_test_layout layout to final fields, so callers can
 * work with them by name. inflate builds the view tree and defers to bind. bind resolves sixteen
 * child IDs one after another against the root and stops at the first one it can't find, reporting
 * that ID's resource name in a NullPointerException. The views fall into two groups: four shared
 * ones (two noise texts, a start button and a verify result text) and, for each of x, y and z, a
 * LinearLayout with avg, max and min TextViews.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * getRoot is the one ViewBinding method, and here it returns the concrete RelativeLayout type.
 */
public final class GyroscopeNoiseDataTestLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView p2pNoiseTv;

    @NonNull
    public final TextView rmsNoiseTv;

    @NonNull
    public final Button startBtn;

    @NonNull
    public final TextView verifyResultTv;

    @NonNull
    public final TextView xAvgTv;

    /**
     * Each axis has its own LinearLayout, but bind looks up every TextView from the root rather
     * than through that layout, so the fields don't depend on how the views are nested.
     */
    @NonNull
    public final LinearLayout xDataLayout;

    @NonNull
    public final TextView xMaxTv;

    @NonNull
    public final TextView xMinTv;

    @NonNull
    public final TextView yAvgTv;

    @NonNull
    public final LinearLayout yDataLayout;

    @NonNull
    public final TextView yMaxTv;

    @NonNull
    public final TextView yMinTv;

    @NonNull
    public final TextView zAvgTv;

    @NonNull
    public final LinearLayout zDataLayout;

    @NonNull
    public final TextView zMaxTv;

    @NonNull
    public final TextView zMinTv;

    /**
     * Reached only from bind, which passes an argument here only after it has proved that argument
     * non-null, so all sixteen public fields are non-null for the life of the instance.
     */
    private GyroscopeNoiseDataTestLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView p2pNoiseTv, @NonNull TextView rmsNoiseTv, @NonNull Button startBtn,
            @NonNull TextView verifyResultTv, @NonNull TextView xAvgTv,
            @NonNull LinearLayout xDataLayout, @NonNull TextView xMaxTv, @NonNull TextView xMinTv,
            @NonNull TextView yAvgTv, @NonNull LinearLayout yDataLayout, @NonNull TextView yMaxTv,
            @NonNull TextView yMinTv, @NonNull TextView zAvgTv, @NonNull LinearLayout zDataLayout,
            @NonNull TextView zMaxTv, @NonNull TextView zMinTv) {
        this.rootView = rootView;
        this.p2pNoiseTv = p2pNoiseTv;
        this.rmsNoiseTv = rmsNoiseTv;
        this.startBtn = startBtn;
        this.verifyResultTv = verifyResultTv;
        this.xAvgTv = xAvgTv;
        this.xDataLayout = xDataLayout;
        this.xMaxTv = xMaxTv;
        this.xMinTv = xMinTv;
        this.yAvgTv = yAvgTv;
        this.yDataLayout = yDataLayout;
        this.yMaxTv = yMaxTv;
        this.yMinTv = yMinTv;
        this.zAvgTv = zAvgTv;
        this.zDataLayout = zDataLayout;
        this.zMaxTv = zMaxTv;
        this.zMinTv = zMinTv;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // The same RelativeLayout given to the constructor; it is never replaced.
        return rootView;
    }

    @NonNull
    public static GyroscopeNoiseDataTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no container: the root receives no parent layout params and
        // isn't added to any view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GyroscopeNoiseDataTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is fixed to false so the inflater returns the layout root itself; the parent only
        // shapes the layout params, and attaching is done separately below.
        View root = inflater.inflate(R.layout.gyroscope_noise_data_test_layout, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent has to be non-null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GyroscopeNoiseDataTestLayoutBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so when a lookup fails it identifies the ID for the error
        // message after the block.
        int id;
        // The labelled block gives each failed lookup one shared exit, which skips the constructor
        // call.
        missingId: {
            id = R.id.p2p_noise_tv;
            // Returns null if no descendant of rootView carries this ID; the result is cast to
            // TextView by assignment.
            TextView p2pNoiseTv = ViewBindings.findChildViewById(rootView, id);
            if (p2pNoiseTv == null) {
                break missingId;
            }

            id = R.id.rms_noise_tv;
            TextView rmsNoiseTv = ViewBindings.findChildViewById(rootView, id);
            if (rmsNoiseTv == null) {
                break missingId;
            }

            id = R.id.start_btn;
            Button startBtn = ViewBindings.findChildViewById(rootView, id);
            if (startBtn == null) {
                break missingId;
            }

            id = R.id.verify_result_tv;
            TextView verifyResultTv = ViewBindings.findChildViewById(rootView, id);
            if (verifyResultTv == null) {
                break missingId;
            }

            id = R.id.x_avg_tv;
            TextView xAvgTv = ViewBindings.findChildViewById(rootView, id);
            if (xAvgTv == null) {
                break missingId;
            }

            // A view with this ID that isn't a LinearLayout fails at this assignment with
            // ClassCastException, not with the missing-view error.
            id = R.id.x_data_layout;
            LinearLayout xDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (xDataLayout == null) {
                break missingId;
            }

            id = R.id.x_max_tv;
            TextView xMaxTv = ViewBindings.findChildViewById(rootView, id);
            if (xMaxTv == null) {
                break missingId;
            }

            id = R.id.x_min_tv;
            TextView xMinTv = ViewBindings.findChildViewById(rootView, id);
            if (xMinTv == null) {
                break missingId;
            }

            id = R.id.y_avg_tv;
            TextView yAvgTv = ViewBindings.findChildViewById(rootView, id);
            if (yAvgTv == null) {
                break missingId;
            }

            id = R.id.y_data_layout;
            LinearLayout yDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (yDataLayout == null) {
                break missingId;
            }

            id = R.id.y_max_tv;
            TextView yMaxTv = ViewBindings.findChildViewById(rootView, id);
            if (yMaxTv == null) {
                break missingId;
            }

            id = R.id.y_min_tv;
            TextView yMinTv = ViewBindings.findChildViewById(rootView, id);
            if (yMinTv == null) {
                break missingId;
            }

            id = R.id.z_avg_tv;
            // The order of these checks decides which ID gets reported: if both y_avg_tv and
            // z_min_tv are absent, only y_avg_tv is named because it is checked first.
            TextView zAvgTv = ViewBindings.findChildViewById(rootView, id);
            if (zAvgTv == null) {
                break missingId;
            }

            id = R.id.z_data_layout;
            LinearLayout zDataLayout = ViewBindings.findChildViewById(rootView, id);
            if (zDataLayout == null) {
                break missingId;
            }

            id = R.id.z_max_tv;
            TextView zMaxTv = ViewBindings.findChildViewById(rootView, id);
            if (zMaxTv == null) {
                break missingId;
            }

            id = R.id.z_min_tv;
            TextView zMinTv = ViewBindings.findChildViewById(rootView, id);
            if (zMinTv == null) {
                break missingId;
            }

            // All sixteen lookups succeeded; the cast on rootView still throws ClassCastException
            // if the root isn't a RelativeLayout.
            return new GyroscopeNoiseDataTestLayoutBinding((RelativeLayout) rootView, p2pNoiseTv,
                    rmsNoiseTv, startBtn, verifyResultTv, xAvgTv, xDataLayout, xMaxTv, xMinTv,
                    yAvgTv, yDataLayout, yMaxTv, yMinTv, zAvgTv, zDataLayout, zMaxTv, zMinTv);
        }
        // At this point id holds the first ID whose lookup returned null, and getResourceName
        // turns it into the resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception escapes bind and both inflate overloads, so no caller ever receives a
        // binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
