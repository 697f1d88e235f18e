/*
 * Wraps the mark_result resource, keeping typed references to its LinearLayout root, a button and
 * a list view. The inflate overloads inflate the layout and pass the root to bind, which finds
 * both children by id and builds the binding only when both exist.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class MarkResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button clearMarks;

  @NonNull
  public final ListView markResult;

  private MarkResultBinding(@NonNull LinearLayout rootView, @NonNull Button clearMarks,
      @NonNull ListView markResult) {
    this.rootView = rootView;
    this.clearMarks = clearMarks;
    this.markResult = markResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarkResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params but never attached by the inflater.
    // Attaching happens below only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.mark_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarkResultBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      id = R.id.clear_marks;
      Button clearMarks = ViewBindings.findChildViewById(rootView, id);
      if (clearMarks == null) {
        break missingId;
      }

      id = R.id.mark_result;
      // A view with this id that is not a ListView fails on this assignment with
      // ClassCastException.
      ListView markResult = ViewBindings.findChildViewById(rootView, id);
      if (markResult == null) {
        break missingId;
      }

      return new MarkResultBinding((LinearLayout) rootView, clearMarks, markResult);
    }
    // If clear_marks is missing, the second lookup never runs and the message names clear_marks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
