/*
 * Hosts one settings fragment for an anti item. onCreate reads the item's setting string, the
 * fragment class name and the list position from the launching intent, builds the fragment by
 * reflection and places it in the main container. On back, the fragment supplies the result code
 * and the result data returned to the caller. If the setting extra is absent or construction
 * fails, no fragment is shown and back finishes without setting a result.
 */
package com.oplus.engineermode.anti.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

public class AntiSettingActivity extends FragmentActivity {

    public static final boolean DEBUG = true;
    public static final String TAG = "AntiSettingActivity";

    private AntiItemSettingFragment mAntiItemSettingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_setting_activity);

        try {
            // Nothing is built when this extra is missing, and any exception during setup is only
            // logged, which leaves the container empty.
            String antiItemSetting = getIntent().getStringExtra("anti_item_setting");
            Log.i(TAG, "antiItemSettingContent = " + antiItemSetting);

            if (antiItemSetting != null) {
                String antiItemName = getIntent().getStringExtra("anti_item_name");
                // The position is -1 when the caller passes none.
                int antiItemPosition = getIntent().getIntExtra("anti_item_position", -1);
                Log.i(TAG, "antiItemName = " + antiItemName + ", antiItemPosition = " + antiItemPosition);

                mAntiItemSettingFragment = newAntiItemSettingFragmentInstance(antiItemName, antiItemSetting, antiItemPosition);

                if (mAntiItemSettingFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_container, mAntiItemSettingFragment, "main")
                            .commit();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment's item ID becomes the result code so the caller can tell which item was
        // edited. The result has to be set before super.onBackPressed finishes the activity.
        if (mAntiItemSettingFragment != null) {
            Intent data = mAntiItemSettingFragment.getResultData();
            setResult(mAntiItemSettingFragment.getAntiItemID(), data);
        }
        super.onBackPressed();
    }

    /**
     * Loads the class named by fragmentName and calls its static newInstance(String, int).
     * getDeclaredMethod ignores inherited methods, so the named class must declare newInstance
     * itself and return an AntiItemSettingFragment. Any failure is logged and yields null.
     */
    private AntiItemSettingFragment newAntiItemSettingFragmentInstance(String fragmentName,
                                                                       String antiItemSetting,
                                                                       int antiItemPosition) {
        try {
            Class<?> clazz = Class.forName(fragmentName);
            Method method = clazz.getDeclaredMethod("newInstance", String.class, int.class);
            return (AntiItemSettingFragment) method.invoke(null, antiItemSetting, antiItemPosition);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
    }
}
