/*
 * Talks to a vendor Wi-Fi HIDL service entirely through reflection, and falls back to a framework
 * OplusWifiManager class when no service handle is held. Most public calls first run init(), which
 * lazily fetches and caches the handle in shared static state and links a death recipient that
 * clears it, so a later call fetches it again. Callback-style calls wrap a BiConsumer in a dynamic
 * proxy of the service's callback interface. Every reflective call catches its exceptions and logs
 * them; int-returning calls map failures to the UNKNOWN status code.
 */
package com.oplus.engineermode.wireless.utils;

import android.content.Context;
import android.os.IHwBinder;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BiConsumer;

/**
 * local vendor wifi service
 */
public class OplusWifiService {
    private static final String TAG = "OplusWifiService";
    /**
     * Fully qualified HIDL interface name; getService, linkToDeath and each service method are
     * looked up on this class at run time.
     */
    private static final String CLASS_OPLUS_WIFI_SERVICE = "vendor.oplus.hardware.wifi.V1_1.IOplusWifiService";

    /**
     * Feature value passed to OplusWifiManager.isFeatureSupported by isDualStaSupported.
     */
    private static final long OPLUS_WIFI_FEATURE_DUALSTA = 8;
    /**
     * Cached service handle; null means it was never fetched, fetching failed, or the service
     * died, and each of these sends callers to the fallback path.
     */
    private static Object sOplusWifiService = null;
    /**
     * One shared recipient is linked to whichever handle init() fetches.
     */
    private static HidlDeathRecipient sHidlDeathRecipient = new HidlDeathRecipient();

    /**
     * Assigned only inside init(), so methods that skip init() see whatever an earlier
     * init-calling method left here.
     */
    private static Context mContext;

    /**
     * These ints hold the same values as the OplusWifiServiceStatus codes; resetConnectionMode
     * returns SUCCESS from here rather than from the enum.
     */
    public static final int SUCCESS = 0;
    public static final int CMD_NOT_SUPPORTED = -1;
    public static final int EMPTY_PARAMETER = -2;
    public static final int INVAILD_PARAMETER = -3;
    public static final int FILE_NOT_EXIST = -4;
    public static final int UNKNOWN = -5;

    /**
     * Does nothing while a handle is cached. Otherwise it calls the static getService and links
     * the death recipient with cookie 0; any exception, such as a missing class, leaves the handle
     * null so callers take the OplusWifiManager path.
     */
    private static void init() {
        if (sOplusWifiService == null) {
            try {
                // The context is captured before any reflective step, so the fallback paths still
                // get a context even when the HIDL class cannot be loaded.
                mContext = EngineerModeApplication.getEngineerApplicationContext();
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                // getService is static, so the receiver passed to invoke is ignored.
                sOplusWifiService = vdc.getMethod("getService").invoke(vdc);
                if (sOplusWifiService != null) {
                    vdc.getMethod("linkToDeath", IHwBinder.DeathRecipient.class,
                            long.class).invoke(sOplusWifiService, sHidlDeathRecipient, 0);
                    Log.d(TAG, "succ to init oplusWifiService");
                } else {
                    Log.e(TAG, "fail to init oplusWifiService");
                }
            } catch (Exception e) {
                Log.i(TAG, "catch exception: " + e);
                // Discards a handle that was fetched but could not be linked to death, so no
                // handle is kept without the recipient that would clear it.
                sOplusWifiService = null;
            }
        }
    }

    /**
     * Clearing the handle on service death makes the next init() fetch a new one instead of
     * calling into the dead service.
     */
    private static class HidlDeathRecipient implements IHwBinder.DeathRecipient {
        @Override
        public void serviceDied(long cookie) {
            Log.d(TAG, "sOplusWifiService " + "serviceDied! cookie = " + cookie);
            sOplusWifiService = null;
        }
    };

    /**
     * Handler shared by the proxies for all three callback interfaces; it assumes each proxied
     * call carries an Integer and a String as its first two arguments.
     */
    private static class executeDriverCommandCallbackImpl implements InvocationHandler {
        private BiConsumer<Integer, String> mCallback;
        executeDriverCommandCallbackImpl(BiConsumer<Integer, String> callback) {
            mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The two arguments are forwarded in order to the BiConsumer; null is returned because
            // the handler produces no value for the proxied call.
            mCallback.accept((Integer) args[0], (String) args[1]);
            return null;
        }
    }

    /**
     * On the HIDL path the result arrives through the callback. On the fallback path the manager
     * receives only the command, so the callback is not invoked.
     */
    public static void executeDriverCommand(String command, BiConsumer<Integer, String> callback) {
        init();

        try {
            if (sOplusWifiService != null) {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Class<?> callbackClass =
                        Class.forName("vendor.oplus.hardware.wifi.V1_1.IOplusWifiService$executeDriverCommandCallback");
                // The proxy is built with the callback interface's own class loader so it
                // satisfies the parameter type of the reflected executeDriverCommand.
                Object callbackProxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class<?>[] {callbackClass}, new executeDriverCommandCallbackImpl(callback));
                Method m = vdc.getMethod("executeDriverCommand", String.class, callbackClass);
                m.setAccessible(true);
                m.invoke(sOplusWifiService, command, callbackProxy);
            } else {
                Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
                // A new manager instance is constructed from mContext on each call.
                Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
                Method m = vdc.getMethod("executeDriverCommand", String.class);
                m.setAccessible(true);
                m.invoke(vdcInstance, command);
            }
        } catch (Exception e) {
            Log.e(TAG, "executeDriverCommand exception caught " + e.getMessage());
        }
    }

    /**
     * Has no fallback: without a HIDL handle it does nothing and the callback is never invoked.
     */
    public static void executeDriverCommandWithResult(String command,
            BiConsumer<Integer, String> callback) {
        init();

        try {
            if (sOplusWifiService != null) {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Class<?> callbackClass =
                        Class.forName("vendor.oplus.hardware.wifi.V1_1.IOplusWifiService$executeDriverCommandWithResultCallback");
                Object callbackProxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class<?>[] {callbackClass}, new executeDriverCommandCallbackImpl(callback));
                Method m = vdc.getMethod("executeDriverCommandWithResult", String.class, callbackClass);
                m.setAccessible(true);
                m.invoke(sOplusWifiService, command, callbackProxy);
            }
        } catch (Exception e) {
            Log.e(TAG, "executeDriverCommandWithResult exception caught " + e);
        }
    }

    /**
     * Uses the manager directly and does not call init(). It returns the manager's String, or null
     * if any reflective step throws.
     */
    public static String executeDriverCommandWithResult(String command) {
        try {
            Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
            Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
            Method m = vdc.getMethod("executeDriverCommandWithResult", String.class);
            m.setAccessible(true);
            return (String) m.invoke(vdcInstance, command);
        } catch (Exception e) {
            Log.e(TAG, "executeDriverCommandWithResult exception caught " + e);
        }
        return null;
    }

    /**
     * The HIDL path returns the service's int unchanged. The manager path maps a true result to 0
     * (SUCCESS). A false result, a null result or an exception gives -5 (UNKNOWN); for example, a
     * manager result of false returns -5.
     */
    public static int changeConnectionMode(int mode) {
        init();

        if (sOplusWifiService != null) {
            try {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method m = vdc.getMethod("changeConnectionMode", int.class);
                // A null result falls through to the UNKNOWN return below.
                Object result = m.invoke(sOplusWifiService, mode);
                if (result != null) {
                    Log.i(TAG, "changeConnectionMode result=" + result);
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
                Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
                Method m = vdc.getMethod("changeConnectionMode", int.class);
                m.setAccessible(true);
                Object result = m.invoke(vdcInstance, mode);
                // Unboxing a null result throws, and that throw is caught below, so a null result
                // also ends as UNKNOWN.
                if ((boolean) result) {
                    Log.i(TAG, "changeConnectionMode result=" + result);
                    return OplusWifiServiceStatus.SUCCESS.getStatus();
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return OplusWifiServiceStatus.UNKNOWN.getStatus();
    }

    /**
     * Follows the same mapping as changeConnectionMode, with no argument: the HIDL int is returned
     * as is, true from the manager gives 0, and anything else gives -5.
     */
    public static int resetConnectionMode() {
        init();

        if (sOplusWifiService != null) {
            try {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method m = vdc.getMethod("resetConnectionMode");
                Object result = m.invoke(sOplusWifiService);
                if (result != null) {
                    Log.i(TAG, "resetConnectionMode result=" + result);
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
                Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
                Method m = vdc.getMethod("resetConnectionMode");
                Object result = m.invoke(vdcInstance);
                if ((boolean) result) {
                    Log.i(TAG, "resetConnectionMode result=" + result);
                    return SUCCESS;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return OplusWifiServiceStatus.UNKNOWN.getStatus();
    }

    /**
     * The result from either path is only logged, and failures are swallowed, so callers cannot
     * tell whether the action took effect.
     */
    public static void setWifiSmartAntennaAction(int action) {
        init();

        if (sOplusWifiService != null) {
            try {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method m = vdc.getMethod("setWifiSmartAntennaAction", int.class);
                Object result = m.invoke(sOplusWifiService, action);
                if (result != null) {
                    Log.i(TAG, "setWifiSmartAntennaAction result=" + result);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
                Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
                Method m = vdc.getMethod("setWifiSmartAntennaAction", int.class);
                Object result = m.invoke(vdcInstance, action);
                if ((boolean) result) {
                    Log.i(TAG, "setWifiSmartAntennaAction result=" + result);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Follows the same mapping as changeConnectionMode: the HIDL int is passed through, a true
     * result from the manager gives SUCCESS, and any other outcome gives UNKNOWN.
     */
    public static int setupFTMdaemon() {
        init();

        if (sOplusWifiService != null) {
            try {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method m = vdc.getMethod("setupFTMdaemon");
                Object result = m.invoke(sOplusWifiService);
                if (result != null) {
                    Log.i(TAG, "setupFTMdaemon result=" + result);
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
                Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
                Method m = vdc.getMethod("setupFTMdaemon");
                Object result = m.invoke(vdcInstance);
                if ((boolean) result) {
                    Log.i(TAG, "setupFTMdaemon result=" + result);
                    return OplusWifiServiceStatus.SUCCESS.getStatus();
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return OplusWifiServiceStatus.UNKNOWN.getStatus();
    }

    /**
     * Follows the same mapping as setupFTMdaemon, so a caller receives either the HIDL service's
     * own int, 0 for a true result from the manager, or -5.
     */
    public static int checkWiFiDriverStatus() {
        init();

        if (sOplusWifiService != null) {
            try {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method m = vdc.getMethod("checkWiFiDriverStatus");
                Object result = m.invoke(sOplusWifiService);
                if (result != null) {
                    Log.i(TAG, "checkWiFiDriverStatus result=" + result);
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
                Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
                Method m = vdc.getMethod("checkWiFiDriverStatus");
                Object result = m.invoke(vdcInstance);
                if ((boolean) result) {
                    Log.i(TAG, "checkWiFiDriverStatus result=" + result);
                    return OplusWifiServiceStatus.SUCCESS.getStatus();
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return OplusWifiServiceStatus.UNKNOWN.getStatus();
    }

    /**
     * Reuses the shared handler for the getFwStatus callback interface; with no HIDL handle
     * nothing is called and the callback never fires.
     */
    public static void getFwStatus(BiConsumer<Integer, String> callback) {
        init();

        try {
            if (sOplusWifiService != null) {
                Class<?> vdc = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Class<?> callbackClass =
                        Class.forName("vendor.oplus.hardware.wifi.V1_1.IOplusWifiService$getFwStatusCallback");
                Object callbackProxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class<?>[] {callbackClass}, new executeDriverCommandCallbackImpl(callback));
                Method m = vdc.getMethod("getFwStatus", callbackClass);
                m.setAccessible(true);
                m.invoke(sOplusWifiService, callbackProxy);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFwStatus exception caught " + e);
        }
    }

    /**
     * A synchronous manager-only variant that does not call init(); it returns null when any
     * reflective step throws.
     */
    public static String getFwStatus() {
        try {
            Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
            Object vdcInstance = vdc.getConstructor(Context.class).newInstance(mContext);
            Method m = vdc.getMethod("getFwStatus");
            m.setAccessible(true);
            return (String) m.invoke(vdcInstance);
        } catch (Exception e) {
            Log.e(TAG, "getFwStatus exception caught " + e);
        }

        return null;
    }

    /**
     * Uses the caller's context instead of mContext and does not touch the HIDL handle. It returns
     * false when the manager returns null or any step throws.
     */
    public static boolean isDualStaSupported(Context context) {
        boolean ret = false;
        try {
            Class<?> vdc = Class.forName("android.net.wifi.OplusWifiManager");
            Object vdcInstance = vdc.getConstructor(Context.class).newInstance(context);
            // getDeclaredMethod finds only methods declared directly on OplusWifiManager, not
            // inherited ones.
            Method m = vdc.getDeclaredMethod("isFeatureSupported", long.class);
            m.setAccessible(true);
            // The long constant is boxed into the argument array to match the long.class parameter
            // looked up above.
            Object result = m.invoke(vdcInstance, new Object[] {OPLUS_WIFI_FEATURE_DUALSTA});
            ret = (boolean) (result != null ? result : false);
        } catch (Exception e) {
            Log.e(TAG, "isDualStaSupported exception caught " + e);
        }

        Log.i(TAG, "isDualStaSupported = " + Boolean.toString(ret));
        return ret;
    }
}
