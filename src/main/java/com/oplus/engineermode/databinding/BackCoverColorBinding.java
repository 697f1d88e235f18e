/*
 * Binds a ListView and two TextViews, info_flag and match_flag, from the back_cover_color layout
 * under a LinearLayout root. inflate creates the layout and passes its root to bind. bind checks
 * the three ids in order and returns the binding only when all are present; otherwise it throws
 * with the first missing id's name.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class BackCoverColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the ListView reference is held; its adapter and rows are not set or read by this class.
   */
  @NonNull
  public final ListView backCoverColorList;

  @NonNull
  public final TextView infoFlag;

  @NonNull
  public final TextView matchFlag;

  private BackCoverColorBinding(@NonNull LinearLayout rootView,
      @NonNull ListView backCoverColorList, @NonNull TextView infoFlag,
      @NonNull TextView matchFlag) {
    this.rootView = rootView;
    this.backCoverColorList = backCoverColorList;
    this.infoFlag = infoFlag;
    this.matchFlag = matchFlag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackCoverColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackCoverColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root for bind rather than
    // parent; attaching, if asked for, is done by addView, which throws NullPointerException when
    // parent is null.
    View root = inflater.inflate(R.layout.back_cover_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackCoverColorBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the error path knows which lookup broke out; with two
    // views missing, only the earlier one in order, such as back_cover_color_list before
    // info_flag, is reported.
    int id;
    missingId: {
      id = R.id.back_cover_color_list;
      ListView backCoverColorList = ViewBindings.findChildViewById(rootView, id);
      if (backCoverColorList == null) {
        break missingId;
      }

      id = R.id.info_flag;
      TextView infoFlag = ViewBindings.findChildViewById(rootView, id);
      if (infoFlag == null) {
        break missingId;
      }

      id = R.id.match_flag;
      TextView matchFlag = ViewBindings.findChildViewById(rootView, id);
      if (matchFlag == null) {
        break missingId;
      }

      // The LinearLayout cast happens only here, so a wrongly typed root throws ClassCastException
      // after all three lookups pass.
      return new BackCoverColorBinding((LinearLayout) rootView, backCoverColorList, infoFlag,
          matchFlag);
    }
    // Turns the numeric id into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
