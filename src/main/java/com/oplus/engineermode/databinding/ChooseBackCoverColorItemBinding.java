/*
 * Wraps the choose_back_cover_color_item layout and exposes its image button and text view as
 * typed fields. Both inflate overloads build the view tree and pass it to bind. bind looks up each
 * required child, throws on the first one that is absent, and otherwise creates the instance
 * through the private constructor, so a returned binding holds non-null views.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ChooseBackCoverColorItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton previewImagebutton;

    @NonNull
    public final TextView summaryTextview;

    /**
     * Private, so bind is the only way to create an instance, and every argument has passed its
     * null check before it gets here.
     */
    private ChooseBackCoverColorItemBinding(@NonNull RelativeLayout rootView,
                                            @NonNull ImageButton previewImagebutton, @NonNull TextView summaryTextview) {
        this.rootView = rootView;
        this.previewImagebutton = previewImagebutton;
        this.summaryTextview = summaryTextview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChooseBackCoverColorItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChooseBackCoverColorItemBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater compute layout parameters for the root, while false
        // delays attaching so it happens below only when the caller asks for it.
        final View root = inflater.inflate(R.layout.choose_back_cover_color_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ChooseBackCoverColorItemBinding.bind(root);
    }

    @NonNull
    public static ChooseBackCoverColorItemBinding bind(@NonNull View rootView) {
        // The first required view that is missing breaks out and is reported by its ID.
        int id;
        missingId:
        {
            id = R.id.preview_imagebutton;
            ImageButton previewImagebutton = ViewBindings.findChildViewById(rootView, id);
            if (previewImagebutton == null) {
                break missingId;
            }

            id = R.id.summary_textview;
            TextView summaryTextview = ViewBindings.findChildViewById(rootView, id);
            if (summaryTextview == null) {
                break missingId;
            }

            // The cast requires the layout root to be a RelativeLayout; any other root type throws
            // ClassCastException here instead of the missing-view exception.
            return new ChooseBackCoverColorItemBinding((RelativeLayout) rootView, previewImagebutton,
                    summaryTextview);
        }
        // getResourceName returns the package-qualified name, so a missing text view gives
        // "Missing required view with ID: com.oplus.engineermode:id/summary_textview".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
