/*
 * Checks whether the fingerprint and face secure-element keys verify, by sending a verify command
 * to each biometric HAL and waiting for its reply. startDetect runs the fingerprint check when
 * FingerprintHelper reports a UFF system, and the face check when the face version property is UFF
 * and either secure-element feature exists, then reports the shared category once. Each detectItem
 * call resets mCheckResult, registers a reflective callback proxy, sends the command, blocks the
 * caller up to MSG_TIME_OUT milliseconds on mLock, records pass or fail and unregisters. The
 * checks run one after the other on the calling thread, so a detection can wait through two
 * timeouts.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.hardware.face.OplusFaceManager;
import android.hardware.fingerprint.OplusFingerprintManager;

import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.productiondata.constants.ProductionDataCategoryID;
import com.oplus.engineermode.productiondata.constants.ProductionDataItemID;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Detect the fingerprint and face SE key production data
 */
public class BiometricsSEKeyCategoryDetect extends BaseItem {
    private static final String TAG = "BiometricsSEKeyCategoryDetect";
    /**
     * Guards mCheckResult between the thread delivering the HAL reply and the caller waiting in
     * detectItem.
     */
    private final Object mLock = new Object();
    private final int RESULT_FAILED = -1;
    private final int RESULT_PASS = 0;
    /**
     * Wait timeout in milliseconds for one HAL reply, applied per item.
     */
    private final int MSG_TIME_OUT = 2000;
    private Context mContext;
    private ProductionDataDetailCategory mBiometricsSEKeyCategory;

    private final String FPItemTitle = "FingerprintSEKey";
    private final String FaceItemTitle = "FaceSEKey";
    private ProductionDataDetailItem mBiometricsSEKey;
    /**
     * Reset to RESULT_FAILED before each item; only a reply equal to RESULT_PASS marks the item
     * passed.
     */
    private int mCheckResult = RESULT_FAILED;
    private OplusFingerprintManager mOplusFingerprintManager;
    private OplusFaceManager mOplusFaceManager;
    private static final String NFC_ESE_FEATURE = "com.oplus.hardware.secure_element.nfc_ese";
    private static final String SECURE_ELEMENT_FEATURE = "com.oplus.hardware.secure_element.face";

    /**
     * Face feature
     */
    // Device type of cmd for interaction between app and hal
    private static final int FACEID = 4;
    /**
     * Command id sent to both the fingerprint and the face HAL to request key verification.
     */
    public static final int FACE_SE_KEY_VERIFY = 2020;
    private static final String ANDROID_HARDWARE_FACE_FACEMANAGER = "android.hardware.face.OplusFaceManager";
    private static final String INTERFACE_FACE_COMMAND_CALLBACK =
            "android.hardware.face.OplusFaceManager$FaceCommandCallback";
    private static final String METHOD_SEND_FACE_COMMAND = "sendFaceCmd";
    private static final String METHOD_REGISTER_FACE_COMMAND_COMMAND = "regsiterFaceCmdCallback";
    private static final String METHOD_UNREGISTER_FACE_COMMAND_COMMAND = "unregsiterFaceCmdCallback";

    /**
     * Constructor
     *
     * @param categoryID ProductionDataCategoryID
     * @param context    Context
     */
    public BiometricsSEKeyCategoryDetect(int categoryID, Context context) {
        super(categoryID, context);
        // Managers, context and category are set only for a non-null context, and startDetect
        // relies on them.
        if (context != null) {
            mContext = context;
            mOplusFingerprintManager = new OplusFingerprintManager(context);
            mOplusFaceManager = new OplusFaceManager(context);
            mBiometricsSEKeyCategory = new ProductionDataDetailCategory(
                    ProductionDataCategoryID.CATEGORY_FINGERPRINT_SE_KEY,
                    getCategoryTitle());
        }
    }

    public boolean isSupportUffSystem() {
        // Falls back to "unknown" when the property is unset, which never starts with "UFF V", so
        // the face check is skipped.
        String version = SystemProperties.get("persist.vendor.face.version", "unknown");
        return version.startsWith("UFF V");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCategoryTitle() {
        return "BiometricsSEKey";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDetect(DetectCallback callback) {
        if (FingerprintHelper.isSupportUffSystem()) {
            detectItem(callback, ProductionDataItemID.ITEM_FINGERPRINT_SE_KEY_CHECK);
        }
        // Both alternatives require the UFF face version; either secure-element feature then
        // enables the face check.
        if ((isSupportUffSystem() && mContext.getPackageManager().hasSystemFeature(SECURE_ELEMENT_FEATURE))
                || (isSupportUffSystem() && mContext.getPackageManager().hasSystemFeature(NFC_ESE_FEATURE))) {
            detectItem(callback, ProductionDataItemID.ITEM_FACE_SE_KEY_CHECK);
        }
        // Reported once after both checks; only checks that ran add an item, so with neither check
        // the category gets no items.
        if (callback != null) {
            callback.detectDone(mBiometricsSEKeyCategory);
        }
    }

    private void detectItem(DetectCallback callback, int itemID) {
        mCheckResult = RESULT_FAILED;
        Log.i(TAG, "detect item id: " + itemID);
        // Receives every call on the proxied callback interface but acts only on onFingerprintCmd
        // and onFaceCmd, returning null for all calls.
        InvocationHandler callbackImpl = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.i(TAG, "method invoke : " + method.toString());
                if ("onFingerprintCmd".equals(method.getName()) || "onFaceCmd".equals(method.getName())) {
                    // Expects args[0] as the command id and args[1] as the reply bytes, decoded
                    // with the platform default charset.
                    int cmdId = (int) args[0];
                    byte[] result = (byte[]) args[1];
                    String resultString = new String(result);
                    Log.i(TAG, "cmdId: " + cmdId + "result: " + resultString);
                    synchronized (mLock) {
                        // Takes the value after the first colon of the first semicolon-separated
                        // field, e.g. a reply "k:0;m:1" yields 0, a pass.
                        mCheckResult = Integer.valueOf(resultString.split(";")[0].split(":")[1]);
                        // Wakes the caller blocked in detectItem.
                        mLock.notifyAll();
                    }
                }
                return null;
            }
        };
        String checkItemTitile = null;
        switch (itemID) {
            case ProductionDataItemID.ITEM_FINGERPRINT_SE_KEY_CHECK:
                checkItemTitile = FPItemTitle;
                mBiometricsSEKey = new ProductionDataDetailItem(itemID, FPItemTitle);
                if (mOplusFingerprintManager != null && FingerprintHelper.isSupportUffSystem()) {
                    FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, callbackImpl);
                    // Sends a one-byte zero payload; the reply comes back through callbackImpl.
                    FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, FACE_SE_KEY_VERIFY, new byte[1]);
                }
                break;
            case ProductionDataItemID.ITEM_FACE_SE_KEY_CHECK:
                checkItemTitile = FaceItemTitle;
                mBiometricsSEKey = new ProductionDataDetailItem(itemID, FaceItemTitle);
                if (mOplusFaceManager != null && isSupportUffSystem()) {
                    regsiterFaceCmdCallback(mOplusFaceManager, callbackImpl);
                    // Same request for face, sent through the reflective helpers below.
                    sendFaceCmd(mOplusFaceManager, FACE_SE_KEY_VERIFY, new byte[1]);
                }
                break;
            default:
                Log.e(TAG, "unknow itemID");
                break;
        }
        // Skips the wait if a reply already changed the result during the send; otherwise waits
        // until notified or MSG_TIME_OUT passes, and an interrupt ends the wait early.
        if (mCheckResult == RESULT_FAILED) {
            synchronized (mLock) {
                try {
                    mLock.wait(MSG_TIME_OUT);
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }

        // A timeout, an interrupt, a failed registration and any reply other than 0 all end in the
        // failed branch.
        if (mCheckResult == RESULT_PASS) {
            mBiometricsSEKey.setItemResult(true);
            mBiometricsSEKey.setItemDetail(checkItemTitile + " verify success");
        } else {
            mBiometricsSEKey.setItemResult(false);
            mBiometricsSEKey.setItemDetail(checkItemTitile + " verify failed");
        }
        // Records this item in the shared category that startDetect reports.
        mBiometricsSEKeyCategory.updateDetailItem(mBiometricsSEKey);

        // Unregisters the callback that matches the one registered for this item.
        if (itemID == ProductionDataItemID.ITEM_FINGERPRINT_SE_KEY_CHECK) {
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        } else if (itemID == ProductionDataItemID.ITEM_FACE_SE_KEY_CHECK) {
            unregsiterFaceCmdCallback(mOplusFaceManager);
        }
    }

    /**
     * Call sendFaceCmd in OplusFaceManager
     *
     * @param faceManager Face manager
     * @param cmd command id
     * @param data data to send
     */
    public void sendFaceCmd(OplusFaceManager faceManager, int cmd, byte[] data) {
        Log.i(TAG, "sendFaceCmd cmdId = " + cmd);
        if (faceManager != null) {
            // Invokes the declared method by reflection, passing the FACEID device type ahead of
            // the command id and payload.
            ReflectionHelper.callDeclaredMethod(faceManager,
                    ANDROID_HARDWARE_FACE_FACEMANAGER,
                    METHOD_SEND_FACE_COMMAND,
                    new Class[]{int.class, int.class, byte[].class},
                    new Object[]{FACEID, cmd, data});
        } else {
            Log.e(TAG, "sendFaceCmd faceManager is null");
        }
    }

    /**
     * Call regsiterFaceCmdCallback in OplusFaceManager
     *
     * @param faceManager Face manager
     * @param callbackImpl Callback implementation
     */
    public void regsiterFaceCmdCallback(OplusFaceManager faceManager, InvocationHandler callbackImpl) {
        if (faceManager != null) {
            Log.d(TAG, "regsiterFaceCmdCallback before");
            try {
                Class<?> faceManagerClass = Class.forName(ANDROID_HARDWARE_FACE_FACEMANAGER);
                Class<?> faceCmdCbClass = Class.forName(INTERFACE_FACE_COMMAND_CALLBACK);
                // A dynamic proxy implements the callback interface loaded by name and routes its
                // calls to callbackImpl.
                final Object cb = Proxy.newProxyInstance(faceCmdCbClass.getClassLoader(),
                        new Class[]{faceCmdCbClass}, callbackImpl);
                Method m = faceManagerClass.getDeclaredMethod(METHOD_REGISTER_FACE_COMMAND_COMMAND, faceCmdCbClass);
                m.setAccessible(true);
                m.invoke(faceManager, cb);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "regsiterFaceCmdCallback end");
        } else {
            Log.e(TAG, "regsiterFaceCmdCallback faceManager is null");
        }
    }

    /**
     * Call unregsiterFaceCmdCallback in OplusFaceManager
     *
     * @param faceManager Face manager
     */
    public void unregsiterFaceCmdCallback(OplusFaceManager faceManager) {
        if (faceManager != null) {
            Log.d(TAG, "unregsiterFaceCmdCallback before");
            try {
                Class<?> faceManagerClass = Class.forName(ANDROID_HARDWARE_FACE_FACEMANAGER);
                Class<?> faceCmdCbClass = Class.forName(INTERFACE_FACE_COMMAND_CALLBACK);
                Method m = faceManagerClass.getDeclaredMethod(METHOD_UNREGISTER_FACE_COMMAND_COMMAND, faceCmdCbClass);
                m.setAccessible(true);
                // Passes null as the single callback argument; the array wrapper keeps invoke from
                // reading null as an empty argument list.
                m.invoke(faceManager, new Object[] {null});
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "unregsiterFaceCmdCallback end");
        } else {
            Log.e(TAG, "unregsiterFaceCmdCallback faceManager is null");
        }
    }
}
