/*
 * Activity that lists the device's IMEI and MEID values, each with a linear barcode drawn to the
 * display width. onCreate creates an empty LinkedList shared with the adapter and posts GET_DATA
 * to a main-looper handler. GET_DATA clears and refills that list from telephony queries and then
 * posts UPDATE_DATA, which tells the adapter to redraw. All list changes therefore happen on the
 * main thread.
 */
package com.oplus.engineermode;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.engineermode.core.sdk.utils.BarCodeHelper;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.TelephonyDeviceInfo;

import java.util.LinkedList;

public class IMeiAndPcbCheck extends ListActivity {
    private static final String TAG = "IMeiAndPcbCheck";
    private static final int GET_DATA = 2;
    private static final int UPDATE_DATA = 3;
    private IMeiAndPcbAdapter mAdapter;
    private LinkedList<Data> mContainer;

    /**
     * The title gets ":" appended. A null number is shown as "" but still goes to the barcode
     * helper as null, so the bitmap may be null.
     */
    private void createBarCodeImage(String num, String title) {
        Bitmap barCodeImage = null;
        barCodeImage = BarCodeHelper.creatLinearBarcode(num,
                EngineerDisplayManager.getDisplaySize(this).x, 200);
        mContainer.add(new Data(title + ":", num == null ? "" : num, barCodeImage));
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg = " + msg.what);
            if (msg.what == GET_DATA) {
                // Clearing first keeps a repeated GET_DATA from duplicating rows.
                mContainer.clear();
                String imei_num = TelephonyDeviceInfo.getImei(IMeiAndPcbCheck.this, 0);
                // Only the slot-0 IMEI decides whether anything is listed. If it is null the list
                // stays empty, but UPDATE_DATA is still sent.
                if (imei_num != null) {
                    if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                        createBarCodeImage(imei_num, getString(R.string.imei_num));
                        // The second IMEI row is added only when the project is not a single-card
                        // variant.
                        if (!ProjectFeatureOptions.isSinglecardExp(IMeiAndPcbCheck.this)) {
                            String imei2_num = TelephonyDeviceInfo.getImei(IMeiAndPcbCheck.this, 1);
                            createBarCodeImage(imei2_num, getString(R.string.imei2_num));
                        }
                        final String meid0 = TelephonyDeviceInfo
                                .getMeid(IMeiAndPcbCheck.this, 0);
                        final String meid1 = TelephonyDeviceInfo
                                .getMeid(IMeiAndPcbCheck.this, 1);
                        // Prefers slot 1 only when its MEID is non-empty and starts with "A"; for
                        // example meid1 "A0…" wins over any meid0, while an empty meid1 falls back
                        // to meid0 even if that is empty too.
                        String meid = meid0;
                        if (!TextUtils.isEmpty(meid1) && meid1.startsWith("A")) {
                            meid = meid1;
                        }
                        createBarCodeImage(meid, getString(R.string.meid_num));
                    } else {
                        // The non-dual-SIM path replaces the slot-0 value with the slotless query
                        // result.
                        imei_num = TelephonyDeviceInfo.getImei(IMeiAndPcbCheck.this);
                        createBarCodeImage(imei_num, getString(R.string.imei_num));
                        String meid = TelephonyDeviceInfo.getMeid(IMeiAndPcbCheck.this);
                        createBarCodeImage(meid, getString(R.string.meid_num));
                    }
                } else {
                    Log.e(TAG, "get device info is null");
                }
                // Refresh is queued as a separate message, so it runs after this handler call
                // finishes.
                mHandler.sendEmptyMessage(UPDATE_DATA);
            } else if (msg.what == UPDATE_DATA) {
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Fields are package-private and are read directly by the adapter; the no-argument constructor
     * leaves all three null.
     */
    public class Data {
        String mTitle;
        String mNumber;
        Bitmap mBarCodeImage;

        public Data() {
        }

        public Data(String title, String number, Bitmap barCode) {
            this.mTitle = title;
            this.mNumber = number;
            this.mBarCodeImage = barCode;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.imei_pcb_check);

        mContainer = new LinkedList<Data>();
        mAdapter = new IMeiAndPcbAdapter(this, mContainer);
        setListAdapter(mAdapter);

        // Prevents queueing a second GET_DATA if one is already pending.
        if (!mHandler.hasMessages(GET_DATA)) {
            mHandler.sendEmptyMessage(GET_DATA);
        }
    }
}
