/*
 * Runs a fingerprint self-test on a fixed-delay schedule while aging is active and counts the
 * results. Each cycle registers a reflective callback and sends the self-test request through the
 * command path or the engineering-info path, chosen by FingerprintHelper.isSupportUffSystem. It
 * then blocks on mLock for up to 10 seconds until the callback stores a result. Total and failure
 * counts are written into mAgingItemDetail each cycle, and any failure marks the item FAIL. Pause
 * cancels the schedule, and resume restarts it with the delay read in initAging.
 */
package com.oplus.engineermode.aging.agingcase.background.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Looper;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.FingerprintAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指纹跑卡
 */
public class FingerprintAgingManager extends AgingTaskManagerBase {

    private static final String TAG = "FP_APK FingerprintAgingManager";
    /**
     * Keys under which the cumulative total and failure counts are stored in mAgingItemDetail.
     */
    private static final String TAG_FINGERPRINT_AGING_TOTAL_COUNT = "total";
    private static final String TAG_FINGERPRINT_AGING_FAIL_COUNT = "fail";
    /**
     * Longest wait, in milliseconds, for one self-test result.
     */
    private static final int AUTO_TEST_TIME_OUT = 10000;
    /**
     * autoTestResult[0] starts at -1 and only 0 counts as success. So a cycle that times out or is
     * interrupted before any result arrives counts as a failure.
     */
    private static final int AUTO_TEST_FAILFD = -1;
    private static final int AUTO_TEST_SUCCESS = 0;
    /**
     * Values of autoTestResult[1]: 0 once a callback has stored a result, -1 while still waiting.
     */
    private static final int AUTO_TEST_RETURN_RESULT = 0;
    private static final int AUTO_TEST_NOT_RETURN_RESULT = -1;
    /**
     * Reflection targets used to read the result map out of the engineering-info callback's
     * argument.
     */
    private static final String CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO = "android.hardware.fingerprint.EngineeringInfo";
    private static final String METHOD_GET_ENGINEERING_INFO_MAP = "getEngineeringInfoMap";

    private OplusFingerprintManager mOplusFingerprintManager;

    // 指纹自检间隔时间
    private int mFingerprintAutoTestDelay;

    // 全部指纹自检次数
    private int mFingerprintAutoTestCount;

    // 指纹自检失败次数
    private int mFingerprintAutoTestFailCount;

    /**
     * Guards autoTestResult between the callback thread and the waiting task, and carries their
     * wait/notify handshake.
     */
    private final Object mLock = new Object();

    // 指纹自检任务，间隔指定时间执行自检任务
    private Runnable mFingerprintAutoTestTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "fingerprint auto test cycle once");
            if (mOplusFingerprintManager != null) {
                Log.i(TAG, "mAgingFingerprintAutoTestFuture cycle once");
                // A fresh array each cycle, captured by the handler below: [0] holds the result
                // code and [1] whether it has arrived.
                final int[] autoTestResult = {AUTO_TEST_FAILFD, AUTO_TEST_NOT_RETURN_RESULT};
                // 自检结果回调
                InvocationHandler handler = new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Log.i(TAG,"method invoke : " +method.toString());
                        // Engineering-info path: the map from getEngineeringInfoMap is read at key
                        // 0 and that value is parsed as the result code.
                        if("onFingerprintEngineeringInfoUpdated".equals(method.getName())){
                            HashMap<Integer, String> resultMap = (HashMap<Integer, String>) ReflectionHelper.callDeclaredMethod(args[0],
                                    CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO, METHOD_GET_ENGINEERING_INFO_MAP,
                                    null, null);
                            synchronized (mLock) {
                                autoTestResult[0] = Integer.parseInt(resultMap.get(0));
                                autoTestResult[1] = AUTO_TEST_RETURN_RESULT;
                                Log.e(TAG, "onFingerprintAutoTest result=" + autoTestResult[0]);
                                mLock.notify();
                            }
                        } else if("onFingerprintCmd".equals(method.getName())){
                            // Command path: the reply bytes are decoded with the platform charset.
                            // The code is the text after the first ':' in the part before the
                            // first ';'. For example, "a:0;b:1" gives "a:0", then "0", so the code
                            // is 0, a success.
                            int cmdId = (int)args[0];
                            String result = new String((byte[])args[1]);
                            synchronized (mLock) {
                                autoTestResult[0] = Integer.valueOf(result.split(";")[0].split(":")[1]);
                                autoTestResult[1] = AUTO_TEST_RETURN_RESULT;
                                Log.i(TAG, "uff onFingerprintAutoTest cmdId: " + cmdId + "result: " + result);
                                mLock.notify();
                            }
                        }
                        return null;
                    }
                };
                if(FingerprintHelper.isSupportUffSystem()){
                    FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, handler);
                    FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 2001, new byte[1]);
                } else {
                    FingerprintHelper.getEngineeringInfo(mOplusFingerprintManager, 3, handler);
                }
                try {
                    // The flag is checked again under the lock, so a result stored between the
                    // outer check and the wait is not missed. Otherwise the wait ends on notify or
                    // after 10 s.
                    if (autoTestResult[1] == AUTO_TEST_NOT_RETURN_RESULT) {
                        synchronized (mLock) {
                            if (autoTestResult[1] == AUTO_TEST_NOT_RETURN_RESULT) {
                                mLock.wait(AUTO_TEST_TIME_OUT);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                }
                Log.i(TAG, "fingerprint self test result = " + autoTestResult[0]);
                // The counts are cumulative across cycles; nothing in this class resets them on
                // initAging, pause or resume.
                mFingerprintAutoTestCount++;
                if (autoTestResult[0] != AUTO_TEST_SUCCESS) {
                    mFingerprintAutoTestFailCount++;
                }

                try {
                    mAgingItemDetail.put(TAG_FINGERPRINT_AGING_TOTAL_COUNT,
                            mFingerprintAutoTestCount);
                    mAgingItemDetail.put(TAG_FINGERPRINT_AGING_FAIL_COUNT,
                            mFingerprintAutoTestFailCount);
                } catch (JSONException e) {
                    Log.i(TAG, "set mAgingItemDetail exp = " + e.getMessage());
                }
                // 自检失败则置为跑卡失败
                if (mFingerprintAutoTestFailCount > 0) {
                    Log.i(TAG, "fingerprint self test fail count = "
                            + mFingerprintAutoTestFailCount);
                    setAgingState(AgingState.FAIL);
                }
                // Releases the callback or request from the same branch used above before the next
                // cycle.
                if(FingerprintHelper.isSupportUffSystem()){
                    FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
                }else{
                    FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, 3);
                }
            }
        }
    };


    /**
     * 构造方法
     * @param context 上下文
     * @param agingItemSetting 跑卡配置
     * @param agingBackgroundLooper 后台任务looper
     * @param agingCallbackLooper 回调任务looper
     */
    public FingerprintAgingManager(Context context, JSONObject agingItemSetting,
            Looper agingBackgroundLooper, Looper agingCallbackLooper) {
        super(context, agingItemSetting, agingBackgroundLooper, agingCallbackLooper);
        // Created once, after super has set mContext. The task does nothing while this is null.
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public String getAgingItemName() {
        return FingerprintAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        // The delay is read after super.initAging, from mAgingItemSetting. Start and resume use it
        // as the gap between cycles.
        super.initAging();
        // 获取指纹自检间隔时间
        mFingerprintAutoTestDelay = FingerprintAgingSetting.getInstance()
                .getFingerprintAutoTestDelay(mAgingItemSetting);
    }

    @Override
    public void startAging() {
        super.startAging();
        // Cycles repeat on mAgingHandler with mFingerprintAutoTestDelay between them, until pause
        // or stop cancels them.
        mAgingHandler.scheduleWithFixedDelayLocked(mFingerprintAutoTestTask,
                mFingerprintAutoTestDelay);
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        mAgingHandler.scheduleWithFixedDelayLocked(mFingerprintAutoTestTask,
                mFingerprintAutoTestDelay);
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        mAgingHandler.cancelScheduleTaskLocked();
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        // The schedule is cancelled before the state is set to PASS and onAgingStop gets that
        // state's name.
        mAgingHandler.cancelScheduleTaskLocked();
        setAgingState(AgingState.PASS);
        onAgingStop(mAgingState.name());
    }


}
