/*
 * List counterpart of the keep-screen-on activity: after normal list activity creation it flags
 * its window so the display stays on while shown.
 */
package com.oplus.engineermode.core;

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
