/*
 * Offers three controls for the panel's refresh behavior. Two buttons send a raw binder
 * transaction to the SurfaceFlinger service carrying a single int, 1 or 0. A third reads a timing
 * index from a text field, checks it against the number of modes reported by
 * LcdTimingColorModeManager, and asks that manager to make it the active config. onCreate runs
 * displayTimingAndColorModeInit before getModes is read, and fetches the service binder into a
 * static field shared by all instances.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.LcdTimingColorModeManager;

import java.util.Locale;

/**
 * Model refresh switch
 */
public class ModelRefreshSwitch extends ModelTestItemBaseActivity {

    private static final String SURFACE_COMPOSER_INTERFACE_KEY = "android.ui.ISurfaceComposer";
    private static final String SURFACE_FLINGER_SERVICE_KEY = "SurfaceFlinger";
    /**
     * Transaction code passed to transact; the parcel carries only the interface token and one
     * int.
     */
    private static final int SURFACE_FLINGER_CODE = 1034;
    /**
     * Static, so a binder found by one onCreate is reused by later instances. While it is null,
     * each onCreate tries the lookup again, and until it succeeds the two buttons do nothing.
     */
    private static IBinder mSurfaceFlinger = null;

    private static final String TAG = "ModelRefreshSwitch";
    private static final int SETTING_VALUE_OFF = 0;
    private static final int SETTING_VALUE_ON = 1;
    private static final int SETTING_VALUE_QUERY = 2;
    private EditText mTimingIDEt;
    private TextView mTvInfo;
    private int mTimingID;
    /**
     * Number of modes from the manager, fixed at onCreate; valid timing IDs run from 0 to
     * timingCount - 1.
     */
    private int timingCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_dispaly_refresh_switch);
        setTitle(R.string.lcd_refresh_switch);
        // Init must come before getModes, which the next line reads to size the valid range.
        LcdTimingColorModeManager.displayTimingAndColorModeInit(this);
        timingCount = LcdTimingColorModeManager.getModes().length;
        mTvInfo = findViewById(R.id.display_textview_timing_supported);
        mTvInfo.setText(String.format(Locale.US, "%s%d", getString(R.string.timing_count), timingCount));
        initResources();
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService(SURFACE_FLINGER_SERVICE_KEY);
        }
    }

    /**
     * init resources
     */
    private void initResources() {
        Button btnOpen = findViewById(R.id.display_btn_openCM);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeShowRefreshRateSetting(true);
            }
        });

        Button btnClose = findViewById(R.id.display_btn_closeCM);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeShowRefreshRateSetting(false);
            }
        });

        mTimingIDEt = findViewById(R.id.display_timing_id);
        Button btnActiveMode = findViewById(R.id.display_set_active_mode);
        btnActiveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPass()) {
                    setTiming();
                }
            }
        });
    }

    /**
     * Parses the field into mTimingID and range-checks it. For example, with 3 modes, 0 to 2 pass
     * while 3 or -1 show a toast. With no modes, every value fails; empty or non-numeric text
     * fails the parse.
     */
    private boolean checkPass() {
        try {
            mTimingID = Integer.parseInt(mTimingIDEt.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid value", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.d(TAG, "mTimingID:" + mTimingID);

        if (mTimingID < 0 || mTimingID > timingCount - 1) {
            Toast.makeText(this, "Invalid value", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void setTiming() {
        // The active config is set only when the MTK platform flag is false; on MTK a click passes
        // the check but changes nothing.
        if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            LcdTimingColorModeManager.setActiveConfig(mTimingID);
            Log.d(TAG, "Set Timing to " + mTimingID);
        }
    }

    private void writeShowRefreshRateSetting(boolean boolEnable) {
        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            // Binder services compare this token with their interface name before reading the int
            // that follows.
            data.writeInterfaceToken(SURFACE_COMPOSER_INTERFACE_KEY);
            data.writeInt(boolEnable ? 1 : 0);
            try {
                // The reply is null and flags are 0, so the call is synchronous but no result is
                // read.
                mSurfaceFlinger.transact(SURFACE_FLINGER_CODE, data, null, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to set refresh rate show", e);
            }
            // Runs whether or not transact threw, because the RemoteException is caught above.
            data.recycle();
        }
    }
}
