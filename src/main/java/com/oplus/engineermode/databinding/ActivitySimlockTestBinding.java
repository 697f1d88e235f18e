/*
 * Binds the SIM lock test screen: a RelativeLayout root holding three text views and three
 * LinearLayout sections. Callers either inflate the layout, which passes the new tree to bind, or
 * bind an existing tree. bind resolves all six children in a fixed order and builds the binding
 * only when each one is present. Otherwise it stops at the first gap and throws.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivitySimlockTestBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * operatorTypeId and opertorType are separate views with distinct ids; the spelling
     * opertorType matches its resource id opertor_type.
     */
    @NonNull
    public final TextView operatorTypeId;

    @NonNull
    public final TextView opertorType;

    @NonNull
    public final LinearLayout simlockDeviceLayout;

    @NonNull
    public final LinearLayout simlockOperatorIdLayout;

    @NonNull
    public final LinearLayout simlockOperatorLayout;

    @NonNull
    public final TextView simlockState;

    /**
     * Every argument comes from bind after a successful lookup, so each public field is non-null
     * once the binding is constructed.
     */
    private ActivitySimlockTestBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView operatorTypeId, @NonNull TextView opertorType,
            @NonNull LinearLayout simlockDeviceLayout,
            @NonNull LinearLayout simlockOperatorIdLayout,
            @NonNull LinearLayout simlockOperatorLayout, @NonNull TextView simlockState) {
        this.rootView = rootView;
        this.operatorTypeId = operatorTypeId;
        this.opertorType = opertorType;
        this.simlockDeviceLayout = simlockDeviceLayout;
        this.simlockOperatorIdLayout = simlockOperatorIdLayout;
        this.simlockOperatorLayout = simlockOperatorLayout;
        this.simlockState = simlockState;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySimlockTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySimlockTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A true attachToParent needs a non-null parent, since the view is inflated detached and
        // then added to it by hand.
        View root = inflater.inflate(R.layout.activity_simlock_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySimlockTestBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // The lookups run in field order, and the first one returning null breaks out with id
        // naming that view; later views are not looked up. For example, if operator_type_id and
        // opertor_type are found but simlock_device_layout is absent, id stays
        // R.id.simlock_device_layout and the exception message gives its resource name.
        missingId: {
            id = R.id.operator_type_id;
            TextView operatorTypeId = ViewBindings.findChildViewById(rootView, id);
            if (operatorTypeId == null) {
                break missingId;
            }

            id = R.id.opertor_type;
            TextView opertorType = ViewBindings.findChildViewById(rootView, id);
            if (opertorType == null) {
                break missingId;
            }

            id = R.id.simlock_device_layout;
            LinearLayout simlockDeviceLayout = ViewBindings.findChildViewById(rootView, id);
            if (simlockDeviceLayout == null) {
                break missingId;
            }

            id = R.id.simlock_operator_id_layout;
            LinearLayout simlockOperatorIdLayout = ViewBindings.findChildViewById(rootView, id);
            if (simlockOperatorIdLayout == null) {
                break missingId;
            }

            id = R.id.simlock_operator_layout;
            LinearLayout simlockOperatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (simlockOperatorLayout == null) {
                break missingId;
            }

            id = R.id.simlock_state;
            TextView simlockState = ViewBindings.findChildViewById(rootView, id);
            if (simlockState == null) {
                break missingId;
            }

            // A root view of any type other than RelativeLayout makes this cast throw
            // ClassCastException.
            return new ActivitySimlockTestBinding((RelativeLayout) rootView, operatorTypeId,
                    opertorType, simlockDeviceLayout, simlockOperatorIdLayout,
                    simlockOperatorLayout, simlockState);
        }
        // getResourceName turns the numeric id into the package-qualified resource name used in
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
