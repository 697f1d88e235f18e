/*
 * Shows the boot image watermark from OplusEngineerManager as one centred line in a layout built
 * in code, or "N/A" when none is returned.
 */
package com.oplus.engineermode.development.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.impl.OplusEngineerManager;

public class CompileInfoPage extends Activity{
    private final static String TAG = "CompileInfoPage";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The vertical layout fills the window and the title view spans its width at wrap-content
        // height.
        setContentView(rootLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView mBootTitleView = new TextView(this);
        mBootTitleView.setTextSize(20);
        mBootTitleView.setGravity(Gravity.CENTER);
        rootLayout.addView(mBootTitleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        String watermark = OplusEngineerManager.getBootImgWaterMark();
        // Null is the only case that falls back to "N/A"; an empty string is shown as is.
        if(watermark != null) {
            mBootTitleView.setText(OplusEngineerManager.getBootImgWaterMark());
        } else {
            mBootTitleView.setText("N/A");
        }
    }
}
