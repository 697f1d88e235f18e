package com.oplus.engineermode.network.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oplus.engineermode.utils.Log;

/**
 * Places the test calls: hands the number to the phone's dialer as a privileged call, which
 * reaches emergency numbers too.
 */
public class ExCallManager {
    private static final String TAG = "ExCallManager";
    private final Context mContext;

    public ExCallManager(Context context) {
        mContext = context;
    }

    public void dialer(String number) {
        Log.i(TAG, "dialer " + number);
        Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("tel", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
