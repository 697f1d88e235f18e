/*
 * Holds typed references into the activity_multi_speaker layout: a LinearLayout root, six buttons
 * numbered 0 to 5, and one text view. Both inflate overloads load the layout detached and funnel
 * into bind. bind finds the seven children by id in field order and constructs the binding only
 * once all are present. If any is missing, bind throws with the resource name of the first one not
 * found.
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

public final class ActivityMultiSpeakerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button open0Speaker;

  @NonNull
  public final Button open1Speaker;

  @NonNull
  public final Button open2Speaker;

  @NonNull
  public final Button open3Speaker;

  @NonNull
  public final Button open4Speaker;

  @NonNull
  public final Button open5Speaker;

  @NonNull
  public final TextView tvPlayingSpeaker;

  /**
   * Called only from bind. The six buttons arrive in index order, so open0Speaker through
   * open5Speaker map to ids open_0_speaker through open_5_speaker.
   */
  private ActivityMultiSpeakerBinding(@NonNull LinearLayout rootView, @NonNull Button open0Speaker,
      @NonNull Button open1Speaker, @NonNull Button open2Speaker, @NonNull Button open3Speaker,
      @NonNull Button open4Speaker, @NonNull Button open5Speaker,
      @NonNull TextView tvPlayingSpeaker) {
    this.rootView = rootView;
    this.open0Speaker = open0Speaker;
    this.open1Speaker = open1Speaker;
    this.open2Speaker = open2Speaker;
    this.open3Speaker = open3Speaker;
    this.open4Speaker = open4Speaker;
    this.open5Speaker = open5Speaker;
    this.tvPlayingSpeaker = tvPlayingSpeaker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultiSpeakerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller gets a detached root and must attach it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiSpeakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's root. Passing true would return parent and
    // make bind search the wrong view.
    View root = inflater.inflate(R.layout.activity_multi_speaker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultiSpeakerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Lookups go from open_0_speaker up to open_5_speaker and then tv_playing_speaker. If, say,
    // open_3_speaker is missing, three buttons have been found, id is R.id.open_3_speaker, and
    // tv_playing_speaker is never checked.
    missingId: {
      id = R.id.open_0_speaker;
      Button open0Speaker = ViewBindings.findChildViewById(rootView, id);
      if (open0Speaker == null) {
        break missingId;
      }

      id = R.id.open_1_speaker;
      Button open1Speaker = ViewBindings.findChildViewById(rootView, id);
      if (open1Speaker == null) {
        break missingId;
      }

      id = R.id.open_2_speaker;
      Button open2Speaker = ViewBindings.findChildViewById(rootView, id);
      if (open2Speaker == null) {
        break missingId;
      }

      id = R.id.open_3_speaker;
      Button open3Speaker = ViewBindings.findChildViewById(rootView, id);
      if (open3Speaker == null) {
        break missingId;
      }

      id = R.id.open_4_speaker;
      Button open4Speaker = ViewBindings.findChildViewById(rootView, id);
      if (open4Speaker == null) {
        break missingId;
      }

      id = R.id.open_5_speaker;
      Button open5Speaker = ViewBindings.findChildViewById(rootView, id);
      if (open5Speaker == null) {
        break missingId;
      }

      id = R.id.tv_playing_speaker;
      TextView tvPlayingSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayingSpeaker == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new ActivityMultiSpeakerBinding((LinearLayout) rootView, open0Speaker, open1Speaker,
          open2Speaker, open3Speaker, open4Speaker, open5Speaker, tvPlayingSpeaker);
    }
    // id is the one left by the break, so the message names exactly the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
