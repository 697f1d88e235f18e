/*
 * Gives typed access to the two children of the sar_sensor_test_layout resource, a result TextView
 * and a ListView, under a RelativeLayout root. inflate creates the tree and defers to bind, which
 * fetches both children by id and builds the binding, or throws naming the first id it could not
 * find.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class SarSensorTestLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final ListView sarSensorChannelInfoLv;

  private SarSensorTestLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView resultTv,
      @NonNull ListView sarSensorChannelInfoLv) {
    this.rootView = rootView;
    this.resultTv = resultTv;
    this.sarSensorChannelInfoLv = sarSensorChannelInfoLv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SarSensorTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SarSensorTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching so the returned view is the layout root; the
    // optional addView follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.sar_sensor_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SarSensorTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If result_tv is missing, id stays at result_tv and the list is never looked up, so the
      // message reports result_tv only.
      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.sar_sensor_channel_info_lv;
      ListView sarSensorChannelInfoLv = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorChannelInfoLv == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; any other type throws
      // ClassCastException here.
      return new SarSensorTestLayoutBinding((RelativeLayout) rootView, resultTv,
          sarSensorChannelInfoLv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
