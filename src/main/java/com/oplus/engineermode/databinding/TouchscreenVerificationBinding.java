/*
 * Wraps the touchscreen_verification layout, whose LinearLayout root contains one ListView reached
 * through the ListViewTPVerification field. Inflate builds the tree and calls bind. bind requires
 * the ListView to be present and otherwise throws NullPointerException naming its ID.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class TouchscreenVerificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView ListViewTPVerification;

  private TouchscreenVerificationBinding(@NonNull LinearLayout rootView,
      @NonNull ListView ListViewTPVerification) {
    this.rootView = rootView;
    this.ListViewTPVerification = ListViewTPVerification;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchscreenVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchscreenVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.touchscreen_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchscreenVerificationBinding bind(@NonNull View rootView) {
    int id;
    // With one required child the block has a single exit, so a missing ListView_TP_Verification
    // is the only lookup failure.
    missingId: {
      id = R.id.ListView_TP_Verification;
      ListView ListViewTPVerification = ViewBindings.findChildViewById(rootView, id);
      if (ListViewTPVerification == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another root type throws ClassCastException.
      return new TouchscreenVerificationBinding((LinearLayout) rootView, ListViewTPVerification);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
