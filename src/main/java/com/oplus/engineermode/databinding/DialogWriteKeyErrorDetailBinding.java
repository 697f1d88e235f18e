/*
 * Binds the views of the dialog_write_key_error_detail layout: a TextView and two Buttons under a
 * LinearLayout root. inflate builds the view tree and calls bind, which finds errorDetailView,
 * exit and retry by ID. It returns a binding only if all three exist; otherwise it throws a
 * NullPointerException with the missing ID's name.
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

public final class DialogWriteKeyErrorDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorDetailView;

  @NonNull
  public final Button exit;

  @NonNull
  public final Button retry;

  private DialogWriteKeyErrorDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView errorDetailView, @NonNull Button exit, @NonNull Button retry) {
    this.rootView = rootView;
    this.errorDetailView = errorDetailView;
    this.exit = exit;
    this.retry = retry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root typed as LinearLayout, the class bind casts it to.
    return rootView;
  }

  @NonNull
  public static DialogWriteKeyErrorDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWriteKeyErrorDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root. When attachToParent is true the
    // root is added below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_write_key_error_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWriteKeyErrorDetailBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // With exit missing, lookups stop after two and retry is never searched.
    missingId: {
      id = R.id.errorDetailView;
      TextView errorDetailView = ViewBindings.findChildViewById(rootView, id);
      if (errorDetailView == null) {
        break missingId;
      }

      id = R.id.exit;
      Button exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other class throws
      // ClassCastException.
      return new DialogWriteKeyErrorDetailBinding((LinearLayout) rootView, errorDetailView, exit,
          retry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
