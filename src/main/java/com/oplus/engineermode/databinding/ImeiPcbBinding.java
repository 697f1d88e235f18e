/*
 * Binds the imei_pcb layout: a LinearLayout root holding barcodeShow, an ImageView, and two
 * TextViews, imeiMeidNumber and imeiMeidTitle. inflate builds the tree and passes it to bind,
 * which fetches all three by id in alphabetical order before building the immutable holder. bind
 * also accepts a tree inflated elsewhere from this layout. Callers fill the views themselves.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ImeiPcbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView barcodeShow;

  @NonNull
  public final TextView imeiMeidNumber;

  @NonNull
  public final TextView imeiMeidTitle;

  private ImeiPcbBinding(@NonNull LinearLayout rootView, @NonNull ImageView barcodeShow,
      @NonNull TextView imeiMeidNumber, @NonNull TextView imeiMeidTitle) {
    this.rootView = rootView;
    this.barcodeShow = barcodeShow;
    this.imeiMeidNumber = imeiMeidNumber;
    this.imeiMeidTitle = imeiMeidTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImeiPcbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImeiPcbBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false lets the root's layout_ attributes be applied against the parent.
    // A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.imei_pcb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImeiPcbBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // An ImageButton under this id would also pass, as it extends ImageView. A TextView here
      // would throw ClassCastException at this assignment.
      id = R.id.barcode_show;
      ImageView barcodeShow = ViewBindings.findChildViewById(rootView, id);
      if (barcodeShow == null) {
        break missingId;
      }

      id = R.id.imei_meid_number;
      TextView imeiMeidNumber = ViewBindings.findChildViewById(rootView, id);
      if (imeiMeidNumber == null) {
        break missingId;
      }

      id = R.id.imei_meid_title;
      TextView imeiMeidTitle = ViewBindings.findChildViewById(rootView, id);
      if (imeiMeidTitle == null) {
        break missingId;
      }

      // The two TextView arguments share a type, so their order alone ties each to its field.
      return new ImeiPcbBinding((LinearLayout) rootView, barcodeShow, imeiMeidNumber,
          imeiMeidTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
