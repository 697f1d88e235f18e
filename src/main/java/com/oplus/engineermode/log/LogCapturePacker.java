/*
 * Third capture stage plus public static zip helpers. apply takes the path of the OLC-generated
 * zip and writes a new zip in the engineer log folder, named pcb_time_type.zip at construction,
 * copying the OLC entries and adding version.txt, the production-line test record read through the
 * HAL, the type's own logs and the screen recording. appendFilesToZip extends an existing zip on
 * disk, and appendDirsToZip adds directory trees to an open zip stream. mIsFileNotExhausted is
 * instance state driven by the HAL read callback.
 */
package com.oplus.engineermode.log;

import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LogCapturePacker implements Function<LogCaptureManager.LogResult,
        LogCaptureManager.LogResult> {

    private static final String TAG = "LogCapturePacker";
    private static final String DELIMITER = "_";
    private static final String SUFFIX = ".zip";
    private static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String VERSION_FILE_NAME = "version.txt";
    private static final int COPY_PAGE_SIZE = 4096;
    private final String mTargetFileName;
    private final String mLogTypeDesc;
    private final LogType mLogType;
    /**
     * Cleared by the HAL read callback once it reports no more bytes; it stops the page loop in
     * copyProductionRecordToZipFile.
     */
    private boolean mIsFileNotExhausted = true;

    public LogCapturePacker(final String logTypeDesc, final long time, final LogType type) {
        mLogTypeDesc = logTypeDesc;
        mLogType = type;
        // Name built once from the request time, so it carries the ExceptionInfo timestamp rather
        // than the time of packing.
        mTargetFileName = logFileName(logTypeDesc, time);
    }

    @Override
    public LogCaptureManager.LogResult apply(final LogCaptureManager.LogResult logResult) {
        if (!logResult.isSuccess) {
            return logResult;
        }
        final File logFile = new File(logResult.message);
        // The watcher found the file earlier, but it may have been deleted since, for example by
        // clearLogCacheFromOlc.
        if (!logFile.exists() || !logFile.isFile()) {
            return new LogCaptureManager.LogResult(false, "log file removed");
        }
        return packLogFile(logFile);
    }

    public static LogCaptureManager.LogResult appendFilesToZip(String[] dirs, String outputZipName) {
        Log.i(TAG, "start appendFilesToZip: " + Arrays.toString(dirs));
        //创建临时文件夹
        File tmpFile = new File(LogConfig.ENGINEER_LOG_DIR, outputZipName.replace(SUFFIX, ""));
        if (!tmpFile.exists()) {
            Log.d(TAG, "appendFilesToZip: tmpFile not exist, so create it, " + tmpFile);
            tmpFile.mkdirs();
        }
        // The zip to extend must already exist in the engineer log folder under outputZipName; it
        // is unpacked into the temp folder.
        File oldLogFile = new File(LogConfig.ENGINEER_LOG_DIR, outputZipName);
        if (!FileOperationHelper.decompress(oldLogFile.getAbsolutePath(), tmpFile.getAbsolutePath())) {
            return new LogCaptureManager.LogResult(false,
                    "raise_exception logs decompress fail.");
        }
        //获取newlog对应的logtype名称
        String logTypeName;
        if (outputZipName.contains(DELIMITER)) {
            // The log type is the last underscore part of the name without .zip: P_T_camera.zip
            // gives camera, matching the pcb_time_type layout from logFileName.
            String[] tmp = outputZipName.replace(SUFFIX, "").split(DELIMITER);
            logTypeName = tmp[tmp.length - 1];
        } else {
            return new LogCaptureManager.LogResult(false, "get logtype name from zip path error");
        }
        //在tmpFile临时文件夹下创建对应名称的文件夹用来存放原有log和newlog
        File newTmp = new File(tmpFile, logTypeName);
        if (!newTmp.exists()) {
            Log.d(TAG, "appendFilesToZip: logtype named folder not exist, so create it, " + newTmp);
            newTmp.mkdirs();
        }
        // Each path is copied into tmp/<type>/, so the added files sit beside the unpacked entries
        // in a folder named after the type.
        for (String path : dirs) {
            FileOperationHelper.copyFile(path, newTmp.getAbsolutePath());
        }
        // The old zip is deleted before compressing so the new archive takes the same name; the
        // temp folder is removed only when compression succeeds.
        FileOperationHelper.deleteFiles(oldLogFile.getAbsolutePath());
        if (!FileOperationHelper.compress(tmpFile.getAbsolutePath(), oldLogFile.getAbsolutePath())) {
            return new LogCaptureManager.LogResult(false,
                    "compress additional logs & raise_exception logs fail.");
        }
        FileOperationHelper.deleteFiles(tmpFile.getAbsolutePath());

        // Success carries the zip name, not a path, like the packer's own result.
        return new LogCaptureManager.LogResult(true, outputZipName);
    }

    /**
     * Adds the contents of each existing directory to an already open zip; paths that are missing
     * or not directories are skipped, and tag is the entry name prefix.
     */
    public static void appendDirsToZip(final String[] dirs, final ZipOutputStream output,
                                       final String tag, final byte[] buffer) {
        for (String dirPath : dirs) {
            appendDirToZipImpl(dirPath, output, tag, buffer);
        }
    }

    private static void appendDirToZipImpl(final String dirPath, final ZipOutputStream output,
                                           final String tag, final byte[] buffer) {
        final File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        try {
            appendDirToZipImpl(dir, output, tag, buffer);
        } catch (Exception e) {
            Log.d(TAG, "appendDirToZip error: " + e.getMessage());
        }
    }

    private static void appendDirToZipImpl(final File file, final ZipOutputStream output,
                                           final String tag, final byte[] buffer) {
        if (file.isDirectory()) {
            // Entry names are tag plus the path below the directory, without the directory's own
            // name: tag logs and a file sub/a.log give logs/sub/a.log.
            final String newPrefix = tag + "/";
            for (File f : file.listFiles()) {
                final String name = f.getName();
                final String newTag = newPrefix + name;
                appendDirToZipImpl(f, output, newTag, buffer);
            }
        } else {
            // Each file gets its own entry; putNextEntry closes the previous one, and a failure on
            // one file is logged while the walk goes on.
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                output.putNextEntry(new ZipEntry(tag));
                copyBetweenStream(inputStream, output, buffer);
            } catch (Exception e) {
                Log.d(TAG, "copy record error: " + e.getMessage());
            }
        }
    }

    /**
     * Three underscore-separated parts: the PCB number (the text null when empty), the time as
     * local yyyyMMddHHmmss, and the type name, then .zip. Example: PCB ABC and type other give
     * ABC_<14 digits>_other.zip.
     */
    private static String logFileName(final String logTypeDesc, final long time) {
        String pcbNumber = ExternFunction.getPCBNumber();
        if (TextUtils.isEmpty(pcbNumber)) {
            pcbNumber = "null";
        }
        final SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        final StringBuilder builder = new StringBuilder();
        builder.append(pcbNumber).append(DELIMITER)
                .append(formatter.format(time)).append(DELIMITER)
                .append(logTypeDesc).append(SUFFIX);
        return builder.toString();
    }

    private LogCaptureManager.LogResult packLogFile(final File orgFile) {
        // Only copyLogFile lets an IOException escape, turning the result into a failure with the
        // exception text; the later steps log their own errors, so a missing extra still yields a
        // zip. Closing the streams at the end of the try finishes the archive, and an existing zip
        // of the same name is overwritten.
        final File targetFile = new File(LogConfig.ENGINEER_LOG_DIR, mTargetFileName);
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(orgFile));
             ZipOutputStream output = new ZipOutputStream(new FileOutputStream(targetFile))) {
            final byte[] buffer = new byte[COPY_PAGE_SIZE];
            copyLogFile(input, output, buffer);
            insertVersionInfo(output);
            copyProductionRecordToZipFile(output);
            copyTypedLogToZipFile(output, buffer);
            copyScreenRecordToZipFile(output, buffer);
            output.flush();
            return new LogCaptureManager.LogResult(true, mTargetFileName);
        } catch (Exception e) {
            return new LogCaptureManager.LogResult(false, e.getMessage());
        }
    }

    private void copyProductionRecordToZipFile(final ZipOutputStream output) {
        try {
            final String fileName = LogConfig.PRODUCTION_LINE_TEST_RECORD_FILE.getName();
            final String oldFilePath = LogConfig.PRODUCTION_LINE_TEST_RECORD_FILE.getAbsolutePath();
            Log.d(TAG, "copy by hal: " + fileName);
            output.putNextEntry(new ZipEntry(fileName));
            int pageIndex = 0;
            // Reads the record through the HAL in 4096-byte pages at offsets pageIndex × 4096 (0,
            // 4096, 8192, …) and runs until a callback reports a count of 0 or less. Bytes from
            // every callback, the last one included, go into this single entry.
            while (mIsFileNotExhausted) {
                EngineerHidlHelper.readData(oldFilePath, pageIndex * COPY_PAGE_SIZE,
                        COPY_PAGE_SIZE, (count, arrayList) -> {
                            mIsFileNotExhausted = count > 0;
                            writeDataToZipFile(output, arrayList);
                        });
                pageIndex++;
            }
            output.closeEntry();
        } catch (Exception e) {
            Log.d(TAG, "copy by hal error: " + e.getMessage());
        }
    }

    private void copyTypedLogToZipFile(final ZipOutputStream output, final byte[] buffer) {
        // Only types whose action asks for typed logs add them, reusing the shared copy buffer.
        if (mLogType.getAction().needTypedLog()) {
            Log.d(TAG, "copy typed log");
            mLogType.getAction().packTypedLog(output, buffer);
        }
    }

    private void copyScreenRecordToZipFile(final ZipOutputStream output, final byte[] buffer) {
        // The file is taken under a lock owned by this packer and handed back afterwards;
        // copyRecordToZipFile catches its own errors, so the unlock is reached.
        final File screenRecordedFile = ScreenRecordUtils.obtainScreenRecordFileAndLock(this);
        copyRecordToZipFile(output, screenRecordedFile, buffer);
        ScreenRecordUtils.returnScreenRecordFileAndUnlock(this);
    }

    private static void copyRecordToZipFile(final ZipOutputStream output, final File recordFile,
                                            final byte[] buffer) {
        if (isExitRecordFile(recordFile)) {
            Log.d(TAG, "copy file: " + recordFile.getName());
            try (BufferedInputStream inputStream = new BufferedInputStream(
                    new FileInputStream(recordFile))) {
                output.putNextEntry(new ZipEntry(recordFile.getName()));
                copyBetweenStream(inputStream, output, buffer);
                output.closeEntry();
            } catch (Exception e) {
                Log.d(TAG, "copy record error: " + e.getMessage());
            }
        } else {
            Log.d(TAG, recordFile.getName() + " not exist");
        }
    }

    private static boolean isExitRecordFile(final File recordFile) {
        return recordFile.exists() && recordFile.isFile();
    }

    private static void writeDataToZipFile(final ZipOutputStream output,
                                           final ArrayList<Byte> arrayList) {
        try {
            final byte[] byteArray = EngineerHidlHelper.transferByteArrayList(arrayList);
            if (!Objects.isNull(byteArray)) {
                output.write(byteArray, 0, byteArray.length);
            }
        } catch (Exception e) {
            Log.d(TAG, "write data to zip error: " + e.getMessage());
        }
    }

    private static void insertVersionInfo(final ZipOutputStream output) {
        try {
            output.putNextEntry(new ZipEntry(VERSION_FILE_NAME));
            // Two lines, factory and OTA version, each joined to its label by a full-width colon
            // and encoded as UTF-8.
            final String versions = "factory_version" + "：" + SystemInfoUtils.getFactoryVersion()
                    + System.lineSeparator()
                    + "OTA_version" + "：" + SystemInfoUtils.getOtaVersion();
            final byte[] byteArray = versions.getBytes(StandardCharsets.UTF_8);
            output.write(byteArray, 0, byteArray.length);
            output.closeEntry();
        } catch (Exception e) {
            Log.d(TAG, "insert " + VERSION_FILE_NAME + " error: " + e.getMessage());
        }
    }

    private static void copyLogFile(final ZipInputStream input, final ZipOutputStream output,
                                    final byte[] buffer) throws IOException {
        ZipEntry zipEntry;
        while (Objects.nonNull(zipEntry = input.getNextEntry())) {
            final String name = zipEntry.getName();
            // Only the entry name is carried over: each entry is rewritten as a new ZipEntry and
            // its data copied until the input entry ends.
            output.putNextEntry(new ZipEntry(name));
            copyBetweenStream(input, output, buffer);
            output.closeEntry();
        }
    }

    private static void copyBetweenStream(final InputStream inputStream,
                                          final OutputStream outputStream, final byte[] buffer)
            throws IOException {
        int readBytes;
        // On a ZipInputStream read returns -1 at the end of the current entry, so this copies one
        // entry at a time; on a plain file stream it copies to the end of the file.
        while ((readBytes = inputStream.read(buffer, 0, buffer.length)) > -1) {
            outputStream.write(buffer, 0, readBytes);
        }
    }

}
