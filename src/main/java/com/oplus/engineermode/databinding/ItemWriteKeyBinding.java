/*
 * Binds the item_write_key layout: a LinearLayout root with keyStatus and keyTitle texts, a
 * progressBar and a writeKey button. inflate builds the tree and hands it to bind, which resolves
 * each child by id in a fixed order. It returns a binding only when all four exist; otherwise it
 * throws with the first missing id's resource name.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ItemWriteKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView keyStatus;

  @NonNull
  public final TextView keyTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button writeKey;

  private ItemWriteKeyBinding(@NonNull LinearLayout rootView, @NonNull TextView keyStatus,
      @NonNull TextView keyTitle, @NonNull ProgressBar progressBar, @NonNull Button writeKey) {
    this.rootView = rootView;
    this.keyStatus = keyStatus;
    this.keyTitle = keyTitle;
    this.progressBar = progressBar;
    this.writeKey = writeKey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWriteKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWriteKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so a non-null parent can still provide layout parameters.
    // Attaching happens afterwards through addView, so a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.item_write_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWriteKeyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run keyStatus, keyTitle, progressBar, writeKey, and the first null breaks out with
    // id still set to that view. For example, if keyTitle and writeKey are both absent, the
    // message names keyTitle.
    missingId: {
      id = R.id.keyStatus;
      TextView keyStatus = ViewBindings.findChildViewById(rootView, id);
      if (keyStatus == null) {
        break missingId;
      }

      id = R.id.keyTitle;
      TextView keyTitle = ViewBindings.findChildViewById(rootView, id);
      if (keyTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.writeKey;
      Button writeKey = ViewBindings.findChildViewById(rootView, id);
      if (writeKey == null) {
        break missingId;
      }

      return new ItemWriteKeyBinding((LinearLayout) rootView, keyStatus, keyTitle, progressBar,
          writeKey);
    }
    // getResourceName turns the numeric id into its package:type/entry name, and it runs only on
    // the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
