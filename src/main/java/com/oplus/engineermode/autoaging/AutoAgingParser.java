package com.oplus.engineermode.autoaging;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.engineermode.autoaging.plus.PlusAutoAgingParser;

/**
 * Parser of the auto aging list, read in the plus list's format. It also tells AutoAgingService
 * which of its own side loads run during aging: mic recording on a device with a microphone, wifi
 * scanning on a device with wifi.
 */
public class AutoAgingParser extends PlusAutoAgingParser {

    public AutoAgingParser(Context context) {
        super(context);
    }

    public boolean isAgingMicEnabled() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public boolean isAgingWifiEnabled() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
