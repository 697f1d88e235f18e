/*
 * Wraps the mictest resource, keeping typed references to its LinearLayout root, four buttons and
 * one text view. The inflate overloads inflate the layout and pass the root to bind. bind looks up
 * the five children by id in a fixed order and builds the binding only when all five exist;
 * otherwise it throws with the first missing id's name.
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

public final class MictestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBeginRecord;

  @NonNull
  public final Button btnStartPlay;

  @NonNull
  public final Button btnStopPlay;

  @NonNull
  public final Button btnStopRecord;

  @NonNull
  public final TextView tvMictestInfoshow;

  private MictestBinding(@NonNull LinearLayout rootView, @NonNull Button btnBeginRecord,
      @NonNull Button btnStartPlay, @NonNull Button btnStopPlay, @NonNull Button btnStopRecord,
      @NonNull TextView tvMictestInfoshow) {
    this.rootView = rootView;
    this.btnBeginRecord = btnBeginRecord;
    this.btnStartPlay = btnStartPlay;
    this.btnStopPlay = btnStopPlay;
    this.btnStopRecord = btnStopRecord;
    this.tvMictestInfoshow = tvMictestInfoshow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MictestBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so the root is returned detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MictestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent for layout params. The addView below attaches the root once
    // on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.mictest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MictestBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      // The order of lookups decides what is reported: if btn_begin_record and btn_stop_play are
      // both absent, only btn_begin_record is named.
      id = R.id.btn_begin_record;
      Button btnBeginRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnBeginRecord == null) {
        break missingId;
      }

      id = R.id.btn_start_play;
      Button btnStartPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPlay == null) {
        break missingId;
      }

      id = R.id.btn_stop_play;
      Button btnStopPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnStopPlay == null) {
        break missingId;
      }

      id = R.id.btn_stop_record;
      Button btnStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnStopRecord == null) {
        break missingId;
      }

      id = R.id.tv_mictest_infoshow;
      TextView tvMictestInfoshow = ViewBindings.findChildViewById(rootView, id);
      if (tvMictestInfoshow == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new MictestBinding((LinearLayout) rootView, btnBeginRecord, btnStartPlay, btnStopPlay,
          btnStopRecord, tvMictestInfoshow);
    }
    // getResourceName maps the numeric id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
