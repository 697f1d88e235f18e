/*
 * Binds the activity_calltest_main layout, a LinearLayout root holding one ViewPager2, to a typed
 * object. Both inflate overloads build the view tree and route it through bind, which is the
 * single place that checks the pager exists and casts the root.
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
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.R;

public final class ActivityCalltestMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 calltestViewpager;

  private ActivityCalltestMainBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager2 calltestViewpager) {
    this.rootView = rootView;
    this.calltestViewpager = calltestViewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalltestMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalltestMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_calltest_main, parent, false);
    // attachToParent true needs a non-null parent. With the one-argument inflate it is always
    // false, so a null parent is never dereferenced on that path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalltestMainBinding bind(@NonNull View rootView) {
    int id;
    // If calltest_viewpager is absent, the break skips construction and the code below turns the
    // ID into its resource name, giving a message ending in id/calltest_viewpager.
    missingId: {
      id = R.id.calltest_viewpager;
      ViewPager2 calltestViewpager = ViewBindings.findChildViewById(rootView, id);
      if (calltestViewpager == null) {
        break missingId;
      }

      return new ActivityCalltestMainBinding((LinearLayout) rootView, calltestViewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
