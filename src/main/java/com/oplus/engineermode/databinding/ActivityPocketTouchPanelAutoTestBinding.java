/*
 * Wraps the inflated pocket touch panel auto-test layout so callers get its root RelativeLayout
 * through the ViewBinding interface. Both inflate overloads funnel into bind, which checks the
 * view and stores it. No child views are looked up, so getRoot is the only accessor.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.engineermode.R;

public final class ActivityPocketTouchPanelAutoTestBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ActivityPocketTouchPanelAutoTestBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ActivityPocketTouchPanelAutoTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPocketTouchPanelAutoTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and added by hand afterwards, so a true attachToParent
        // needs a non-null parent or addView throws.
        View root = inflater.inflate(R.layout.activity_pocket_touch_panel_auto_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPocketTouchPanelAutoTestBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a RelativeLayout fails here with a ClassCastException.
        return new ActivityPocketTouchPanelAutoTestBinding((RelativeLayout) rootView);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
