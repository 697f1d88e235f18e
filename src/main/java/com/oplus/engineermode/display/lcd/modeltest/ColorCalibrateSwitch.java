/*
 * Gives two buttons that turn the panel's color calibration on or off. Both end in
 * setColorCalibrateState, which takes one of two paths. When the panel feature check reports
 * Chaplin support, DisplayCalibrateManager opens or closes calibration. Otherwise the display
 * state stored in settings chooses a display ID, and DisplayCalibrateInterface either enables iris
 * and color mode on that display or shuts them down. Nothing is kept between clicks, so each press
 * reads the feature check and the setting again.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.pixelworks.base.DisplayCalibrateInterface;
import com.oplus.engineermode.display.pixelworks.mmi.DisplayCalibrateManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;

/**
 * this class for display color calibrate switch .
 */
public class ColorCalibrateSwitch extends ModelTestItemBaseActivity {
    private static final String TAG = "ColorCalibrateSwitch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_color_calibrate_switch);
        setTitle(R.string.color_calibrate_switch_title);
        initResources();
    }

    /**
     * init resources
     */
    private void initResources() {
        // Both buttons must exist in screen_color_calibrate_switch, which onCreate sets before
        // calling here; findViewById would otherwise return null and setOnClickListener would
        // throw.
        Button btnOn = findViewById(R.id.display_btn_on);
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorCalibrateOn();
            }
        });

        Button btnOff = findViewById(R.id.display_btn_off);
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorCalibrateOff();
            }
        });
    }

    private void colorCalibrateOn() {
        Log.d(TAG, "set color calibrate on");
        setColorCalibrateState(true);
    }

    private void colorCalibrateOff() {
        Log.d(TAG, "set color calibrate off");
        setColorCalibrateState(false);
    }

    private void setColorCalibrateState(boolean isEnable) {
        if (OplusDisplayPanelFeature.isPanelChaplinSupport()) {
            if (isEnable) {
                DisplayCalibrateManager.openColorCalibrate();
            } else {
                DisplayCalibrateManager.closeColorCalibrate();
            }
        } else {
            Application application = getApplication();
            DisplayState displayState = EngineerDisplayManager.getDisplayStateSetting(application);
            DisplayID displayID;
            // Only MAIN_DISPLAY_ON selects the main display; any other state, including a null
            // result, falls to the sub display ID.
            if (displayState == DisplayState.MAIN_DISPLAY_ON) {
                displayID = DisplayID.MAIN_DISPLAY_ID;
            } else {
                displayID = DisplayID.SUB_DISPLAY_ID;
            }

            if (isEnable) {
                DisplayCalibrateInterface.enableIrisAndColorMode(displayID);
            } else {
                // The off path takes no display ID, so the display state read above only matters
                // when enabling.
                DisplayCalibrateInterface.setDownIrisAndDisplay();
            }
        }
    }
}
