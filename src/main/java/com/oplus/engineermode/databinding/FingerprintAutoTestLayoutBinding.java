/*
 * Binds the fingerprint_auto_test_layout layout, whose LinearLayout root must contain one TextView
 * with id result. inflate delegates to bind, which throws naming result if that view is absent.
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

public final class FingerprintAutoTestLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView result;

  private FingerprintAutoTestLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView result) {
    this.rootView = rootView;
    this.result = result;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintAutoTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintAutoTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater only uses the parent for layout params. The addView below
    // attaches the view when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fingerprint_auto_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintAutoTestLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      id = R.id.result;
      // With a single lookup, the only id the missing-view exception can report is result, giving
      // a message ending in "id/result".
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check, so a root of another class throws
      // ClassCastException.
      return new FingerprintAutoTestLayoutBinding((LinearLayout) rootView, result);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
