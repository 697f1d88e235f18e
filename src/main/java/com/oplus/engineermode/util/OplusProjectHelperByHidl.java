/*
 * HIDL backend for OplusProjectHelper that reaches the oplus_project V1_0 service entirely by
 * reflection. It looks up the class, the method and getService on every call. Any missing class,
 * method or service, or a failing call, is logged and turned into null, false or the invalid RF
 * value.
 */
package com.oplus.engineermode.util;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

class OplusProjectHelperByHidl implements OplusProjectHelper.IOplusProjectHalHelper {
    private static final String TAG = "OplusProjectHelperByHidl";
    private static final String OPLUS_PROJECT_CLASS_NAME =
            "vendor.oplus.hardware.stability.oplus_project.V1_0.IOplusProject";
    private int mPCBVersion = OplusProjectHelper.INVALID_OPLUS_PROJECT_VALUE;

    /**
     * getService is static, so the receiver passed to invoke is ignored; returns null on any
     * reflection or service failure.
     */
    private static Object getOplusProject() {
        try {
            Class<?> oplusProjectClass = Class.forName(OPLUS_PROJECT_CLASS_NAME);
            Method getService = oplusProjectClass.getMethod("getService");
            return getService.invoke(oplusProjectClass);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public int getRFType() {
        // Queries only while the value is uncached; a null return or an exception leaves -1, so
        // the next call tries again.
        if (mPCBVersion == OplusProjectHelper.INVALID_OPLUS_PROJECT_VALUE) {
            try {
                Class<?> oplusProjectClass = Class.forName(OPLUS_PROJECT_CLASS_NAME);
                Method getRFType = oplusProjectClass.getMethod("get_rf_type");
                Object oplusProject = getOplusProject();
                if (oplusProject != null) {
                    Object ret = getRFType.invoke(oplusProject);
                    if (ret != null) {
                        Log.i(TAG, "rf type=" + ret);
                        // Unboxes the Integer returned by the reflective call.
                        mPCBVersion = (int) ret;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return mPCBVersion;
    }

    @Override
    public byte[] readAgingData(int index) {
        try {
            Class<?> oplusProjectClass = Class.forName(OPLUS_PROJECT_CLASS_NAME);
            Method readAgingData = oplusProjectClass.getMethod("readAgingData", int.class);
            Object oplusProject = getOplusProject();
            if (oplusProject != null) {
                @SuppressWarnings("unchecked")
                ArrayList<Byte> retList = (ArrayList<Byte>) readAgingData.invoke(oplusProject, index);
                return EngineerHidlHelper.transferByteArrayList(retList);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean saveAgingData(int index, byte[] buffer, int type) {
        try {
            Class<?> oplusProjectClass = Class.forName(OPLUS_PROJECT_CLASS_NAME);
            Method saveAgingData = oplusProjectClass.getMethod(
                    "saveAgingData", int.class, ArrayList.class, int.class);
            Object oplusProject = getOplusProject();
            if (oplusProject != null) {
                // Converts the buffer to the ArrayList<Byte> form that the HIDL signature expects.
                ArrayList<Byte> bufferList = EngineerHidlHelper.transferByteArray(buffer);
                return (boolean) saveAgingData.invoke(oplusProject, index, bufferList, type);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void setShutDownDetect(String status) {
        try {
            Class<?> oplusProjectClass = Class.forName(OPLUS_PROJECT_CLASS_NAME);
            Method setShutDownDetect = oplusProjectClass.getMethod("set_shutdown_detect", String.class);
            Object oplusProject = getOplusProject();
            if (oplusProject != null) {
                Object ret = setShutDownDetect.invoke(oplusProject, status);
                Log.i(TAG, "setShutDownDetect sucess : " + (boolean) ret);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public boolean available() {
        return true;
    }
}
