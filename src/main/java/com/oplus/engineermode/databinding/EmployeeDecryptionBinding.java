/*
 * Turns the employee_decryption layout into a binding that holds one result TextView, three
 * EditTexts (editJobNum, editPassword, editAuthCode) and the login Button. Callers either use one
 * of the two inflate overloads or pass an already-inflated root to bind. Both routes construct the
 * binding only in bind, after every lookup has succeeded. The fields are public and final, so
 * callers work with the views directly through them.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * Binds R.layout.employee_decryption. All five views must exist below a LinearLayout root, or bind
 * throws before any binding is returned.
 */
public final class EmployeeDecryptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView decryptionResult;

  @NonNull
  public final EditText editJobNum;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editAuthCode;

  @NonNull
  public final Button login;

  /**
   * The constructor is private, so bind is the only way to obtain an instance and no field can
   * hold an unchecked view.
   */
  private EmployeeDecryptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView decryptionResult, @NonNull EditText editJobNum,
      @NonNull EditText editPassword, @NonNull EditText editAuthCode, @NonNull Button login) {
    this.rootView = rootView;
    this.decryptionResult = decryptionResult;
    this.editJobNum = editJobNum;
    this.editPassword = editPassword;
    this.editAuthCode = editAuthCode;
    this.login = login;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmployeeDecryptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmployeeDecryptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when attachToParent is true, so the parent only
    // supplies layout params and the addView below does the attaching. A null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.employee_decryption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmployeeDecryptionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      // Lookups run in a fixed order, so a layout missing several views reports the first missing
      // one of decryption_result, edit_job_num, edit_password, edit_auth_code and login.
      id = R.id.decryption_result;
      TextView decryptionResult = ViewBindings.findChildViewById(rootView, id);
      if (decryptionResult == null) {
        break missingId;
      }

      id = R.id.edit_job_num;
      // Each found view is cast to the variable's type. An edit_job_num that is not an EditText
      // therefore throws ClassCastException instead of breaking out.
      EditText editJobNum = ViewBindings.findChildViewById(rootView, id);
      if (editJobNum == null) {
        break missingId;
      }

      id = R.id.edit_password;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.edit_auth_code;
      EditText editAuthCode = ViewBindings.findChildViewById(rootView, id);
      if (editAuthCode == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      // This cast is what ties the binding to a LinearLayout root. A root of a different class
      // throws ClassCastException, even after all five lookups have succeeded.
      return new EmployeeDecryptionBinding((LinearLayout) rootView, decryptionResult, editJobNum,
          editPassword, editAuthCode, login);
    }
    // The label and this String share the name missingId, which Java allows because labels have
    // their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
