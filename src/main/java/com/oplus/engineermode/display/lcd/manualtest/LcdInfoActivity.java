/*
 * Shows production details for the main display panel and, on devices with two panels, for the sub
 * panel. onCreate posts mUpdatePanelInfoTask once to the main-thread handler. That task fills a
 * text view for each panel that is on and hides the view of any panel that is off or not present.
 * getLcdProductInfo builds each panel's text from LcdCommonUtils lookups and lists the panel ID
 * values in hexadecimal.
 */
package com.oplus.engineermode.display.lcd.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;

import java.util.List;
import java.util.Locale;

public class LcdInfoActivity extends Activity {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "LcdInfoActivity";

    private TextView mMainPanelInfoTv;
    private TextView mSubPanelInfoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcd_info_layout);

        mMainPanelInfoTv = (TextView) findViewById(R.id.display_main_panel_info_tv);
        mSubPanelInfoTv = (TextView) findViewById(R.id.display_sub_panel_info_tv);
        // Devices with one panel never show the sub-panel view; the task also hides it each time
        // it runs.
        if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            mSubPanelInfoTv.setVisibility(View.GONE);
        }

        // The task runs once, after onCreate returns. It does not post itself again, so the text
        // shows the panel state at that moment.
        mHandler.post(mUpdatePanelInfoTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the task if it has not run yet.
        mHandler.removeCallbacks(mUpdatePanelInfoTask);
    }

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

    private String getLcdProductInfo(DisplayID displayID) {
        String lcdDate = LcdCommonUtils.getProductionDate(displayID);

        String[] lcdId = LcdCommonUtils.getPanelId(displayID);
        StringBuilder sb = new StringBuilder();
        // The header line naming the panel is added only on dual-panel devices. On those devices,
        // any display ID other than main or sub throws.
        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            switch (displayID) {
                case MAIN_DISPLAY_ID:
                    sb.append("Main Panel").append(":\n");
                    break;
                case SUB_DISPLAY_ID:
                    sb.append("Sub Panel").append(":\n");
                    break;
                default:
                    throw new RuntimeException("invalid display id");
            }
        }
        List<String> devList = LcdCommonUtils.getDevInfo(displayID);
        String lcdInfo = null;
        if (devList != null && devList.size() > 1) {
            lcdInfo = devList.get(1);
            if (!TextUtils.isEmpty(lcdInfo)) {
                if (lcdInfo.toLowerCase(Locale.US).contains("samsung")) {
                } else if (lcdInfo.toLowerCase(Locale.US).contains("boe")) {
                } else {
                }
            }
            if (ReserveFeatureOptions.SERIES_LCD_TYPE) {
                lcdInfo = String.valueOf(SecrecyServiceHelper.getSecrecyState(4));
            }
        }
        if (null != lcdId && lcdId.length > 0) {
            for (int index = 0; index < lcdId.length; index++) {
                String id = lcdId[index];
                // Each non-blank ID must be a decimal integer string, because parseInt throws
                // otherwise. It is rewritten in lowercase hex, so an ID of 255 becomes the line
                // "ID1:ff". Blank or whitespace-only IDs are appended as they are.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id.trim())) {
                    int idHex = Integer.parseInt(id);
                    id = Integer.toHexString(idHex);
                }
                sb.append(String.format(Locale.US, "ID%d:%s\n", index + 1, id));
            }
        }
        return sb.toString();
    }
}
