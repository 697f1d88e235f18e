/*
 * Binds the otgtest layout to typed view references. bind looks up one Chronometer and three
 * TextViews below the root, and wraps them with the root cast to RelativeLayout. inflate first
 * builds the tree from R.layout.otgtest, optionally adds it to a parent, then delegates to bind.
 * The first lookup that returns null ends bind with a NullPointerException naming that resource.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class OtgtestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Chronometer countdownChronometer;

  @NonNull
  public final TextView otgtestResultDetailTv;

  @NonNull
  public final TextView otgtesttipstextView;

  @NonNull
  public final TextView textView;

  /**
   * Private, so every instance comes from bind with all four views already found.
   */
  private OtgtestBinding(@NonNull RelativeLayout rootView,
      @NonNull Chronometer countdownChronometer, @NonNull TextView otgtestResultDetailTv,
      @NonNull TextView otgtesttipstextView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.countdownChronometer = countdownChronometer;
    this.otgtestResultDetailTv = otgtestResultDetailTv;
    this.otgtesttipstextView = otgtesttipstextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtgtestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtgtestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root. That root is what bind must
    // receive and what is added to parent below.
    View root = inflater.inflate(R.layout.otgtest, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtgtestBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.countdown_chronometer;
      // Declared as Chronometer. A view under this id of another class fails with
      // ClassCastException at this assignment.
      Chronometer countdownChronometer = ViewBindings.findChildViewById(rootView, id);
      if (countdownChronometer == null) {
        break missingId;
      }

      id = R.id.otgtest_result_detail_tv;
      TextView otgtestResultDetailTv = ViewBindings.findChildViewById(rootView, id);
      if (otgtestResultDetailTv == null) {
        break missingId;
      }

      id = R.id.otgtesttipstextView;
      TextView otgtesttipstextView = ViewBindings.findChildViewById(rootView, id);
      if (otgtesttipstextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and is checked only after all four lookups pass.
      return new OtgtestBinding((RelativeLayout) rootView, countdownChronometer,
          otgtestResultDetailTv, otgtesttipstextView, textView);
    }
    // Uses the id left by the failed lookup, e.g. com.oplus.engineermode:id/textView when only the
    // last view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
