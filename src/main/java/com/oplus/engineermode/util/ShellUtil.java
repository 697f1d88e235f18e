/*
 * Emulates a small set of adb shell commands inside the app. execCommand matches the command text
 * against fixed keys and hands it to a Java helper for ls, md5sum, a cut-style preload lookup,
 * mkdir, rm -rf or svc nfc. Each helper returns text shaped like the real tool's output, including
 * its error messages, and execCommand reads that text to decide the status. The outcome goes back
 * as a map with a "ret" flag of "0" or "1" and a "result" string.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellUtil {
    private static final String TAG = "ShellUtil";
    private static final String KEY_LS_COMMAND = "adb shell ls";
    private static final String LS_COMMAND_REGEX = "\\*\\.[a-zA-Z]+";
    public static final String SHOW_ALL_FILE_INFO = "-al";
    private static final String KEY_MD5SUM_COMMAND = "adb shell md5sum";
    private static final String KEY_MKDIR_COMMAND = "adb shell mkdir";
    private static final String KEY_RM_COMMAND = "adb shell rm -rf";
    private static final String KEY_CUT_COMMAND = "adb shell \\\"cut";
    private static final String KEY_NFC_COMMAND = "adb shell svc nfc";
    private static final String PREINSTALL_MATERIAL_INFO_FILE = "/my_preload/etc/preinstall_material_info.txt";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_MD5 = "md5";
    private static final int BUFFER_SIZE = 8192; // 定义每次从文件中读取的字节数
    /**
     * These are the status values and keys of the map built by execCommand: KEY_RETURN holds
     * RET_SUCCESS or RET_FAILED, and KEY_RESULT holds the output text.
     */
    public static final String RET_FAILED = "0";
    public static final String RET_SUCCESS = "1";
    public static final String KEY_RETURN = "ret";
    public static final String KEY_RESULT = "result";


    /**
     * Routing is by substring containment in a fixed order, so a command holding several keys
     * takes the first branch that matches. A null or unrecognised command leaves ret at RET_FAILED
     * and puts an explanatory message in the result text.
     */
    public static Map<String, String> execCommand(Context context, String command) {
        StringBuilder result = new StringBuilder();
        Map<String, String> resultMap = new HashMap<>();
        String ret = RET_FAILED;
        if (command == null) {
            Log.e(TAG, "command is null");
            result.append("command is null");
        } else {
            if (command.contains(KEY_LS_COMMAND)) {
                String[] split = command.split(" ");
                String path = split[split.length - 1];
                boolean showAllInfo = command.contains(SHOW_ALL_FILE_INFO);
                String lsResult = listDirectoryContents(path, showAllInfo);
                result.append(lsResult);
                // Failure is detected from the error text built by listFilesAndDirectories. That
                // text covers a missing path, an unreadable directory and a listing with no
                // matches.
                ret = lsResult.startsWith("ls: ") && lsResult.endsWith(": No such file or directory")
                        ? RET_FAILED : RET_SUCCESS;
            } else if (command.contains(KEY_MD5SUM_COMMAND)) {
                // The path is everything after the key and one separating space, so it is kept
                // whole even with spaces: "adb shell md5sum /data/a b.bin" yields "/data/a b.bin".
                String filePath = command.substring(KEY_MD5SUM_COMMAND.length() + 1);
                String md5Result = calculateMD5Sum(filePath);
                if (md5Result != null) {
                    result.append(md5Result).append(System.lineSeparator());
                }
                // A null result means the digest could not be computed. A "md5sum: " prefix marks
                // the messages for a missing path or a directory.
                ret = md5Result == null || md5Result.startsWith("md5sum: ") ? RET_FAILED : RET_SUCCESS;
            } else if (command.contains(KEY_CUT_COMMAND)) {
                result.append(getPreloadInfo()).append(System.lineSeparator());
                ret = result.length() == 0 ? RET_FAILED : RET_SUCCESS;
            } else if (command.contains(KEY_MKDIR_COMMAND)) {
                String[] strs = command.split(" ");
                String dirPath = strs[strs.length - 1];
                String mkdirResult = makeDirectory(dirPath);
                result.append(mkdirResult).append(System.lineSeparator());
                ret = mkdirResult.isEmpty() ? RET_SUCCESS : RET_FAILED;
            } else if (command.contains(KEY_RM_COMMAND)) {
                String filePath = command.substring(KEY_RM_COMMAND.length() + 1);
                FileOperationHelper.deleteFiles(filePath);
                ret = RET_SUCCESS;
            } else if (command.contains(KEY_NFC_COMMAND)) {
                String nfcState = command.substring(KEY_NFC_COMMAND.length() + 1);
                // Only the exact word "enable" turns NFC on; any other trailing word, such as
                // "disable", turns it off.
                boolean state = nfcState.equals(KEY_ENABLE);
                ret = toggleNFC(context, state) ? RET_SUCCESS : RET_FAILED;
            } else {
                Log.e(TAG, "unsupported command");
                result.append("unsupported command");
            }
        }
        resultMap.put(KEY_RETURN, ret);
        resultMap.put(KEY_RESULT, result.toString());
        return resultMap;
    }

    private static String listDirectoryContents(String directoryPath, boolean showAllInfo) {
        Pattern pattern = Pattern.compile(LS_COMMAND_REGEX);
        Matcher matcher = pattern.matcher(directoryPath);
        if (matcher.find()) {
            String fileSuffix = matcher.group();
            String dirPath = directoryPath.replaceAll(LS_COMMAND_REGEX, "");
            return listFilesAndDirectories(dirPath, true, fileSuffix, showAllInfo);
        } else {
            return listFilesAndDirectories(directoryPath, false, null, showAllInfo);
        }
    }

    private static String listFilesAndDirectories(String directoryPath, boolean isSuffixPresent,
                                                  String suffixPattern, boolean showAllInfo) {
        Log.d(TAG, "listFilesAndDirectories: " + directoryPath + " ,isRegex: " + isSuffixPresent + " ,suffix: " + suffixPattern);
        StringBuilder result = new StringBuilder();
        File dir = new File(directoryPath);
        File[] files;
        // A regular file is reported by its absolute path, with no trailing newline. When -al was
        // given, its attributes come first.
        if (dir.isFile()) {
            File file = new File(directoryPath);
            if (file.exists()) {
                if (showAllInfo) {
                    result.append(getAllFileInfo(dir));

                }
                result.append(file.getAbsolutePath());
            } else {
                result.append("ls: ").append(directoryPath).append(": No such file or directory");
            }
        } else {
            if (isSuffixPresent) {
                // The "*" is stripped, so "*.txt" becomes a plain test that the name ends in
                // ".txt".
                files = dir.listFiles(file -> file.getName().endsWith(suffixPattern.replace("*", "")));
            } else {
                files = dir.listFiles();
            }

            // listFiles returns null when the path is not a readable directory and an empty array
            // when nothing matches. Both cases produce the ls-style error that execCommand treats
            // as failure.
            if (files == null || files.length == 0) {
                result.append("ls: ").append(directoryPath);
                if (suffixPattern != null) {
                    result.append(suffixPattern);
                }
                result.append(": No such file or directory");
            } else {
                for (File file : files) {
                    if (showAllInfo) {
                        result.append(getAllFileInfo(file));
                    }
                    // Filtered listings print absolute paths and unfiltered ones print only entry
                    // names, each on its own line.
                    if (isSuffixPresent) {
                        result.append(file.getAbsoluteFile()).append("\n");
                    } else {
                        result.append(file.getName()).append("\n");
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Builds a prefix of permissions, owner, size in bytes and modification time (yyyy-MM-dd
     * HH:mm), each followed by a space. On IOException it returns whatever was appended before the
     * failure, which may be empty, so the caller still prints the path.
     */
    private static String getAllFileInfo(File file) {
        StringBuilder result = new StringBuilder();
        Path filePath = Paths.get(file.getAbsolutePath());
        try {
            PosixFileAttributes attrs = Files.readAttributes(filePath, PosixFileAttributes.class);

            // 获取文件权限
            result.append(PosixFilePermissions.toString(attrs.permissions())).append(" ");

            // 获取文件所有者
            result.append(attrs.owner().getName()).append(" ");

            // 获取文件大小
            result.append(attrs.size()).append(" ");

            // 获取文件修改时间
            long newTimeMillis = attrs.lastModifiedTime().toMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result.append(sdf.format(newTimeMillis)).append(" ");
            Log.d(TAG, result.toString());
        } catch (IOException exception) {
            Log.d(TAG, exception.getMessage());
        }
        return result.toString();
    }

    /**
     * Output follows the md5sum tool's format, "<32 hex digits> <path>". A missing path or a
     * directory gives an "md5sum: " error line instead. The method returns null when MD5 is
     * unavailable or the file cannot be read.
     */
    public static String calculateMD5Sum(String filePath) {
        File dir = new File(filePath);
        StringBuilder result = new StringBuilder();
        if (dir.exists()) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance(KEY_MD5);
            } catch (NoSuchAlgorithmException e) {
                Log.d(TAG, "failed: " + e.getMessage());
                return null;
            }

            if (dir.isFile()) {
                try (FileInputStream fis = new FileInputStream(dir)) {
                    // The file is hashed in 8192-byte chunks, so it is never loaded whole.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;
                    while ((bytesRead = fis.read(buffer)) != -1) {
                        md.update(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "failed: " + e.getMessage());
                    return null;
                }
            } else {
                return "md5sum: " + filePath + ": Is a directory";
            }
            byte[] digest = md.digest();
            for (byte b : digest) {
                // %02x formats a byte in its unsigned two-digit form (byte -1 becomes "ff"), so
                // the 16 digest bytes give 32 hex characters.
                result.append(String.format("%02x", b));
            }
            result.append(" ").append(filePath);
        } else {
            result.append("md5sum: ").append(filePath).append(": No such file or directory");
        }
        return result.toString();
    }

    /**
     * Uses mkdirs, so missing parent directories are created too. Any existing path, file or
     * directory, is reported as "File exists". An empty return string means success.
     */
    private static String makeDirectory(String directoryPath) {
        File dir = new File(directoryPath);

        String result = "";
        if (dir.exists()) {
            result = String.format("mkdir: '%s': File exists", directoryPath);
        } else if (!dir.mkdirs()) {
            result = String.format("mkdir: '%s': Cannot create directory", directoryPath);
        }
        return result;
    }

    /**
     * Keeps the second colon-separated field of the last line that has one: "name:abc" yields
     * "abc" and "a:b:c" yields "b". Returns an empty string when the file is missing or no line
     * contains a colon.
     */
    private static String getPreloadInfo() {
        String preloadName = "";
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(PREINSTALL_MATERIAL_INFO_FILE))) {
            String line = bufferedReader.readLine();
            while (line != null) {
                String[] strs = line.split(":");
                if (strs.length >= 2) {
                    preloadName = strs[1];
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            Log.d(TAG, "run cut command failed: " + e.getMessage());
        }
        return preloadName;
    }

    /**
     * Returns false when there is no default NFC adapter; otherwise it returns the adapter's own
     * result for the enable or disable request.
     */
    private static boolean toggleNFC(Context context, boolean isEnable) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            return false;
        }
        if (isEnable) {
            return nfcAdapter.enable();
        } else {
            return nfcAdapter.disable();
        }
    }
}
