/*
 * Wraps the rpmb_status_layout resource, binding fourteen required TextViews under a LinearLayout
 * root. inflate creates the tree and hands it to bind. bind finds each TextView by ID in a fixed
 * order and stops at the first absent one. When all are present, bind passes them to the private
 * constructor, and the public final fields expose them to callers. The root here is a
 * LinearLayout, unlike the RelativeLayout roots used by the other bindings above.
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

public final class RpmbStatusLayoutBinding implements ViewBinding {
  /**
   * Root view passed to bind; getRoot returns it typed as LinearLayout, not as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under rkp_default_key. Like every TextView field here, a missing view makes bind throw,
   * and a non-TextView under the ID causes ClassCastException.
   */
  @NonNull
  public final TextView rkpDefaultKey;

  @NonNull
  public final TextView rkpWidevineKey;

  /**
   * The security_status fields follow their IDs in camel case, so security_status_fido2_key maps
   * to securityStatusFido2Key.
   */
  @NonNull
  public final TextView securityStatusCryptoKey;

  @NonNull
  public final TextView securityStatusFido2Key;

  @NonNull
  public final TextView securityStatusFidoKey;

  @NonNull
  public final TextView securityStatusGoogleKey;

  @NonNull
  public final TextView securityStatusHdcpKey;

  @NonNull
  public final TextView securityStatusIfaaKey;

  @NonNull
  public final TextView securityStatusPkiCert;

  @NonNull
  public final TextView securityStatusPkiGroupCert;

  @NonNull
  public final TextView securityStatusRpmbKey;

  @NonNull
  public final TextView securityStatusSoterKey;

  /**
   * Found under security_status_windevinel1_key, with the field name kept exactly as that ID
   * reads.
   */
  @NonNull
  public final TextView securityStatusWindevinel1Key;

  /**
   * Found under strongbox_support_state, the last ID checked by bind.
   */
  @NonNull
  public final TextView strongboxSupportState;

  /**
   * Reached only from bind after all fourteen lookups succeed, so none of the stored fields is
   * null.
   */
  private RpmbStatusLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView rkpDefaultKey,
      @NonNull TextView rkpWidevineKey, @NonNull TextView securityStatusCryptoKey,
      @NonNull TextView securityStatusFido2Key, @NonNull TextView securityStatusFidoKey,
      @NonNull TextView securityStatusGoogleKey, @NonNull TextView securityStatusHdcpKey,
      @NonNull TextView securityStatusIfaaKey, @NonNull TextView securityStatusPkiCert,
      @NonNull TextView securityStatusPkiGroupCert, @NonNull TextView securityStatusRpmbKey,
      @NonNull TextView securityStatusSoterKey, @NonNull TextView securityStatusWindevinel1Key,
      @NonNull TextView strongboxSupportState) {
    this.rootView = rootView;
    this.rkpDefaultKey = rkpDefaultKey;
    this.rkpWidevineKey = rkpWidevineKey;
    this.securityStatusCryptoKey = securityStatusCryptoKey;
    this.securityStatusFido2Key = securityStatusFido2Key;
    this.securityStatusFidoKey = securityStatusFidoKey;
    this.securityStatusGoogleKey = securityStatusGoogleKey;
    this.securityStatusHdcpKey = securityStatusHdcpKey;
    this.securityStatusIfaaKey = securityStatusIfaaKey;
    this.securityStatusPkiCert = securityStatusPkiCert;
    this.securityStatusPkiGroupCert = securityStatusPkiGroupCert;
    this.securityStatusRpmbKey = securityStatusRpmbKey;
    this.securityStatusSoterKey = securityStatusSoterKey;
    this.securityStatusWindevinel1Key = securityStatusWindevinel1Key;
    this.strongboxSupportState = strongboxSupportState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RpmbStatusLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RpmbStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create suitable layout params; attaching is done by
    // hand below only when requested. With attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.rpmb_status_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RpmbStatusLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID to id before the lookup, so on break id names the view that was
    // missing. Because the checks run top to bottom and stop at the first miss, a layout lacking
    // both rkp_widevine_key and strongbox_support_state reports only rkp_widevine_key.
    missingId: {
      id = R.id.rkp_default_key;
      TextView rkpDefaultKey = ViewBindings.findChildViewById(rootView, id);
      if (rkpDefaultKey == null) {
        break missingId;
      }

      id = R.id.rkp_widevine_key;
      TextView rkpWidevineKey = ViewBindings.findChildViewById(rootView, id);
      if (rkpWidevineKey == null) {
        break missingId;
      }

      id = R.id.security_status_crypto_key;
      TextView securityStatusCryptoKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusCryptoKey == null) {
        break missingId;
      }

      // security_status_fido2_key is checked before security_status_fido_key. That order only
      // matters for which ID the error names when both are absent.
      id = R.id.security_status_fido2_key;
      TextView securityStatusFido2Key = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusFido2Key == null) {
        break missingId;
      }

      id = R.id.security_status_fido_key;
      TextView securityStatusFidoKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusFidoKey == null) {
        break missingId;
      }

      id = R.id.security_status_google_key;
      TextView securityStatusGoogleKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusGoogleKey == null) {
        break missingId;
      }

      id = R.id.security_status_hdcp_key;
      TextView securityStatusHdcpKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusHdcpKey == null) {
        break missingId;
      }

      id = R.id.security_status_ifaa_key;
      TextView securityStatusIfaaKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusIfaaKey == null) {
        break missingId;
      }

      id = R.id.security_status_pki_cert;
      TextView securityStatusPkiCert = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusPkiCert == null) {
        break missingId;
      }

      id = R.id.security_status_pki_group_cert;
      TextView securityStatusPkiGroupCert = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusPkiGroupCert == null) {
        break missingId;
      }

      id = R.id.security_status_rpmb_key;
      TextView securityStatusRpmbKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusRpmbKey == null) {
        break missingId;
      }

      id = R.id.security_status_soter_key;
      TextView securityStatusSoterKey = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusSoterKey == null) {
        break missingId;
      }

      id = R.id.security_status_windevinel1_key;
      TextView securityStatusWindevinel1Key = ViewBindings.findChildViewById(rootView, id);
      if (securityStatusWindevinel1Key == null) {
        break missingId;
      }

      id = R.id.strongbox_support_state;
      TextView strongboxSupportState = ViewBindings.findChildViewById(rootView, id);
      if (strongboxSupportState == null) {
        break missingId;
      }

      // All arguments after the root are TextViews, so the compiler cannot catch two of them being
      // swapped. Their order must match the constructor's parameters exactly. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new RpmbStatusLayoutBinding((LinearLayout) rootView, rkpDefaultKey, rkpWidevineKey,
          securityStatusCryptoKey, securityStatusFido2Key, securityStatusFidoKey,
          securityStatusGoogleKey, securityStatusHdcpKey, securityStatusIfaaKey,
          securityStatusPkiCert, securityStatusPkiGroupCert, securityStatusRpmbKey,
          securityStatusSoterKey, securityStatusWindevinel1Key, strongboxSupportState);
    }
    // Turns the numeric ID into its package:id/name string, so a missing security_status_rpmb_key
    // produces a message ending in id/security_status_rpmb_key.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
