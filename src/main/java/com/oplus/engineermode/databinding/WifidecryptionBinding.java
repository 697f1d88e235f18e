/*
 * Binds the wifidecryption layout, four TextViews and three Buttons under a LinearLayout root.
 * Both inflate overloads end in bind, which searches for the seven views in a fixed order. bind
 * throws on the first one absent and otherwise hands them all to the private constructor. The
 * binding holds no state beyond these references.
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

/**
 * A binding cannot change after construction: every field is final and assigned once, so reading a
 * field or calling getRoot again returns the same view objects.
 */
public final class WifidecryptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adbDecryptionResult;

  @NonNull
  public final TextView appDecryptionResult;

  @NonNull
  public final Button authTokenDecrypt;

  @NonNull
  public final Button encryptAll;

  @NonNull
  public final Button jobNumLogin;

  @NonNull
  public final TextView logDecryptionResult;

  @NonNull
  public final TextView rc4KeyState;

  /**
   * Parameters follow the alphabetical order of the field names, the same order as the arguments
   * in bind. Buttons and TextViews are interleaved, and swapping two of the same type would still
   * compile.
   */
  private WifidecryptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView adbDecryptionResult, @NonNull TextView appDecryptionResult,
      @NonNull Button authTokenDecrypt, @NonNull Button encryptAll, @NonNull Button jobNumLogin,
      @NonNull TextView logDecryptionResult, @NonNull TextView rc4KeyState) {
    this.rootView = rootView;
    this.adbDecryptionResult = adbDecryptionResult;
    this.appDecryptionResult = appDecryptionResult;
    this.authTokenDecrypt = authTokenDecrypt;
    this.encryptAll = encryptAll;
    this.jobNumLogin = jobNumLogin;
    this.logDecryptionResult = logDecryptionResult;
    this.rc4KeyState = rc4KeyState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifidecryptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifidecryptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; otherwise parent.addView below is
    // called on null.
    View root = inflater.inflate(R.layout.wifidecryption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifidecryptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // On a break, id names the lookup that failed, and control falls through to the throw after
    // the block.
    missingId: {
      // This order decides which id is reported when several are absent: with both
      // adb_decryption_result and rc4_key_state gone, only adb_decryption_result appears in the
      // message.
      id = R.id.adb_decryption_result;
      TextView adbDecryptionResult = ViewBindings.findChildViewById(rootView, id);
      if (adbDecryptionResult == null) {
        break missingId;
      }

      id = R.id.app_decryption_result;
      TextView appDecryptionResult = ViewBindings.findChildViewById(rootView, id);
      if (appDecryptionResult == null) {
        break missingId;
      }

      id = R.id.auth_token_decrypt;
      Button authTokenDecrypt = ViewBindings.findChildViewById(rootView, id);
      if (authTokenDecrypt == null) {
        break missingId;
      }

      id = R.id.encrypt_all;
      Button encryptAll = ViewBindings.findChildViewById(rootView, id);
      if (encryptAll == null) {
        break missingId;
      }

      id = R.id.job_num_login;
      Button jobNumLogin = ViewBindings.findChildViewById(rootView, id);
      if (jobNumLogin == null) {
        break missingId;
      }

      id = R.id.log_decryption_result;
      TextView logDecryptionResult = ViewBindings.findChildViewById(rootView, id);
      if (logDecryptionResult == null) {
        break missingId;
      }

      id = R.id.rc4_key_state;
      TextView rc4KeyState = ViewBindings.findChildViewById(rootView, id);
      if (rc4KeyState == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all seven lookups succeed.
      return new WifidecryptionBinding((LinearLayout) rootView, adbDecryptionResult,
          appDecryptionResult, authTokenDecrypt, encryptAll, jobNumLogin, logDecryptionResult,
          rc4KeyState);
    }
    // getResourceName renders the failed id as a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
