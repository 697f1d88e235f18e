/*
 * Binds the RF tool wizard layout, exposing its cancel button and result text view alongside the
 * root LinearLayout. inflate builds the view tree and hands it to bind. bind looks up each
 * required child in a fixed order, then either constructs the binding or throws, naming the first
 * missing view.
 */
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

public final class ActivityRftoolWizardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final TextView resultShow;

    private ActivityRftoolWizardBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
            @NonNull TextView resultShow) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.resultShow = resultShow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRftoolWizardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRftoolWizardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout parameters, and attaching is done by hand below, so
        // a true attachToParent with a null parent throws.
        View root = inflater.inflate(R.layout.activity_rftool_wizard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRftoolWizardBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Any break leaves this block with id still set to the view that was not found. For
        // example, if btnCancel is found but resultShow is missing, id stays R.id.resultShow for
        // the message below.
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.resultShow;
            TextView resultShow = ViewBindings.findChildViewById(rootView, id);
            if (resultShow == null) {
                break missingId;
            }

            // Reached only when both children were found; a root that is not a LinearLayout fails
            // the cast here.
            return new ActivityRftoolWizardBinding((LinearLayout) rootView, btnCancel, resultShow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
