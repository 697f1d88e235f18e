/*
 * Binds the after_sale_consumerir_test layout: a LinearLayout root with two text views plus pass
 * and fail buttons. inflate creates the tree detached and passes it to bind. bind resolves the
 * four children in order and returns a binding only if each one exists. A missing child stops the
 * lookups and becomes a NullPointerException naming that view's resource.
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

public final class AfterSaleConsumerirTestBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView asConsumerDriverTv;

    @NonNull
    public final Button asConsumerFailBt;

    @NonNull
    public final Button asConsumerPassBt;

    @NonNull
    public final TextView asConsumerTip;

    /**
     * Constructed only by bind after every lookup returned a view, which keeps the public fields
     * non-null.
     */
    private AfterSaleConsumerirTestBinding(@NonNull LinearLayout rootView,
            @NonNull TextView asConsumerDriverTv, @NonNull Button asConsumerFailBt,
            @NonNull Button asConsumerPassBt, @NonNull TextView asConsumerTip) {
        this.rootView = rootView;
        this.asConsumerDriverTv = asConsumerDriverTv;
        this.asConsumerFailBt = asConsumerFailBt;
        this.asConsumerPassBt = asConsumerPassBt;
        this.asConsumerTip = asConsumerTip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AfterSaleConsumerirTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AfterSaleConsumerirTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand, so attachToParent true with a null parent throws
        // from addView.
        View root = inflater.inflate(R.layout.after_sale_consumerir_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AfterSaleConsumerirTestBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Each break exits with id left on the view just looked up. For example, if
        // as_consumer_driver_tv and as_consumer_fail_bt are found but as_consumer_pass_bt is
        // missing, id is R.id.as_consumer_pass_bt and as_consumer_tip is never searched.
        missingId: {
            id = R.id.as_consumer_driver_tv;
            TextView asConsumerDriverTv = ViewBindings.findChildViewById(rootView, id);
            if (asConsumerDriverTv == null) {
                break missingId;
            }

            id = R.id.as_consumer_fail_bt;
            Button asConsumerFailBt = ViewBindings.findChildViewById(rootView, id);
            if (asConsumerFailBt == null) {
                break missingId;
            }

            id = R.id.as_consumer_pass_bt;
            Button asConsumerPassBt = ViewBindings.findChildViewById(rootView, id);
            if (asConsumerPassBt == null) {
                break missingId;
            }

            id = R.id.as_consumer_tip;
            TextView asConsumerTip = ViewBindings.findChildViewById(rootView, id);
            if (asConsumerTip == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; any other root type throws ClassCastException.
            return new AfterSaleConsumerirTestBinding((LinearLayout) rootView, asConsumerDriverTv,
                    asConsumerFailBt, asConsumerPassBt, asConsumerTip);
        }
        // Runs only after a break, turning id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
