/*
 * Shows and exports a single-SIM operator mark list held in engineer data. onCreate reads that
 * data once through OplusOSTelephonyManager, using ACTION_GET_SINGLE_SIM_ARRAY, and keeps it as a
 * string. The Show button puts the string into the text view. The Export button writes it to a
 * fixed file under the log folder, then reports success or failure from the mExportFailed flag
 * that writeSingleSimArray sets.
 */
package com.oplus.engineermode.network.manualtest.singlesim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.network.manualtest.OplusOSTelephonyManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SingleSimTest extends Activity implements View.OnClickListener {

    /**
     * Action code passed to readEngineerData to select the single-SIM record.
     */
    public static final int ACTION_GET_SINGLE_SIM_ARRAY = 1000110;

    private static final String TAG = "SingleSimTest";

    private static final String SINGLE_SIM_ARRAY_SAVE_PATH = "/sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt";

    private static final String TIPS = "Please check file in /sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt";

    private static final String TIPS_FOR_EMPTY = "the list is empty";

    /**
     * Filled once in onCreate and never refreshed while the activity lives, so Show and Export
     * both use the list as it was when the screen opened; it is null when readEngineerData
     * returned no bytes.
     */
    private String mSingleOperatorMarkListStr = null;

    private Button mButtonShow;

    private Button mButtonExport;

    private TextView mTextViewExport;

    private TelephonyManager mTelephonyManager;

    /**
     * Outcome of the latest export; writeSingleSimArray sets it and onClick reads it right after
     * that call.
     */
    private boolean mExportFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_single_sim_test);
        mButtonShow = (Button) findViewById(R.id.buttonShow);
        mButtonExport = (Button) findViewById(R.id.buttonExport);
        mTextViewExport = (TextView) findViewById(R.id.textViewExport);
        mTextViewExport.setBackgroundColor(Color.WHITE);
        mTextViewExport.setTextColor(Color.BLACK);
        mButtonShow.setOnClickListener(this);
        mButtonExport.setOnClickListener(this);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mSingleOperatorMarkListStr = getSingleSimArrayFromReserve();
        Log.i(TAG, "mSingleOperatorMarkListStr = " + mSingleOperatorMarkListStr);
    }

     /* read the single sim list from engine mode
      *
      * @return String The operator mark list string in the current sim card slot
      */
    public String getSingleSimArrayFromReserve() {
        byte[] singleSimArrayBytes = OplusOSTelephonyManager.readEngineerData(ACTION_GET_SINGLE_SIM_ARRAY);
        if (null == singleSimArrayBytes) {
            Log.i(TAG, "single sim data is null");
            return null;
        } else {
            // The bytes are decoded with the platform default charset; an empty array gives an
            // empty string, not null.
            return new String(singleSimArrayBytes);
        }
    }

    /* export mSingleOperatorMarkListStr to /sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt
     *
     * @param singleSimArrayStr The mSingleOperatorMarkListStr, which should be wrote into the txt
     */
    public void writeSingleSimArray(String singleSimArrayStr) {
        File sdcardFile = new File(SINGLE_SIM_ARRAY_SAVE_PATH);
        // Reset before the null check so a failure from an earlier export does not carry over; a
        // null list returns with the flag false and no file touched.
        mExportFailed = false;
        if (null == singleSimArrayStr) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            // An existing file is deleted and created again, so each export replaces the previous
            // contents instead of appending to them.
            if (sdcardFile.exists()) {
                sdcardFile.delete();
            }
            sdcardFile.createNewFile();
            bufferedWriter = new BufferedWriter(new FileWriter(sdcardFile));
            bufferedWriter.write(singleSimArrayStr);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from creating, opening or writing the file marks the export as
            // failed; errors from close in the finally block are only printed and leave the flag
            // unchanged.
            mExportFailed = true;
        } finally {
            if (null != bufferedWriter) {
                try {
                    // Closing the BufferedWriter also flushes its buffer, so the text is handed to
                    // the file here, not by write().
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonShow:
                mTextViewExport.setText(mSingleOperatorMarkListStr);
                return;
            case R.id.buttonExport:
                writeSingleSimArray(mSingleOperatorMarkListStr);
                // This message is shown unless writing the file failed.
                if (mExportFailed) {
                    mTextViewExport.setText("Failed to write operator mark list to /sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt");
                    return;
                }
                mTextViewExport.setText("Please check operator mark list in /sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt");
                return;
            default:
                return;
        }
    }
}
