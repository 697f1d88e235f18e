/*
 * Binds the diag_enabled layout to eleven typed fields under a LinearLayout root: six
 * VerifyToggleButton fields and five LinearLayout fields. inflate creates the view tree and hands
 * it to bind. bind looks up each child by ID in a fixed order and throws on the first one that is
 * absent. Only when all eleven are found does bind call the private constructor, which stores them
 * in final fields. Each lookup result is cast to the declared field type, so the layout must use
 * exactly those view classes under these IDs.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.VerifyToggleButton;

public final class DiagEnabledBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout alldiagLayout;

  @NonNull
  public final LinearLayout diagLayout;

  @NonNull
  public final LinearLayout mtpLayout;

  @NonNull
  public final VerifyToggleButton rmnetBam;

  @NonNull
  public final VerifyToggleButton rmnetIpa;

  @NonNull
  public final LinearLayout rmnetbamLayout;

  @NonNull
  public final LinearLayout rmnetipaLayout;

  @NonNull
  public final VerifyToggleButton toggleAlldiag;

  @NonNull
  public final VerifyToggleButton toggleDiag;

  @NonNull
  public final VerifyToggleButton toggleMtp;

  @NonNull
  public final VerifyToggleButton toggleSerial;

  /**
   * Only bind calls this constructor, after null checks on every argument. Six parameters share
   * the VerifyToggleButton type and five share LinearLayout, so the argument order in bind must
   * match this list or toggles and layouts would end up in the wrong fields.
   */
  private DiagEnabledBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout alldiagLayout,
      @NonNull LinearLayout diagLayout, @NonNull LinearLayout mtpLayout,
      @NonNull VerifyToggleButton rmnetBam, @NonNull VerifyToggleButton rmnetIpa,
      @NonNull LinearLayout rmnetbamLayout, @NonNull LinearLayout rmnetipaLayout,
      @NonNull VerifyToggleButton toggleAlldiag, @NonNull VerifyToggleButton toggleDiag,
      @NonNull VerifyToggleButton toggleMtp, @NonNull VerifyToggleButton toggleSerial) {
    this.rootView = rootView;
    this.alldiagLayout = alldiagLayout;
    this.diagLayout = diagLayout;
    this.mtpLayout = mtpLayout;
    this.rmnetBam = rmnetBam;
    this.rmnetIpa = rmnetIpa;
    this.rmnetbamLayout = rmnetbamLayout;
    this.rmnetipaLayout = rmnetipaLayout;
    this.toggleAlldiag = toggleAlldiag;
    this.toggleDiag = toggleDiag;
    this.toggleMtp = toggleMtp;
    this.toggleSerial = toggleSerial;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagEnabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagEnabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value so bind works on the layout
    // itself. The optional attach is done afterwards with addView.
    final View root = inflater.inflate(R.layout.diag_enabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return DiagEnabledBinding.bind(root);
  }

  @NonNull
  public static DiagEnabledBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    // Lookups follow the field order. If alldiag_layout and toggle_serial are both absent, only
    // alldiag_layout is reported, because the first break ends the block.
    missingId: {
      id = R.id.alldiag_layout;
      LinearLayout alldiagLayout = ViewBindings.findChildViewById(rootView, id);
      if (alldiagLayout == null) {
        break missingId;
      }

      id = R.id.diag_layout;
      LinearLayout diagLayout = ViewBindings.findChildViewById(rootView, id);
      if (diagLayout == null) {
        break missingId;
      }

      id = R.id.mtp_layout;
      LinearLayout mtpLayout = ViewBindings.findChildViewById(rootView, id);
      if (mtpLayout == null) {
        break missingId;
      }

      id = R.id.rmnet_bam;
      // The generic lookup returns whichever view has this ID, and the assignment casts it to
      // VerifyToggleButton. A view of another class under rmnet_bam therefore throws
      // ClassCastException here instead of the missing-view message.
      VerifyToggleButton rmnetBam = ViewBindings.findChildViewById(rootView, id);
      if (rmnetBam == null) {
        break missingId;
      }

      id = R.id.rmnet_ipa;
      VerifyToggleButton rmnetIpa = ViewBindings.findChildViewById(rootView, id);
      if (rmnetIpa == null) {
        break missingId;
      }

      id = R.id.rmnetbam_layout;
      LinearLayout rmnetbamLayout = ViewBindings.findChildViewById(rootView, id);
      if (rmnetbamLayout == null) {
        break missingId;
      }

      id = R.id.rmnetipa_layout;
      LinearLayout rmnetipaLayout = ViewBindings.findChildViewById(rootView, id);
      if (rmnetipaLayout == null) {
        break missingId;
      }

      id = R.id.toggle_alldiag;
      VerifyToggleButton toggleAlldiag = ViewBindings.findChildViewById(rootView, id);
      if (toggleAlldiag == null) {
        break missingId;
      }

      id = R.id.toggle_diag;
      VerifyToggleButton toggleDiag = ViewBindings.findChildViewById(rootView, id);
      if (toggleDiag == null) {
        break missingId;
      }

      id = R.id.toggle_mtp;
      VerifyToggleButton toggleMtp = ViewBindings.findChildViewById(rootView, id);
      if (toggleMtp == null) {
        break missingId;
      }

      id = R.id.toggle_serial;
      VerifyToggleButton toggleSerial = ViewBindings.findChildViewById(rootView, id);
      if (toggleSerial == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException after all eleven children were found.
      return new DiagEnabledBinding((LinearLayout) rootView, alldiagLayout, diagLayout, mtpLayout,
          rmnetBam, rmnetIpa, rmnetbamLayout, rmnetipaLayout, toggleAlldiag, toggleDiag, toggleMtp,
          toggleSerial);
    }
    // id still holds the failed lookup, so the message names it in package-qualified form, for
    // example "com.oplus.engineermode:id/toggle_mtp".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
