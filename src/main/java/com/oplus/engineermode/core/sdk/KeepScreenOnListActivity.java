/*
 * List-based counterpart of the plain keep-screen-on activity: it adds the keep-screen-on window
 * flag in onCreate, so the display stays on while the list is shown.
 */
package com.oplus.engineermode.core.sdk;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.WindowManager;

public class KeepScreenOnListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
