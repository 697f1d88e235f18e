/*
 * Binds the write_log_test layout, three Buttons, a ListView and a TextView under a LinearLayout
 * root, to final public fields. inflate builds the layout and calls bind. bind looks up the five
 * views in order and throws a NullPointerException naming the first absent id; otherwise it
 * constructs the binding with the root cast to LinearLayout.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class WriteLogTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button readCriticalData;

  @NonNull
  public final Button saveEngLog;

  @NonNull
  public final Button saveLog;

  /**
   * Only the view itself is bound here; its adapter and contents are left to the caller.
   */
  @NonNull
  public final ListView showCriticalData;

  @NonNull
  public final TextView summary;

  private WriteLogTestBinding(@NonNull LinearLayout rootView, @NonNull Button readCriticalData,
      @NonNull Button saveEngLog, @NonNull Button saveLog, @NonNull ListView showCriticalData,
      @NonNull TextView summary) {
    this.rootView = rootView;
    this.readCriticalData = readCriticalData;
    this.saveEngLog = saveEngLog;
    this.saveLog = saveLog;
    this.showCriticalData = showCriticalData;
    this.summary = summary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WriteLogTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WriteLogTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the inflated root, which bind requires; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.write_log_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WriteLogTestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups stop at the first absent view, so if read_critical_data and summary were both
      // missing, the message would name read_critical_data.
      id = R.id.read_critical_data;
      Button readCriticalData = ViewBindings.findChildViewById(rootView, id);
      if (readCriticalData == null) {
        break missingId;
      }

      id = R.id.save_eng_log;
      Button saveEngLog = ViewBindings.findChildViewById(rootView, id);
      if (saveEngLog == null) {
        break missingId;
      }

      id = R.id.save_log;
      Button saveLog = ViewBindings.findChildViewById(rootView, id);
      if (saveLog == null) {
        break missingId;
      }

      id = R.id.show_critical_data;
      ListView showCriticalData = ViewBindings.findChildViewById(rootView, id);
      if (showCriticalData == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // Argument order matches the constructor's parameters. The three Buttons come first and
      // share a type, so a swap among them would compile and bind the wrong button.
      return new WriteLogTestBinding((LinearLayout) rootView, readCriticalData, saveEngLog, saveLog,
          showCriticalData, summary);
    }
    // Reached only through a break, when id holds the last lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
