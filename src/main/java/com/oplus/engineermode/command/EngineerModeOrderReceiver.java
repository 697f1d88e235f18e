/*
 * Handles a broadcast carrying an order string by looking it up in a cached map of engineer mode
 * orders and passing the match to EngineerModeOrderHandler. The map is static and built by
 * parseOrderList. It comes from the system-ext order list, optionally adjusted by an overlay file,
 * or, when the list under /data exists, from whichever of the two has the higher version.
 * orderMapFilter then removes items whose level is not allowed under the current confidential and
 * encryption state. The map is rebuilt whenever it is missing or empty, or when the encryption
 * state differs from the one it was built for.
 */
package com.oplus.engineermode.command;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.UserHandle;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class EngineerModeOrderReceiver extends BroadcastReceiver {
    private final static String TAG = "CommercialEngineerMode_EngineerModeOrderReceiver";
    private final static String ORDER_LIST_IN_SYSTEM = "engineer_order_list.xml";
    private final static String ORDER_LIST_IN_SYSTEM_JP = "engineer_order_list_jp.xml";
    private final static String ORDER_LIST_OVERLAY = "engineer_order_list_overlay.xml";
    private final static String ORDER_LIST_IN_DATA = "/data/engineermode/engineer_config_list.xml";
    private static final String[] BRANDS = {"SOFTBANK", "YMOBILE"};
    /**
     * Evaluated once at class load. The JP list file is used only when the carrier property
     * exactly equals one of BRANDS.
     */
    private static final boolean mIsJP = Arrays.asList(BRANDS).contains(SystemProperties.get("ro.oplus.pipeline.carrier", ""));
    /**
     * Shared by all receiver instances; sIsAppEncrypt records the encryption state this map was
     * built for.
     */
    private static Map<String, EngineerModeOrderItem> sOrderMap = null;
    private static final int USERID_REPAIR = 888;
    private EngineerModeOrderHandler mHandler = null;
    private static boolean sIsAppEncrypt = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        // userId stays 0 when the activity manager is unavailable or the call fails, and user 0
        // passes the system-user check below.
        int userId = 0;
        try {
            IActivityManager activityManager = ActivityManager.getService();
            if (activityManager != null) {
                userId = activityManager.getCurrentUserId();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get current user id failed, e = " + e.getMessage());
        }
        Log.d(TAG, "onReceive uid:" + userId);
        // Only the system user and user id USERID_REPAIR may proceed.
        if (!UserHandle.of(userId).isSystem()) {
            if (userId != USERID_REPAIR) {
                Log.i(TAG, "Not in Master User, just  return.");
                return;
            }
        }
        if ((intent == null) || (intent.getAction() == null)) {
            Log.e(TAG, "intent invalid");
            return;
        }
        String order = null;
        // Any exception while reading the extra is treated as a missing order.
        try {
            order = intent.getStringExtra("order");
        } catch (Exception e) {
            order = null;
        }
        if (order == null) {
            Log.e(TAG, "order invalid");
            return;
        }
        // This order string ends handling here, without a map lookup.
        if (order.equals("*#456225#")) {
            return;
        }
        boolean isEncrypted = (SecrecyServiceHelper.isSecrecySupported() &&
                SecrecyServiceHelper.getSecrecyState(2))
                ? true : false;
        Log.i(TAG, "isEncrypt = " + isEncrypted);
        // Because an empty map also triggers this, every broadcast reparses while no order
        // survives parsing and filtering.
        if ((sOrderMap == null) || sOrderMap.isEmpty() || (sIsAppEncrypt != isEncrypted)) {
            sIsAppEncrypt = isEncrypted;
            File listFile = new File(ORDER_LIST_IN_DATA);
            if (listFile.exists()) {
                Log.i(TAG, "read file " + ORDER_LIST_IN_DATA);
                int sysOrder = 0;
                int dataOrder = 0;
                HashMap<String, EngineerModeOrderItem> sysOrderMap = new HashMap<>();
                HashMap<String, EngineerModeOrderItem> dataOrderMap = new HashMap<>();
                sysOrder = parseOrderList(context, sysOrderMap, isEncrypted, false/*system*/);
                dataOrder = parseOrderList(context, dataOrderMap, isEncrypted, true/*data*/);
                Log.i(TAG, String.format(Locale.US, "sys:%d, data:%d", sysOrder, dataOrder));
                // The higher version wins, and a tie selects the data list: for example, sys 3 and
                // data 3 selects data. A failed parse returns -1, so a list with a readable
                // version beats one without.
                if (sysOrder > dataOrder) {
                    sOrderMap = sysOrderMap;
                } else {
                    sOrderMap = dataOrderMap;
                }
            } else {
                if (sOrderMap == null) {
                    sOrderMap = new HashMap<>();
                }
                // When the system file opens, the parser clears this map first, so old entries are
                // replaced rather than merged.
                int orderSys = parseOrderList(context, sOrderMap, isEncrypted, false/*system*/);
                Log.i(TAG, "sys:" + orderSys);
            }
        }

        // Created lazily, once per receiver instance, and reused for later orders on that
        // instance.
        if (mHandler == null) {
            mHandler = new EngineerModeOrderHandler(context);
        }
        if (sOrderMap.containsKey(order)) {
            EngineerModeOrderItem item = sOrderMap.get(order);
            Log.i(TAG, "item=" + ((item != null) ? item.toString() : ""));
            mHandler.handleEngineerModeOrder(item);
        } else {
            Log.i(TAG, "orderMap doesn't have order:" + order);
        }
    }

    /**
     * Fills orderMap from the data list when isData is true. Otherwise it uses the system-ext list
     * (the JP variant when mIsJP) followed by the overlay. Both paths are then filtered, and the
     * method returns the version of the main list; the overlay's version is not used.
     */
    private int parseOrderList(Context context, Map<String, EngineerModeOrderItem> orderMap, Boolean encrypt, Boolean isData) {
        if (orderMap == null) {
            orderMap = new HashMap<String, EngineerModeOrderItem>();
        }
        int result = -1;
        if (isData) {
            File listFile = new File(ORDER_LIST_IN_DATA);
            Log.i(TAG, "isData");
            result = EngineerModeOrderParser.parseOrderList(context, listFile, orderMap, encrypt);
        } else {
            Log.i(TAG, "isData not");
            File listFile = new File(EngineerEnvironment.getSystemExtEngineerConfigRootDir(), (mIsJP ? ORDER_LIST_IN_SYSTEM_JP : ORDER_LIST_IN_SYSTEM));
            result = EngineerModeOrderParser.parseOrderList(context, listFile, orderMap, encrypt);
            File listFileOverlay = PathPolicyUtils.getCfgTopPriorityFile(ORDER_LIST_OVERLAY, "/etc/engineermode/");
            if (listFileOverlay != null && listFileOverlay.exists()) {
                Map<String, EngineerModeOrderItem> orderMapOverlay = new HashMap<String, EngineerModeOrderItem>();
                EngineerModeOrderParser.parseOrderList(context, listFileOverlay, orderMapOverlay, encrypt);
                // The overlay can only change existing orders. For a name already present whose
                // level differs, the overlay's whole item replaces the system one; names absent
                // from the system list are ignored.
                for (Map.Entry<String, EngineerModeOrderItem> item: orderMapOverlay.entrySet()) {
                    if (orderMap.containsKey(item.getKey())) {
                        if (orderMap.get(item.getKey()).getOrderItemLevel() != item.getValue().getOrderItemLevel()) {
                            EngineerModeOrderItem subItem = item.getValue();
                            subItem.setOrderItemLevel(item.getValue().getOrderItemLevel());
                            orderMap.put(item.getKey(), subItem);
                        }
                    }
                }
            }
        }
        orderMapFilter(orderMap, encrypt);
        return result;
    }

    // Level bits: 4 = confidential, 2 = secrecy; valid levels lie in 1..7.
    private void orderMapFilter(Map<String, EngineerModeOrderItem> orderMap, boolean encrypt) {
        // An explicit Iterator lets entries be removed while the loop runs.
        for (Iterator<Map.Entry<String, EngineerModeOrderItem>> it = orderMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, EngineerModeOrderItem> item = it.next();
            int level = item.getValue().getOrderItemLevel();
            if (level == 0) {
                it.remove();
                continue;
            } else {
                if (ProjectFeatureOptions.IS_CONFIDENTIAL && (level & 4) != 0) {
                    it.remove();
                    continue;
                }
                if (encrypt && (level & 2) != 0) {
                    it.remove();
                    continue;
                }
            }
            // For example, level 6 with encrypt set is removed by bit 2. Level 8 passes both bit
            // checks, but (8 & 7) == 0 removes it. Level 1 is always kept.
            if ((level & 7) == 0 || level > 7) {
                Log.i(TAG, "invalid order level = " + level);
                it.remove();
            }
        }
    }
}
