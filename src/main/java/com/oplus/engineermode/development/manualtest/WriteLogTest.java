/*
 * Lets an engineer export device critical data and a critical log to external storage once a
 * verification dialog has been passed. onCreate disables the three action buttons and posts the
 * dialog; a successful check sets verify_passed and enables them, while dismissing without passing
 * closes the activity. The save-log and read-data clicks disable their button and send a message
 * to mHandler, which does the reading and writing and then re-enables that button. The
 * save-eng-log click writes directly from onClick. All output goes to the dated folder that
 * getFilePath builds under the external "others" files directory.
 */
package com.oplus.engineermode.development.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DecimalStyle;
import java.util.Locale;

public class WriteLogTest extends Activity implements View.OnClickListener {
    private static String TAG = "WriteLogTest";
    private Button mSaveButton;
    private Button mReadCriticalDataButton;
    private Button mSaveEngLogBtn;
    /**
     * Toast shown when the reported log length is zero.
     */
    private static final String toast_text = "no logs,please write something!";
    private static final int WRITE_CRITICAL_DATA_TO_SDCARD = 1;
    private static final int WRITE_CRITICAL_LOG_TO_SDCARD = 2;
    private static final String CRITICAL_LOG_DIR_NAME = "critical_logs";
    private static final String CRITICAL_LOG_DATA_NAME = "critical_data.dat";
    private static final String CRITICAL_LOG_LOGS_NAME = "critical_logs.txt";
    /**
     * Both the largest log read done in a single call and the chunk size for longer logs.
     */
    private static final int LOG_SIZE = 1024;
    private ListView mListView;
    /**
     * Set only by a successful verification callback; every click branch returns early while it is
     * false, and it also decides whether dismissing the dialog finishes the activity.
     */
    private boolean verify_passed = false;

    /**
     * Bound to the main looper, so both branches run their reads and file writes on the UI thread,
     * after onClick has returned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WRITE_CRITICAL_DATA_TO_SDCARD) {
                StringBuilder stringBuilder = new StringBuilder();
                // A fresh adapter is set on each read, so the list shows only this run's entries.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(WriteLogTest.this,
                        R.layout.simple_list_item_1, R.id.text1);
                mListView.setAdapter(adapter);

                // Critical data entries are stored at serial numbers 1044..2023
                for (int i = 1044; i < 2024; i++) {
                    String value = OplusManagerHelper.readCriticalData(i, 512);
                    // Null or empty entries appear neither in the list nor in the file; each kept
                    // entry ends with a newline, so entries "a" and "b" give "a\nb\n".
                    if (value == null || value.isEmpty()) {
                        continue;
                    }
                    stringBuilder.append(value);
                    stringBuilder.append("\n");
                    adapter.add(value);
                }
                adapter.notifyDataSetChanged();
                // If every entry was empty the text is empty, and the save method returns after
                // logging, with no toast.
                saveCriticalDataToExternalStorage(stringBuilder.toString(), CRITICAL_LOG_DATA_NAME);
                mReadCriticalDataButton.setEnabled(true);
            } else if (WRITE_CRITICAL_LOG_TO_SDCARD == msg.what) {
                saveCriticalLogToExternalStorage(CRITICAL_LOG_LOGS_NAME);
                mSaveButton.setEnabled(true);
            }
        }
    };

    /**
     * Writes value to the named file in today's folder; returns without writing when storage is
     * not mounted or value is null or empty, and reports an IOException only through the log and a
     * toast.
     */
    private void saveCriticalDataToExternalStorage(String value, String file) {
        Log.i(TAG, "saveCriticalDataToExternalStorage");
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
            return;
        }

        if (value == null || value.isEmpty()) {
            Log.e(TAG, "invalid content");
            return;
        }

        // getFilePath creates the dated folder if needed before the file is written.
        File targetFile = new File(getFilePath(), file);
        try {
            FileUtils.stringToFile(targetFile, value);
            Toast.makeText(this, "Save_Critical_Data_To_SDcard success", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            Log.e(TAG, "saveCriticalDataToExternalStorage fail");
            Toast.makeText(this, "Save_Critical_Data_To_SDcard failed", Toast.LENGTH_LONG).show();
        }
    }

    private void showInputDialog() {
        ShowVerifyDialog dialog = new ShowVerifyDialog(this);
        dialog.setVerifyKeyMode(1);
        // A successful check enables all three buttons; a failed one only shows a toast and leaves
        // them disabled.
        ShowVerifyDialog.VerifyCallback callback = new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onPositiveClick(boolean isSuccesful) {
                if (isSuccesful) {
                    verify_passed = true;
                    mSaveButton.setEnabled(true);
                    mReadCriticalDataButton.setEnabled(true);
                    mSaveEngLogBtn.setEnabled(true);
                } else {
                    Toast.makeText(WriteLogTest.this,
                            "wrong password.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onDismiss() {
                // If verification has not succeeded by the time the dialog goes away, the activity
                // closes.
                if (!verify_passed) {
                    finish();
                }
            }
        };
        dialog.show(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_log_test);
        mSaveButton = findViewById(R.id.save_log);
        mSaveButton.setOnClickListener(this);
        // The buttons stay disabled until the verification callback enables them.
        mSaveButton.setEnabled(false);
        mReadCriticalDataButton = findViewById(R.id.read_critical_data);
        mReadCriticalDataButton.setOnClickListener(this);
        mReadCriticalDataButton.setEnabled(false);
        mSaveEngLogBtn = findViewById(R.id.save_eng_log);
        mSaveEngLogBtn.setOnClickListener(this);
        mSaveEngLogBtn.setEnabled(false);
        // The eng-log button is hidden when secrecy is unsupported or getSecrecyState(2) returns
        // true; verification still enables it, but it cannot be pressed.
        if (!SecrecyServiceHelper.isSecrecySupported() || SecrecyServiceHelper.getSecrecyState(2)) {
            mSaveEngLogBtn.setVisibility(View.GONE);
        }
        mListView = findViewById(R.id.show_critical_data);
        // Posting defers the dialog until after onCreate returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showInputDialog();
            }
        });
    }

    private String getFilePath() {
        String dateTimePattern = "yyyyMMdd";
        // Locale.US and its DecimalStyle keep the eight-digit yyyyMMdd folder name in ASCII digits
        // whatever the device locale.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().
                appendPattern(dateTimePattern).
                toFormatter(Locale.US).
                withDecimalStyle(DecimalStyle.of(Locale.US));
        String date = LocalDateTime.now().format(formatter);
        File dir = new File(EngineerEnvironment.getExternalFilesDir(
                "others"), CRITICAL_LOG_DIR_NAME + File.separator + date);
        // mkdir makes one level only, so critical_logs is created before the dated folder; the
        // path is returned even if creation fails.
        if (!dir.getParentFile().isDirectory()) {
            dir.getParentFile().mkdir();
        }
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.save_log:
                if (!verify_passed) {
                    return;
                }
                // This call's result is taken as the total log length; zero means nothing to save,
                // so the buttons are re-enabled, a toast is posted and no message is sent.
                int total_length = OplusManagerHelper.readCriticalData(1022);
                Log.e(TAG, "log total size:" + total_length);
                if (total_length == 0) {
                    mReadCriticalDataButton.setEnabled(true);
                    mSaveButton.setEnabled(true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), toast_text, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // Disabled until the handler finishes writing the log and re-enables it.
                mSaveButton.setEnabled(false);
                mHandler.sendEmptyMessage(WRITE_CRITICAL_LOG_TO_SDCARD);
                break;

            case R.id.read_critical_data:
                if (!verify_passed) {
                    return;
                }
                // Disabled until the handler has read the entries and re-enables it.
                mReadCriticalDataButton.setEnabled(false);
                mHandler.sendEmptyMessage(WRITE_CRITICAL_DATA_TO_SDCARD);
                break;

            case R.id.save_eng_log:
                if (!verify_passed) {
                    return;
                }
                if (!EngineerEnvironment.isExternalStorageMounted()) {
                    Log.e(TAG, "external storage not mounted");
                } else {
                    // Written directly here; the button stays disabled afterwards whether or not
                    // storage was mounted.
                    EMLog.readImportantLog(getFilePath());
                }
                mSaveEngLogBtn.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * Copies the raw log into the named file in today's folder, reading at most LOG_SIZE bytes per
     * call.
     */
    private void saveCriticalLogToExternalStorage(String file) {
        Log.i(TAG, "saveCriticalLogToExternalStorage");
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
            return;
        }

        // The length is read again here rather than passed from onClick.
        int total_length = OplusManagerHelper.readCriticalData(1022);
        Log.e(TAG, "log total size:" + total_length);
        File file_dir = new File(getFilePath(), file);
        // mkdirs creates every missing level, unlike the single-level mkdir in getFilePath.
        if (!file_dir.getParentFile().isDirectory()) {
            file_dir.getParentFile().mkdirs();
        }
        if (!file_dir.isFile()) {
            // A failure here is only logged; opening the stream below creates or truncates the
            // file itself, and any error there is caught.
            try {
                file_dir.createNewFile();
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            }
        }

        FileOutputStream logOut = null;

        try {
            logOut = new FileOutputStream(file_dir);
            // A log of 700 bytes is fetched in one call, readRawPartition(0, 700).
            if (total_length <= LOG_SIZE) {
                String log_content = OplusManagerHelper.readRawPartition(0, total_length);
                logOut.write(log_content.getBytes());
                Log.e(TAG, "log text:" + log_content);
            } else {
                // The log is read in chunks of up to 1024 bytes. For example, 2500 bytes gives
                // 3 reads, at offsets 0, 1024 and 2048, and the last read asks for the
                // remaining 452 bytes.
                for (int i = 0; i < (total_length + LOG_SIZE - 1) / LOG_SIZE; i++) {
                    Log.e(TAG, "read log times:" + i);
                    String log_content = OplusManagerHelper.readRawPartition(i * LOG_SIZE,
                            Math.min(LOG_SIZE, total_length - i * LOG_SIZE));
                    // getBytes uses the platform default charset; chunks are appended in read
                    // order.
                    logOut.write(log_content.getBytes());
                }
            }
            Toast.makeText(this, "Save_Log_To_SDcard success", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "CommandWriteImportantLog run function exception:"
                    + e.getMessage());
            Toast.makeText(this, "Save_Log_To_SDcard failed", Toast.LENGTH_LONG).show();
        } finally {
            // The null check covers a failure while opening the stream, when there is nothing to
            // close.
            if (logOut != null) {
                try {
                    logOut.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }
}
