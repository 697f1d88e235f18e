/*
 * Binds the sim_detect_layout resource, a RelativeLayout root holding a LinearLayout and a state
 * TextView for each of sim1 and sim2. inflate produces the tree, and bind resolves the four
 * children by id before handing them to the private constructor, so every public field is non-null
 * once an instance exists. A missing child aborts bind with a NullPointerException carrying that
 * child's resource name.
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

public final class SimDetectLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout sim1Layout;

  @NonNull
  public final TextView sim1State;

  @NonNull
  public final LinearLayout sim2Layout;

  @NonNull
  public final TextView sim2State;

  private SimDetectLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout sim1Layout, @NonNull TextView sim1State,
      @NonNull LinearLayout sim2Layout, @NonNull TextView sim2State) {
    this.rootView = rootView;
    this.sim1Layout = sim1Layout;
    this.sim1State = sim1State;
    this.sim2Layout = sim2Layout;
    this.sim2State = sim2State;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimDetectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated root carries no container layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimDetectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value; when attachToParent is true the
    // root is added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.sim_detect_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimDetectLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The sim1 views are checked before the sim2 views; with both sim1_state and sim2_layout
      // absent, the break at sim1_state is taken and only that id is reported.
      id = R.id.sim1_layout;
      LinearLayout sim1Layout = ViewBindings.findChildViewById(rootView, id);
      if (sim1Layout == null) {
        break missingId;
      }

      id = R.id.sim1_state;
      TextView sim1State = ViewBindings.findChildViewById(rootView, id);
      if (sim1State == null) {
        break missingId;
      }

      id = R.id.sim2_layout;
      LinearLayout sim2Layout = ViewBindings.findChildViewById(rootView, id);
      if (sim2Layout == null) {
        break missingId;
      }

      id = R.id.sim2_state;
      TextView sim2State = ViewBindings.findChildViewById(rootView, id);
      if (sim2State == null) {
        break missingId;
      }

      return new SimDetectLayoutBinding((RelativeLayout) rootView, sim1Layout, sim1State,
          sim2Layout, sim2State);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
