/*
 * Binds the views of the auth_token_decryption layout under a LinearLayout root: an EditText at
 * auth_token, a Button at decrypt, and TextViews for the decryption result, imei and time stamp
 * plus their tags. inflate creates the layout and hands its root to bind. bind fetches the eight
 * views by id and either returns a complete binding or throws, naming the first id it did not
 * find. The class only holds view references; reading the entered text and filling the result
 * views is left to whoever owns the binding.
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

public final class AuthTokenDecryptionBinding implements ViewBinding {
  /**
   * Root returned by getRoot with its LinearLayout type; bind casts to this type after all lookups
   * succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as EditText, so a view at auth_token of any other type makes bind throw
   * ClassCastException at the assignment, since findChildViewById's return type is unchecked.
   */
  @NonNull
  public final EditText authToken;

  @NonNull
  public final TextView authTokenTag;

  @NonNull
  public final Button decrypt;

  @NonNull
  public final TextView decryptionResult;

  @NonNull
  public final TextView imei;

  @NonNull
  public final TextView imeiTag;

  @NonNull
  public final TextView timeStamp;

  @NonNull
  public final TextView timeStampTag;

  /**
   * Reached only through bind, which has already checked each view for null.
   */
  private AuthTokenDecryptionBinding(@NonNull LinearLayout rootView, @NonNull EditText authToken,
      @NonNull TextView authTokenTag, @NonNull Button decrypt, @NonNull TextView decryptionResult,
      @NonNull TextView imei, @NonNull TextView imeiTag, @NonNull TextView timeStamp,
      @NonNull TextView timeStampTag) {
    this.rootView = rootView;
    this.authToken = authToken;
    this.authTokenTag = authTokenTag;
    this.decrypt = decrypt;
    this.decryptionResult = decryptionResult;
    this.imei = imei;
    this.imeiTag = imeiTag;
    this.timeStamp = timeStamp;
    this.timeStampTag = timeStampTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthTokenDecryptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthTokenDecryptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root, not parent; parent,
    // when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.auth_token_decryption, parent, false);
    // A null parent combined with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthTokenDecryptionBinding bind(@NonNull View rootView) {
    // Each step writes id before its lookup, so after a break id is the one that failed; lookups
    // stop at the first miss.
    int id;
    missingId: {
      id = R.id.auth_token;
      EditText authToken = ViewBindings.findChildViewById(rootView, id);
      if (authToken == null) {
        break missingId;
      }

      id = R.id.auth_token_tag;
      TextView authTokenTag = ViewBindings.findChildViewById(rootView, id);
      if (authTokenTag == null) {
        break missingId;
      }

      id = R.id.decrypt;
      Button decrypt = ViewBindings.findChildViewById(rootView, id);
      if (decrypt == null) {
        break missingId;
      }

      id = R.id.decryption_result;
      TextView decryptionResult = ViewBindings.findChildViewById(rootView, id);
      if (decryptionResult == null) {
        break missingId;
      }

      id = R.id.imei;
      TextView imei = ViewBindings.findChildViewById(rootView, id);
      if (imei == null) {
        break missingId;
      }

      id = R.id.imei_tag;
      TextView imeiTag = ViewBindings.findChildViewById(rootView, id);
      if (imeiTag == null) {
        break missingId;
      }

      id = R.id.time_stamp;
      TextView timeStamp = ViewBindings.findChildViewById(rootView, id);
      if (timeStamp == null) {
        break missingId;
      }

      id = R.id.time_stamp_tag;
      TextView timeStampTag = ViewBindings.findChildViewById(rootView, id);
      if (timeStampTag == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException even when all
      // eight children exist.
      return new AuthTokenDecryptionBinding((LinearLayout) rootView, authToken, authTokenTag,
          decrypt, decryptionResult, imei, imeiTag, timeStamp, timeStampTag);
    }
    // The numeric id is turned into its package:id/entry name so the exception message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
