/*
 * Wraps the receivertest layout, whose only required child is the btn_receivetest_start Button
 * under a RelativeLayout root. inflate builds the tree and bind either finds that button or
 * throws.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ReceivertestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under btn_receivetest_start. If that ID names a non-Button widget, bind fails with
   * ClassCastException.
   */
  @NonNull
  public final Button btnReceivetestStart;

  private ReceivertestBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnReceivetestStart) {
    this.rootView = rootView;
    this.btnReceivetestStart = btnReceivetestStart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivertestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivertestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below, and a null parent with
    // attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.receivertest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceivertestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one ID is checked, so any missing-view error always names btn_receivetest_start.
      id = R.id.btn_receivetest_start;
      Button btnReceivetestStart = ViewBindings.findChildViewById(rootView, id);
      if (btnReceivetestStart == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ReceivertestBinding((RelativeLayout) rootView, btnReceivetestStart);
    }
    // Resolves the numeric ID to its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
