/*
 * Static helpers for the local file system: reading and writing single values or whole files,
 * copying files and folder trees, deleting trees, and packing or unpacking zip archives. Most
 * methods catch their own exceptions, log through the project's Log class and report failure as
 * false, null, a default value or an empty string rather than throwing. copyFile sends paths under
 * /data/vendor/ to copyVendorFolder, which passes the source and a scratch folder to
 * UsageServiceWrapper, copies whatever that folder then holds through copyFile and deletes it.
 * Plain folder copies recurse between copyFile and srcIsDir. decompress checks each entry against
 * the target folder before writing it, and compress walks a tree through compressByType,
 * compressFile and compressDir into one ZipOutputStream.
 */
package com.oplus.engineermode.util;

import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File operation related helper
 */
public class FileOperationHelper {
    /**
     * Log tag for this class's messages, and the fallback in readStringFromFileImpl when the
     * caller passes a null tag.
     */
    private static final String TAG = "FileOperationHelper";

    /**
     * Line prefixes tested by startsWith; readCsv keeps only lines that begin with one of these
     * six strings.
     */
    private static final String RTBB = "badBlockRuntime";
    private static final String PA = "unipro_PA_err_total_cnt";
    private static final String DL = "unipro_DL_err_total_cnt";
    private static final String RR = "readReclaim";
    private static final String PECYCLE = "eraseXLCCntAvg";
    private static final String WAF = "WAF";

    /**
     * Scratch folder for copyVendorFolder; it is reset before each use and deleted at the end, so
     * nothing else should keep files there.
     */
    private static final String PERSIST_LOG_TMP_FOLDER = "/data/persist_log/engineermode";

    /**
     * @param filePath file full path to be checked
     * @return true if the file exists; false otherwise
     */
    public static boolean fileIsExists(String filePath) {
        // The File constructor throws NullPointerException for a null path; the catch turns that
        // into false, so any failure counts as "not present".
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Shared body for writeStringToFile and writeStringToFileSilent; blDebug only decides whether
     * the success message is logged. FileWriter opens the file in overwrite mode, so earlier
     * content is replaced, and any exception, such as a missing parent folder, yields false.
     */
    private static boolean writeStringToFileImpl(String tag, String writeFile,
                                                 String writeStr, boolean blDebug) {
        boolean ret = true;
        FileWriter fw = null;

        try {
            File writeFd = new File(writeFile);
            fw = new FileWriter(writeFd);
            // String.valueOf turns a null writeStr into the text "null", so a null argument still
            // writes something instead of failing.
            fw.write(String.valueOf(writeStr));
            if (blDebug) {
                Log.d(tag, "writeStringToFile write " + writeStr + " to " + writeFile);
            }
        } catch (Exception e) {
            ret = false;
            Log.e(tag, "writeStringToFile sorry write wrong." + e.getMessage());
        } finally {
            // fw stays null when opening failed, so there is nothing to close then; a failing
            // close does not change ret.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }

        return ret;
    }

    /**
     * @param tag tag
     * @param writeFile file to be written
     * @param writeStr string to be written
     * @return true if write succeeds; false otherwise
     */
    public static boolean writeStringToFile(String tag, String writeFile, String writeStr) {
        return writeStringToFileImpl(tag, writeFile, writeStr, true);
    }

    /**
     * Write string to file silently (no Log.d on success).
     * @param tag Log tag.
     * @param writeFile File path to write.
     * @param writeStr String to write.
     * @return true if write succeeds.
     */
    public static boolean writeStringToFileSilent(String tag, String writeFile, String writeStr) {
        return writeStringToFileImpl(tag, writeFile, writeStr, false);
    }

    /**
     * Write data to file.
     * @param path the path to the file
     * @param data the data to write
     * @param append if append to file
     * @return true if write file succeeds
     */
    public static boolean writeToFile(String path, byte[] data, boolean append) {
        // ret starts true and becomes false only in the catch, so the result reflects the write
        // and sync, not the close.
        boolean ret = true;
        FileOutputStream out = null;
        // A null or empty path and null data are rejected before any file is opened; an empty
        // array is accepted and, with append false, truncates the file to zero bytes.
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "invalid path");
            return false;
        }
        if (data == null) {
            Log.i(TAG, "invalid content");
            return false;
        }
        try {
            // With append true the bytes go after the existing content; with false the file is
            // truncated first. A missing parent folder makes this constructor throw, giving false.
            out = new FileOutputStream(path, append);
            out.write(data);
            out.flush();
            // sync forces the bytes through to the storage device before true is returned, not
            // just out of the stream.
            out.getFD().sync();
        } catch (IOException e) {
            ret = false;
            Log.i(TAG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * Read int value from file.
     * @param tag Log tag.
     * @param readFile File to read.
     * @param defaultValue Default value if read fails.
     * @return Parsed int or defaultValue.
     */
    public static int readIntFromFile(String tag, String readFile, int defaultValue) {
        // Only the first line is parsed, with no trimming, so "42" gives 42 while "42 " or "abc"
        // fall back to defaultValue; a missing or empty file also gives defaultValue.
        int result;
        BufferedReader fd = null;
        String value = null;
        File file = new File(readFile);

        // Any exception while opening or reading leaves value null, which the check below maps to
        // defaultValue.
        try {
            fd = new BufferedReader(new FileReader(file));
            value = fd.readLine();
        } catch (Exception e) {
            Log.e(tag, "readIntFromFile io exception:" + e.getMessage());
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Log.e(tag, "readIntFromFile io close exception :" + e.getMessage());
                }
            }
        }

        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                Log.e(tag, "readIntFromFile NumberFormatException:" + nfe.getMessage());
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }

        Log.i(tag, "readIntFromFile path:" + readFile + ", result:" + result
                + ", defaultValue:" + defaultValue);
        return result;
    }

    /**
     * Read string from one line of the file
     * @param tag tag
     * @param filePath file full path to read
     * @param blDebug whether to log the result
     * @return the one line context from the file
     */
    private static String readStringFromFileImpl(String tag, String filePath, boolean blDebug) {
        BufferedReader bufferedReader = null;
        String result = null;
        // A null or empty path returns null before the tag fallback below, so this message uses
        // the caller's tag as given.
        if (!((filePath != null) && (!filePath.isEmpty()))) {
            Log.i(tag, "readStringFromFile invalid file path");
            return null;
        }
        String tag_ = (tag == null) ? TAG : tag;
        File file = new File(filePath);
        // A missing file returns null without opening it; an existing empty file also yields null
        // because readLine returns null at end of stream.
        if (!file.exists()) {
            Log.i(tag_, "readStringFromFile file not exists : "+filePath);
            return null;
        }
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            result = bufferedReader.readLine();
        } catch (IOException e) {
            Log.e(tag_, "readStringFromFile io exception:" + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(tag_, "readStringFromFile io close exception :" + e.getMessage());
                }
            }
        }
        // result is logged even when it is null, so a failed read with blDebug true shows
        // "result:null".
        if (blDebug) {
            Log.i(tag_, "readStringFromFile path:" + filePath + ", result:" + result);
        }
        return result;
    }

    /**
     * Read string from one line of the file (logs on success).
     * @param tag tag
     * @param filePath file full path to read
     * @return the one line context from the file
     */
    public static String readStringFromFile(String tag, String filePath) {
        return readStringFromFileImpl(tag, filePath, true);
    }

    /**
     * Read string from file silently (no debug Log on success).
     * @param tag tag
     * @param filePath file full path to read
     * @return the one line context from the file
     */
    public static String readStringFromFileSilent(String tag, String filePath) {
        return readStringFromFileImpl(tag, filePath, false);
    }

    /**
     * Drains in into out until end of stream with a buffer of len bytes; neither stream is closed
     * here.
     */
    private static void copy(InputStream in, OutputStream out, int len) throws IOException {
        // a zero-length buffer would make read() return 0 forever
        byte[] buf = new byte[len > 0 ? len : 1024];
        int size;
        while ((size = in.read(buf)) != -1) {
            out.write(buf, 0, size);
        }
    }

    /**
     * Read all bytes content from one file.
     * @param tag Log tag.
     * @param filePath Path of the file to read.
     * @return Returns the content in byte array, null if file not exists.
     */
    public static byte[] readByteFromFile(String tag, String filePath) {
        // A null or empty path returns null before the file system is touched.
        if (!((filePath != null) && (!filePath.isEmpty()))) {
            Log.i(tag, "readByteFromFile invalid file path");
            return null;
        }

        File file = new File(filePath);

        // Directories and missing paths return null; an existing empty regular file returns an
        // empty array.
        if (!file.isFile() || !file.exists()) {
            return null;
        }

        // The length only sizes the copy buffer; the returned array holds the bytes actually read,
        // which can differ if the file changes meanwhile.
        long length = file.length();
        Log.i(tag, String.format(Locale.US, "readByteFromFile %s length : %d",
                filePath, length));

        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        // If opening the file throws, byteArrayOutputStream is still null and null is returned; if
        // the copy throws later, the bytes copied so far are returned.
        try {
            inputStream = new FileInputStream(filePath);
            byteArrayOutputStream = new ByteArrayOutputStream();
            copy(inputStream, byteArrayOutputStream, (int) length);
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return byteArrayOutputStream != null ? byteArrayOutputStream.toByteArray() : null;
    }

    /**
     * Reads every line, joins them with "\n" and trims the result, so lines "a" and "b" come back
     * as "a\nb"; a read failure returns whatever was collected, often "". file must not be null,
     * since its path is logged first.
     */
    public static String readFile(String tag, File file) {
        String message = null;
        Log.i(tag, "readFile file " + file.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        FileReader input = null;
        BufferedReader reader = null;
        try {
            input = new FileReader(file);
            reader = new BufferedReader(input);
            while ((message = reader.readLine()) != null) {
                sb.append(message).append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

        }
        return sb.toString().trim();
    }

    /**
     * Copy files and child folder from source folder to destination folder
     * @param fromFile source folder path
     * @param toFile destination folder path
     * @return if copy successfully, true will be returned, or false
     */
    public static boolean copyFolder(String fromFile, String toFile) {
        // from and to are declared outside the loop, so each iteration overwrites them and the
        // finally block closes the streams of the current file only.
        InputStream from = null;
        OutputStream to = null;

        try {
            // create folder
            File dirTo = new File(toFile);
            // The destination folder and any missing parents are created first, before the source
            // is even listed.
            if (!dirTo.exists()) {
                if (!dirTo.mkdirs()) {
                    Log.e(TAG, "copyFolder: cannot create directory.");
                    return false;
                }
            }

            // copy content( file content and child folder in it) under folder
            String[] fileList = (new File(fromFile)).list();
            // list returns null when fromFile is not a listable directory; that case is logged and
            // treated as an empty folder, so true is returned.
            if (fileList == null) {
                Log.e(TAG, "folder is null");
                return true;
            }
            for (String f : fileList) {
                File oldFile;
                // The separator check avoids a doubled separator: "/a/" with "x" and "/a" with "x"
                // both give "/a/x".
                if (fromFile.endsWith(File.separator)) {
                    oldFile = new File(fromFile + f);
                } else {
                    oldFile = new File(fromFile + File.separator + f);
                }
                // Anything that is not a directory must exist, be a regular file and be readable;
                // the first one failing a check stops the whole copy with false, leaving files
                // already copied in place.
                if (!oldFile.isDirectory()) {
                    if (!oldFile.exists()) {
                        Log.e(TAG, "copyFolder:  oldFile" + oldFile.getName() + "not exist.");
                        return false;
                    } else if (!oldFile.isFile()) {
                        Log.e(TAG, "copyFolder:  oldFile " + oldFile.getName() + " not file.");
                        return false;
                    } else if (!oldFile.canRead()) {
                        Log.e(TAG, "copyFolder:  oldFile " + oldFile.getName() + "cannot read.");
                        return false;
                    }

                    try {
                        from = new FileInputStream(oldFile);
                        // The target keeps the source file name and overwrites a file of that name
                        // already in toFile.
                        to = new FileOutputStream(toFile + "/" + oldFile.getName());
                        byte[] buffer = new byte[5 * 1024];
                        int byteRead;
                        while ((byteRead = from.read(buffer)) != -1) {
                            to.write(buffer, 0, byteRead);
                        }
                        // transfer remaining data from buffer into output stream
                        to.flush();
                    } catch (Exception e) {
                        // A failure while copying one file stops the copy with false, as above.
                        Log.i(TAG, e.getMessage());
                        return false;
                    } finally {
                        if (from != null) {
                            try {
                                from.close();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        if (to != null) {
                            try {
                                to.close();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                } else {
                    // copy sub folder recursively
                    if (!copyFolder(fromFile + "/" + f, toFile + "/" + f)) {
                        return false;
                    }
                }

            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Create content string through log file
     * @param tag tag
     * @param file log file
     * @return the content string
     */
    public static String readCsv(String tag, File file) {
        // Returns "" for a null or missing file; for an existing file the result always starts
        // with "padl_error:", even when no line matches.
        String message = "";
        if (null == file) {
            return "";
        }
        Log.i(tag, "readCsvFile file " + file.getAbsolutePath());
        FileReader input = null;
        BufferedReader reader = null;
        try {
            if (file.exists()) {
                message = "padl_error:";
                input = new FileReader(file);
                reader = new BufferedReader(input);
                // This first readLine consumes the first line, so it is never tested; only the
                // lines after it can be appended.
                String curline = reader.readLine();
                while ((curline = reader.readLine()) != null) {
                    // Each kept line is prefixed with a full-width comma, e.g. a file with a
                    // header, "WAF,1.3" and "other" yields "padl_error:，WAF,1.3".
                    if (startsWith(curline)) {
                        message += "，" + curline;
                    }
                }
            }
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        }
        return message;
    }

    /**
     * Case-sensitive prefix test against the six constants; being a prefix match, a line such as
     * "WAFx" is kept as well.
     */
    private static boolean startsWith(String curline) {
        if (curline.startsWith(RTBB)) {
            return true;
        }
        if (curline.startsWith(PA)) {
            return true;
        }
        if (curline.startsWith(DL)) {
            return true;
        }
        if (curline.startsWith(RR)) {
            return true;
        }
        if (curline.startsWith(PECYCLE)) {
            return true;
        }
        if (curline.startsWith(WAF)) {
            return true;
        }
        return false;
    }

    /**
     * Copy file or whole folder
     * @param srcPath source path
     * @param despath destination path
     */
    public static void copyFile(String srcPath, String despath) {
        Log.i(TAG, "copyFile: start copy " + srcPath);
        // Paths under /data/vendor/ are not read directly here; they go through copyVendorFolder
        // with the source kept, and nothing below runs for them.
        if (isVendorPath(srcPath)) {
                Log.d(TAG, "copyFile: file path is under vendor, " + srcPath);
                copyVendorFolder(srcPath, despath, false);
                return;
        }
        File fromFile = new File(srcPath);
        if (!fromFile.exists()) {
            Log.e(TAG, "copyFile: " + srcPath + " not exists");
            return;
        }
        File toFile = new File(despath);
        // A directory source becomes a folder of the same name inside despath, see srcIsDir.
        if (fromFile.isDirectory()) {
            srcIsDir(fromFile, toFile);
        } else {
            // When the destination is an existing directory, the source file name is appended:
            // "/a/b/c.txt" into "/d" becomes "/d/c.txt". replaceAll with the regex "\\\\" matches
            // one backslash, so backslash separators become "/" before lastIndexOf looks for the
            // name.
            if (toFile.isDirectory()) {
                String filename = fromFile.getAbsolutePath()
                        .replaceAll("\\\\", "/");
                filename = toFile.getAbsolutePath().replaceAll("\\\\", "/")
                        + filename.substring(filename.lastIndexOf("/"),
                        filename.length());
                toFile = new File(filename);
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(fromFile);
                    fos = new FileOutputStream(toFile);
                    // copy logs and swallows read or write errors, so the close calls after it
                    // still run; this catch only sees failures to open or close.
                    copy(fis, fos);
                    fis.close();
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "copyFile: toFile.isDirectory() error ", e);
                    closeQuietly(fis);
                    closeQuietly(fos);
                }
            } else {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(fromFile);
                    fos = new FileOutputStream(toFile);
                    copy(fis, fos);
                    fis.close();
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "copyFile: error", e);
                    closeQuietly(fis);
                    closeQuietly(fos);
                }
            }
        }
    }

    /**
     * Builds the same-named folder inside toFile, e.g. "/a/logs" into "/d" gives "/d/logs", and
     * copies each child into it through copyFile, so nested folders recurse through copyFile and
     * srcIsDir.
     */
    private static void srcIsDir(File fromFile, File toFile) {
        String filename = fromFile.getAbsolutePath().replaceAll("\\\\", "/");
        filename = toFile.getAbsolutePath().replaceAll("\\\\", "/") + filename.substring(
                filename.lastIndexOf("/"), filename.length());
        toFile = new File(filename);
        // mkdir creates only the last level, so toFile itself must already exist; its result is
        // not checked.
        if (!toFile.exists()) {
            toFile.mkdir();
        }
        File[] files = fromFile.listFiles(); // 读取文件目录
        if (files == null) {
            Log.e(TAG, "srcIsDir: cannot list " + fromFile);
            return;
        }
        // Children pass through copyFile's vendor check again, so a child path under /data/vendor/
        // also goes through copyVendorFolder.
        for (File file : files) {
            String src = file.getAbsolutePath();
            String des = toFile.getAbsolutePath();
            copyFile(src, des);
        }
    }

    /**
     * Copy vendor file or folder
     * @param srcPath source path of vendor file
     * @param destPath destination path
     * @param deletSource whether to delete source file
     */
    public static void copyVendorFolder(String srcPath, String destPath, boolean deletSource) {
        Log.d(TAG, "copyFiles vendor path: srcPath:" + srcPath + "  despath: "
                + destPath + " deleteSource: " + deletSource);

        // The scratch folder is reset before use; File.delete removes it only when it is a file or
        // an empty directory, and mkdirs then makes sure it exists.
        File tmpFile = new File(PERSIST_LOG_TMP_FOLDER);
        if (tmpFile.exists()) {
            Log.i(TAG, "copyVendorFolder: tmpFile is already exists, so delete it!");
            tmpFile.delete();
        }
        tmpFile.mkdirs();
        // The service call's result is only logged; whatever the scratch folder holds afterwards
        // is copied into destPath through copyFile, one top-level entry at a time.
        Log.i(TAG, "copyVendorFolder: resultr=" + UsageServiceWrapper.getInstance().readEntireOplusDir(
                srcPath, PERSIST_LOG_TMP_FOLDER, deletSource));
        File[] tmpFiles = tmpFile.listFiles();
        for (File file : tmpFiles) {
            copyFile(file.getAbsolutePath(), destPath);
        }
        // The scratch folder and everything under it is removed after the copies.
        deleteFiles(PERSIST_LOG_TMP_FOLDER);
    }

    /**
     * Return if the path is under vendor dir.
     * @param path The path to be check.
     * @return Return true if the path is under vendor dir.
     */
    public static boolean isVendorPath(String path) {
        // Plain string prefix test without normalising, so "/data/vendor" without the trailing
        // slash returns false; a null path throws NullPointerException.
        if (path.startsWith("/data/vendor/")) {
            return true;
        }
        return false;
    }

    /**
     * delete file or directory
     * @param fullPath path need deleting
     */
    public static void deleteFiles(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists()) {
            Log.i(TAG, "file not exists: " + fullPath);
            return;
        }
        Log.i(TAG, "deleteFiles() delete " + fullPath);
        // A regular file is deleted directly; if that delete fails the method just ends, since a
        // file is not a directory.
        if (file.isFile() && file.delete()) {
            return;
        }
        if (file.isDirectory()) {
            deleteAllFiles(file);
        }
    }

    // delete all files recursively
    private static void deleteAllFiles(File root) {
        // Depth-first: children go before their parent because File.delete cannot remove a
        // non-empty directory, and root is deleted last.
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFiles(file);
                try {
                    file.delete();
                } catch (Exception e) {
                    Log.e(TAG, "deleteAllFiles() " + e.toString());
                }
            } else {
                // For a regular file listFiles returns null, so the recursive call returns at once
                // and only the delete below acts.
                if (file.exists()) {
                    deleteAllFiles(file);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Log.e(TAG, "deleteAllFiles() " + e.toString());
                    }
                }
            }
        }
        root.delete();
    }

    /**
     * decompress log to folder
     * @param archFile log info
     * @param logFile folder path
     * @return if decompress successfully, true will be returned, or false
     */
    public static boolean decompress(String archFile, String logFile) {
        // Unpacks every entry of archFile under logFile; the first problem returns false, leaving
        // entries already written on disk.
        File tmpFile = new File(archFile);
        if (!tmpFile.exists()) {
            Log.e(TAG, "decompress: file not exists, " + tmpFile);
            return false;
        }
        ZipFile zf = null;
        try {
            zf = new ZipFile(tmpFile);
        } catch (IOException e1) {
            Log.e(TAG, "decompress: error happen when getting zf ", e1);
            return false;
        }
        Enumeration<? extends ZipEntry> e = zf.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            Log.i(TAG, "decompress: unzip " + entry.getName());
            File target = new File(logFile + File.separator + entry.getName());
            // An entry whose name resolves outside logFile, such as "../x", aborts the whole
            // extraction before anything is written for it.
            if (!isInsideFolder(logFile, target)) {
                Log.e(TAG, "decompress: entry outside of target folder, " + entry.getName());
                closeZipFile(zf);
                return false;
            }
            // Directory entries only create folders; mkdirs returning false is not treated as an
            // error.
            if (entry.isDirectory()) {
                // create folder
                File f = target;
                f.mkdirs();
            } else {
                File f = target;
                // Parent folders are created only when the file is new; mkdirs results are not
                // checked, so a failure shows up at createNewFile or when the output stream opens.
                if (!f.exists()) {
                    String dirName = f.getParent();
                    if (dirName == null) {
                        Log.e(TAG, "decompress: f.getParent() is null");
                        closeZipFile(zf);
                        return false;
                    }
                    File temp = new File(dirName);
                    temp.mkdirs();
                }
                try {
                    // createNewFile returns false without error for an existing file, and the
                    // FileOutputStream in writeToFile then truncates it, so existing files are
                    // overwritten.
                    f.createNewFile();
                } catch (IOException e1) {
                    Log.e(TAG, "decompress: error happen when createNewFile() ", e1);
                    closeZipFile(zf);
                    return false;
                }
                // On failure writeToFile has already closed zf, so this path returns without
                // closing it again.
                if (!writeToFile(zf, f, entry)) {
                    return false;
                }
            }
        }
        closeZipFile(zf);
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Example: folder
     * "/sdcard/log" and entry "../x" give base "/sdcard/log", prefix "/sdcard/log/" and path
     * "/sdcard/x", so false; the added separator keeps "/sdcard/logs/x" from passing as inside
     * "/sdcard/log".
     */
    private static boolean isInsideFolder(String folder, File f) {
        try {
            String base = new File(folder + File.separator).getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, "isInsideFolder: ", e);
            return false;
        }
    }

    /**
     * Returns false when zf is null or close fails; callers in this class ignore the result.
     */
    private static boolean closeZipFile(ZipFile zf) {
        if (zf != null) {
            try {
                zf.close();
            } catch (IOException e) {
                Log.e(TAG, "closeZipFile: ", e);
                return false;
            }
        } else {
            Log.e(TAG, "closeZipFile: zf is null");
            return false;
        }
        return true;
    }

    /**
     * Streams one entry into f with an 8 KB buffer, replacing f's content; on an IOException it
     * closes both streams and zf itself, so the caller must not use zf afterwards.
     */
    private static boolean writeToFile(ZipFile zf, File f, ZipEntry entry) {
        // process sub file
        InputStream in = null;
        OutputStream out = null;
        try {
            in = zf.getInputStream(entry);
            out = new FileOutputStream(f);
            byte[] by = new byte[8192];
            int c = 0;
            while ((c = in.read(by)) != -1) {
                out.write(by, 0, c);
            }
            // clear
            in.close();
            out.close();
        } catch (IOException e1) {
            Log.e(TAG, "decompress: something wrong when zip files, ", e1);
            closeQuietly(in);
            closeQuietly(out);
            closeZipFile(zf);
            return false;
        }
        return true;
    }

    /**
     * compress log into an archive at the destination path
     * @param srcPath path need compressing
     * @param destPath destination path
     * @return if compress successfully, true will be returned, or false
     */
    public static boolean compress(String srcPath, String destPath) {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            Log.e(TAG, "compress: file not exists, " + srcPath);
            return false;
        }
        // destPath is the archive file itself; FileOutputStream creates or truncates it, so its
        // parent folder must exist.
        File file = new File(destPath);
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            Log.d(TAG, "compressFile: start compress " + file.toString());

            fos = new FileOutputStream(file); // output stream
            // CheckedOutputStream keeps a CRC32 of every byte written to the archive file; the
            // checksum is not read here.
            CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(cos); // zip output stream
            // An empty base makes the source's own name the top-level entry: compressing "/a/logs"
            // holding x.txt produces "logs/x.txt".
            String base = "";
            compressByType(srcFile, zos, base);
            // Closing zos finishes the archive and closes cos and fos beneath it; errors while
            // adding single files are handled in compressFile and do not reach this catch.
            zos.close();
        } catch (Exception e) {
            Log.e(TAG, "compressFile happen error ", e);
            closeQuietly(zos);
            closeQuietly(fos);
            return false;
        }
        return true;
    }

    // check type and call further compress method
    private static void compressByType(File src, ZipOutputStream taos, String basePath) {
        // Dispatches on the entry type; a path that is neither a regular file nor a directory adds
        // nothing.
        if (!src.exists()) {
            Log.e(TAG, "compressByType: src not exists, src= " + src);
            return;
        }
        if (src.isFile()) {
            compressFile(src, taos, basePath);
        } else if (src.isDirectory()) {
            compressDir(src, taos, basePath);
        }
    }

    // compress file
    private static void compressFile(File file, ZipOutputStream taos, String dir) {
        // Adds one entry named dir plus the file name; each putNextEntry closes the previous
        // entry, so no closeEntry call is needed between files.
        if (!file.exists()) {
            Log.e(TAG, "compressFile: file not exists, file= " + file);
            return;
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            ZipEntry entry = new ZipEntry(dir + file.getName());
            taos.putNextEntry(entry);
            int count;
            byte[] data = new byte[8019];
            while ((count = bis.read(data)) != -1) {
                taos.write(data, 0, count);
            }
            // bis is closed here on success and by closeQuietly on failure; an error after
            // putNextEntry leaves that entry with only the bytes written so far.
            bis.close();
        } catch (Exception e) {
            Log.e(TAG, "compressFile: error happened, ", e);
            closeQuietly(bis);
            return;
        }
    }

    // compress folder
    private static void compressDir(File dir, ZipOutputStream taos, String basePath) {
        // Children are named basePath plus the folder name plus the separator, so the contents of
        // "logs" under an empty base become "logs/...".
        if (!dir.exists()) {
            Log.e(TAG, "compressDir: dir not exists, dir= " + dir);
            return;
        }
        File[] files = dir.listFiles();
        // An empty folder gets an explicit entry ending in the separator; folders with content are
        // implied by their files' names, but an empty one would otherwise not appear in the
        // archive.
        if (files.length == 0) {// if empty folder
            try {
                taos.putNextEntry(new ZipEntry(basePath + dir.getName() + File.separator));
            } catch (IOException e) {
                Log.e(TAG, "compressDir: error", e);
            }

        }
        for (File file : files) {
            // recursive
            compressByType(file, taos, basePath + dir.getName() + File.separator);
        }
    }

    /**
     * Unlike the three-argument copy, this overload catches and logs IOException itself and never
     * closes the streams; callers close them afterwards.
     */
    private static void copy(FileInputStream fis, FileOutputStream fos) {
        // create a buffer
        byte[] b = new byte[1024];
        int n = 0;
        try {
            while ((n = fis.read(b)) != -1) {
                fos.write(b, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy: error", e);
        }
    }

    /**
     * Closes c when it is not null and drops any IOException, for cleanup paths where a close
     * failure should not hide the first error.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
