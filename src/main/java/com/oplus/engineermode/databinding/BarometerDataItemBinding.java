/*
 * Binds the barometer data item layout, a LinearLayout holding two TextViews named conunt and
 * data, so a caller can fill one entry without repeated view lookups. The inflate overloads create
 * the view and hand it to bind, which resolves both children or throws.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class BarometerDataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView conunt;

  @NonNull
  public final TextView data;

  private BarometerDataItemBinding(@NonNull LinearLayout rootView, @NonNull TextView conunt,
      @NonNull TextView data) {
    this.rootView = rootView;
    this.conunt = conunt;
    this.data = data;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarometerDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarometerDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here lets parent provide only LayoutParams. If attachToParent is true while
    // parent is null, the call to addView fails.
    View root = inflater.inflate(R.layout.barometer_data_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarometerDataItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // conunt is checked before data, so if both are missing the exception reports conunt.
      id = R.id.conunt;
      TextView conunt = ViewBindings.findChildViewById(rootView, id);
      if (conunt == null) {
        break missingId;
      }

      id = R.id.data;
      TextView data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new BarometerDataItemBinding((LinearLayout) rootView, conunt, data);
    }
    // This line is reached only by a break, so id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
