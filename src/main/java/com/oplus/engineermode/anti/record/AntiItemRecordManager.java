package com.oplus.engineermode.anti.record;

import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Records of one anti run: each run gets its own directory under the SD record root (named by its
 * start time, the current record file), and each finished item's record is kept and appended there
 * to anti_item_record.txt, one JSON object a line.
 */
public class AntiItemRecordManager {
    private static final String TAG = "AntiItemRecordManager";
    private static final String RECORD_FILE_NAME = "anti_item_record.txt";
    private static AntiItemRecordManager sInstance;
    private final List<AntiItemSubRecord> mAntiRecords = new ArrayList<>();

    private AntiItemRecordManager() {
    }

    public static synchronized AntiItemRecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new AntiItemRecordManager();
        }
        return sInstance;
    }

    public synchronized void startAntiTestInitRecordFile() {
        mAntiRecords.clear();
        File recordDir = new File(AntiSettingFileImpl.getAntiRecordSDFile(),
                TimeStampUtils.getSimpleCurrentTimeStamp());
        if (!recordDir.isDirectory() && !recordDir.mkdirs()) {
            Log.e(TAG, "mkdir failed : " + recordDir);
        }
        AntiSettingFileImpl.setCurrentAntiRecordFile(recordDir);
    }

    public synchronized void appendAntiRecord(AntiItemSubRecord record) {
        mAntiRecords.add(record);
        File recordDir = AntiSettingFileImpl.getCurrentAntiRecordFile();
        if (recordDir != null) {
            String line = record.toJson().toString() + "\n";
            FileOperationHelper.writeToFile(new File(recordDir, RECORD_FILE_NAME).getPath(),
                    line.getBytes(StandardCharsets.UTF_8), true);
        }
    }

    public synchronized List<AntiItemSubRecord> getAntiRecords() {
        return new ArrayList<>(mAntiRecords);
    }
}
