/*
 * Runs a CPU fixed-frequency test that is carried out outside this activity, which only starts it
 * and reads its outcome back. On a fresh launch, handleLaunchRequest writes the test settings to a
 * config file, sets a system property to the trigger value and schedules mAgingDoneTask for the
 * configured duration; that task maps the property's final value to pass, skip or fail. A
 * non-empty launch request is taken as a relaunch after a reboot during the test and is reported
 * as an unexpected reboot. The countdown is never started, and the label moves between three
 * positions only while the activity is resumed.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.AgingAppBlockErrType;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.setting.CPUFixFrequencyAgingSetting;
import com.oplus.engineermode.aging.utils.FactoryModeUtils;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * AgingCase for CPU Fix Freq Aging Test.
 */
public class CPUFixFreqAgingCase extends AgingCaseBase {
    private static final String TAG = "CPUFixFreqAgingCase";

    private static final String CPU_FIX_FREQ_CONFIG_PATH = "/cache/freqtest/freqtest.conf";
    /**
     * Property used both to start the test and to read its progress; the three values below are
     * the ones this class writes or recognises.
     */
    private static final String PROP_CPU_FIX_FREQ = "vendor.oplus.freqtest.process";
    private static final String TRIGGER_CPU_FIX_FREQ_AGING = "pretest";
    private static final String CPU_FIX_FREQ_AGING_ONGOING = "ongoing";
    private static final String CPU_FIX_FREQ_AGING_FINISH = "finish";
    /**
     * Its text becomes the overview, both on completion and after a reboot.
     */
    private static final String PROP_CPU_FIX_FREQ_INFO = "persist.vendor.oplus.freqtest.info";

    private static final String TAG_AGING_FAIL_REASON = "fail_reason";

    private int mCpuSetPolicy;
    private int mAgingDuration;
    private int mMinMaxSetting;
    private int mRatio;
    private int mLowFreqNum;

    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;
    private ScheduledFuture<?> mRefreshDisplayFuture;
    private TextView mTextView;
    private int mDisplayPositionCount;

    /**
     * Runs on the scheduler thread once the duration has elapsed: "ongoing" or "finish" counts as
     * pass, a value still equal to the trigger counts as skip, and anything else fails with the
     * value appended to the fail reason.
     */
    private Runnable mAgingDoneTask = new Runnable() {
        @Override
        public void run() {
            String cpuFixFreqState = SystemProperties.get(PROP_CPU_FIX_FREQ);
            mAgingOverview = String.format(Locale.US, "%s", SystemProperties.get(PROP_CPU_FIX_FREQ_INFO));

            if (CPU_FIX_FREQ_AGING_ONGOING.equals(cpuFixFreqState) || CPU_FIX_FREQ_AGING_FINISH.equals(cpuFixFreqState)) {
                onAgingPass();
            } else if (TRIGGER_CPU_FIX_FREQ_AGING.equals(cpuFixFreqState)) {
                onAgingSkip();
            } else {
                updateAgingItemDetail(TAG_AGING_FAIL_REASON, "aging process state error, " + cpuFixFreqState);
                onAgingFail();
            }
        }
    };

    /**
     * Bumps the counter off the UI thread and applies the gravity on it; counter values 1, 2 and 0
     * modulo 3 give centre, bottom and top.
     */
    private Runnable mRefreshDisplayTask = new Runnable() {
        @Override
        public void run() {
            mDisplayPositionCount++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        switch (mDisplayPositionCount % 3) {
                            case 0:
                                mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                                break;
                            case 1:
                                mTextView.setGravity(Gravity.CENTER);
                                break;
                            default:
                                mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                                break;
                        }
                    }
                }
            });
        }
    };

    @Override
    protected String getAgingItemName() {
        return CPUFixFrequencyAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Left empty because the countdown never starts; the result comes only from mAgingDoneTask or
     * from handleLaunchRequest.
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mTextView = new TextView(this);
        mTextView.setTextSize(40);
        setContentView(mTextView);
        mTextView.setGravity(Gravity.TOP);
        mTextView.setText(R.string.aging_cpu_fix_freq_title);
        // One scheduler thread carries both the done task and the display refresh.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void initAgingSetting() {
        // mAgingDuration is in seconds: it is written to the config as testtime and is also the
        // delay of mAgingDoneTask.
        mAgingDuration = CPUFixFrequencyAgingSetting.getAgingItemDurationPerRound(getAgingItemSetting());
        mCpuSetPolicy = CPUFixFrequencyAgingSetting.getInstance().getCPUSetPolicy(getAgingItemSetting());
        mRatio = CPUFixFrequencyAgingSetting.getInstance().getCPUFixFreqRatio(getAgingItemSetting());
        mMinMaxSetting = CPUFixFrequencyAgingSetting.getInstance().getTestOnMinMaxSetting(getAgingItemSetting());
        mLowFreqNum = CPUFixFrequencyAgingSetting.getInstance().getLowFreqNumber(getAgingItemSetting());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Do not start count down.
    }

    @Override
    protected void handleLaunchRequest(String launchRequest) {
        // An empty request is treated as a first launch; any other value is treated as a relaunch
        // after a reboot.
        if (TextUtils.isEmpty(launchRequest)) {
            if (initCPUFixFreqAgingConfig()) {
                triggerCPUFixFreqAging();
            } else {
                Log.i(TAG, "init aging config failed");
                mAgingOverview = "init aging config fail";
                updateAgingItemDetail(TAG_AGING_FAIL_REASON, "init aging config fail");
                onAgingFail();
            }
        } else {
            // Only the AGING_FORCE_REBOOT request is recorded as a forced reboot; every other
            // non-empty request gets the not-forced flag.
            if (AgingBootErrType.AGING_FORCE_REBOOT.name().equals(launchRequest)) {
                FactoryModeUtils.saveAgingTestAppFatalFlagInfo(AgingAppBlockErrType.FORCE_REBOOT_DURING_FIX_FREQ_TEST, 1);
            } else {
                FactoryModeUtils.saveAgingTestAppFatalFlagInfo(AgingAppBlockErrType.NOT_FORCE_REBOOT_DURING_FIX_FREQ_TEST, 1);
            }
            mAgingOverview = String.format(Locale.US, "%s", SystemProperties.get(PROP_CPU_FIX_FREQ_INFO));
            updateAgingItemDetail(TAG_AGING_FAIL_REASON, "unexpected reboot");
            onAgingUnexpectedReboot();
        }
    }

    private void triggerCPUFixFreqAging() {
        Log.i(TAG, "triggerCPUFixFreqAging");
        // Set with system server rights; mAgingDoneTask later reads the same property and treats
        // this value, if still present, as a skip.
        SystemProperties.setAsSystemServer(PROP_CPU_FIX_FREQ, TRIGGER_CPU_FIX_FREQ_AGING);
        mScheduledFuture = mScheduledExecutorService.schedule(mAgingDoneTask, mAgingDuration, TimeUnit.SECONDS);
    }

    private boolean initCPUFixFreqAgingConfig() {
        Log.i(TAG, "initCPUFixFreqAgingConfig");
        File configFile = new File(CPU_FIX_FREQ_CONFIG_PATH);
        File rootPath = configFile.getParentFile();

        // The mkdirs result is only logged; the method's return value depends on the file write
        // alone.
        if (!rootPath.isDirectory()) {
            Log.i(TAG, "config root file create ret = " + rootPath.mkdirs());
        }

        // An existing file is deleted so the settings are written fresh rather than appended to
        // old content.
        if (configFile.isFile()) {
            Log.i(TAG, "config file exists, clear ret = " + configFile.delete());
        }

        // Five key = value lines; for example policy 1, duration 3600, ratio 80, min-max 0 and
        // low-freq number 2 give "cpusetpolicy = 1", "testtime = 3600", "ratio = 80",
        // "testonminmaxsetting = 0" and "lowfreqnum = 2".
        String content = String.format(Locale.US, "cpusetpolicy = %d\ntesttime = %d\nratio = %d\ntestonminmaxsetting = %d\nlowfreqnum = %d\n",
                mCpuSetPolicy, mAgingDuration, mRatio, mMinMaxSetting, mLowFreqNum);
        boolean writeContentResult = FileOperationHelper.writeStringToFile(TAG, configFile.getAbsolutePath(), content);
        // Made readable and executable for all users; these results are only logged and do not
        // affect the returned value.
        boolean chmodResult = configFile.setReadable(true, false);
        chmodResult &= configFile.setExecutable(true, false);
        Log.i(TAG, "chmod result = " + chmodResult);
        return writeContentResult;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mScheduledExecutorService != null) {
            // Restarted on each resume with an immediate first tick, then repeated every 10 s at a
            // fixed rate.
            mRefreshDisplayFuture = mScheduledExecutorService.scheduleAtFixedRate(mRefreshDisplayTask, 0, 10, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause stops layout updates while the activity is not in the foreground.
        if (mScheduledExecutorService != null && mRefreshDisplayFuture != null) {
            mRefreshDisplayFuture.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending done task means a destroyed activity reports no result from it;
        // shutdown then stops new scheduling on the thread.
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }

        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
    }
}
