/*
 * Gives typed access to the activity_esim_card_test layout, a RelativeLayout holding one button
 * and three text views. Both inflate methods load the layout without letting the inflater attach
 * it, then hand the root to bind. bind looks up the four children by id and returns a binding only
 * when all of them exist; otherwise it throws, naming the first missing id.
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

public final class ActivityEsimCardTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button esimClearProfilesButton;

  @NonNull
  public final TextView esimEidResult;

  @NonNull
  public final TextView esimEidText;

  @NonNull
  public final TextView esimEidTextView;

  /**
   * Called only from bind, after each of the four views has been found.
   */
  private ActivityEsimCardTestBinding(@NonNull RelativeLayout rootView,
      @NonNull Button esimClearProfilesButton, @NonNull TextView esimEidResult,
      @NonNull TextView esimEidText, @NonNull TextView esimEidTextView) {
    this.rootView = rootView;
    this.esimClearProfilesButton = esimClearProfilesButton;
    this.esimEidResult = esimEidResult;
    this.esimEidText = esimEidText;
    this.esimEidTextView = esimEidTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEsimCardTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEsimCardTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false here, so the layout is attached at most once, by
    // the addView call below, and inflate returns the root itself rather than parent.
    View root = inflater.inflate(R.layout.activity_esim_card_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEsimCardTestBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // The four lookups run in field order, and a break skips the constructor. A break leaves id
    // set to the first child not found; for example, it is esimEidText when the button and
    // esimEidResult were found.
    missingId: {
      id = R.id.esimClearProfilesButton;
      Button esimClearProfilesButton = ViewBindings.findChildViewById(rootView, id);
      if (esimClearProfilesButton == null) {
        break missingId;
      }

      id = R.id.esimEidResult;
      TextView esimEidResult = ViewBindings.findChildViewById(rootView, id);
      if (esimEidResult == null) {
        break missingId;
      }

      id = R.id.esimEidText;
      TextView esimEidText = ViewBindings.findChildViewById(rootView, id);
      if (esimEidText == null) {
        break missingId;
      }

      id = R.id.esimEidTextView;
      TextView esimEidTextView = ViewBindings.findChildViewById(rootView, id);
      if (esimEidTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new ActivityEsimCardTestBinding((RelativeLayout) rootView, esimClearProfilesButton,
          esimEidResult, esimEidText, esimEidTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
