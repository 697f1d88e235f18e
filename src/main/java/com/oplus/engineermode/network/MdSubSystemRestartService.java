/*
 * Android service that, on command, collects modem dump files from the ramdump directory and dump
 * record files from the DCS directory, packs them into one gzip-compressed tar, and moves the
 * result back into the ramdump directory; on another command it switches the modem dump mode.
 * onStartCommand reads the integer "command" extra: 800 runs saveModemDumpFile on a background
 * thread, and 801 writes the dump mode property and broadcasts a start or stop command to the
 * logger. The flags mIsSaveDump and mIsChangeState let each path call stopSelf only when the other
 * path is idle. Packing progress is published through a system property that saveDumpRecordFile
 * reads back on the next run. The last tar name is kept in shared preferences.
 */
package com.oplus.engineermode.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.system.Os;
import android.system.StructStat;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class MdSubSystemRestartService extends Service {

    private static final String TAG = "MdSubSystemRestartService";
    private static final boolean DUMPDEBUG = false;
    private static final int BUFFER = 1024;
    /**
     * System property holding the modem dump mode, written from the "enabled" extra as 0, 1 or 2
     * (close, mini, SSR).
     */
    private static final String PERSIST_SYS_MDLOG_DUMPBACK = "persist.sys.mdlog_dumpback";
    /**
     * Property read by saveModemDumpFile; only the value 1 makes it append a record line for each
     * packed dump.
     */
    private static final String PERSIST_SYS_SAVE_RECORD_DUMP = "persist.sys.save_record_dump";
    private static final int MD_DUMP_TYPE_SSR = 2;
    private static final int MD_DUMP_TYPE_MINI = 1;
    private static final int MD_DUMP_TYPE_CLOSE = 0;
    private static final int SAVE_RECORD_DUMP_OPEN = 1;
    private static final int SAVE_RECORD_DUMP_CLOSED = 0;
    private static final String MD_LOG_PREFIX = "MDLog1_";
    private static final String CCCI_DUMP_PREFIX = "ccci_dump_";
    private static final String MCU_CORE_MSG = "(MCU_core";
    private static final String RAMDUMP_PREFIX = "ramdump_";
    private static final String DUMP_PREFIX = "dump_";
    private static final String EXT_TAR = ".tar";
    private static final String EXT_GZ = ".gz";
    private static final String EXT_BZ2 = ".bz2";
    private static final String DUMP_MODEM_PREFIX = "ramdump_reason_smem";
    /**
     * Property carrying the pack progress code: 0 started, 1 success, 2 tar failed, 3 gzip failed.
     * saveDumpRecordFile reads it back.
     */
    private static final String PROPERTY_TARZIPFILE_MODEMDUMP_STATUS = "sys.tarzipfile.modemdump";
    private static final String DUMPRECORDFILE_PREFIX = "DumpRecord";
    /**
     * Source of modem logs, ccci dumps and ramdumps, and also the destination of the finished .gz
     * archive.
     */
    private static final String DUMP_PATH = "/data/ramdump/";
    private static final String DUMP_SAVE_RECORD_FILE_PATH = "/data/persist_log/DCS";
    /**
     * Scratch directory where the tar and gz are built; it is emptied at the start and end of each
     * save.
     */
    private static final String DUMP_TAR_PATH = "/data/persist_log/tmp_mtkdump/";
    private static final String OTA_VERSION = "ro.build.version.ota";
    /**
     * 10 MiB cap; once the record file reaches this size, no more lines are appended.
     */
    private static final long MAX_DUMP_DCS_FILE = 1 * 1024 * 1024 * 10;
    private static final int TARZIP_START = 0;
    private static final int TARZIP_SUCESS = 1;
    private static final int TAR_FAIL = 2;
    private static final int ZIP_FAIL = 3;
    private static final int COMMAND_SAVE_MD_DUMP = 800;
    private static final int COMMAND_CHANGE_MD_DUMP_STATE = 801;
    private static final String DUMP_PREF_FILE = "DUMPPREFFILE";
    private static final String DUMP_PREF_FILE_NAME = "DUMPPREFFILENAME";
    private static final String PREF_SSR_CONFIG = "ssrconfig";
    private static final String SSR_SAVE_TIME = "last_time";
    /**
     * True while a state change runs, so the dump thread does not stop the service under it;
     * mIsSaveDump plays the same role for the dump thread.
     */
    private boolean mIsChangeState = false;
    /**
     * Always null; saveDumpRecordFile receives it but never reads its context parameter.
     */
    private final Context mContext = null;
    private boolean mIsSaveDump = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    /**
     * Binding is not supported, so the service is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent or an unknown command does nothing and leaves the service running. Every path,
     * including a duplicate dump request, returns START_REDELIVER_INTENT.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand....");
        try {
            if (intent != null) {
                int command = intent.getIntExtra("command", -1);
                if (command == COMMAND_SAVE_MD_DUMP) {
                    // A second dump request while one is running is dropped, not queued; the
                    // running thread clears the flag when it finishes.
                    if (mIsSaveDump) {
                        Log.d(TAG, "saveModemDumpFile already running");
                        return START_REDELIVER_INTENT;
                    }
                    mIsSaveDump = true;
                    // Packing runs off the main thread. The stopSelf call afterwards is skipped
                    // while a state change is in progress.
                    new Thread((new Runnable() {
                        public void run() {
                            Log.d(TAG, "saveModemDumpFile....");
                            saveModemDumpFile();
                            mIsSaveDump = false;
                            if (!mIsChangeState) {
                                stopSelf();
                            }
                        }
                    })).start();
                } else if (command == COMMAND_CHANGE_MD_DUMP_STATE) {
                    mIsChangeState = true;
                    int state = intent.getIntExtra("enabled", -1);
                    // Only 0, 1 and 2 are accepted. Any other value, including the -1 default when
                    // the extra is absent, changes nothing but still ends the command.
                    if (state == MD_DUMP_TYPE_SSR || state == MD_DUMP_TYPE_CLOSE
                            || state == MD_DUMP_TYPE_MINI) {
                        Log.d(TAG, "change state...." + state);
                        SystemProperties.setAsSystemServer(PERSIST_SYS_MDLOG_DUMPBACK, ""
                                + state);
                        Intent intentadb = new Intent("com.mediatek.mtklogger.ADB_CMD");
                        // Both mini (1) and SSR (2) send SSR_start; only 0 sends SSR_stop.
                        if (state > 0) {
                            intentadb.putExtra("cmd_name", "SSR_start,1");
                        } else {
                            intentadb.putExtra("cmd_name", "SSR_stop,1");
                        }
                        // The target extra reuses MD_DUMP_TYPE_SSR, so it is always the integer 2.
                        intentadb.putExtra("cmd_target", MD_DUMP_TYPE_SSR);
                        String permission = "oplus.permission.OPLUS_COMPONENT_SAFE";
                        // Only receivers holding this permission get the broadcast.
                        sendBroadcast(intentadb, permission);
                    }
                    mIsChangeState = false;
                    if (!mIsSaveDump) {
                        stopSelf();
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime failure is only logged, and the method still returns normally.
            Log.d(TAG, "Exception:" + e.getMessage());
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * set tar and zip modem dump file status.
     */
    public static void setModemDumpTarZipFileStatusType(int value) {
        Log.d(TAG, "set ModemDumpTarFileStatusType:" + value);
        SystemProperties.setAsSystemServer(PROPERTY_TARZIPFILE_MODEMDUMP_STATUS,
                String.valueOf(value));
    }

    /**
     * get tar and zip modem dump file status.
     */
    public static String getModemDumpTarZipFileStatusType() {
        // Defaults to "1" (success) when the property is unset, so a device that has never packed
        // reports no earlier failure.
        return SystemProperties.getAsSystemServer(PROPERTY_TARZIPFILE_MODEMDUMP_STATUS,
                String.valueOf(TARZIP_SUCESS));
    }

    /**
     * set modem dump save record.
     */
    public static void setModemDumpSaveRecord(int value) {
        Log.d(TAG, "set saveRecordDump:" + value);
        SystemProperties.setAsSystemServer(PERSIST_SYS_SAVE_RECORD_DUMP, String.valueOf(value));
    }

    /**
     * get modem dump save record.
     */
    public static String getModemDumpSaveRecord() {
        // Defaults to "0", so record keeping stays off until the property is set to 1.
        return SystemProperties.getAsSystemServer(PERSIST_SYS_SAVE_RECORD_DUMP,
                String.valueOf(SAVE_RECORD_DUMP_CLOSED));
    }

    /**
     * Writes every listed file into one uncompressed tar at tarFile. An empty list returns false
     * before any file is created, and an output file that cannot be opened also returns false.
     * Failures inside archiveFile are logged there and do not change the result.
     */
    private boolean archive(List<File> paramFiles, String tarFile) {
        boolean returnValue = false;
        FileOutputStream out = null;
        TarArchiveOutputStream os = null;
        if (paramFiles.size() < 1) {
            return returnValue;
        }
        try {
            out = new FileOutputStream(tarFile);
            os = new TarArchiveOutputStream(out);
            for (File paramFile : paramFiles) {
                archiveFile(paramFile, os);
            }
        } catch (FileNotFoundException fe) {
            Log.i(TAG, fe.getMessage());
            returnValue = false;
            return returnValue;
        } finally {
            // Closing the tar stream writes the end-of-archive records and also closes out;
            // closing a FileOutputStream a second time has no effect.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    Log.i(TAG, ioe.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    Log.i(TAG, ioe.getMessage());
                }
            }
        }
        returnValue = true;
        return returnValue;
    }

    /**
     * Adds one file as a tar entry named by its base name alone. The header size comes from
     * length() before any reading starts.
     */
    private void archiveFile(File paramFile, TarArchiveOutputStream os) {
        TarArchiveEntry tarEntry = null;
        int bytesRead;
        byte[] buffer = new byte[BUFFER];
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(paramFile));
            tarEntry = new TarArchiveEntry(paramFile.getName());
            long fileSize = paramFile.length();
            long bytesOctet = 0;
            tarEntry.setSize(fileSize);
            // The entry mode copies the file's stat mode, or 0 if stat fails.
            tarEntry.setMode(getMode(paramFile.getPath()));
            // GNU long-name mode lets names longer than 100 characters be stored instead of
            // raising an error.
            os.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            os.putArchiveEntry(tarEntry);
            while ((bytesRead = bis.read(buffer, 0, BUFFER)) != -1) {
                // Example: the header says 2500 bytes but the file has grown to 3072. The running
                // totals are 1024, 2048, 3072, so the third read is cut from 1024 to 452 bytes,
                // and exactly 2500 bytes are written.
                bytesOctet = bytesOctet + bytesRead;
                // never write past the size recorded in the entry header
                if (bytesOctet > fileSize) {
                    bytesRead = bytesRead - (int) (bytesOctet - fileSize);
                }
                os.write(buffer, 0, bytesRead);
            }

        } catch (Exception e) {
            Log.i(TAG, e.getMessage());

        } finally {
            if (bis != null) {
                try {
                   bis.close();
                } catch (IOException ioe) {
                }
                bis = null;
            }
            if (os != null) {
                try {

                    // The entry is closed even after a read error. If fewer bytes than the header
                    // size were written, this close throws, and the exception is only logged.
                    os.closeArchiveEntry();
                } catch (IOException ioe) {
                    Log.i(TAG, ioe.getMessage());
                }
            }
            if (paramFile != null) {
                // The source file is deleted whether or not its bytes were copied in full.
                paramFile.delete();
            }
        }
    }

    /**
     * Eight-digit yyyyMMdd day stamp with no time of day, used in archive names and record lines.
     */
    private String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return formatter.format(System.currentTimeMillis());
    }

    /**
     * Returns the raw st_mode from stat, file type bits included, or 0 when the path cannot be
     * stat'ed.
     */
    private int getMode(String path) {
        try {
            StructStat stats = Os.stat(path);
            return stats.st_mode;
        } catch (Exception e) {
            Log.e(TAG, "Couldn't stat path " + path);
            return 0;
        }
    }

    private String getSoftVersion() {
        // Falls back to the literal "null" when the OTA version property is absent, so archive
        // names always have a version field.
        return SystemProperties.get(OTA_VERSION, "null");
    }

    private String getSSrLastTime(Context context) {
        // Day stamp from the ssrconfig preferences, or "0" if none is stored; no code here writes
        // it.
        SharedPreferences ssrPrefs = context.getSharedPreferences(PREF_SSR_CONFIG, Context.MODE_PRIVATE);
        return ssrPrefs.getString(SSR_SAVE_TIME, "0");
    }

    /**
     * Writes a gzip of paramFile to the same path plus .gz and returns true, or logs and rethrows
     * any failure. When delSouceFile is set, the source is deleted in finally, so it is removed
     * even when compression fails.
     */
    private boolean gZipCompress(File paramFile, boolean delSouceFile) throws Exception {
        GZIPOutputStream gos = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean reutrnValue = false;
        try {
            fis = new FileInputStream(paramFile);
            fos = new FileOutputStream(paramFile.getPath() + EXT_GZ);
            gos = new GZIPOutputStream(fos);

            int count;
            byte data[] = new byte[BUFFER];
            while ((count = fis.read(data, 0, BUFFER)) != -1) {
                gos.write(data, 0, count);
            }
            gos.finish();
            gos.flush();
            fos.flush();
            reutrnValue = true;
            return reutrnValue;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            throw e;
        } finally {
            // The gzip stream is closed first so its trailer is written; that close also closes
            // fos, so the later fos.close does nothing.
            if (gos != null) {
                gos.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (paramFile != null && delSouceFile) {
                paramFile.delete();
            }
        }
    }

    /**
     * Renames src to dst and returns the rename result. A null name or a missing source returns
     * false. The world-access bits are set on dst whether or not the rename succeeded.
     */
    private boolean moveFile(String srcfile, String dstfile) {
        boolean ret = false;
        if (srcfile == null || dstfile == null) {
            Log.e(TAG, "CopyFile: null parameter");
            return false;
        }
        File srcFile = new File(srcfile);
        if (!srcFile.exists()) {
            Log.e(TAG, "MoveFile:file not exist.");
            return false;
        }
        try {
            File dstFile = new File(dstfile);
            ret = srcFile.renameTo(dstFile);
            dstFile.setReadable(true, false);
            dstFile.setWritable(true, false);
            dstFile.setExecutable(true, false);
        } catch (Exception e) {
            Log.e(TAG, "Fail to move file," + e.toString());
        }
        return ret;
    }

    private boolean needModemDumpFile(Context context) {
        Log.e(TAG, "needModemDumpFile:" + "prop()" + SystemProperties.get(PERSIST_SYS_MDLOG_DUMPBACK, "-1"));
        String currTimeStr = getCurrentTime();
        if (getSSrLastTime(context).equals(currTimeStr)) {
            Log.e(TAG, "needModemDumpFile:false.");
        }
        Log.e(TAG, "needModemDumpFile:true.");
        return true;
    }

    /**
     * Runs the whole save. It prepares the scratch directory, filters and trims both source
     * directories, and hashes the ccci dump text. It then packs the kept files and moves the
     * archive into the ramdump directory. The collected source files are deleted at the end
     * whether or not packing worked.
     */
    private void saveModemDumpFile() {
        File[] smemdumpfiles = null;
        File[] dcsdumpfiles = null;

        dcsdumpfiles = new File(DUMP_SAVE_RECORD_FILE_PATH).listFiles();
        smemdumpfiles = new File(DUMP_PATH).listFiles();
        BufferedReader br = null;
        String asstr = null;
        List<File> dumpfiles = new ArrayList<File>(2);
        int ecccidump = 0;
        int ramdumpnum = 0;
        long hashId = 0;
        File mtkdumpPath = new File(DUMP_TAR_PATH);
        // On first use the scratch directory is created with world access; otherwise it is emptied
        // of files left from an earlier run.
        if (!mtkdumpPath.exists()) {
            mtkdumpPath.mkdir();
            mtkdumpPath.setReadable(true, false);
            mtkdumpPath.setWritable(true, false);
            mtkdumpPath.setExecutable(true, false);
        } else {
            deletePathFile(DUMP_TAR_PATH);
        }
        // Nothing more happens if the ramdump directory is missing or unreadable, even when DCS
        // record files exist.
        if (smemdumpfiles == null) {
            return;
        }
        // keep up to 8 modem log / ccci dump files; trim old ramdumps and drop anything else
        for (File file : smemdumpfiles) {
            String filename = file.getName();
            if (filename.startsWith(MD_LOG_PREFIX)
                    || filename.startsWith(CCCI_DUMP_PREFIX)) {
                // Counting follows listFiles order, which is unspecified, so which eight files are
                // kept does not depend on their age.
                if (++ecccidump < 9) {
                    dumpfiles.add(file);
                } else {
                    file.delete();
                }
            } else if (filename.startsWith(RAMDUMP_PREFIX)) {
                // Ramdumps are never packed: the first four seen stay in place, and the fifth and
                // later are deleted. Finished archives are named ramdump_reason_smem..., so they
                // fall here and at most four survive.
                if (++ramdumpnum >= 5) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
        if (dcsdumpfiles != null) {
            for (File dfile : dcsdumpfiles) {
                String filename = dfile.getName();
                Log.d(TAG, "dumpfiles :" + filename);
                // Only DumpRecord* files from the DCS directory are packed, and anything else
                // there is deleted. DumpRecordFile.txt matches this prefix, so it is archived and
                // then deleted along with the other collected files.
                if (filename.startsWith(DUMPRECORDFILE_PREFIX)) {
                    dumpfiles.add(dfile);
                } else {
                    dfile.delete();
                }
            }
        }
        ((ArrayList<File>) dumpfiles).trimToSize();
        Log.d(TAG, "aList.size() :" + dumpfiles.size());
        // Second pass over the same listing. A ccci dump deleted by the trimming above cannot be
        // opened; that exception is only logged, and hashId keeps its earlier value.
        for (File file : smemdumpfiles) {
            StringBuilder assertdata = new StringBuilder();
            String filename = file.getName();
            if (filename.startsWith(CCCI_DUMP_PREFIX)) {
                try {
                    Log.e(TAG, "find the ccci fire.");
                    FileReader fr = new FileReader(DUMP_PATH + filename);
                    br = new BufferedReader(fr);
                    String line = br.readLine();
                    while (line != null) {
                        // Lines starting with (MCU_core are skipped, so the hash depends only on
                        // the remaining assert text.
                        if (line.startsWith(MCU_CORE_MSG)) {
                            line = br.readLine();

                        } else {
                            assertdata.append(line + "\n");
                            line = br.readLine();
                        }
                    }
                    asstr = assertdata.toString();

                    Log.d(TAG, "assert str is " + asstr);
                    // With several ccci dumps, each one overwrites hashId, so the name uses the
                    // last one read. With none, hashId stays 0.
                    hashId = BKDRHash(asstr);
                    Log.e(TAG, "hashId is " + hashId);
                } catch (Exception e) {
                    Log.e(TAG, "saveModemDumpFile exp:" + e);
                } finally {
                    try {
                        if (br != null) { br.close();
                            br = null;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Fail to close BufferedReader");
                    }
                }
            }
        }
        if (dumpfiles.size() > 0) {
            int tarzipnum = 0;
            // Example: hash 12345, version V1 and day D give
            // /data/persist_log/tmp_mtkdump/dump_@12345@V1@D. targZipCompress then appends .tar
            // and .gz.
            String tarFile = DUMP_TAR_PATH + DUMP_PREFIX + "@" + hashId + "@" + getSoftVersion()
                    + "@" + getCurrentTime();
            try {
                // A non-numeric record property, whether here or inside saveDumpRecordFile, is
                // caught and only skips the record line.
                if (Integer.parseInt(getModemDumpSaveRecord()) == SAVE_RECORD_DUMP_OPEN) {
                    String dumpFilename = hashId + "@" + getSoftVersion() + "@" + getCurrentTime();
                    // The record is written before packing, so the status property it checks still
                    // holds the previous run's result.
                    saveDumpRecordFile(mContext, dumpFilename);
                }
            } catch (NumberFormatException nfe) {
                Log.i(TAG, nfe.getMessage());
            }
            // Stored only after the record line, so saveDumpRecordFile above still reads the
            // previous run's tar name.
            updateDumpFileName(tarFile);
            String zipFile = null;
            // try the tar + gzip step at most twice
            while (zipFile == null && tarzipnum < 2) {
                zipFile = targZipCompress(dumpfiles, tarFile);
                if (zipFile == null) {
                    tarzipnum++;
                }
            }
            // Two null results mean both attempts failed. The scratch directory and all collected
            // files are then removed, and no archive is left.
            if (tarzipnum == 2) {
                deletePathFile(DUMP_TAR_PATH);
                for (File file : dumpfiles) {
                    file.delete(); }
            } else {
                String Targetfile = zipFile.replace(DUMP_PREFIX, DUMP_MODEM_PREFIX);
                Log.e(TAG, "tarFile:" + zipFile + "targetFile:" + Targetfile);
                moveFile(zipFile, Targetfile);
                // Every .gz in the scratch directory is copied to the ramdump directory, and the
                // scratch directory is emptied in both branches. A zero total means no copy was
                // attempted or every copied file was empty.
                if (copyDecPathFile(DUMP_TAR_PATH, EXT_GZ, DUMP_PATH) > 0) {
                    deletePathFile(DUMP_TAR_PATH);
                } else {
                    Log.d(TAG, "Fail to copyDecPathFile");
                    deletePathFile(DUMP_TAR_PATH);
                }
                for (File file : dumpfiles) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Builds tarFile.tar, gzips it to tarFile.tar.gz, deletes the tar, and returns the .gz path,
     * or null on failure. The status property goes to 0 at the start, 1 after each successful
     * step, 2 if archive returns false, and 3 if gzip throws or returns false. A null list or name
     * returns null without touching the property.
     */
    private String targZipCompress(List<File> paramFiles, String tarFile) {
        String returnfile = null;
        File compressFile = null;
        if (paramFiles == null || tarFile == null) {
            return null;
        }
        try {
            // Appending changes only the local copy, so each retry starts again from the caller's
            // base name.
            tarFile += EXT_TAR;
            setModemDumpTarZipFileStatusType(TARZIP_START);
            if (!archive(paramFiles, tarFile)) {
                setModemDumpTarZipFileStatusType(TAR_FAIL);
                return null;
            }
            setModemDumpTarZipFileStatusType(TARZIP_SUCESS);
            compressFile = new File(tarFile);
            if (!gZipCompress(compressFile, true)) {
                setModemDumpTarZipFileStatusType(ZIP_FAIL);
                return null;
            }
            setModemDumpTarZipFileStatusType(TARZIP_SUCESS);

        } catch (Exception e) {
            Log.e(TAG, "IOException:" + e);
            setModemDumpTarZipFileStatusType(ZIP_FAIL);
            return null;
        }
        returnfile = tarFile + EXT_GZ;
        return returnfile;
    }

    /**
     * BKDR string hash (seed 131) over all but the last character, as an unsigned 32-bit value.
     */
    public static long BKDRHash(String str) {
        if (str == null) {
            return 0;
        }
        int seed = 131;
        int hash = 0;

        for (int i = 0; i < str.length() - 1; i++) {
            // The int arithmetic wraps on overflow, and the mask then reads the 32 bits as
            // unsigned. Example: "ab" hashes only 'a' and gives 97, while "" and any single
            // character give 0.
            hash = (hash * seed) + str.charAt(i);
        }
        long realhash = hash & 0xFFFFFFFFL;
        Log.e(TAG, "BKDRHash hash :" + realhash);
        return realhash;
    }

    /**
     * Appends the line info, ending in CRLF, to DumpRecordFile.txt in the DCS directory. When the
     * stored pack status is not success, a failure line is written before it.
     */
    private void saveDumpRecordFile(Context context, String info) {
        File dumpRecordFile = new File(DUMP_SAVE_RECORD_FILE_PATH
                + "//" + DUMPRECORDFILE_PREFIX + "File.txt");
        if (!dumpRecordFile.exists()) {
            Log.d(TAG, "dumpRecordFile create");
            try {
                dumpRecordFile.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "create dumpRecordFile file fail");
            }
        }
        // If a directory sits at that path, the method returns without writing anything.
        if (dumpRecordFile.isDirectory()) {
            Log.d(TAG, "dumpRecordFile is file, not file path");
            return;
        } else {
            FileOutputStream triggleRecordStream = null;
            // parseInt throws NumberFormatException on a non-numeric property, and that exception
            // propagates to the caller.
            int zipFileStatus = Integer.parseInt(getModemDumpTarZipFileStatusType());
            String zipStatusInfo = null;
            if (zipFileStatus != TARZIP_SUCESS) {
                Log.d(TAG, "tarzipdumpFileStatus fail");
                if (getDumpFilename() != null) {
                    // Example: status 3 and stored name N give the line "tarzipfile fail@N: 3"
                    // just before info.
                    zipStatusInfo = "tarzipfile fail@" + getDumpFilename() + ": "
                            + getModemDumpTarZipFileStatusType();
                }
            }
            try {
                // The size check comes before writing, so a file just under 10 MiB can still grow
                // past the cap by one record.
                if (dumpRecordFile.length() >= MAX_DUMP_DCS_FILE) {
                    Log.d(TAG, "triggle File is too big");
                    return;
                }
                Log.d(TAG, "triggleRecordStream save file");

                triggleRecordStream = new FileOutputStream(dumpRecordFile, true);
                byte[] triggerRecordBytes = info.getBytes(StandardCharsets.UTF_8);
                byte[] lineChange = "\r\n".getBytes(StandardCharsets.UTF_8);
                if (zipStatusInfo != null) {
                    Log.d(TAG, "zipFileStatus fail, save last triggle");
                    byte[] zipstatusinfo = zipStatusInfo.getBytes(StandardCharsets.UTF_8);
                    triggleRecordStream.write(zipstatusinfo, 0, zipstatusinfo.length);
                    triggleRecordStream.write(lineChange, 0, lineChange.length);
                }
                triggleRecordStream.write(triggerRecordBytes, 0, triggerRecordBytes.length);
                triggleRecordStream.write(lineChange, 0, lineChange.length);
                triggleRecordStream.flush();
                // The later close in finally runs again on this stream, and closing a
                // FileOutputStream twice has no effect.
                triggleRecordStream.close();
            } catch (IOException e) {
                Log.e(TAG, "dumpRecordFile failed:" + e.toString());
            } finally {
                if (triggleRecordStream != null) {
                    try {
                        triggleRecordStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "dumpRecordFile close failed::" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * delete file.
     */
    public void deleteSouDesFile(String path) {
        // Deletes the path only when it is an existing regular file; directories and missing paths
        // are left alone.
        File file = new File(path);
        if (file == null || file.isFile() == false) {
            return;
        }
        if (null != file && file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies source to dest byte for byte, after deleting any old dest and creating missing parent
     * directories. Any failure, including a missing source, is only logged, so a partial or empty
     * dest can remain.
     */
    private void copySouDesFile(String source, String dest) {
        int byteread = 0;
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            deleteSouDesFile(dest);
            File asFile = new File(dest);
            File parent = asFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            inStream = new FileInputStream(source);
            fs = new FileOutputStream(asFile);
            byte[] buffer = new byte[4096];
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            fs.flush();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Joins with exactly one separator: both ("/a/", "f") and ("/a", "f") give /a/f.
     */
    private String makePath(String dir, String name) {
        if (dir.endsWith(File.separator)) {
            return dir + name;
        } else {
            return dir + File.separator + name;
        }
    }

    /**
     * Returns false for a missing source, or for a destination that could not be made a directory.
     * Otherwise it copies and returns true, even if the copy itself failed.
     */
    private boolean copyFileTo(File paramFile, String dectory) {
        String destFile = makePath(dectory, paramFile.getName());
        File newfile = new File(destFile);
        File desPath = new File(dectory);
        if (!paramFile.exists()) {
            return false;
        }
        if (!desPath.exists() || !desPath.isDirectory()) {
            // A plain file holding the destination name is deleted so that a directory can be
            // created there.
            if (desPath.exists() && desPath.isDirectory() != true) {
                desPath.delete();
            }
            desPath.mkdir();

            desPath.setReadable(true, false);
            desPath.setWritable(true, false);
            desPath.setExecutable(true, false);
            if (!desPath.exists()) {
                return false;
            }
        }
        copySouDesFile(paramFile.getAbsolutePath(), newfile.getAbsolutePath());
        return true;
    }

    /**
     * Returns the summed source sizes of files whose copy was attempted, or 0 when the source path
     * does not exist.
     */
    private long copyDecPathFile(String path, String fileExtension, String desPath) {
        List<File> fileList = null;
        long totolSize = 0;
        Log.d(TAG, "dirName:" + path + "ext:" + fileExtension + "decName" + desPath);
        fileList = new ArrayList<File>();
        if (getAllFiles(path, fileExtension, fileList) == true) {
            Log.d(TAG, "fileList size:" + fileList.size());
            for (int i = 0; i < fileList.size(); i++) {
                Log.d(TAG, "copy file:" + fileList.get(i).getName() + "copy decpatch"
                        + desPath);
                if (copyFileTo(fileList.get(i), desPath) == true) {
                    long fileSize = fileList.get(i).length();
                    totolSize += fileSize;
                }
            }
            return totolSize;
        } else {
            Log.d(TAG, "get files failed ");
            return 0;
        }
    }

    /**
     * Collects files whose name contains exts anywhere (indexOf, not endsWith), and descends into
     * subdirectories. A path that is a plain file is tested by itself. Returns false only when the
     * path does not exist.
     */
    private boolean getAllFiles(String path, String exts, List<File> fileList) {
        File file = new File(path);
        if (!file.exists()) {
            Log.d(TAG, "file is empty ");
            return false;
        } else {
            if (!file.isDirectory()) {
                if (file.getName().indexOf(exts) >= 0) {
                    Log.d(TAG, "Find File: " + file.getName());
                    fileList.add(file);
                }
            } else if (file.isDirectory()) {
                File[] tempList = file.listFiles();
                Log.d(TAG, "copyFile size " + tempList.length);
                for (File tempfile : tempList) {
                    if (tempfile.isDirectory() != true) {
                        Log.d(TAG, "copyFile filename " + tempfile.getName());
                        if (tempfile.getName().indexOf(exts) >= 0) {
                            fileList.add(tempfile);
                        }
                    } else {
                        // Subdirectory matches go into the same list, and the return value of the
                        // recursive call is ignored.
                        getAllFiles(path + "/" + tempfile.getName(), exts, fileList);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Deletes a plain file or, for a directory, only its direct children. Non-empty subdirectories
     * remain, because File.delete cannot remove them, and the directory itself is kept.
     */
    private void deletePathFile(String dirName) {
        File file = new File(dirName);
        if (!file.isDirectory()) {
            Log.d(TAG, "dir is file,not path ");
            file.delete();
        } else {
            File[] tempList = file.listFiles();
            if (null != tempList && tempList.length > 0) {
                for (File tempfile : tempList) {
                    tempfile.delete();
                }
            }
        }
    }

    private String getDumpFilename() {

        // Returns the last tar base name stored by updateDumpFileName, or an empty string if none
        // was stored.
        SharedPreferences dumppreffile = getSharedPreferences(DUMP_PREF_FILE, Context.MODE_PRIVATE);

        return dumppreffile.getString(DUMP_PREF_FILE_NAME, "");
    }

    /**
     * update dump file name.
     */
    public void updateDumpFileName(String dumfilename) {
        // A null or empty name leaves the stored value unchanged. apply writes the preference
        // asynchronously.
        if (!(dumfilename == null || dumfilename.length() <= 0)) {
            SharedPreferences dumppreffile = getSharedPreferences(DUMP_PREF_FILE,
                    Context.MODE_PRIVATE);
            Log.d(TAG, "dumfilename = " + dumfilename);
            SharedPreferences.Editor editor = dumppreffile.edit();
            editor.putString(DUMP_PREF_FILE_NAME, dumfilename);
            editor.apply();
        }
    }
}
