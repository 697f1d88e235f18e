/*
 * Screen that shows the device id and, when RKP Widevine is not supported, one item view for
 * writing the Widevine L1 key. WriteKeyOnlineManager is initialised with this activity in onCreate
 * and cleared in onDestroy. A single background thread created in onCreate is handed to the item
 * view through initKeyStatus and shut down in onDestroy.
 */
package com.oplus.engineermode.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.security.sdk.WriteKeyOnlineManager;
import com.oplus.engineermode.security.view.WriteKeyItemView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WriteKeyOnlineActivity extends Activity {

    private ExecutorService backgroundExecutor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_key_online);
        // Must run before initUserMode, which reads the device id and the Widevine manager from
        // it.
        WriteKeyOnlineManager.init(this);
        // Created before initUserMode, since addWidevineKeyWriter passes this executor to the item
        // view.
        backgroundExecutor = Executors.newSingleThreadExecutor();

        initUserMode();
    }

    @Override
    protected void onDestroy() {
        WriteKeyOnlineManager.clear();
        backgroundExecutor.shutdown();
        backgroundExecutor = null;
        super.onDestroy();
    }

    private void initUserMode() {
        ViewGroup rootView = findViewById(R.id.rootView);
        // removeAllViews drops whatever the layout placed under rootView, so it holds only the
        // views added here.
        rootView.removeAllViews();
        addDeviceIdTextView(rootView);
        if (!SecurityInterface.isSupportRkpWidevine()) {
            addWidevineKeyWriter(rootView);
        }
    }

    private void addWidevineKeyWriter(ViewGroup root) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WriteKeyItemView widevineItem = new WriteKeyItemView(this);
        widevineItem.setKeyTitle(R.string.widevinel1_key_title);
        widevineItem.setWriteKeyOnlineManager(WriteKeyOnlineManager.getWriteWidevineKeyManager());
        widevineItem.initKeyStatus(KeyInstanceImpl.getWidevineL1Key(), backgroundExecutor);
        root.addView(widevineItem, layoutParams);
    }

    private void addDeviceIdTextView(ViewGroup root) {
        // Fixed 50dp height converted to pixels; at density 3.0 that is 150 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density));
        final TextView tv = new TextView(this);
        tv.setText("device id is " + WriteKeyOnlineManager.getDevId());
        tv.setGravity(Gravity.CENTER);
        root.addView(tv, layoutParams);
    }
}
