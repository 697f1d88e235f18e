/*
 * Binds the layout_dialog_rftoolkit_testui_quit layout: a RelativeLayout root with title, content
 * and details text views and an OK button. inflate creates the tree, and bind finds the four
 * children in alphabetical order. It returns a binding when all exist and otherwise throws with
 * the resource name of the first one missing.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class LayoutDialogRftoolkitTestuiQuitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView detailsContent;

  @NonNull
  public final Button dialogBtnOk;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private, so every instance comes from bind with all four views non-null. The three TextView
   * parameters share a type, so their order must match the field assignments below.
   */
  private LayoutDialogRftoolkitTestuiQuitBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView detailsContent, @NonNull Button dialogBtnOk, @NonNull TextView dialogContent,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.detailsContent = detailsContent;
    this.dialogBtnOk = dialogBtnOk;
    this.dialogContent = dialogContent;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogRftoolkitTestuiQuitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogRftoolkitTestuiQuitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_rftoolkit_testui_quit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogRftoolkitTestuiQuitBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The order is details_content, dialog_btn_ok, dialog_content, dialog_title. If only
    // dialog_title is missing, the first three lookups succeed and id ends as dialog_title for the
    // message.
    missingId: {
      id = R.id.details_content;
      TextView detailsContent = ViewBindings.findChildViewById(rootView, id);
      if (detailsContent == null) {
        break missingId;
      }

      id = R.id.dialog_btn_ok;
      Button dialogBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnOk == null) {
        break missingId;
      }

      id = R.id.dialog_content;
      TextView dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The cast assumes the dialog layout's root is a RelativeLayout, which is not checked by id.
      return new LayoutDialogRftoolkitTestuiQuitBinding((RelativeLayout) rootView, detailsContent,
          dialogBtnOk, dialogContent, dialogTitle);
    }
    // The name is resolved from the root's Resources only on failure, so a successful bind never
    // pays for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
