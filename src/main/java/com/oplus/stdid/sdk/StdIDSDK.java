/*
 * A static entry point for reading device and app identifiers. init must run first. It stores the
 * application context, checks whether the standard id app is installed, and sets the shared static
 * flags in SdkState and StdIdHelper. If the app is not installed, it also sets the mode string in
 * ModeRegistry to OP_APP or MCS_APP. Every getter checks SdkState.initialized and then routes on
 * useStdIdApp: either through SdkState or through StdIdHelper's scoped id maps. Permission and
 * reset calls act only on the helper path in OP_APP conditions.
 */
package com.oplus.stdid.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oplus.stdid.bean.StdIDInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import s_a.s_a.s_a.s_c.ContextHolder;
import s_a.s_a.s_a.s_c.ModeState;
import s_a.s_a.s_a.s_e.StdIdHelper;
import s_a.s_a.s_a.s_e.SdkLog;
import s_a.s_a.s_a.s_e.Holders;
import s_a.s_a.s_a.s_e.ModeRegistry;
import s_a.s_a.s_a.s_e.Utils;
import s_a.s_a.s_a.s_e.s_c.OpApp;

public class StdIDSDK {
    /**
     * The body is empty, so calling this has no effect.
     */
    @Deprecated
    public static void clear(Context context) {
    }

    @Deprecated
    public static String getAPID(Context context) {
        SdkLog.log("2006");
        // Scope 1 reads APID. The deprecated getters each pass a different single-bit scope (1, 2,
        // 4, 8, 16) together with the key to read.
        return SdkState.getId(1, "APID");
    }

    @Deprecated
    public static String getAUID(Context context) {
        SdkLog.log("2005");
        return SdkState.getId(2, "AUID");
    }

    public static StdIDInfo getStdIds(Context context, int scope) {
        StdIDInfo result;
        SdkLog.log("2022");
        // Before init, every field comes back empty and the OUID status is false.
        if (!SdkState.initialized) {
            Log.e("IDHelper", "1001");
            result = new StdIDInfo("", "", false, "", "", "");
        } else {
            Map<String, String> ids;
            if (SdkState.useStdIdApp) {
                // On the app path, an app that is not ready yet also gets the all-empty result,
                // and no ids are requested.
                if (!SdkState.isReady()) {
                    return new StdIDInfo("", "", false, "", "", "");
                }
                ids = SdkState.getIds(scope);
            } else {
                ids = StdIdHelper.getIds(scope);
            }
            // Each missing key becomes an empty string, so the returned info never holds null for
            // these five fields.
            String GUID = "";
            if (ids.get("GUID") != null) {
                GUID = (String) ids.get("GUID");
            }
            String OUID = "";
            if (ids.get("OUID") != null) {
                OUID = (String) ids.get("OUID");
            }
            // Only the text TRUE, in any letter case, gives true. For example, "true" gives true,
            // while "1" or a missing key gives false.
            boolean OUID_STATUS = "TRUE".equalsIgnoreCase(ids.get("OUID_STATUS") == null ? "FALSE" : (String) ids.get("OUID_STATUS"));
            String AUID = "";
            if (ids.get("AUID") != null) {
                AUID = (String) ids.get("AUID");
            }
            String APID = "";
            if (ids.get("APID") != null) {
                APID = (String) ids.get("APID");
            }
            String DUID = "";
            if (ids.get("DUID") != null) {
                DUID = (String) ids.get("DUID");
            }
            // The constructor takes DUID, APID, AUID in that order after the status, which is not
            // the order the keys were read in.
            result = new StdIDInfo(GUID, OUID, OUID_STATUS, DUID, APID, AUID);
        }
        return result;
    }

    public static String getSDKVersion() {
        return "1.0.8";
    }

    @Deprecated
    public static String getGUID(Context context) {
        SdkLog.log("2001");
        return SdkState.getId(16, "GUID");
    }

    @Deprecated
    public static String getOUID(Context context) {
        SdkLog.log("2003");
        return SdkState.getId(8, "OUID");
    }

    @Deprecated
    public static boolean getOUIDStatus(Context context) {
        boolean status = false;
        SdkLog.log("2002");
        // The status is looked up only on the helper path, with scope 32. On the app path it stays
        // false.
        if (!SdkState.initialized) {
            Log.e("IDHelper", "1001");
        } else if (!SdkState.useStdIdApp) {
            HashMap<String, String> ids = StdIdHelper.getIds(32);
            if ("TRUE".equalsIgnoreCase(ids.get("OUID_STATUS") == null ? "FALSE" : ids.get("OUID_STATUS"))) {
                status = true;
            }
        }
        return status;
    }

    @Deprecated
    public static String getDUID(Context context) {
        SdkLog.log("2004");
        return SdkState.getId(4, "DUID");
    }

    public static void init(Context context) {
        // Uses the application context when one exists, and shares it with Utils, SdkState and the
        // registry holder. Every getter refuses to work until the end of this method marks the SDK
        // initialized.
        Utils.setContext(SdkState.appContext = getApplicationContext(context));
        ContextHolder holder = ContextRegistry.instance.holder;
        holder.context = SdkState.appContext;
        SdkLog.log("2008");
        // The standard id app is used only when it is installed with a usable version
        boolean installed;
        try {
            PackageInfo packageInfo = holder.context.getPackageManager().getPackageInfo("com.oplus.stdid", 8);
            // Both a version code of at least 1 and a passing Utils.checkPackage are required. Any
            // lookup failure counts as not installed.
            installed = packageInfo != null && packageInfo.versionCode >= 1
                    && Utils.checkPackage(holder.context, "com.oplus.stdid");
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.log("1078", e);
            installed = false;
        } catch (Exception e) {
            SdkLog.log("1079", e);
            installed = false;
        }
        SdkState.stdIdAppInstalled = installed;
        if (SdkState.stdIdAppInstalled) {
            SdkState.useStdIdApp = true;
        } else {
            SdkState.useStdIdApp = false;
            StdIdHelper.context = SdkState.appContext;
            // OP_APP mode is chosen when the OpApp client reports itself installed. Otherwise
            // MCS_APP is used.
            StdIdHelper.opAppInstalled = OpApp.instance.client.isInstalled(StdIdHelper.context);
            if (StdIdHelper.opAppInstalled) {
                ModeRegistry.instance.state.mode = "OP_APP";
            } else {
                ContextHolder helperHolder = Holders.instance.holder;
                helperHolder.context = StdIdHelper.context;
                String packageName = Utils.decode("Y29tLmNvbG9yb3MubWNz");
                SdkLog.log("2008:" + packageName);
                // This lookup only logs its outcome. The mode below is MCS_APP whether or not the
                // package is found.
                try {
                    PackageInfo pi = helperHolder.context.getPackageManager().getPackageInfo(packageName, 0);
                    if (pi != null) {
                        SdkLog.log("2008: > P");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    SdkLog.log("1072", e);
                } catch (Exception e) {
                    SdkLog.log("1073", e);
                }
                StdIdHelper.mcsAppFound = false;
                ModeRegistry.instance.state.mode = "MCS_APP";
            }
            StdIdHelper.helperReady = true;
        }
        // This flag is set only after every step above has run, so a call that fails earlier
        // leaves the SDK uninitialized.
        SdkState.initialized = true;
    }

    public static boolean isSupported() {
        return SdkState.isSupported();
    }

    public static void setLoggable(boolean enable) {
        SdkLog.enabled = enable;
    }

    public static Context getApplicationContext(Context context) {
        // Falls back to the given context when it has no application context. A null input returns
        // null.
        return (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
    }

    public static int checkSelfOUIDPermission(Context context) {
        SdkLog.log("2054");
        // -2 comes back unless the SDK is initialized, the helper path is in use and available,
        // the op app is installed and supports OUID, and the reflective call succeeds.
        int code = -2;
        if (!SdkState.initialized) {
            Log.e("IDHelper", "1001");
        } else if (!SdkState.useStdIdApp && StdIdHelper.isAvailable() && StdIdHelper.opAppInstalled && OpApp.instance.client.supportsOuid) {
            try {
                code = ((Integer) Class.forName("com.android.id.impl.IdProviderImpl").getDeclaredMethod("checkSelfOAIDPermission", new Class[]{Context.class}).invoke(null, new Object[]{StdIdHelper.context})).intValue();
            } catch (Error | Exception ex) {
                Log.e("IDHelper", "1091: " + (ex.getMessage() != null ? ex.getMessage() : ex.getLocalizedMessage()));
            }
        }
        return code;
    }

    public static void requestOUIDPermission(Activity activity, int requestCode) {
        SdkLog.log("2055");
        if (!SdkState.initialized) {
            Log.e("IDHelper", "1001");
        } else if (!SdkState.useStdIdApp && StdIdHelper.isAvailable() && StdIdHelper.opAppInstalled && OpApp.instance.client.supportsOuid) {
            try {
                // The request code is boxed to match the int parameter found through Integer.TYPE.
                Class.forName("com.android.id.impl.IdProviderImpl").getDeclaredMethod("requestOAIDPermission", new Class[]{Activity.class, Integer.TYPE}).invoke(null, new Object[]{activity, Integer.valueOf(requestCode)});
            } catch (Error | Exception ex) {
                Log.e("IDHelper", "1090: " + (ex.getMessage() != null ? ex.getMessage() : ex.getLocalizedMessage()));
            }
        }
    }

    public static String resetOUID(Context context) {
        // TRUE is returned only on the helper path in OP_APP mode. MCS_APP mode and the app path
        // give FALSE.
        String result = "FALSE";
        if (!SdkState.initialized) {
            Log.e("IDHelper", "1001");
        } else if (!SdkState.useStdIdApp) {
            SdkLog.log(" 2020");
            if (StdIdHelper.isAvailable()) {
                ModeState state = ModeRegistry.instance.state;
                Context helperContext = StdIdHelper.context;
                if (state.mode.equals("OP_APP")) {
                    // Drops OUID from the mode state's id map, so the map no longer holds the
                    // value from before the reset.
                    if (state.ids.size() > 0 && state.ids.get("OUID") != null) {
                        state.ids.remove("OUID");
                    }
                    Utils.prepare(helperContext);
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add("RESET_OUID");
                    OpApp.instance.client.send(helperContext, ids, false);
                    // TRUE reflects that the reset request was sent, not any reply to it.
                    result = "TRUE";
                }
            }
        }
        return result;
    }
}
