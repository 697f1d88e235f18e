/*
 * Gives named, typed access to the views of the gyroscope_self layout. inflate turns the layout
 * into a view tree and passes the root to bind. bind finds seventeen child views by ID in a fixed
 * order, and it builds an instance only if every one of them exists. When one is missing, bind
 * throws with that view's resource name. The fields include two buttons, a prompt and a result
 * text, a data LinearLayout, and diff, normal, nosie and self TextViews for each of x, y and z.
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
 * Narrows the ViewBinding getRoot contract to return a RelativeLayout.
 */
public final class GyroscopeSelfBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout data;

    @NonNull
    public final TextView diffX;

    @NonNull
    public final TextView diffY;

    @NonNull
    public final TextView diffZ;

    /**
     * Exit and start are separate buttons with separate IDs, and bind requires both; a layout that
     * omits either can't be bound.
     */
    @NonNull
    public final Button gBtnExitTest;

    @NonNull
    public final Button gBtnStartTest;

    @NonNull
    public final TextView normalX;

    @NonNull
    public final TextView normalY;

    @NonNull
    public final TextView normalZ;

    /**
     * The field name follows its ID, nosie_x, as it stands: underscores are dropped and the next
     * letter is upper-cased.
     */
    @NonNull
    public final TextView nosieX;

    @NonNull
    public final TextView nosieY;

    @NonNull
    public final TextView nosieZ;

    @NonNull
    public final TextView prompt;

    @NonNull
    public final TextView result;

    @NonNull
    public final TextView selfX;

    @NonNull
    public final TextView selfY;

    @NonNull
    public final TextView selfZ;

    /**
     * Private, with bind as the only caller, so each argument has already been checked for null
     * before it is stored.
     */
    private GyroscopeSelfBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout data,
            @NonNull TextView diffX, @NonNull TextView diffY, @NonNull TextView diffZ,
            @NonNull Button gBtnExitTest, @NonNull Button gBtnStartTest,
            @NonNull TextView normalX, @NonNull TextView normalY, @NonNull TextView normalZ,
            @NonNull TextView nosieX, @NonNull TextView nosieY, @NonNull TextView nosieZ,
            @NonNull TextView prompt, @NonNull TextView result, @NonNull TextView selfX,
            @NonNull TextView selfY, @NonNull TextView selfZ) {
        this.rootView = rootView;
        this.data = data;
        this.diffX = diffX;
        this.diffY = diffY;
        this.diffZ = diffZ;
        this.gBtnExitTest = gBtnExitTest;
        this.gBtnStartTest = gBtnStartTest;
        this.normalX = normalX;
        this.normalY = normalY;
        this.normalZ = normalZ;
        this.nosieX = nosieX;
        this.nosieY = nosieY;
        this.nosieZ = nosieZ;
        this.prompt = prompt;
        this.result = result;
        this.selfX = selfX;
        this.selfY = selfY;
        this.selfZ = selfZ;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the root stored at construction; the same instance comes back on every call.
        return rootView;
    }

    @NonNull
    public static GyroscopeSelfBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the tree stays detached and gets no container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GyroscopeSelfBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach fixed at false the inflater returns the layout root, which is the view bind
        // expects; the parent, if given, only supplies layout params.
        View root = inflater.inflate(R.layout.gyroscope_self, parent, false);
        if (attachToParent) {
            // Attaching here instead of inside inflate leaves root pointing at the layout root;
            // parent must be non-null on this path.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GyroscopeSelfBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so a break leaves it on the ID that could not be found.
        int id;
        // Control reaches the line after this block only through a break, which means some
        // required view is missing.
        missingId: {
            id = R.id.data;
            LinearLayout data = ViewBindings.findChildViewById(rootView, id);
            if (data == null) {
                break missingId;
            }

            id = R.id.diff_x;
            TextView diffX = ViewBindings.findChildViewById(rootView, id);
            if (diffX == null) {
                break missingId;
            }

            id = R.id.diff_y;
            TextView diffY = ViewBindings.findChildViewById(rootView, id);
            if (diffY == null) {
                break missingId;
            }

            id = R.id.diff_z;
            TextView diffZ = ViewBindings.findChildViewById(rootView, id);
            if (diffZ == null) {
                break missingId;
            }

            // g_btn_exit_test and result are also IDs that GyroscopeGraphBinding binds; each
            // lookup searches only this rootView's descendants, so the two bindings resolve them
            // independently.
            id = R.id.g_btn_exit_test;
            Button gBtnExitTest = ViewBindings.findChildViewById(rootView, id);
            if (gBtnExitTest == null) {
                break missingId;
            }

            id = R.id.g_btn_start_test;
            Button gBtnStartTest = ViewBindings.findChildViewById(rootView, id);
            if (gBtnStartTest == null) {
                break missingId;
            }

            id = R.id.normal_x;
            TextView normalX = ViewBindings.findChildViewById(rootView, id);
            if (normalX == null) {
                break missingId;
            }

            id = R.id.normal_y;
            TextView normalY = ViewBindings.findChildViewById(rootView, id);
            if (normalY == null) {
                break missingId;
            }

            id = R.id.normal_z;
            TextView normalZ = ViewBindings.findChildViewById(rootView, id);
            if (normalZ == null) {
                break missingId;
            }

            id = R.id.nosie_x;
            TextView nosieX = ViewBindings.findChildViewById(rootView, id);
            if (nosieX == null) {
                break missingId;
            }

            id = R.id.nosie_y;
            TextView nosieY = ViewBindings.findChildViewById(rootView, id);
            if (nosieY == null) {
                break missingId;
            }

            id = R.id.nosie_z;
            TextView nosieZ = ViewBindings.findChildViewById(rootView, id);
            if (nosieZ == null) {
                break missingId;
            }

            id = R.id.prompt;
            TextView prompt = ViewBindings.findChildViewById(rootView, id);
            if (prompt == null) {
                break missingId;
            }

            id = R.id.result;
            TextView result = ViewBindings.findChildViewById(rootView, id);
            if (result == null) {
                break missingId;
            }

            id = R.id.self_x;
            TextView selfX = ViewBindings.findChildViewById(rootView, id);
            if (selfX == null) {
                break missingId;
            }

            id = R.id.self_y;
            TextView selfY = ViewBindings.findChildViewById(rootView, id);
            if (selfY == null) {
                break missingId;
            }

            id = R.id.self_z;
            TextView selfZ = ViewBindings.findChildViewById(rootView, id);
            if (selfZ == null) {
                break missingId;
            }

            // Every one of the seventeen views was found; this cast still throws
            // ClassCastException if the layout root isn't a RelativeLayout.
            return new GyroscopeSelfBinding((RelativeLayout) rootView, data, diffX, diffY, diffZ,
                    gBtnExitTest, gBtnStartTest, normalX, normalY, normalZ, nosieX, nosieY, nosieZ,
                    prompt, result, selfX, selfY, selfZ);
        }
        // Example: if data and diff_x are found but diff_y is missing, id equals R.id.diff_y here,
        // so the message names diff_y's resource.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view stops binding with an exception, so bind never returns a binding that has
        // a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
