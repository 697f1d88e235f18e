/*
 * Starts fingerprint logging by broadcasting to the on-device log collector, and packs four fixed
 * fingerprint log paths into the capture file. It skips typed log packing, and stopCatchLog sends
 * nothing, so capture is only started here.
 */
package com.oplus.engineermode.log.type;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.log.LogCaptureManager;
import com.oplus.engineermode.log.LogCapturePacker;
import com.oplus.engineermode.log.LogType;
import com.oplus.engineermode.util.SystemProperties;

/**
 * 指纹日志类型，定义发送广播，日志打包行为，是其中的默认步骤
 */
public class FingerprintAction implements LogType.LogAction {

    @Override
    public void startCatchLog() {
        Intent intent = new Intent();
        intent.putExtra("newType", "fingerprint");
        // Status "1" is decoded into the extra enable=1.
        sendBroadcast(intent, "1");
    }

    @Override
    public boolean needAdditionalLog() {
        return true;
    }

    @Override
    public LogCaptureManager.LogResult packAdditionalLog(String filePath) {
        // Appended into the archive at filePath; the four sources are fixed in FingerprintConfig.
        return LogCapturePacker.appendFilesToZip(new String[]{
                FingerprintConfig.TZ_LOG,
                FingerprintConfig.QSEE_LOG,
                FingerprintConfig.DUMP_LOG,
                FingerprintConfig.CVS_LOG
        }, filePath);
    }

    private static void sendBroadcast(Intent intent, String status) {
        Log.d("LogType", "sendBroadcast: logkit log, and " + status);
        Context context = EngineerModeApplication.getEngineerApplicationContext();
        PackageManager pm = context.getPackageManager();
        // The first package is targeted when it is available, otherwise the fallback package
        // below.
        boolean olcExist = pm.isPackageAvailable("com.oplus.olc");

        intent.putExtra("enable", Integer.decode(status));
        intent.setAction("oplus.intent.action.StartOrStopLogcat");

        String destPackage = olcExist ? "com.oplus.olc" : "com.oplus.logkit";
        intent.setPackage(destPackage);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // The flags let a receiver in a background app get the broadcast at foreground priority;
        // only receivers holding the named permission get it.
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");

        // persist.sys.log.user is reset to 0 after each broadcast.
        SystemProperties.set("persist.sys.log.user", "0");
    }

    @Override
    public boolean needTypedLog() {
        return false;
    }

    @Override
    public void stopCatchLog() {
    }

}
