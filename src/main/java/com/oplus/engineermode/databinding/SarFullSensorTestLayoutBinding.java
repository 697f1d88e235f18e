/*
 * Binds the views of the sar_full_sensor_test_layout resource to typed fields. inflate builds the
 * view tree and hands its root to bind, which looks up seven children by id and only then calls
 * the private constructor. The result holds the RelativeLayout root and one final field per child,
 * so callers read widgets from the binding instead of searching the tree. bind either returns a
 * fully populated object or throws, so no field is left null.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class SarFullSensorTestLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind casts the view it receives to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final ListView sarDownSensorChannelInfoLv;

  @NonNull
  public final ListView sarSensorChannelInfoLv;

  @NonNull
  public final LinearLayout sarSensorListLo;

  @NonNull
  public final TextView sarSensorType;

  @NonNull
  public final LinearLayout sarSensorTypeTv;

  @NonNull
  public final Button startCalibration;

  private SarFullSensorTestLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView resultTv, @NonNull ListView sarDownSensorChannelInfoLv,
      @NonNull ListView sarSensorChannelInfoLv, @NonNull LinearLayout sarSensorListLo,
      @NonNull TextView sarSensorType, @NonNull LinearLayout sarSensorTypeTv,
      @NonNull Button startCalibration) {
    this.rootView = rootView;
    this.resultTv = resultTv;
    this.sarDownSensorChannelInfoLv = sarDownSensorChannelInfoLv;
    this.sarSensorChannelInfoLv = sarSensorChannelInfoLv;
    this.sarSensorListLo = sarSensorListLo;
    this.sarSensorType = sarSensorType;
    this.sarSensorTypeTv = sarSensorTypeTv;
    this.startCalibration = startCalibration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SarFullSensorTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SarFullSensorTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the root's layout params are built for that
    // parent while inflate still returns the inflated root rather than the parent; attaching
    // happens next, only when asked, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.sar_full_sensor_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SarFullSensorTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in field order and stop at the first miss: if result_tv is found but
      // sar_down_sensor_channel_info_lv is not, id holds the latter and the exception names it,
      // even if later views are missing too.
      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.sar_down_sensor_channel_info_lv;
      ListView sarDownSensorChannelInfoLv = ViewBindings.findChildViewById(rootView, id);
      if (sarDownSensorChannelInfoLv == null) {
        break missingId;
      }

      id = R.id.sar_sensor_channel_info_lv;
      ListView sarSensorChannelInfoLv = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorChannelInfoLv == null) {
        break missingId;
      }

      id = R.id.sar_sensor_list_lo;
      LinearLayout sarSensorListLo = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorListLo == null) {
        break missingId;
      }

      id = R.id.sar_sensor_type;
      TextView sarSensorType = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorType == null) {
        break missingId;
      }

      id = R.id.sar_sensor_type_tv;
      LinearLayout sarSensorTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorTypeTv == null) {
        break missingId;
      }

      id = R.id.start_calibration;
      Button startCalibration = ViewBindings.findChildViewById(rootView, id);
      if (startCalibration == null) {
        break missingId;
      }

      return new SarFullSensorTestLayoutBinding((RelativeLayout) rootView, resultTv,
          sarDownSensorChannelInfoLv, sarSensorChannelInfoLv, sarSensorListLo, sarSensorType,
          sarSensorTypeTv, startCalibration);
    }
    // Reached only through a break; id is the lookup that returned null, turned into its
    // package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
