/*
 * Checks that the prebuilt media files listed in a configuration file were copied to their
 * targets. getComponentMediaResourceInfoList reads "source:target" lines from the
 * "media_resource_list" file that PathPolicyUtils returns. checkPrebuiltMediaResourceExists walks
 * those pairs, tests that both files exist, optionally compares MD5 digests, and returns the
 * target paths that failed. A failing target is left out of the result when its path appears in
 * the third-party app channel config text. All methods are static and keep no state between calls.
 */
package com.oplus.engineermode.development.base;

import android.text.TextUtils;
import android.util.AtomicFile;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libcore.io.IoUtils;

public class ComponentResourceDetect {

    private static final String TAG = "ComponentResourceDetect";
    private static final String MEDIA_RESOURCE_NAME = "media_resource_list";
    private static final String SYS_THIRDPARTAPP_CHANNELINFO_CONFIG_PATH =
            "/data/etc/appchannel/sys_thirdpartapp_channelinfo_config";


    public static List<ComponentMediaResourceInfo> getComponentMediaResourceInfoList(){
        List<ComponentMediaResourceInfo> componentMediaResourceInfoList = new ArrayList<>();
        // If the config file is missing, the method returns an empty list, never null.
        File componentMediaResourceInfoMapFile = PathPolicyUtils.getCfgTopPriorityFile(MEDIA_RESOURCE_NAME,
                "/etc/");
        if (componentMediaResourceInfoMapFile != null && componentMediaResourceInfoMapFile.exists()) {
            FileReader componentMediaResourceInfoMapFileReader = null;
            BufferedReader componentMediaResourceInfoBufferedFileReader = null;
            try {
                componentMediaResourceInfoMapFileReader = new FileReader(componentMediaResourceInfoMapFile);
                componentMediaResourceInfoBufferedFileReader = new BufferedReader(componentMediaResourceInfoMapFileReader);
                String newLine = "";

                while((newLine = componentMediaResourceInfoBufferedFileReader.readLine()) != null){
                    // Empty lines and lines without ':' are logged and skipped.
                    if (!TextUtils.isEmpty(newLine) && newLine.contains(":")){
                        // Only exactly two parts are accepted: "a:b" gives ["a","b"], "a:b:c"
                        // gives three parts, and "a:" gives one part because split drops trailing
                        // empty strings; both of the last two are rejected.
                        String[] mediaResourceList = newLine.split(":");
                        if(mediaResourceList.length == 2) {
                            // Only the target is rewritten, for example
                            // "/data/media/0/Music/x.mp3" becomes
                            // "/storage/emulated/0/Music/x.mp3"; the source path is left as is.
                            componentMediaResourceInfoList.add(new ComponentMediaResourceInfo(mediaResourceList[0].trim(), mediaResourceList[1].trim().replace("data/media/0",
                                    "storage/emulated/0")));
                        }else{
                            Log.d(TAG, "invalid profile " + newLine);
                        }
                    }else{
                        Log.d(TAG, "ignored profile " + newLine);
                    }
                }
            }catch (IOException e){
                // A read error stops the loop, but entries parsed before it are still returned.
                Log.e(TAG, e.getMessage());
            }finally {
                if(componentMediaResourceInfoMapFileReader != null){
                    try{componentMediaResourceInfoMapFileReader.close();}catch (IOException ignored){}
                }
                if(componentMediaResourceInfoBufferedFileReader != null){
                    try{componentMediaResourceInfoBufferedFileReader.close();}catch (IOException ignored){}
                }
            }
        } else {
            Log.d(TAG, "prebuilt resource not exists: " + MEDIA_RESOURCE_NAME);
        }
        return componentMediaResourceInfoList;
    }

    public static List<String> checkPrebuiltMediaResourceExists(boolean enableMD5Check) {
        List<String> resourceList = new ArrayList<>();
        // Factory builds skip the whole check and report nothing as missing.
        if (EngineeringVersion.isFactoryVersion()) {
            Log.i(TAG, "factory version ignore prebuilt media resource check");
            return resourceList;
        }

        long start = System.currentTimeMillis();
        Log.i(TAG, "checkPrebuiltMediaResourceExists +++");
        List<ComponentMediaResourceInfo> componentMediaResourceInfoList = getComponentMediaResourceInfoList();

        for (ComponentMediaResourceInfo componentMediaResourceInfo : componentMediaResourceInfoList) {
            String targetPath = componentMediaResourceInfo.getTargetPath();
            String sourcePath = componentMediaResourceInfo.getSourcePath();

            Log.i(TAG, "checkPrebuiltMediaResourceExists source=" + sourcePath + ", target=" + targetPath);

            // An entry with an empty path is always reported, without the channel-config skip, so
            // the result may contain an empty string.
            if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
                Log.d(TAG, "invalid source or target path");
                resourceList.add(targetPath);
                continue;
            }

            File sourceFile = new File(sourcePath);
            File targetFile = new File(targetPath);

            // If either file is missing, the target is reported unless the channel config lists
            // it, and no digest is computed.
            if (!sourceFile.exists() || !targetFile.exists()) {
                Log.d(TAG, "source or target media resource file not found");
                if (isNeedSysThirdPartAppChannelSkip(targetPath)) {
                    resourceList.add(targetPath);
                }
                continue;
            }

            // Without the MD5 check, an entry whose two files both exist passes. With the check,
            // differing digests or an empty digest from an unreadable file count as a failure,
            // with the same channel-config skip.
            if (enableMD5Check) {
                String sourceMD5 = getMD5(sourceFile);
                String targetMD5 = getMD5(targetFile);
                if (TextUtils.isEmpty(sourceMD5) || TextUtils.isEmpty(targetMD5) || (!sourceMD5.equals(targetMD5))) {
                    Log.d(TAG, "source or target media resource file MD5 not match");
                    if (isNeedSysThirdPartAppChannelSkip(targetPath)) {
                        resourceList.add(targetPath);
                    }
                }
            }
        }
        Log.i(TAG, "checkPrebuiltMediaResourceExists ---, cost = " + (System.currentTimeMillis() - start));
        return resourceList;
    }

    private static String getMD5(File target) {
        // A null, missing or non-regular file gives "", which the caller treats as a mismatch.
        if (target == null || !target.isFile() || !target.exists()) {
            return "";
        }

        FileInputStream fis = null;
        StringBuilder sb = new StringBuilder();
        // Reading in 8 KB chunks keeps memory use flat for large media files.
        byte[] buffer = new byte[8192];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(target);
            int len;
            while ((len = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            final byte[] result = md5.digest();
            for (byte b : result) {
                // b & 0xFF turns the signed byte into 0..255, and a single digit is padded, e.g.
                // 0x0a gives "a" and then "0a", so a full digest is always 32 hex chars.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
            }
        } catch (Exception e) {
            // An exception thrown before the digest is formed leaves the builder empty, so "" is
            // returned.
            Log.i(TAG, e.getMessage());
        } finally {
            if (fis != null) {
                try{fis.close();}catch(IOException ignored){}
            }
        }
        Log.i(TAG, String.format(Locale.US, "getMD5 %s : %s", target, sb.toString()));
        return sb.toString();
    }

    /**
     * Returns true when the target should be reported. It returns false only when the channel
     * config text contains the target as a substring, so "/a/b" also matches a line "/a/bc".
     */
    private static boolean isNeedSysThirdPartAppChannelSkip(String target) {
        // The config file is read again on each call, which means once for every failing entry.
        String sysThirdPartAppChannelInfo = getSysThirdPartAppChannelInfoConfig();
        Log.w(TAG, "checkPrebuiltMediaResourceExists sysThirdPartAppChannelInfo ="
                + sysThirdPartAppChannelInfo);
        if (sysThirdPartAppChannelInfo != null
                && !TextUtils.isEmpty(target)
                && sysThirdPartAppChannelInfo.contains(target)) {
            Log.w(TAG, "checkPrebuiltMediaResourceExists skip =" + target);
            return false;
        }
        return true;
    }

    private static String getSysThirdPartAppChannelInfoConfig() {
        File file = new File(SYS_THIRDPARTAPP_CHANNELINFO_CONFIG_PATH);
        // A missing config gives null, and then no target is skipped.
        if (!file.exists()) {
            return null;
        }
        // Reading through AtomicFile uses a leftover backup copy of the file when one exists.
        AtomicFile atomicFile = new AtomicFile(file);
        FileInputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = atomicFile.openRead();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with "\n" so the caller's contains() can search the whole text
                // at once.
                sb.append(line).append("\n");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "load failed-1: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "load failed-2: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        // After a read failure the partial text, possibly "", is returned. Empty targets never
        // reach the check, so an empty text skips nothing.
        return sb.toString();
    }
}
