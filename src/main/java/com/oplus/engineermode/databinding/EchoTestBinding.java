/*
 * Inflates or wraps the echo_test layout and holds its three Buttons, ancMic, primaryMic and
 * secondaryMic, under a LinearLayout root. Both inflate overloads delegate to bind. bind looks the
 * buttons up in a fixed order and either returns a complete binding or throws, so no instance
 * holds a null button.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class EchoTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ancMic;

  @NonNull
  public final Button primaryMic;

  @NonNull
  public final Button secondaryMic;

  private EchoTestBinding(@NonNull LinearLayout rootView, @NonNull Button ancMic,
      @NonNull Button primaryMic, @NonNull Button secondaryMic) {
    this.rootView = rootView;
    this.ancMic = ancMic;
    this.primaryMic = primaryMic;
    this.secondaryMic = secondaryMic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EchoTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EchoTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false, so the inflater only borrows the parent's
    // layout params. The manual addView then attaches the view, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.echo_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EchoTestBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      id = R.id.anc_mic;
      // The found view is cast to the variable's type on assignment. A view with this id that is
      // not a Button therefore fails with ClassCastException rather than returning null.
      Button ancMic = ViewBindings.findChildViewById(rootView, id);
      if (ancMic == null) {
        break missingId;
      }

      id = R.id.primary_mic;
      Button primaryMic = ViewBindings.findChildViewById(rootView, id);
      if (primaryMic == null) {
        break missingId;
      }

      id = R.id.secondary_mic;
      Button secondaryMic = ViewBindings.findChildViewById(rootView, id);
      if (secondaryMic == null) {
        break missingId;
      }

      return new EchoTestBinding((LinearLayout) rootView, ancMic, primaryMic, secondaryMic);
    }
    // The message names the first missing id in lookup order. For example, it ends in
    // "id/primary_mic" when anc_mic exists but primary_mic does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
