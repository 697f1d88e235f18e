/*
 * Base class for one aging item's settings screen. getFragmentArguments builds the item's JSON
 * settings and list position as arguments, and onCreate parses them into mAgingItemSetting for
 * subclasses to edit. getResultData packs the settings, the position and the subclass's item name
 * into an Intent, using the same extra keys the list fragment reads in onActivityResult.
 * Subclasses supply the name through getAgingItemName; the lifecycle overrides only log with it.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AgingItemSettingFragment extends Fragment {

  private static final String TAG = "AgingItemSettingFragment";
  protected FragmentManager mFragmentManager;
  /**
   * Stays null when the argument is missing or is not valid JSON; getResultData then leaves out
   * the setting extra.
   */
  protected JSONObject mAgingItemSetting;
  protected Context mContext;
  private int mAgingItemPosition;

  /**
   * The keys must match those read in onCreate and those the list fragment expects back in the
   * result.
   */
  public static Bundle getFragmentArguments(String agingItemSetting, int agingItemPosition) {
    Bundle bundle = new Bundle();
    bundle.putInt("aging_item_position", agingItemPosition);
    bundle.putString("aging_item_setting", agingItemSetting);
    return bundle;
  }

  /**
   * The position read in onCreate goes back unchanged, so the list fragment can find the item; it
   * is 0 if no arguments were given.
   */
  public Intent getResultData() {
    Intent intent = new Intent();
    intent.putExtra("aging_item_name", getAgingItemName());
    if (null != mAgingItemSetting) {
      intent.putExtra("aging_item_setting", mAgingItemSetting.toString());
    }
    intent.putExtra("aging_item_position", mAgingItemPosition);
    return intent;
  }

  public int getAgingItemID() {
    return AgingItemSetting.getAgingItemID(mAgingItemSetting);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // getAgingItemName is called here, before onCreate and before any view exists, so subclasses
    // must return it without relying on state set later.
    Log.i(TAG, String.format(Locale.US, "[%s] onAttach", getAgingItemName()));
    mContext = context;
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity != null) {
      // This is the activity's support manager, not this fragment's child manager; it stays null
      // only if no activity is attached.
      mFragmentManager = fragmentActivity.getSupportFragmentManager();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, String.format(Locale.US, "[%s] onCreate", getAgingItemName()));

    if (null != getArguments()) {
      // getInt returns 0 when the key is absent.
      mAgingItemPosition = getArguments().getInt("aging_item_position");

      String agingItemSetting = getArguments().getString("aging_item_setting");
      if (agingItemSetting != null) {
        try {
          mAgingItemSetting = new JSONObject(agingItemSetting);
        } catch (JSONException e) {
          Log.e(TAG, "getAgingItemSetting " + e.getMessage());
        }
      }

      if (mAgingItemSetting != null) {
        Log.i(TAG, mAgingItemSetting.toString());
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Log.i(TAG, String.format(Locale.US, "[%s] onCreateView", getAgingItemName()));
    // The base Fragment returns no view unless a layout was given to its constructor, so
    // subclasses must supply their own view.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.i(TAG, String.format(Locale.US, "[%s] onActivityCreated", getAgingItemName()));
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.i(TAG, String.format(Locale.US, "[%s] onStart", getAgingItemName()));
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.i(TAG, String.format(Locale.US, "[%s] onResume", getAgingItemName()));
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.i(TAG, String.format(Locale.US, "[%s] onPause", getAgingItemName()));
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.i(TAG, String.format(Locale.US, "[%s] onStop", getAgingItemName()));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, String.format(Locale.US, "[%s] onDestroy", getAgingItemName()));
  }

  protected abstract String getAgingItemName();

}
