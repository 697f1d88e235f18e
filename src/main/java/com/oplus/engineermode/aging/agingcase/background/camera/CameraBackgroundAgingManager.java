/*
 * Drives camera aging that runs in a separate background service. initAging starts and binds that
 * service, passing the aging setting as a JSON string extra. startAging then polls every 3 seconds
 * until the bound service reports itself initialised, and only then tells it to start. The service
 * reports its outcome through the listener stub, which records the final state, pulls the detail
 * JSON and reports the stop. Pause, resume and stop reach the service only while a connection
 * exists; when mCameraAgingService is null, before connecting or after disconnecting, those calls
 * only do their local steps.
 */
package com.oplus.engineermode.aging.agingcase.background.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.CameraBackgroundAgingSetting;
import com.oplus.engineermode.aidl.camera.ICameraAgingInfoListener;
import com.oplus.engineermode.aidl.camera.ICameraAgingService;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.diagnostic.DiagnosticMainActivity;

import org.json.JSONObject;

public class CameraBackgroundAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "CameraBackgroundAgingManager";
    /**
     * Binder proxy to the camera aging service. It is set in onServiceConnected and nulled in
     * onServiceDisconnected, and the uses below check it for null first.
     */
    private ICameraAgingService mCameraAgingService;
    /**
     * Explicit intent built in initAging. stopAging reuses it to stop the service, and
     * isBackgroundAgingProcessRunning reads it, treating null as not running.
     */
    private Intent mCameraAgingServiceIntent;
    private static final String CAMERA_BACKGROUND_AGING_SERVICE_ACTION = "com.oplus.engineercamera.action.CameraBackgroundAgingService";
    // 任务触发管理
    private Runnable mStartAgingTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mStartAgingTask");
            // An exception from isInited counts as not initialised, so the task retries later
            // instead of failing.
            boolean isServiceInited = false;
            try {
                if (mCameraAgingService != null && mCameraAgingService.isInited()) {
                    isServiceInited = true;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
            if (isServiceInited) {
                try {
                    // Settings reported by the service are merged into mAgingItemSetting before
                    // the service is told to start. An empty string leaves the local setting
                    // unchanged.
                    String fullAgingItemSettingStr = mCameraAgingService.getFullAgingItemSetting();
                    if (!TextUtils.isEmpty(fullAgingItemSettingStr)) {
                        JSONObject fullAgingItemSet = new JSONObject(fullAgingItemSettingStr);
                        mAgingItemSetting = AgingItemSetting.mergeAgingSetting(mAgingItemSetting,
                                fullAgingItemSet);
                    }
                    mCameraAgingService.startAging();
                    onAgingStart();
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            } else {
                // While the service is not bound or not initialised, the task reposts itself every
                // 3 s (3 * 1000 ms). This repeats until stopAging removes the callback.
                mAgingHandler.postDelayed(mStartAgingTask, 3 * 1000);
            }
        }
    };

    // 回调接口
    private ICameraAgingInfoListener.Stub mCameraAgingInfoListener =
            new ICameraAgingInfoListener.Stub() {

                @Override
                public void onAgingPass() throws RemoteException {
                    Log.i(TAG, "onAgingPass mAgingState = " + mAgingState);
                    // A result is acted on only while the state's ordinal is at or below AGING's.
                    // All four callbacks follow the same order: set the state, fetch the detail,
                    // then call onAgingStop with the state's name.
                    if (mAgingState.ordinal() <= AgingState.AGING.ordinal()) {
                        setAgingState(AgingState.PASS);
                        getCameraAgingDetail();
                        onAgingStop(AgingState.PASS.name());
                    }
                }

                @Override
                public void onAgingManualAbort() throws RemoteException {
                    Log.i(TAG, "onAgingManualAbort mAgingState = " + mAgingState);
                    if (mAgingState.ordinal() <= AgingState.AGING.ordinal()) {
                        setAgingState(AgingState.MANUAL_ABORT);
                        getCameraAgingDetail();
                        onAgingStop(AgingState.MANUAL_ABORT.name());
                    }
                }

                @Override
                public void onAgingFail() throws RemoteException {
                    Log.i(TAG, "onAgingFail mAgingState = " + mAgingState);
                    if (mAgingState.ordinal() <= AgingState.AGING.ordinal()) {
                        setAgingState(AgingState.FAIL);
                        getCameraAgingDetail();
                        onAgingStop(AgingState.FAIL.name());
                    }
                }

                @Override
                public void onAgingSkip() throws RemoteException {
                    Log.i(TAG, "onAgingSkip mAgingState = " + mAgingState);
                    if (mAgingState.ordinal() <= AgingState.AGING.ordinal()) {
                        setAgingState(AgingState.SKIP);
                        getCameraAgingDetail();
                        onAgingStop(AgingState.SKIP.name());
                    }
                }
            };

    // 获取跑卡详情
    private void getCameraAgingDetail() {
        // Replaces mAgingItemDetail only when the service returns a non-empty string. A remote or
        // JSON parse failure is logged and the previous detail is kept.
        if (mCameraAgingService != null) {
            try {
                String detailStr = mCameraAgingService.getAgingDetail();
                if (!TextUtils.isEmpty(detailStr)) {
                    mAgingItemDetail = new JSONObject(detailStr);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * 绑定 CameraBackgroundAgingService 的连接
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");

            // The listener is registered as soon as the binder arrives. If registration fails it
            // is only logged, which leaves the proxy set but no listener registered.
            mCameraAgingService = ICameraAgingService.Stub.asInterface(service);
            if (mCameraAgingService != null) {
                try {
                    mCameraAgingService.setCameraAgingStateListener(mCameraAgingInfoListener);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");

            // Clearing the listener may throw on a dead binder, which is only logged. The field is
            // nulled regardless, so later calls skip the service and the start task goes back to
            // polling.
            if (mCameraAgingService != null) {
                try {
                    mCameraAgingService.setCameraAgingStateListener(null);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            mCameraAgingService = null;
        }
    };

    /**
     * 构造方法
     * @param context 上下文
     * @param agingItemSetting 跑卡配置
     * @param agingBackgroundLooper 后台任务looper
     * @param agingCallbackLooper 回调任务looper
     */
    public CameraBackgroundAgingManager(Context context, JSONObject agingItemSetting,
            Looper agingBackgroundLooper, Looper agingCallbackLooper) {
        super(context, agingItemSetting, agingBackgroundLooper, agingCallbackLooper);
    }

    @Override
    public String getAgingItemName() {
        return CameraBackgroundAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        // The implicit action is resolved to an explicit intent, since Android requires explicit
        // intents for services. The setting travels as a string extra.
        Intent implicitIntent = new Intent(CAMERA_BACKGROUND_AGING_SERVICE_ACTION);
        mCameraAgingServiceIntent = new Intent(
                DiagnosticMainActivity.createExplicitFromImplicitIntent(mContext,
                        implicitIntent));
        mCameraAgingServiceIntent.putExtra("aging_item_setting",
                mAgingItemSetting.toString());
        // The service is started before it is bound, so it stays alive across unbinding until
        // stopAging calls stopService. Either a null component from startService or a failed bind
        // marks the item FAIL.
        ComponentName serviceComponent = mContext.startService(mCameraAgingServiceIntent);
        if (serviceComponent != null) {
            boolean isServiceBindSuccess = mContext.bindService(mCameraAgingServiceIntent,
                    mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!isServiceBindSuccess) {
                setAgingState(AgingState.FAIL);
            }
        } else {
            Log.e(TAG, "initAging, serviceComponent is null");
            setAgingState(AgingState.FAIL);
        }
    }

    @Override
    public void startAging() {
        super.startAging();
        // The first readiness check runs 3 s after start, not immediately.
        mAgingHandler.postDelayed(mStartAgingTask, 3 * 1000);
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        // With no connection, neither the remote call nor onAgingResume happens. onAgingResume
        // follows only a remote call that did not throw; pauseAging works the same way.
        if (mCameraAgingService != null) {
            try {
                mCameraAgingService.resumeAging();
                onAgingResume();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        if (mCameraAgingService != null) {
            try {
                mCameraAgingService.pauseAging();
                onAgingPause();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void stopAging() {
        super.stopAging();
        // The pending start task is removed first, so a late poll cannot start the service after
        // stop.
        mAgingHandler.removeCallbacks(mStartAgingTask);
        if (mCameraAgingService != null) {
            // 调用接口
            try {
                mCameraAgingService.stopAging();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
            // 解绑定
            try {
                // Unbinding happens only while a proxy is held. If the connection is not
                // registered, unbindService throws, and that is caught and logged.
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        // stopService is needed because the service was started, not only bound. It is skipped
        // when no instance is running.
        if (isBackgroundAgingProcessRunning()) {
            mContext.stopService(mCameraAgingServiceIntent);
        }
    }
    private boolean isBackgroundAgingProcessRunning() {
        boolean processRunning = false;
        // Returns false when initAging never built the intent. Otherwise it asks ApplicationUtils
        // whether the intent's component has a running service instance.
        if (mCameraAgingServiceIntent != null) {
            processRunning = ApplicationUtils.isServiceInstanceRunning(mContext,
                    mCameraAgingServiceIntent.getComponent());
        }
        return processRunning;
    }


}
