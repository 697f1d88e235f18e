/*
 * Binds the barometer data display layout, a LinearLayout root with a ListView named list and a
 * TextView named time. Callers inflate through either inflate overload or wrap an existing view
 * with bind. bind resolves both children in turn and throws if either is absent, so a returned
 * object always holds non-null references.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class BarometerDiaplayDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView time;

  private BarometerDiaplayDataBinding(@NonNull LinearLayout rootView, @NonNull ListView list,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.list = list;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarometerDiaplayDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is returned standalone without container
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarometerDiaplayDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here, and attaching happens through the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.barometer_diaplay_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarometerDiaplayDataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is updated before each lookup, so the throw below can name whichever of list or time
      // was missing first.
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast to succeed.
      return new BarometerDiaplayDataBinding((LinearLayout) rootView, list, time);
    }
    // The message is built from the resource name rather than the raw numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
