/*
 * Finds prebuilt APKs, either listed in component map files or found under component directories,
 * parses each one, and reports the package names that are neither installed nor excused.
 * getComponentInfoList picks the .map files. getComponentResourcePathList turns the chosen
 * components into APK paths on the calling thread. startDetect parses those paths on a pool with
 * five core threads and gives the missing names to a ScanPrebuiltAppCallback once every task has
 * finished. initThreadPool must run before startDetect, and closeThreadPool stops the pool.
 */
package com.oplus.engineermode.development.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.parsing.ApkLiteParseUtils;
import android.content.pm.parsing.PackageLite;
import android.content.pm.parsing.result.ParseResult;
import android.content.pm.parsing.result.ParseTypeImpl;
import android.text.TextUtils;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.impl.OplusPackageManager;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class PrebuiltAppDetectManager {

    private static final String TAG = "PrebuiltAppDetectManager";
    /**
     * Fallback directory for .map files, used when PathPolicyUtils.getCfgTopPriorityFile finds no
     * system.map.
     */
    private static final File COMPONENT_RESOURCE_MAP_ROOT_FILE =
            new File(EngineerEnvironment.getManifestDirectory(), "etc");
    private static final String COMPONENT_RESOURCE_MAP_POSTFIX = ".map";
    private static final String COMPONENT_APP_RESOURCE_FILE_POSTFIX = ".apk";
    /**
     * Core pool size for startDetect; APK parse tasks beyond five wait in the executor's queue
     * until a thread is free.
     */
    private static final int MAX_SCAN_THREAD_AMOUNT = 5;
    /**
     * These path fragments are matched with contains() against each parsed APK path, and a hit
     * keeps that APK out of the missing check.
     */
    private static final String GMS_CORE_APP_PATH = "/priv-app/GmsCore/";
    private static final String SUBNET_NORMALIZATION_APP_PATH = "/apps_extension/";
    private static final String PRODUCT_GMS_CORE_APP_PATH = "product/priv-app/GmsCore/";
    private static final String FILE_SYSTEM_NAME = "system.map";
    private static final String MY_PRELOAD_MAP_NAME = "my_preload.map";

    /* Packages that are never reported as missing */
    private static final List<String> LIST_CHECK_IGNORE_WHITE =
            Arrays.asList("com.android.security.fsverity_metadata.system",
                    "com.android.security.fsverity_metadata.system_ext");

    /**
     * Expands GMS_CORE_APP_PATH through PathPolicyUtils.getCfgLevelList and appends the
     * product-relative form; the list is rebuilt on every call, so each detect task builds it
     * again.
     */
    private List<String> getGMS_CORE_APP_PATH() {
        List<String> result = PathPolicyUtils.getCfgLevelList(GMS_CORE_APP_PATH);
        result.add(PRODUCT_GMS_CORE_APP_PATH);
        return result;
    }

    /**
     * Same expansion for SUBNET_NORMALIZATION_APP_PATH, with no extra entry appended.
     */
    private List<String> getSUBNET_NORMALIZATION_APP_PATH(){
        List<String> result = PathPolicyUtils.getCfgLevelList(SUBNET_NORMALIZATION_APP_PATH);
        return result;
    }

    /**
     * Null until initThreadPool runs and again after closeThreadPool.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Example: /system/app/Foo/Foo.apk passes, while /system/app/plugin/Bar.apk and
     * /system/app/Foo/Foo.odex do not.
     */
    private boolean isAppFilePath(String filePath) {
        return filePath.endsWith(COMPONENT_APP_RESOURCE_FILE_POSTFIX) && !filePath.contains("/plugin/");
    }

    /**
     * Reads a map file line by line and keeps the first space-separated token of each line when it
     * names an APK; an IO error is logged and the paths read before it are returned.
     */
    private List<ComponentPrebuiltAppPath> getComponentAppPathListFromMap(String componentName, File file) {

        List<ComponentPrebuiltAppPath> resultList = new ArrayList<>();

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                String resourceFilePath;
                // A line with no space has no path token and is skipped, which also keeps indexOf
                // from passing -1 to substring.
                if (line.indexOf(" ") < 0) {
                    continue;
                }
                // A leading double slash is cut to one: "//system/app/Foo/Foo.apk 123" yields
                // /system/app/Foo/Foo.apk, while "system/app/Foo/Foo.apk 123" yields
                // system/app/Foo/Foo.apk unchanged.
                if (line.startsWith("//")) {
                    resourceFilePath = line.substring(1, line.indexOf(" "));
                } else {
                    resourceFilePath = line.substring(0, line.indexOf(" "));
                }
                // A line that starts with a space gives an empty token, which is dropped here.
                if (!TextUtils.isEmpty(resourceFilePath) && isAppFilePath(resourceFilePath)) {
                    resultList.add(new ComponentPrebuiltAppPath(componentName, resourceFilePath));
                }
            }
        } catch (IOException ioException) {
            Log.e(TAG, ioException.getMessage());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioException) {
                    Log.e(TAG, ioException.getMessage());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioException) {
                    Log.e(TAG, ioException.getMessage());
                }
            }
        }
        Log.i(TAG, "getComponentAppPathListFromMap size = " + resultList.size());
        return resultList;
    }

    /**
     * Walks filePath depth first and adds every APK file below it; a missing or unreadable path,
     * or a directory whose listing fails, adds nothing.
     */
    private List<ComponentPrebuiltAppPath> getComponentAppPathList(String componentName, String filePath) {
        Log.i(TAG, "getComponentAppPathList componentName = " + componentName + " , filePath = " + filePath);
        List<ComponentPrebuiltAppPath> resultList = new ArrayList<>();
        File file = new File(filePath);

        if (file.exists() && file.canRead()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File innerFiles : listFiles) {
                        resultList.addAll(getComponentAppPathList(componentName, innerFiles.getAbsolutePath()));
                    }
                }
            } else {
                if (isAppFilePath(file.getAbsolutePath())) {
                    resultList.add(new ComponentPrebuiltAppPath(componentName, file.getAbsolutePath()));
                }
            }
        }

        Log.i(TAG, "getComponentAppPathList size = " + resultList.size());

        return resultList;
    }

    /**
     * Must be called before startDetect; calling it again replaces the reference without shutting
     * down the earlier pool.
     */
    public void initThreadPool() {
        mScheduledExecutorService = Executors.newScheduledThreadPool(MAX_SCAN_THREAD_AMOUNT);
    }

    public void closeThreadPool() {
        if (mScheduledExecutorService != null) {
            // shutdownNow discards queued tasks, so a scan still in progress can end without
            // reaching onDetectDone.
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
    }

    /**
     * Lists the .map files beside the highest-priority system.map, or under the manifest etc
     * directory when there is none. Each becomes a ComponentItemInfo named by its file name, for
     * example my_preload.map. The result is empty if the directory cannot be listed.
     */
    public List<ComponentItemInfo> getComponentInfoList() {
        List<ComponentItemInfo> resultList = new ArrayList<>();
        File file = PathPolicyUtils.getCfgTopPriorityFile(FILE_SYSTEM_NAME, "/etc/");
        File[] componentFiles;
        if (file != null && file.exists()) {
            componentFiles = file.getParentFile().listFiles();
        } else {
            componentFiles= COMPONENT_RESOURCE_MAP_ROOT_FILE.listFiles();
        }

        if (componentFiles != null) {
            for (File itemFile : componentFiles) {
                String fileName = itemFile.getAbsolutePath();
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(COMPONENT_RESOURCE_MAP_POSTFIX)) {
                    resultList.add(new ComponentItemInfo(itemFile.getName(), itemFile));
                }
            }
        }

        return resultList;
    }

    /**
     * Resolves APK paths one component at a time on the calling thread. A map file is read when
     * the component has one; otherwise its root directory is walked. The timing log covers each
     * component.
     */
    private List<ComponentPrebuiltAppPath> getComponentResourcePathList(List<ComponentItemInfo> checkComponentList) {
        List<ComponentPrebuiltAppPath> resultList = new ArrayList<>();
        for (ComponentItemInfo componentItemInfo : checkComponentList) {
            long startTime = System.currentTimeMillis();
            String componentName = componentItemInfo.getComponentName();
            Log.i(TAG, String.format(Locale.US, "%s in", componentName));
            File componentMapFile = componentItemInfo.getComponentMapFile();
            List<ComponentPrebuiltAppPath> list = new ArrayList<>();
            if (componentMapFile != null) {
                list.addAll(getComponentAppPathListFromMap(componentName, componentMapFile));
            } else {
                File componentRootFile = componentItemInfo.getComponentRootFile();
                if (componentRootFile.exists()) {
                    list.addAll(getComponentAppPathList(componentName, componentRootFile.getAbsolutePath()));
                }
            }
            long costTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, String.format(Locale.US, "%s out, size= %d, cost = %d",
                    componentName, list.size(), costTime));
            resultList.addAll(list);
        }

        return resultList;
    }

    /**
     * Tasks add to the result list concurrently, and onDetectDone is called from whichever pool
     * thread finishes the last task. When no APK paths are found, no task runs and an empty list
     * is reported at once, on the caller's thread.
     */
    public void startDetect(final Context context, final List<ComponentItemInfo> checkComponentList,
                            final ScanPrebuiltAppCallback callback) {
        Log.i(TAG, Arrays.toString(checkComponentList.toArray()));
        // Synchronized because several pool threads add missing names at once; this same list
        // object is handed to the callback.
        final List<String> componentAppInfoList = Collections.synchronizedList(new ArrayList<String>());

        // Factory builds skip the scan and report an empty list at once, on the caller's thread.
        if (EngineeringVersion.isFactoryVersion()) {
            Log.i(TAG, "factory version ignore prebuilt app check");
            if (callback != null) {
                callback.onDetectDone(componentAppInfoList);
            }
            return;
        }
        final PackageManager packageManager = context.getPackageManager();
        // Packages in this list are treated as deliberately absent and are never reported; a null
        // list only disables that check.
        final List<String> blackAppPackageNameList = OplusPackageManager.getNotInstalledSystemApps(context);
        if(blackAppPackageNameList != null){
            Log.i(TAG, "blackAppPackageNameList : " + Arrays.toString(blackAppPackageNameList.toArray()).replace(",", "\n"));
        }else{
            Log.i(TAG, "blackAppPackageNameList is null");
        }
        if (mScheduledExecutorService != null) {
            // Path collection finishes before any task is queued, so the list size is fixed and
            // serves as the completion target.
            final List<ComponentPrebuiltAppPath> componentPrebuiltAppPathList =
                    getComponentResourcePathList(checkComponentList);
            // Records each finished path; its size reaching the target marks the end of the scan.
            final List<ComponentPrebuiltAppPath> tempList =
                    Collections.synchronizedList(new ArrayList<ComponentPrebuiltAppPath>());
            Log.i(TAG, "componentPrebuiltAppPathList size = " + componentPrebuiltAppPathList.size());
            if (componentPrebuiltAppPathList.isEmpty() && callback != null) {
                callback.onDetectDone(componentAppInfoList);
            }
            for (final ComponentPrebuiltAppPath componentPrebuiltAppPath : componentPrebuiltAppPathList) {
                mScheduledExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        String itemFilePath = componentPrebuiltAppPath.getPrebuiltAppPath();
                        Log.i(TAG, String.format(Locale.US, "detect in : %s", itemFilePath));
                        ParseTypeImpl input = ParseTypeImpl.forDefaultParsing();
                        input.reset();
                        File apkFile = new File(itemFilePath);
                        // A lite parse with flags 0 supplies the package name and version code
                        // used below.
                        ParseResult<PackageLite> parseResult = ApkLiteParseUtils.parsePackageLite(input,
                                apkFile, 0);
                        if (parseResult.isSuccess()) {
                            long costTime = System.currentTimeMillis() - startTime;
                            Log.i(TAG, String.format(Locale.US, "parsePackageLite %s success, packageName = %s, cost %d",
                                    itemFilePath, parseResult.getResult().getPackageName(), costTime));
                            PackageLite packageLite = parseResult.getResult();
                            ComponentAppInfo componentAppInfo = new ComponentAppInfo(itemFilePath,
                                    packageLite.getPackageName(), packageLite.getVersionCode());
                            boolean match = false;
                            for (String gmsCoreAppPath : getGMS_CORE_APP_PATH()) {
                                if (componentAppInfo.getAppPath().contains(gmsCoreAppPath)) {
                                    match = true;
                                    break;
                                }
                            }
                            boolean subnetMatch = false;
                            for(String subnetNormalizationApp : getSUBNET_NORMALIZATION_APP_PATH()){
                                if(componentAppInfo.getAppPath().contains(subnetNormalizationApp)){
                                    subnetMatch = true;
                                    break;
                                }
                            }
                            // Checks run in this order: the not-installed list, then GmsCore
                            // paths, then apps_extension paths, then installed state. Only an APK
                            // that passes none of them can be reported missing. Both the plain
                            // name and the name-with-version-code form are tried against the list
                            // and the package manager.
                            if (blackAppPackageNameList != null && (blackAppPackageNameList.contains(componentAppInfo.getAppPackageName()) || blackAppPackageNameList.contains(componentAppInfo.getAppPackageNameWithVersionCode()))) {
                                Log.i(TAG, String.format(Locale.US, "%s in disabled app list", componentAppInfo));
                            } else if (match) {
                                Log.i(TAG, String.format(Locale.US, "ignore gms core app %s", componentAppInfo));
                            } else if(subnetMatch){
                                Log.i(TAG, String.format(Locale.US, "ignore subnet normalization app %s", componentAppInfo));
                            } else if (packageManager != null
                                    && (packageManager.isPackageAvailable(componentAppInfo.getAppPackageName())
                                    || packageManager.isPackageAvailable(componentAppInfo.getAppPackageNameWithVersionCode()))) {
                                Log.i(TAG, String.format(Locale.US, "%s found", componentAppInfo));
                            } else {
                                Log.i(TAG, "check ignore size :" + LIST_CHECK_IGNORE_WHITE.size());
                                // The listed fsverity metadata packages are logged here but never
                                // added to the missing list.
                                if (!LIST_CHECK_IGNORE_WHITE.contains(componentAppInfo.getAppPackageName())) {
                                    componentAppInfoList.add(componentAppInfo.getAppPackageName());
                                    Log.i(TAG, String.format(Locale.US, "%s not found", componentAppInfo));
                                } else {
                                    Log.i(TAG, "check ignore" + componentAppInfo);
                                }
                            }
                        } else {
                            // A parse failure reports nothing for that APK, but the task still
                            // counts toward completion below.
                            Log.d(TAG, String.format(Locale.US, "parse apk %s failed, error code=%d, msg=%s",
                                    itemFilePath, parseResult.getErrorCode(), parseResult.getErrorMessage()));
                        }
                        long costTime = System.currentTimeMillis() - startTime;
                        Log.i(TAG, String.format(Locale.US, "detect out : %s cost %d", itemFilePath, costTime));
                        boolean allDone;
                        // The add and the size test share one lock and the list only grows, so
                        // only one task can see the sizes equal, and that task alone calls
                        // onDetectDone.
                        synchronized (tempList) {
                            tempList.add(componentPrebuiltAppPath);
                            Log.i(TAG, "tempList size = " + tempList.size());
                            allDone = componentPrebuiltAppPathList.size() == tempList.size();
                        }
                        if (allDone && callback != null) {
                            callback.onDetectDone(componentAppInfoList);
                        }
                    }
                });
            }
        } else {
            // With no executor, nothing is scanned and the callback is not called.
            Log.e(TAG, "invalid thread pool");
        }
    }
}
