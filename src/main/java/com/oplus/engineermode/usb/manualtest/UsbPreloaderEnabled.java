/*
 * Shows two buttons that turn a preloader switch on or off through PreloaderSwitch and keeps only
 * the applicable one enabled. onCreate wires both buttons and reads the current status. Each click
 * calls the matching PreloaderSwitch method and then reads the status back rather than assuming
 * the call worked.
 */
package com.oplus.engineermode.usb.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.usb.base.PreloaderSwitch;
import com.oplus.engineermode.utils.Log;

public class UsbPreloaderEnabled extends Activity implements View.OnClickListener {
    private static final String TAG = "UsbPreloaderEnabled";
    private Button mUsbPreloaderOpen;
    private Button mUsbPreloaderClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_preloader_enabled);
        mUsbPreloaderOpen = (Button) findViewById(R.id.usb_preloader_open);
        mUsbPreloaderClose = (Button) findViewById(R.id.usb_preloader_close);
        mUsbPreloaderOpen.setOnClickListener(this);
        mUsbPreloaderClose.setOnClickListener(this);
        refreshButton();
    }

    /**
     * Any status other than 1, such as 0, enables Open and disables Close, while 1 does the
     * reverse, so exactly one button is enabled at a time.
     */
    private void refreshButton() {
        int preloaderSwitch = PreloaderSwitch.getPreloaderSwitchStatus();
        Log.i(TAG, "PreloaderSwitch : " + preloaderSwitch);
        // status 1 means the preloader is currently on
        mUsbPreloaderOpen.setEnabled(1 != preloaderSwitch);
        mUsbPreloaderClose.setEnabled(1 == preloaderSwitch);
    }

    @Override
    public void onClick(View view) {
        // refreshButton runs after each call, so if the switch does not change, the same button
        // stays enabled.
        switch (view.getId()) {
            case R.id.usb_preloader_open:
                Log.i(TAG, "enablePreloader");
                PreloaderSwitch.enablePreloaderSwitch();
                refreshButton();
                break;
            case R.id.usb_preloader_close:
                Log.i(TAG, "disablePreloader");
                PreloaderSwitch.disablePreloaderSwitch();
                refreshButton();
                break;
            default:
                break;
        }
    }
}
