/*
 * Looks up the device model reported by an IFAA manager and reports it as a passing result. The
 * manager classes are loaded by reflection, so the code still runs when they are absent. Any
 * lookup failure, including missing classes, yields a null model, which the test turns into a
 * failing result with a localized message.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;

import java.lang.reflect.Method;

public final class TestGetIfaaModel implements CryptoengTestInterface {
    private static final String TAG = "TestGetIfaaModel";


    @Override
    public int getTitle() {
        return R.string.get_ifaa_model;
    }

    @Override
    public TestResult test(Context context) {
        try {
            String model = getIFAAModel(context);
            // A null model is routed through the catch block so every failure path shares one
            // message.
            if (model == null) {
                throw new RuntimeException();
            }
            return new TestResult(true, model);
        } catch (Throwable tr) {
            Log.e(TAG, "test: ", tr);
            return new TestResult(false, context.getString(R.string.test_ifaa_call_fail));
        }
    }

    private String getIFAAModel(Context context) {
        String model = null;
        try {
            Log.e(TAG, "get ifaa model");
            Class clz = Class.forName("org.ifaa.android.manager.IFAAManagerFactory");
            Method getMethod = clz.getMethod("getIFAAManager", new Class[]{Context.class, int.class});
            Class managerClz = Class.forName("org.ifaa.android.manager.IFAAManager");
            Method callMethod = managerClz.getMethod("getDeviceModel");
            // The first argument is the receiver, which reflection ignores for a static factory
            // method; 1 is passed as the int parameter.
            Object ifaaManager = getMethod.invoke(clz, new Object[]{context, 1});
            model = (String) callMethod.invoke(ifaaManager);
        } catch (Exception e) {
            Log.e(TAG, "get CryptoEngService error");
            e.printStackTrace();
        }
        return model;
    }
}
