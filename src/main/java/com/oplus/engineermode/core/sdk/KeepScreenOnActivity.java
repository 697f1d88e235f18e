/*
 * Base activity that keeps the display on while its window is shown, by adding the keep-screen-on
 * window flag in onCreate.
 */
package com.oplus.engineermode.core.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class KeepScreenOnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
