/*
 * Binds the multimic_test layout to typed view references. inflate builds the tree and bind
 * collects one TextView, three Buttons and one ViewStub from below the root, then wraps them with
 * the root cast to LinearLayout. A lookup that returns null ends bind at once with a
 * NullPointerException naming that id. Later ids are not checked.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class MultimicTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amplitude;

  @NonNull
  public final Button openancmic;

  @NonNull
  public final Button openmainmic;

  @NonNull
  public final Button opensecondmic;

  /**
   * Holds the ViewStub object itself. ViewStub.inflate replaces the stub in its parent, so this
   * field never refers to the inflated content; take that from the return value of inflate.
   */
  @NonNull
  public final ViewStub stubJudgementButtons;

  private MultimicTestBinding(@NonNull LinearLayout rootView, @NonNull TextView amplitude,
      @NonNull Button openancmic, @NonNull Button openmainmic, @NonNull Button opensecondmic,
      @NonNull ViewStub stubJudgementButtons) {
    this.rootView = rootView;
    this.amplitude = amplitude;
    this.openancmic = openancmic;
    this.openmainmic = openmainmic;
    this.opensecondmic = opensecondmic;
    this.stubJudgementButtons = stubJudgementButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultimicTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultimicTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done below, so that inflate
    // returns the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.multimic_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultimicTestBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // Lookups run in field order, and the first null jumps past the return with id still set to
    // that lookup's resource.
    missingId: {
      id = R.id.amplitude;
      TextView amplitude = ViewBindings.findChildViewById(rootView, id);
      if (amplitude == null) {
        break missingId;
      }

      id = R.id.openancmic;
      Button openancmic = ViewBindings.findChildViewById(rootView, id);
      if (openancmic == null) {
        break missingId;
      }

      id = R.id.openmainmic;
      Button openmainmic = ViewBindings.findChildViewById(rootView, id);
      if (openmainmic == null) {
        break missingId;
      }

      id = R.id.opensecondmic;
      Button opensecondmic = ViewBindings.findChildViewById(rootView, id);
      if (opensecondmic == null) {
        break missingId;
      }

      // bind should run before the stub is inflated. After that the stub is no longer in its
      // parent and this lookup would not find it.
      id = R.id.stub_judgement_buttons;
      ViewStub stubJudgementButtons = ViewBindings.findChildViewById(rootView, id);
      if (stubJudgementButtons == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new MultimicTestBinding((LinearLayout) rootView, amplitude, openancmic, openmainmic,
          opensecondmic, stubJudgementButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
