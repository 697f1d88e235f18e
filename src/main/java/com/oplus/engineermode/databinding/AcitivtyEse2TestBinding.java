/*
 * Binds the acitivty_ese2_test layout to typed fields: inflate turns the layout resource into a
 * view tree and hands its root to bind, which looks up the notSupport text, the recycler view and
 * the testALL button under that root and wraps them with the root LinearLayout. Callers either
 * inflate fresh views or call bind on an existing tree. Both paths end in bind, so a layout
 * missing any of the three IDs fails the same way, with a NullPointerException naming the ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class AcitivtyEse2TestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notSupport;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button testALL;

  private AcitivtyEse2TestBinding(@NonNull LinearLayout rootView, @NonNull TextView notSupport,
      @NonNull RecyclerView recyclerView, @NonNull Button testALL) {
    this.rootView = rootView;
    this.notSupport = notSupport;
    this.recyclerView = recyclerView;
    this.testALL = testALL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcitivtyEse2TestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcitivtyEse2TestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root with the parent's
    // layout parameters while still returning the root itself; attaching here would return the
    // parent instead, and bind would be handed the wrong view.
    View root = inflater.inflate(R.layout.acitivty_ese2_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcitivtyEse2TestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.notSupport;
      TextView notSupport = ViewBindings.findChildViewById(rootView, id);
      if (notSupport == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.testALL;
      Button testALL = ViewBindings.findChildViewById(rootView, id);
      if (testALL == null) {
        break missingId;
      }

      return new AcitivtyEse2TestBinding((LinearLayout) rootView, notSupport, recyclerView, testALL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
