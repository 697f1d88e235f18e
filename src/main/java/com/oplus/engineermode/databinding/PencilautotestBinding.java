/*
 * Binds the pencilautotest layout to typed references. bind finds one ListView and two TextViews
 * below a RelativeLayout root, in that order, and throws NullPointerException naming the first
 * absent id. inflate builds the tree from R.layout.pencilautotest, attaches it to parent when
 * requested, and passes the inflated root to bind. The binding only holds final references into
 * that one tree.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class PencilautotestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView itemPencil;

  @NonNull
  public final TextView resultInfo;

  @NonNull
  public final TextView titlePencilautotest;

  private PencilautotestBinding(@NonNull RelativeLayout rootView, @NonNull ListView itemPencil,
      @NonNull TextView resultInfo, @NonNull TextView titlePencilautotest) {
    this.rootView = rootView;
    this.itemPencil = itemPencil;
    this.resultInfo = resultInfo;
    this.titlePencilautotest = titlePencilautotest;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PencilautotestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PencilautotestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the layout root, not parent, so bind searches the
    // right tree.
    View root = inflater.inflate(R.layout.pencilautotest, parent, false);
    // Needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PencilautotestBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // findChildViewById returns its result typed as the assigned variable. A view of another
      // class under this id throws ClassCastException here.
      id = R.id.item_pencil;
      ListView itemPencil = ViewBindings.findChildViewById(rootView, id);
      if (itemPencil == null) {
        break missingId;
      }

      id = R.id.result_info;
      TextView resultInfo = ViewBindings.findChildViewById(rootView, id);
      if (resultInfo == null) {
        break missingId;
      }

      id = R.id.title_pencilautotest;
      TextView titlePencilautotest = ViewBindings.findChildViewById(rootView, id);
      if (titlePencilautotest == null) {
        break missingId;
      }

      // The cast is reached only after all three views were found, and fails with
      // ClassCastException on a non-RelativeLayout root.
      return new PencilautotestBinding((RelativeLayout) rootView, itemPencil, resultInfo,
          titlePencilautotest);
    }
    // id still holds the lookup that broke out, for example result_info when the ListView was
    // found but that TextView was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
