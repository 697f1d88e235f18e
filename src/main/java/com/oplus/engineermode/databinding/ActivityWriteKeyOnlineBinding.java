/*
 * Binds the online key-writing layout, whose root LinearLayout has no child views looked up by id.
 * The same inflated view ends up in both fields: the private root behind getRoot and the public
 * rootView field.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.engineermode.R;

public final class ActivityWriteKeyOnlineBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Refers to the same LinearLayout object that getRoot returns, not to a child of it.
     */
    @NonNull
    public final LinearLayout rootView;

    private ActivityWriteKeyOnlineBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout rootView) {
        this.root = root;
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityWriteKeyOnlineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWriteKeyOnlineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A true attachToParent needs a non-null parent for the addView call below.
        View root = inflater.inflate(R.layout.activity_write_key_online, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWriteKeyOnlineBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Both constructor arguments are casts of the one view, so a root that is not a
        // LinearLayout throws ClassCastException here.
        LinearLayout rootView1 = (LinearLayout) rootView;
        return new ActivityWriteKeyOnlineBinding((LinearLayout) rootView, rootView1);
    }
}
