/*
 * Binds the pencil_config_item layout. bind finds two TextViews below a LinearLayout root and
 * stores them in final fields, failing on the first absent id. inflate builds the tree from
 * R.layout.pencil_config_item, adds it to parent only when asked, and then delegates to bind.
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

public final class PencilConfigItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemPencilKey;

  @NonNull
  public final TextView itemPencilValue;

  private PencilConfigItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemPencilKey, @NonNull TextView itemPencilValue) {
    this.rootView = rootView;
    this.itemPencilKey = itemPencilKey;
    this.itemPencilValue = itemPencilValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PencilConfigItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PencilConfigItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the layout root. A non-null parent
    // still supplies the layout parameters.
    View root = inflater.inflate(R.layout.pencil_config_item, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PencilConfigItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The key view is looked up before the value view. With both absent, the message names
      // item_pencil_key.
      id = R.id.item_pencil_key;
      TextView itemPencilKey = ViewBindings.findChildViewById(rootView, id);
      if (itemPencilKey == null) {
        break missingId;
      }

      id = R.id.item_pencil_value;
      TextView itemPencilValue = ViewBindings.findChildViewById(rootView, id);
      if (itemPencilValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PencilConfigItemBinding((LinearLayout) rootView, itemPencilKey, itemPencilValue);
    }
    // The name has the form package:type/entry, e.g. com.oplus.engineermode:id/item_pencil_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
