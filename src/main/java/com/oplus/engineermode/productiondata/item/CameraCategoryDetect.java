/*
 * Gets camera production check results from a separate camera detection service over AIDL and
 * turns them into Camera category items. startDetect stores the callback, resolves the service
 * action to one explicit component and binds to it; onServiceConnected then registers
 * mCameraDetectCallback and starts detection. The service answers through detectDone or
 * detectError, each reporting one category to the stored callback, while an unresolvable service
 * or a failed remote call reports a category with no items instead. onDestroy unbinds when a bind
 * was requested.
 */
package com.oplus.engineermode.productiondata.item;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.aidl.camera.ICameraDetectCallback;
import com.oplus.engineermode.aidl.camera.ICameraDetectService;
import com.oplus.engineermode.aidl.camera.ICameraStateResult;
import com.oplus.engineermode.productiondata.constants.ProductionDataCategoryID;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Detect Camera information
 */
public class CameraCategoryDetect extends BaseItem {
    private static final String CAMERA_DETECT_SERVICE_ACTION = "com.oplus.engineercamera.action.CameraDetectService";
    private static final String BIN_MD5 = "bin.md5.";
    private static final String TAG = "CameraCategoryDetect";

    /**
     * Set by startDetect and read from the binder callbacks, so it is assigned before binding.
     */
    private DetectCallback mDetectCallback;

    private ICameraDetectService mCameraDetectService;

    /**
     * True once bindService was called; cleared by onDestroy so unbinding happens at most once.
     */
    private boolean mBound;

    /**
     * Remote callback handed to the service in onServiceConnected.
     */
    private final ICameraDetectCallback mCameraDetectCallback = new ICameraDetectCallback.Stub() {

        @Override
        public void detectDone(ICameraStateResult result) throws RemoteException {
            Log.i(TAG, "detectDone");
            ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                    ProductionDataCategoryID.CATEGORY_CAMERA, getCategoryTitle());
            // A null or empty result reports the category with no items.
            if (result != null && !result.isEmpty()) {
                int i = 0;
                HashMap<String, String> titles = result.getTitles();
                HashMap<String, Boolean> stateResults = result.getStateResults();
                HashMap<String, String> features = result.getFeatures();
                // The three maps are read with the same key; item ids follow the key iteration
                // order of stateResults, which HashMap does not define.
                for (String id : stateResults.keySet()) {
                    ProductionDataDetailItem item;
                    // Camera item ids start at 1001
                    if (titles.get(id).contains(BIN_MD5)) {
                        // Drops the first 8 characters, the length of BIN_MD5, e.g. title
                        // "bin.md5.front" gives item title "front", and the feature value becomes
                        // the detail {"md5":"value"}.
                        String md5 = titles.get(id).substring(8);
                        item = new ProductionDataDetailItem(1001 + i, "" + md5);
                        String json = "{\"" + "md5" + "\""
                                + ":" + "\"" + features.get(id) + "\"" + "}";
                        item.setItemDetail(json);
                        Log.i(TAG, "detectDone, get camera check bin file result: " + stateResults.get(id));
                    } else {
                        Log.i(TAG, String.format(Locale.US, "title:%s, result:%s", titles.get(id), stateResults.get(id)));
                        item = new ProductionDataDetailItem(1001 + i, titles.get(id));
                    }
                    // Incremented for every entry, so ids run 1001, 1002 and onward in iteration
                    // order.
                    i++;
                    item.setItemResult(stateResults.get(id));
                    category.updateDetailItem(item);
                }
                if (mDetectCallback != null) {
                    mDetectCallback.detectDone(category);
                }
            } else {
                if (mDetectCallback != null) {
                    mDetectCallback.detectDone(category);
                }
            }
        }

        @Override
        public void detectError(String error) throws RemoteException {
            Log.i(TAG, "detectError");
            // A service error still completes detection, with a category that has no items.
            if (mDetectCallback != null) {
                ProductionDataDetailCategory
                        category = new ProductionDataDetailCategory(ProductionDataCategoryID.CATEGORY_CAMERA, getCategoryTitle());
                mDetectCallback.detectDone(category);
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // asInterface returns null for a null binder, in which case nothing is registered and
            // detection is not started here.
            mCameraDetectService = ICameraDetectService.Stub.asInterface(service);
            if (mCameraDetectService != null) {
                try {
                    // Registers before starting so results from the remote startDetect have a
                    // receiver.
                    mCameraDetectService.registerCallback(mCameraDetectCallback);
                    mCameraDetectService.startDetect();
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                    // A failed remote call reports a category with no items, which completes
                    // detection.
                    if (mDetectCallback != null) {
                        mDetectCallback.detectDone(new ProductionDataDetailCategory(
                                ProductionDataCategoryID.CATEGORY_CAMERA, getCategoryTitle()));
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // A failure to unregister over the lost connection is only logged before the reference
            // is cleared.
            if (mCameraDetectService != null) {
                try {
                    mCameraDetectService.unregisterCallback(mCameraDetectCallback);
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            mCameraDetectService = null;
        }
    };

    /**
     * Constructor
     *
     * @param categoryID ProductionDataCategoryID
     * @param context    Context
     */
    public CameraCategoryDetect(int categoryID, Context context) {
        super(categoryID, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDetect(DetectCallback callback) {
        mDetectCallback = callback;
        Context context = getContext();
        if (context != null) {
            Intent implicitIntent = new Intent(CAMERA_DETECT_SERVICE_ACTION);
            Intent explicitIntent = createExplicitFromImplicitIntent(context,
                    implicitIntent);
            // A null component means zero or several matching services; detection ends at once
            // with no items.
            if (explicitIntent.getComponent() == null) {
                if (mDetectCallback != null) {
                    mDetectCallback.detectDone(new ProductionDataDetailCategory(
                            ProductionDataCategoryID.CATEGORY_CAMERA, getCategoryTitle()));
                }
                return;
            }
            Intent intent = new Intent(explicitIntent);
            // The bind result is not checked, and mBound is set either way.
            context.bindService(intent,
                    mServiceConnection, Service.BIND_AUTO_CREATE);
            mBound = true;
        }
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        // Unbinds whenever a bind was requested, whether or not the service is connected.
        if (context != null && mBound) {
            // Cleared before unbinding so a second onDestroy does nothing.
            mBound = false;
            context.unbindService(mServiceConnection);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCategoryTitle() {
        return "Camera";
    }

    /**
     * Convert implicit to explicit intent
     *
     * @param context       Context
     * @param implicitIntent Implicit intent
     * @return Explicit intent
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo;
        resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Zero or several matches return the implicit intent unchanged, whose null component tells
        // startDetect to stop.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            Log.d(TAG, "createExplicitFromImplicitIntent failed");
            return implicitIntent;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        // Uses the package and class name of the single matching service.
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }
}
