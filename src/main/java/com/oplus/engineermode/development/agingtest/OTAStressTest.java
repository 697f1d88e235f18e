/*
 * Runs an OTA stress test: the user picks a full update package, optionally an incremental one,
 * and a repeat count, then the activity writes these as option lines to a command file under
 * /cache/recovery and reboots into recovery. Both package buttons launch the same file-selection
 * intent, and onActivityResult tells the results apart by request code, turning the returned Uri
 * or extra into a path that must end in .zip or .ozip. Accepting a full package is what enables
 * the incremental and start buttons; reset clears both paths and disables them again. A separate
 * button reads an update record and shows pass or fail by looking for the localized fail string in
 * it.
 */
package com.oplus.engineermode.development.agingtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class OTAStressTest extends Activity {
    private static final String TAG = "OTAStressTest";
    private static final int FILE_SELECT_FULL = 0;
    private static final int FILE_SELECT_INCREMENTAL = 1;
    private static final int DEFAULT_TEST_TIMES = 20;
    private static final int MAX_TEST_TIMES = 200;
    /**
     * The command file lives inside this directory, so the directory is created before each write.
     */
    private static File RECOVERY_DIR = new File("/cache/recovery");
    private static File COMMAND_FILE = new File(RECOVERY_DIR, "stress_command");
    private Button mBtnFull;
    private TextView mTxtFull;
    private Button mBtnIncremental;
    private TextView mTxtIncremental;
    private Button mBtnTimes;
    private TextView mTxtTimes;
    private Button mBtnReset;
    private Button mBtnStart;
    private TextView mTxtResult;
    private Button mBtnResult;
    /**
     * Kept between 1 and MAX_TEST_TIMES by the dialog handler for normal input; it is written as
     * the --update_times value.
     */
    private int mTestTimes = DEFAULT_TEST_TIMES;
    private String mPathFull;
    private String mPathincremental;
    /**
     * Set only when a selected full package passes checkPath, and it gates every line of the
     * command file.
     */
    private boolean isFullSet = false;
    private boolean isIncrementalSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ota_stress_test);
        setTitle(R.string.ota_stress_title);
        // One intent serves both package buttons; the request code passed with it decides which
        // path onActivityResult fills in.
        Intent intentSelect = new Intent("oplus.intent.action.filemanager.ACTION_FILEMANAGER_SELECT");
        intentSelect.putExtra("CurrentAppType", 1);

        mTxtFull = findViewById(R.id.txt_package_full);
        mTxtIncremental = findViewById(R.id.txt_package_incremental);
        mTxtTimes = findViewById(R.id.txt_stress_times);

        mTxtTimes.setText(String.valueOf(mTestTimes));

        mBtnFull = findViewById(R.id.btn_package_full);
        mBtnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intentSelect, FILE_SELECT_FULL);
            }
        });

        mBtnIncremental = findViewById(R.id.btn_package_incremental);
        // Stays disabled until a full package is accepted, because an incremental package is only
        // written to the command file alongside a full one.
        mBtnIncremental.setEnabled(false);
        mBtnIncremental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intentSelect, FILE_SELECT_INCREMENTAL);
            }
        });

        mBtnTimes = findViewById(R.id.btn_stress_times);
        mBtnTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText txtDialog = new EditText(v.getContext());
                txtDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                txtDialog.setText(String.valueOf(mTestTimes));
                // Puts the cursor after the current digits so typing appends to them.
                txtDialog.setSelection(String.valueOf(mTestTimes).length());
                new AlertDialog.Builder(OTAStressTest.this)
                        .setTitle(R.string.input_time_tips)
                        .setView(txtDialog)
                        .setPositiveButton(R.string.ota_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String str = txtDialog.getText().toString();
                                        try {
                                            mTestTimes = Integer.parseInt(str);
                                        } catch (NumberFormatException e) {
                                            // empty or out-of-range input falls back to the default
                                            mTestTimes = DEFAULT_TEST_TIMES;
                                        }
                                        // After parsing, values above the cap are clamped and zero
                                        // falls back to the default: "500" becomes 200 and "0"
                                        // becomes 20.
                                        if (mTestTimes > MAX_TEST_TIMES) {
                                            mTestTimes = MAX_TEST_TIMES;
                                        } else if (mTestTimes == 0) {
                                            mTestTimes = DEFAULT_TEST_TIMES;
                                        }
                                        mTxtTimes.setText(String.valueOf(mTestTimes));
                                    }
                                }
                        )
                        .setNegativeButton(R.string.ota_cancel,null)
                        .show();
            }
        });

        mBtnReset = findViewById(R.id.btn_reset);
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths become the localized "not set" text, and the flags are cleared so the
                // start button and command file no longer treat them as chosen.
                String notSet = getString(R.string.ota_package_null);
                mPathFull = notSet;
                mPathincremental = notSet;
                isFullSet = false;
                isIncrementalSet = false;
                mBtnIncremental.setEnabled(false);
                mBtnStart.setEnabled(false);
                mTxtFull.setText(mPathFull);
                mTxtIncremental.setText(mPathincremental);

                mTestTimes = DEFAULT_TEST_TIMES;
                mTxtTimes.setText(String.valueOf(mTestTimes));
            }
        });

        mBtnStart = findViewById(R.id.btn_start);
        mBtnStart.setEnabled(false);
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // write the stress command for recovery, then reboot into it
                RECOVERY_DIR.mkdirs();
                COMMAND_FILE.delete();
                FileWriter commandFile = null;

                try {
                    commandFile = new FileWriter(COMMAND_FILE);
                    // With full /sdcard/a.zip, no incremental and 20 runs, the file gets two
                    // lines: "--update_package_all=/sdcard/a.zip" and "--update_times=20"; an
                    // incremental line, when set, goes between them.
                    if (isFullSet) {
                        commandFile.write("--update_package_all=" + mPathFull);
                        commandFile.write("\n");
                        if (isIncrementalSet) {
                            commandFile.write("--update_package_incremental=" + mPathincremental);
                            commandFile.write("\n");
                        }
                        commandFile.write("--update_times=" + mTestTimes);
                        commandFile.write("\n");
                    }
                } catch (IOException e) {
                    // A write failure is logged, and the reboot below is skipped.
                    Log.i(TAG, e.getMessage());
                    return;
                } finally {
                    // A failure while closing also returns, so the reboot only happens when the
                    // whole file was written and closed.
                    if (commandFile != null) {
                        try {
                            commandFile.close();
                        } catch (IOException e) {
                            Log.i(TAG, e.getMessage());
                            return;
                        }
                    }
                }

                // Reached only after a successful write and close.
                IPowerManagerImpl.reboot("recovery");
            }
        });

        mTxtResult = findViewById(R.id.txt_ota_reult);
        mBtnResult = findViewById(R.id.btn_ota_record);
        mBtnResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any record containing the localized fail text shows red fail; every other
                // record, including an empty one, shows green success.
                String record = OplusManagerHelper.readCriticalData(41, 512);
                Log.i(TAG, "OTA update record = " + record);
                String fail = getString(R.string.ota_fail);
                if (record.contains(fail)) {
                    mTxtResult.setTextColor(Color.RED);
                    mTxtResult.setText(fail);
                } else {
                    String success = getString(R.string.ota_success);
                    mTxtResult.setTextColor(Color.GREEN);
                    mTxtResult.setText(success);
                }
            }
        });
    }

    /**
     * Looks up the DATA column for the Uri through managedQuery and returns the first row's value;
     * an absent cursor, no rows or any exception yields null, and the cursor is released from
     * management and closed in finally.
     */
    private String getPathByUrl(Uri path){
        Cursor cursor = null;
        String pathFile = null;
        try {
            Log.d(TAG, "getPathByUrl uri=" + path);
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = managedQuery(path, proj, null, null, null);
            if (cursor != null){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if(cursor.moveToFirst()){
                    pathFile = cursor.getString(column_index);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }
        }

        return pathFile;
    }

    private void warnForWrongInput(String tips) {
        new AlertDialog.Builder(this)
                .setMessage(tips)
                .setPositiveButton(R.string.ota_ok, null)
                .show();
    }

    /**
     * Matching is case-sensitive, so "update.zip" and "update.ozip" pass but "UPDATE.ZIP" is
     * rejected.
     */
    private boolean checkPath(String path) {
        if (path.endsWith(".zip")) {
            return true;
        }

        if (path.endsWith(".ozip")) {
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));

        // A cancelled or failed pick leaves all paths and buttons unchanged, and data is not read
        // on this path.
        if (resultCode != RESULT_OK) {
            Log.e(TAG, "onActivityResult() error, resultCode: " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
            return ;
        }
        String filePath = getPathByUrl(data.getData());
        if (filePath == null) {
            filePath = data.getStringExtra("SELECT_PATH").split("//")[1];
        }
        Log.e(TAG, "filePath is "+filePath);
        switch (requestCode) {
            case FILE_SELECT_FULL:
                if (checkPath(filePath)) {
                    mTxtFull.setText(filePath);
                    mPathFull = filePath;
                    isFullSet = true;
                    // Accepting a full package is the one place that enables both the incremental
                    // and start buttons.
                    mBtnIncremental.setEnabled(true);
                    mBtnStart.setEnabled(true);
                } else {
                    warnForWrongInput(getString(R.string.fullpackage_wrong_tips));
                }
                break;
            case FILE_SELECT_INCREMENTAL:
                if (checkPath(filePath)) {
                    mTxtIncremental.setText(filePath);
                    mPathincremental = filePath;
                    // Start is already enabled here, since this button can only be used after a
                    // full package was accepted.
                    isIncrementalSet = true;
                } else {
                    warnForWrongInput(getString(R.string.incrementalpackage_wrong_tips));
                }
                break;
            default:
                break;
        }
    }
}
