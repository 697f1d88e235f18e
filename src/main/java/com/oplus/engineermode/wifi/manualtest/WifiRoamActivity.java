/*
 * Lets a user turn Wi-Fi roaming and Wi-Fi scanning on or off with two pairs of buttons, where
 * each pair enables only the action opposite to the current state. When CURRENT_BOARD_PLATFORM_MTK
 * is false, roaming is switched through a system property and a restarted system service;
 * otherwise one of two product ini files is copied over the persisted one. Either way Wi-Fi is
 * then turned off and, through mHandler, back on one second later. Scanning is switched by a
 * system property plus a driver command sent to a vendor HIDL service that is reached only by
 * reflection, and a partial wake lock is held while scanning is off.
 */
package com.oplus.engineermode.wifi.manualtest;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IHwBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.SystemServiceWrapper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.function.BiConsumer;

public class WifiRoamActivity extends Activity implements View.OnClickListener {
    Button mOpenRoam, mCloseRoam;
    Button mScanOnSwitch,mScanOffSwitch;
    private WifiManager mWifiManager;
    private PowerManager mPowerManager;
    private static final String TAG = "WifiRoamActivity";
    private PowerManager.WakeLock mCpuWakeLock;
    private static final String PROP_WIFI_ROAM_ENABLED = "oplus.wifi.roaming.enabled";
    private static final String PROP_WIFI_SCAN_ENABLED = "sys.wifi.scan.enabled";
    /**
     * In the scan property "1" means scanning is off and "0" means on; onCreate also uses "0" as
     * the default when the property is unset.
     */
    private static final String WIFI_SCAN_ENABLED = "0";
    private static final String WIFI_SCAN_DISABLED = "1";
    private static final String WIFI_ROAM_SWITH_INI_SERVICE = "switchWiFiIniForRoam";
    private static final String SERVICE_WIFI_ROAM_HOLD_WAKE_LOCK = "wifi_hold_wake_lock";
    /**
     * Static, so the cached service handle and its death recipient are shared by every instance
     * and every caller of executeDriverCommand.
     */
    private static HidlDeathRecipient sHidlDeathRecipient = new HidlDeathRecipient();
    private static Object sOplusWifiService = null;
    private static final String CLASS_OPLUS_WIFI_SERVICE = "vendor.oplus.hardware.wifi.V1_1.IOplusWifiService";
    /**
     * Second half of the Wi-Fi restart done by the roaming buttons: a message posted one second
     * after Wi-Fi is switched off turns it back on if it is still off. The message code is never
     * read.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_roam);
        mOpenRoam = (Button) findViewById(R.id.open_roam);
        mCloseRoam = (Button) findViewById(R.id.close_roam);
        mScanOnSwitch = (Button) findViewById(R.id.scan_switch_on);
        mScanOffSwitch = (Button) findViewById(R.id.scan_switch_off);
        mOpenRoam.setOnClickListener(this);
        mCloseRoam.setOnClickListener(this);
        mScanOnSwitch.setOnClickListener(this);
        mScanOffSwitch.setOnClickListener(this);

        mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        mPowerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);

        // Partial wake lock that keeps the CPU awake while scanning is disabled. The scan-off
        // button acquires it, and the scan-on button or destroying this screen releases it.
        mCpuWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK, SERVICE_WIFI_ROAM_HOLD_WAKE_LOCK);

        // With the platform flag false, this service is started on entry as well as after each
        // roaming change, so isRoamEnabled below reads the property the service maintains.
        if(!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            SystemServiceWrapper.start(WIFI_ROAM_SWITH_INI_SERVICE);
        }

        boolean roamEnabled = isRoamEnabled();
        if (roamEnabled) {
            mOpenRoam.setEnabled(false);
            mCloseRoam.setEnabled(true);
        } else {
            mOpenRoam.setEnabled(true);
            mCloseRoam.setEnabled(false);
        }

        // A value other than "0" or "1" disables both scan buttons, so neither action can be
        // chosen.
        String scanEnabled = SystemProperties.get(PROP_WIFI_SCAN_ENABLED, WIFI_SCAN_ENABLED);//default is true, scan on
        if (Objects.equals(scanEnabled, WIFI_SCAN_DISABLED)) {
            mScanOnSwitch.setEnabled(true);
            mScanOffSwitch.setEnabled(false);
        }else if (Objects.equals(scanEnabled, WIFI_SCAN_ENABLED)) {
            mScanOnSwitch.setEnabled(false);
            mScanOffSwitch.setEnabled(true);
        } else {
            mScanOnSwitch.setEnabled(false);
            mScanOffSwitch.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        if (mCpuWakeLock != null && mCpuWakeLock.isHeld()) {
            mCpuWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                // Both roaming cases swap the buttons first, then apply the setting; a failed copy
                // swaps them back and skips the restart. The off/on restart runs only when Wi-Fi
                // is currently on.
                case R.id.close_roam:
                        mOpenRoam.setEnabled(true);
                        mCloseRoam.setEnabled(false);
                        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                            SystemProperties.set(PROP_WIFI_ROAM_ENABLED, "0");
                            SystemServiceWrapper.start(WIFI_ROAM_SWITH_INI_SERVICE);
                        } else {
                            // Type 2 copies the _cmcc ini over the persisted one, and type 1
                            // restores the default ini. A failed copy puts the buttons back.
                            if (!copyFile(2)) {
                                mOpenRoam.setEnabled(false);
                                mCloseRoam.setEnabled(true);
                                break;
                            }
                        }
                        if (mWifiManager.isWifiEnabled()) {
                            mWifiManager.setWifiEnabled(false);
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                case R.id.open_roam:
                        mOpenRoam.setEnabled(false);
                        mCloseRoam.setEnabled(true);
                        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                            SystemProperties.set(PROP_WIFI_ROAM_ENABLED, "1");
                            SystemServiceWrapper.start(WIFI_ROAM_SWITH_INI_SERVICE);
                        } else if (!copyFile(1)) {
                            mOpenRoam.setEnabled(true);
                            mCloseRoam.setEnabled(false);
                            break;
                        }
                        if (mWifiManager.isWifiEnabled()) {
                            mWifiManager.setWifiEnabled(false);
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                case R.id.scan_switch_off:
                    // disable wifi scan
                    SystemProperties.set(PROP_WIFI_SCAN_ENABLED, WIFI_SCAN_DISABLED);
                    mScanOffSwitch.setEnabled(false);
                    mScanOnSwitch.setEnabled(true);
                    try {
                        String cmdstr = "wlan0 scan_disable 1";
                        executeCommand(cmdstr);
                    }catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                    // The isHeld check keeps the lock from being acquired twice, so the single
                    // release in the scan-on case or in onDestroy is enough to free it.
                    if(mCpuWakeLock != null && !mCpuWakeLock.isHeld()) {
                        mCpuWakeLock.acquire();
                    }
                    break;

                case R.id.scan_switch_on:
                    //enable wifi scan
                    SystemProperties.set(PROP_WIFI_SCAN_ENABLED, WIFI_SCAN_ENABLED);
                    mScanOnSwitch.setEnabled(false);
                    mScanOffSwitch.setEnabled(true);
                    try {
                        String cmdstr = "wlan0 scan_disable 0";
                        executeCommand(cmdstr);
                    }catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                    if(mCpuWakeLock !=null && mCpuWakeLock.isHeld()) {
                        mCpuWakeLock.release();
                    }
                    break;
        }

    }

    @Override
    public boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Replaces the persisted ini with a copy of a product file. Values other than 1 and 2 do
     * nothing. Returns false when the copy fails; a missing source leaves the target as it was.
     */
    private boolean copyFile(int type) {

        // The two branches differ only in the source path. After the source is open the target is
        // deleted and recreated, along with any missing parent directories; a failure after that
        // point returns false with the target missing or partly written. Data moves in 4096-byte
        // chunks until read returns -1.
        if (type == 1) {
            int byteread = 0;
            String oldPath = "/my_product/vendor/etc/wifi/WCNSS_qcom_cfg.ini";
            String newPath = "/storage/persist/wlan/WCNSS_qcom_cfg.ini";
            FileInputStream inStream = null;
            FileOutputStream fs = null;
            try {
                inStream = new FileInputStream(oldPath);
                File f = new File(newPath);
                deleteFile(newPath);

                if (!f.exists()) {
                    File dir = f.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }

                    f.createNewFile();
                }

                fs = new FileOutputStream(f);
                byte[] buffer = new byte[4096];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "copyFile(" + type + ") failed: " + e.getMessage());
            } finally {
                // Both streams are closed on success and on failure; errors while closing are
                // ignored and do not change the return value.
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (type == 2) {
            int byteread = 0;
            String oldPath = "/my_product/vendor/etc/wifi/WCNSS_qcom_cfg_cmcc.ini";
            String newPath = "/storage/persist/wlan/WCNSS_qcom_cfg.ini";
            FileInputStream inStream = null;
            FileOutputStream fs = null;
            try {
                inStream = new FileInputStream(oldPath);
                File f = new File(newPath);
                deleteFile(newPath);
                if (!f.exists()) {
                    File dir = f.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    f.createNewFile();
                }

                fs = new FileOutputStream(f);
                byte[] buffer = new byte[4096];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "copyFile(" + type + ") failed: " + e.getMessage());
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }

            }
        }
        // Reached after a caught exception in either branch and for any type other than 1 or 2.
        return false;
    }

    private boolean isRoamEnabled() {
        String roamValue = new String("0");
        // Reads the persisted ini line by line and stops at the first line containing
        // "gEnableImps="; n + 12 skips that 12-character key, so msg is the character right after
        // '='. Roaming counts as on unless that character is '0'. A missing file, no matching
        // line, or a line ending at '=' (the charAt exception is caught) all leave msg at '1' and
        // return true.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            FileReader fr = null;
            BufferedReader reader = null;
            char msg = '1';
            try {
                 fr = new FileReader("/storage/persist/wlan/WCNSS_qcom_cfg.ini");
                 reader = new BufferedReader(fr);
                 String txt = null;
                 int n = -1;
                while (true) {
                    txt = reader.readLine();
                    if (txt != null) {
                        Log.d("cbt", txt);
                    } else {
                        break;
                    }

                    n = txt.indexOf("gEnableImps=");
                    if(n != -1){
                        msg = txt.charAt(n + 12);
                        Log.d("cbt", "msg=" + msg);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fr != null) {
                        fr.close();
                    }
                } catch (Exception e) {
                }
            }
            return msg != '0';
        } else {
            // onCreate starts the service just before this call, so the property is polled up to
            // 10 times with a 100 ms sleep after each empty read, about one second at most. Only
            // exactly "1" returns true; an empty or any other value returns false.
            int retry = 0;
            while (retry++ < 10) {
                roamValue = SystemProperties.get(PROP_WIFI_ROAM_ENABLED);
                if (roamValue.length() > 0) {
                    break;
                }
                SystemClock.sleep(100);
            }
            return roamValue.contentEquals("1");
        }
    }

    /**
     * Holds what the driver-command callback reports. The status starts at 0 and isSuccess treats
     * 0 as success, so the holder reports success unless the callback stores a non-zero status.
     * getResult returns the value only on success, otherwise null.
     */
    private static class OplusWifiServiceResult{
        private int mStatus;
        private String mValue;
        private String mMethodName;

        OplusWifiServiceResult(String name){
            mMethodName = name;
            mStatus = 0;
            mValue = null;
            Log.d(TAG, "entering " + mMethodName);
        }

        public void setResult(int status){
            Log.d(TAG, "leaving " + mMethodName);
            mStatus = status;
        }

        public void setResult(int status, String value){
            Log.d(TAG, "leaving " + mMethodName + " with result = " + value);
            mStatus = status;
            mValue = value;
        }

         public boolean isSuccess(){
            return mStatus == 0;
         }

         public String getResult(){
            if (isSuccess()){
                return mValue;
            }
            return null;
         }
    }

    /**
     * Registered by init through linkToDeath; when the service dies it clears the cached handle,
     * so the next init looks the service up again.
     */
    private static class HidlDeathRecipient implements IHwBinder.DeathRecipient{
        @Override
        public void serviceDied(long cookie){
            Log.d(TAG, "sOplusWifiService serviceDied! cookie = " + cookie);
            sOplusWifiService = null;
        }
    }

    /**
     * Backs the dynamic proxy that implements the service's nested callback interface. Any call on
     * the proxy passes its first argument as the Integer status and its second as the String value
     * to the BiConsumer, then returns null.
     */
    private static class executeDriverCommandCallbackImpl implements
            InvocationHandler {
        private BiConsumer<Integer, String> mCallback;

        executeDriverCommandCallbackImpl(BiConsumer<Integer, String> callback){
            mCallback = callback;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
            mCallback.accept((Integer) args[0], (String) args[1]);
            return null;
        }
    }

    /**
     * Does nothing while a handle is cached. Otherwise it loads the service class by name, calls
     * its static getService method (invoke ignores the receiver for a static method) and links the
     * death recipient with cookie 0. A missing class or any other failure is logged and leaves the
     * handle null.
     */
    private static void init(){
        if (sOplusWifiService == null){
            try {
                Class<?> c_oplusWifiService = Class.forName(CLASS_OPLUS_WIFI_SERVICE);

                sOplusWifiService = c_oplusWifiService.getMethod("getService").invoke(c_oplusWifiService);
                if (sOplusWifiService != null) {
                    c_oplusWifiService.getMethod("linkToDeath",
                        IHwBinder.DeathRecipient.class, long.class)
                        .invoke(sOplusWifiService, sHidlDeathRecipient, 0);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                sOplusWifiService = null;
            }
        }
    }

    /**
     * Each call reloads the classes by name, wraps callback in a new proxy and invokes
     * executeDriverCommand(String, callback) on the cached service. With no service the call is
     * skipped and callback never runs; exceptions are logged, not thrown.
     */
    public static void executeDriverCommand(String command, BiConsumer<Integer, String> callback){
        init();
        try {
            if (sOplusWifiService != null){
                Class<?> c_oplusWifiService = Class.forName(CLASS_OPLUS_WIFI_SERVICE);

                Class<?> c_executeDriverCommandCallback = Class.forName(CLASS_OPLUS_WIFI_SERVICE +
                "$executeDriverCommandCallback");

                 InvocationHandler handler = new executeDriverCommandCallbackImpl(callback);

                Object proxy = Proxy.newProxyInstance(c_executeDriverCommandCallback.getClassLoader(),
                new Class<?>[]{c_executeDriverCommandCallback},
                handler);

                Method command_method = c_oplusWifiService.getMethod("executeDriverCommand",
                String.class,
                c_executeDriverCommandCallback);

                command_method.setAccessible(true);

                command_method.invoke(sOplusWifiService,
                command,
                proxy);
            }
        } catch (Exception e){
            Log.e(TAG, "executeDriverCommand exception caught " + e.getMessage());
        }
    }

   /**
    * The lambda stores the status and value reported to the callback in the holder, and the return
    * value is isSuccess at the time executeDriverCommand returns. Because the holder starts at
    * status 0, a skipped call, or one whose callback has not run, also returns true.
    */
   public boolean executeCommand(String command) {
        OplusWifiServiceResult result = new OplusWifiServiceResult("executeDriverCommand(" + command + ")");
        try {
            executeDriverCommand(command, (code, value) -> {result.setResult(code, value);});
        }catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result.isSuccess();
    }
}
