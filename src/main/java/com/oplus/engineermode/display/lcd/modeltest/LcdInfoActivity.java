/*
 * Shows panel identification text for the main display and, on devices that report dual-panel
 * support, for the sub display. onCreate binds the two text views and posts the update task once
 * to a main-looper handler. That task checks whether each display is on, hides the view of a
 * display that is off, and otherwise fills the view from getLcdProductInfo. The task is never
 * reposted, so the text reflects the state at creation only. onDestroy removes the task in case it
 * has not run yet.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;

import java.util.Locale;

public class LcdInfoActivity extends Activity {
    private static final String TAG = "LcdInfoActivity";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mMainPanelInfoTv;
    private TextView mSubPanelInfoTv;
    private final Runnable mUpdatePanelInfoTask = new Runnable() {
        @Override
        public void run() {
            if (EngineerDisplayManager.isDefaultDisplayOn(LcdInfoActivity.this)) {
                mMainPanelInfoTv.setVisibility(View.VISIBLE);
                mMainPanelInfoTv.setText(getLcdProductInfo(DisplayID.MAIN_DISPLAY_ID));
            } else {
                mMainPanelInfoTv.setVisibility(View.GONE);
            }
            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                if (EngineerDisplayManager.isSubDisplayOn(LcdInfoActivity.this)) {
                    mSubPanelInfoTv.setVisibility(View.VISIBLE);
                    mSubPanelInfoTv.setText(getLcdProductInfo(DisplayID.SUB_DISPLAY_ID));
                } else {
                    mSubPanelInfoTv.setVisibility(View.GONE);
                }
            } else {
                mSubPanelInfoTv.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcd_info_layout);
        mMainPanelInfoTv = findViewById(R.id.display_main_panel_info_tv);
        mSubPanelInfoTv = findViewById(R.id.display_sub_panel_info_tv);
        // Hidden here as well, so the sub view never shows on a single-panel device before the
        // posted task runs.
        if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            mSubPanelInfoTv.setVisibility(View.GONE);
        }
        mHandler.post(mUpdatePanelInfoTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mUpdatePanelInfoTask);
    }

    /**
     * Builds lines of the form ID<n>:<value>. A Main Panel or Sub Panel header comes first only on
     * dual-panel devices, and any other display ID there throws. A null or empty ID array yields
     * just the header, or an empty string.
     */
    private String getLcdProductInfo(DisplayID displayId) {
        LcdCommonUtils.getProductionDate(displayId);
        final String[] panelId = LcdCommonUtils.getPanelId(displayId);
        StringBuilder stringBuilder = new StringBuilder();
        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            switch (displayId) {
                case MAIN_DISPLAY_ID:
                    stringBuilder.append("Main Panel:\n");
                    break;
                case SUB_DISPLAY_ID:
                    stringBuilder.append("Sub Panel:\n");
                    break;
                default:
                    throw new RuntimeException("invalid display id");
            }
        }

        if (panelId != null && panelId.length > 0) {
            for (int i = 0; i < panelId.length; i++) {
                String panelIdHex = panelId[i];
                // Each non-blank entry is parsed as a decimal integer and rewritten in hex, so
                // "255" becomes "ff" and the line reads ID1:ff. Blank entries are written
                // unchanged, and a non-numeric entry makes parseInt throw NumberFormatException.
                if (!TextUtils.isEmpty(panelIdHex) && !TextUtils.isEmpty(panelIdHex.trim())) {
                    panelIdHex = Integer.toHexString(Integer.parseInt(panelIdHex));
                }
                stringBuilder.append(String.format(Locale.US, "ID%d:%s\n", i + 1, panelIdHex));
            }
        }
        return stringBuilder.toString();
    }
}
