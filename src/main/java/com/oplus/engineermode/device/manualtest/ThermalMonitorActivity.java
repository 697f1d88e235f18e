/*
 * Runs a CPU heat-soak test screen that stresses the cores and samples thermal sensors and CPU
 * clocks into a CSV log and a live graph. On the three supported board platforms, onCreate loads a
 * column list from resources whose entries double as the thermal zone types to look for. The
 * monitor button schedules a periodic sampling task on a single-thread executor; each tick fills a
 * copy of that list, appends it to the log and plots the chosen channel. The stress button writes
 * the three cpufreq policy governors and then spins busy worker threads until a shared volatile
 * flag is cleared. Starting stress also starts monitoring, stopping monitoring also stops stress,
 * and the sampler stops itself once its tick count reaches the test duration divided by the sample
 * delay.
 */
package com.oplus.engineermode.device.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.device.base.ThermalWaveView;
import com.oplus.engineermode.lights.base.LightsManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThermalMonitorActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ThermalMonitorActivity";

    /**
     * Read once at class load; the three flags below pick which resource arrays feed the channel
     * spinner and the column list, and any other board leaves both unset.
     */
    private static final String PLATFORM = SystemProperties.get("ro.board.platform", "unknown");
    private static final boolean PLATFORM_MSMNILE = PLATFORM.equals("msmnile");
    private static final boolean PLATFORM_LITO = PLATFORM.equals("lito");
    private static final boolean PLATFORM_KONA = PLATFORM.equals("kona");
    /**
     * Default plotted channel, used until the channel spinner reports a selection; it is compared
     * against the text read from each zone's type file.
     */
    private static final String MAINBOARD_THERMAL_TYPE = "aoss0-usr";
    /**
     * Two minutes; also the fallback when a test-duration option can't be parsed, and the graph
     * window width for the first two duration-spinner positions.
     */
    private static final long DEFAULT_TEST_DURATION_IN_MILLIS = 2 * 60 * 1000L;
    private static final long DEFAULT_SAMPLE_DELAY_IN_MILLIS = 500L;

    /**
     * Formatted with a core index from 0 to 7 by the sampler.
     */
    private static final String CPU_INFO_FREQ_PATH =
            "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_cur_freq";
    private static final String CPU_POLICY0_SCALING_GOVERNOR_PATH =
            "/sys/devices/system/cpu/cpufreq/policy0/scaling_governor";
    private static final String CPU_POLICY4_SCALING_GOVERNOR_PATH =
            "/sys/devices/system/cpu/cpufreq/policy4/scaling_governor";
    private static final String CPU_POLICY7_SCALING_GOVERNOR_PATH =
            "/sys/devices/system/cpu/cpufreq/policy7/scaling_governor";
    private static final String DEFAULT_SCALING_GOVERNOR = "performance";
    private static final String THERMAL_ZONE_ROOT_PATH = "/sys/class/thermal/";
    private static final String THERMAL_ZONE_PREFIX = "thermal_zone";
    private static final String THERMAL_ZONE_TYPE_FILE_NAME = "type";
    private static final String THERMAL_ZONE_TEMPERATE_FILE_NAME = "temp";
    /**
     * Name of the CSV file written under the external "others" files directory by saveThermalInfo.
     */
    private static final String THERMAL_ZONE_TEMPERATE_LOG_FILE = "thermal_log.csv";
    /**
     * Matches the count chosen by the stress-thread spinner's preselected position 2.
     */
    private static final int DEFAULT_STRESS_APP_THREAD_AMOUNT = 16;

    /**
     * Header row loaded from a platform array; it is a fixed-size list from Arrays.asList, so the
     * sampler copies it before overwriting cells. It stays null on unsupported platforms, which
     * keeps monitoring from being scheduled.
     */
    private List<String> mThermalInfoList;
    /**
     * Written on the UI thread and polled by every fill thread; volatile so that clearing it is
     * seen by the workers and they leave their loops.
     */
    private volatile boolean mCpuFillFlag;

    private ThermalWaveView mThermalWaveView;
    private ProgressBar mProgressBar;
    private TextView mThermalDebugInfoTv;
    private Button mStartCpuStressBtn;
    private Button mStartMonitorBtn;
    private Spinner mDurationOptionSpinner;
    private Spinner mThermalChannelOptionSpinner;

    /**
     * Maximum of the progress bar, cached so progress can be scaled in the callbacks the sampler
     * posts.
     */
    private int mProgressRangeMax;
    /**
     * Ticks completed in the current run; incremented on the executor thread and reset to zero
     * when monitoring or stress starts.
     */
    private long mSampleCount;
    private long mSampleDelay = DEFAULT_SAMPLE_DELAY_IN_MILLIS;
    private long mTestDuration = DEFAULT_TEST_DURATION_IN_MILLIS;
    private String mTargetThermalChannel = MAINBOARD_THERMAL_TYPE;
    /**
     * Field initializers run in order, so this starts at 120000 / 500 = 240; it is recomputed from
     * the spinner-chosen values each time monitoring starts.
     */
    private long mSampleAmount = mTestDuration / mSampleDelay;

    private Spinner mTestDurationOptionSpinner;
    private Spinner mStressThreadOptionSpinner;
    private Spinner mPolicy0OptionSpinner;
    private Spinner mPolicy4OptionSpinner;
    private Spinner mPolicy7OptionSpinner;

    private int mStressThreadAmount = DEFAULT_STRESS_APP_THREAD_AMOUNT;
    private String mPolicy0ScalingGovernor = DEFAULT_SCALING_GOVERNOR;
    private String mPolicy4ScalingGovernor = DEFAULT_SCALING_GOVERNOR;
    private String mPolicy7ScalingGovernor = DEFAULT_SCALING_GOVERNOR;

    /**
     * Single worker thread, so sample ticks never overlap and mSampleCount is only incremented
     * there.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Set when a monitoring run is scheduled and cleared when it is stopped; the click handlers
     * treat non-null as running.
     */
    private Future<?> mLoopFuture;
    /**
     * One sampling tick: builds a CSV row, appends it to the log, then updates the graph and
     * progress on the UI thread.
     */
    private Runnable mLoopThermalTask = new Runnable() {
        @Override
        public void run() {
            // Copied into an ArrayList so cells can be overwritten without touching the shared
            // header; cells with no fresh reading keep their header text.
            List<String> tempInfoList = new ArrayList<String>(mThermalInfoList);
            SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            String date = timeFmt.format(System.currentTimeMillis());
            // Column 0 holds the wall-clock time, for example 14:03:27.512.
            tempInfoList.set(0, String.format(Locale.US, "%-15s", date));
            File thermalRootDir = new File(THERMAL_ZONE_ROOT_PATH);
            // listFiles returns null if the directory can't be read, in which case no zone values
            // are filled in.
            File[] thermalZones = thermalRootDir.listFiles();

            if (thermalZones != null && thermalZones.length > 0) {
                for (File file : thermalZones) {
                    if (file.getName().startsWith(THERMAL_ZONE_PREFIX)) {
                        try {
                            String type = FileOperationHelper.readStringFromFileSilent(TAG,
                                    new File(file, THERMAL_ZONE_TYPE_FILE_NAME).getPath());
                            if (!TextUtils.isEmpty(type)) {
                                // A zone is recorded only if its type string appears in the
                                // header, and its value goes into that column; zones not named
                                // there are skipped.
                                int idx = mThermalInfoList.indexOf(type);
                                if (idx != -1) {
                                    String temperate = FileOperationHelper.readStringFromFileSilent(TAG,
                                            new File(file, THERMAL_ZONE_TEMPERATE_FILE_NAME).getPath());
                                    if (!TextUtils.isEmpty(temperate)) {
                                        tempInfoList.set(idx, temperate);
                                        if (mTargetThermalChannel.equals(type)) {
                                            try {
                                                // The temp file holds millidegrees Celsius, so 45300
                                                // plots as 45.3; only the channel picked in the
                                                // spinner is plotted, and a non-numeric reading is
                                                // logged and not plotted.
                                                int rawValue = Integer.parseInt(temperate);
                                                if (mThermalWaveView != null) {
                                                    mThermalWaveView.addPoint(rawValue / 1000.0f);
                                                }
                                            } catch (NumberFormatException e) {
                                                Log.i(TAG, e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                }
            }

            // Frequencies of cores 0 to 7 go into columns 1 to 8; an unreadable core leaves its
            // header text, and a header shorter than nine entries makes set throw, which is caught
            // and logged.
            for (int i = 0; i < 8; i++) {
                String cpuFreq = FileOperationHelper.readStringFromFileSilent(TAG,
                        new File(String.format(Locale.US, CPU_INFO_FREQ_PATH, i)).getPath());
                if (!TextUtils.isEmpty(cpuFreq)) {
                    try {
                        tempInfoList.set(i + 1, cpuFreq);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }

            // Appended without forceCreate, so each tick adds one row below the header written
            // when the run started.
            saveThermalInfo(tempInfoList, false);

            // View updates must happen on the UI thread; the isFinishing check skips the work once
            // the activity is being torn down.
            ThermalMonitorActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ThermalMonitorActivity.this.isFinishing()) {
                        return;
                    }
                    if (mThermalWaveView != null) {
                        mThermalWaveView.draw();
                        // Progress as a fraction of planned ticks; with a max of 100 and 240
                        // planned ticks, a count of 60 shows 25.
                        mProgressBar.setProgress(Math.round(mProgressRangeMax
                                * (1.0f * mSampleCount / mSampleAmount)));
                    }
                }
            });

            // The post-increment compares the old count, so with 240 planned ticks the run ends on
            // the tick whose count was 240, the 241st. Stopping is done by clicking the monitor
            // button on the UI thread, so the same stop path as a user click runs.
            if (mSampleCount++ >= mSampleAmount) {
                Log.i(TAG, "times up");
                ThermalMonitorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ThermalMonitorActivity.this.isFinishing()) {
                            return;
                        }
                        // Guarded on mLoopFuture because the monitor button toggles: if the run
                        // has already been stopped, a click here would start a new one.
                        if (mLoopFuture != null) {
                            mStartMonitorBtn.performClick();
                            mProgressBar.setProgress(mProgressRangeMax);
                        }
                    }
                });
            }
        }
    };

    /**
     * Starts mStressThreadAmount busy threads that each sweep a 1048576-int array (4 MiB)
     * incrementing every cell, so 16 threads hold about 64 MiB. They never block, so they keep
     * running until mCpuFillFlag is cleared.
     */
    private void cpuFill() {
        for (int i = 0; i < mStressThreadAmount; i++) {
            Thread thread = new Thread("fillthread_" + i) {
                @Override
                public void run() {
                    int value[] = new int[1048576];
                    while (mCpuFillFlag) {
                        try {
                            // sleep(0) gives an interruption point; an interrupt is only logged
                            // and the loop goes on.
                            sleep(0L);
                        } catch (InterruptedException e) {
                            Log.i(TAG, e.getMessage());
                        }
                        // The flag is also checked inside the sweep so a stop takes effect
                        // mid-array rather than after a full pass.
                        for (int j = 0; j < 1048576 && mCpuFillFlag; j++) {
                            value[j]++;
                            // Wraps a cell back to zero before it can overflow.
                            if (value[j] == Integer.MAX_VALUE - 100) {
                                value[j] = 0;
                            }
                        }
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Runs on its own thread from startCpuStress: writes the chosen governor into each policy's
     * scaling_governor file, then starts the fill threads. The governors are not written back when
     * stress stops.
     */
    private Runnable mCpuFillRunnable = new Runnable() {
        public void run() {
            FileOperationHelper.writeStringToFile(TAG,
                    CPU_POLICY0_SCALING_GOVERNOR_PATH, mPolicy0ScalingGovernor);
            FileOperationHelper.writeStringToFile(TAG,
                    CPU_POLICY4_SCALING_GOVERNOR_PATH, mPolicy4ScalingGovernor);
            FileOperationHelper.writeStringToFile(TAG,
                    CPU_POLICY7_SCALING_GOVERNOR_PATH, mPolicy7ScalingGovernor);
            cpuFill();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the window to the panel's default brightness as a fraction of its maximum, e.g.
        // 1023 of 2047 gives about 0.5, and keeps the screen on during long runs. The flags field
        // is assigned rather than OR-ed, so keep-screen-on becomes the only flag set here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        LightsManager manager = new LightsManager(this);
        lp.screenBrightness = (float) manager.getLcdBacklightDefaultBrightnessLevel() * 1.0f
                / manager.getLcdBacklightMaximumBrightnessLevel();
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);

        setContentView(R.layout.thermal_monitor_layout);

        mThermalDebugInfoTv = (TextView) findViewById(R.id.thermal_debug_info);
        // Shows the user where the CSV log is written.
        File debugInfoDir = getThermalDebugInfoDir();
        mThermalDebugInfoTv.setText(getString(R.string.thermal_debug_info,
                debugInfoDir.getAbsoluteFile()));

        mStartCpuStressBtn = (Button) findViewById(R.id.start_cpustress_btn);
        mStartCpuStressBtn.setOnClickListener(this);

        mStartMonitorBtn = (Button) findViewById(R.id.start_monitor_btn);
        mStartMonitorBtn.setOnClickListener(this);

        mThermalWaveView = (ThermalWaveView) findViewById(R.id.thermal_info_wave);
        // The graph window starts at two minutes with 500 ms spacing, matching duration-spinner
        // position 0.
        mThermalWaveView.setDuration(DEFAULT_TEST_DURATION_IN_MILLIS, mSampleDelay);

        mProgressBar = (ProgressBar) findViewById(R.id.cpu_info_init_pb);
        mProgressRangeMax = mProgressBar.getMax();

        mDurationOptionSpinner = (Spinner) findViewById(R.id.duration_option_spinner);
        mDurationOptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 choose the graph window (two minutes or one) and the sample
                // spacing (500 or 1000 ms); only mSampleDelay feeds the run length, which
                // otherwise comes from mTestDuration. Other positions change nothing.
                switch (position) {
                    case 0:
                        mThermalWaveView.setDuration(DEFAULT_TEST_DURATION_IN_MILLIS,
                                500L);
                        mSampleDelay = 500L;
                        break;
                    case 1:
                        mThermalWaveView.setDuration(DEFAULT_TEST_DURATION_IN_MILLIS,
                                1000L);
                        mSampleDelay = 1000L;
                        break;
                    case 2:
                        mThermalWaveView.setDuration(DEFAULT_TEST_DURATION_IN_MILLIS / 2,
                                500L);
                        mSampleDelay = 500L;
                        break;
                    case 3:
                        mThermalWaveView.setDuration(DEFAULT_TEST_DURATION_IN_MILLIS / 2,
                                1000L);
                        mSampleDelay = 1000L;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mThermalChannelOptionSpinner = (Spinner) findViewById(
                R.id.thermal_channel_spinner);

        // Looks up the framework dropdown layout id by reflection; if the lookup yields null, no
        // adapter is set and the channel spinner stays empty.
        Object simpleSpinnerDropdownItem = ReflectionHelper.getDeclaredField(null,
                "android.R.layout",
                "simple_spinner_dropdown_item");

        if (simpleSpinnerDropdownItem != null) {
            int spinnerDropdownItemLayout =
                    (Integer)simpleSpinnerDropdownItem;

            if (PLATFORM_MSMNILE) {
                mThermalChannelOptionSpinner.setAdapter(
                        ArrayAdapter.createFromResource(
                                this,
                                R.array.thermal_channel_msmnile_options,
                                spinnerDropdownItemLayout));
            } else if (PLATFORM_LITO) {
                mThermalChannelOptionSpinner.setAdapter(
                        ArrayAdapter.createFromResource(
                                this,
                                R.array.thermal_channel_lito_options,
                                spinnerDropdownItemLayout));
            } else if (PLATFORM_KONA) {
                mThermalChannelOptionSpinner.setAdapter(
                        ArrayAdapter.createFromResource(
                                this,
                                R.array.thermal_channel_kona_options,
                                spinnerDropdownItemLayout));
            } else {
                Log.e(TAG, "config not found, new platform?");
            }
        }

        mThermalChannelOptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back through the same array used to fill the spinner, so the
                // chosen text is the zone type the sampler compares against.
                if (PLATFORM_MSMNILE) {
                    String[] channels = getResources().getStringArray(
                            R.array.thermal_channel_msmnile_options);
                    mTargetThermalChannel = channels[position];
                } else if (PLATFORM_LITO) {
                    String[] channels = getResources().getStringArray(
                            R.array.thermal_channel_lito_options);
                    mTargetThermalChannel = channels[position];
                } else if (PLATFORM_KONA) {
                    String[] channels = getResources().getStringArray(
                            R.array.thermal_channel_kona_options);
                    mTargetThermalChannel = channels[position];
                } else {
                    Log.e(TAG, "config not found, new platform?");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });

        mTestDurationOptionSpinner = (Spinner) findViewById(R.id.test_duration_spinner);
        // Position 1 is preselected; the listener set next turns the chosen entry into the run
        // length.
        mTestDurationOptionSpinner.setSelection(1);
        mTestDurationOptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] durations = getResources().getStringArray(
                        R.array.test_duration_options);
                try {
                    // Entries are minutes, e.g. "5" gives 5 * 60 * 1000 = 300000 ms; any entry
                    // that fails to parse falls back to two minutes.
                    mTestDuration = (Integer.parseInt(durations[position]) * 60) * 1000L;
                } catch (Exception e) {
                    mTestDuration = 2 * 60 * 1000L;
                }
                Log.i(TAG, "test duration is " + mTestDuration);
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });

        mStressThreadOptionSpinner = (Spinner) findViewById(R.id.stress_thread_spinner);
        mStressThreadOptionSpinner.setSelection(2);
        mStressThreadOptionSpinner.setOnItemSelectedListener(
                new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 map to 4, 8, 16, 24 and 32 threads; other positions keep the
                // current count. The value is read when the fill threads are started.
                switch (position) {
                    case 0:
                        mStressThreadAmount = 4;
                        break;
                    case 1:
                        mStressThreadAmount = 8;
                        break;
                    case 2:
                        mStressThreadAmount = 16;
                        break;
                    case 3:
                        mStressThreadAmount = 24;
                        break;
                    case 4:
                        mStressThreadAmount = 32;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mPolicy0OptionSpinner = (Spinner) findViewById(R.id.policy0_scaling_governor_spinner);
        // Each policy spinner preselects position 2; its listener stores the governor name that
        // mCpuFillRunnable writes when stress starts.
        mPolicy0OptionSpinner.setSelection(2);
        mPolicy0OptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] options = getResources().getStringArray(R.array.scaling_governor_options);
                mPolicy0ScalingGovernor = options[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mPolicy4OptionSpinner = (Spinner) findViewById(R.id.policy4_scaling_governor_spinner);
        mPolicy4OptionSpinner.setSelection(2);
        mPolicy4OptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] options = getResources().getStringArray(R.array.scaling_governor_options);
                mPolicy4ScalingGovernor = options[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mPolicy7OptionSpinner = (Spinner) findViewById(R.id.policy7_scaling_governor_spinner);
        mPolicy7OptionSpinner.setSelection(2);
        mPolicy7OptionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] options = getResources().getStringArray(R.array.scaling_governor_options);
                mPolicy7ScalingGovernor = options[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Column list for the CSV and the sampler; on any other platform it stays null and the
        // monitor button won't schedule sampling.
        if (PLATFORM_MSMNILE) {
            mThermalInfoList = Arrays.asList(getResources().getStringArray(R.array.thermal_info_msmnile));
        } else if (PLATFORM_LITO) {
            mThermalInfoList = Arrays.asList(getResources().getStringArray(R.array.thermal_info_lito));
        } else if (PLATFORM_KONA) {
            mThermalInfoList = Arrays.asList(getResources().getStringArray(R.array.thermal_info_kona));
        } else {
            Log.e(TAG, "config not found, new platform?");
        }

        // Created once per activity and shut down in onDestroy.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Only re-enables the governor spinners; onPause leaves them as they were, and onResume and a
     * monitor stop call this.
     */
    private void loadCpuPolicySpinnerState() {
        mPolicy0OptionSpinner.setEnabled(true);
        mPolicy4OptionSpinner.setEnabled(true);
        mPolicy7OptionSpinner.setEnabled(true);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Clears the fill flag in case workers were left running; when none exist this has no
        // effect.
        stopCpuStress();
        loadCpuPolicySpinnerState();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        stopCpuStress();

        // cancel(false) lets a tick already in progress finish but schedules no more; clearing the
        // field lets the next monitor click start a fresh run.
        if (mLoopFuture != null) {
            mLoopFuture.cancel(false);
            mLoopFuture = null;
        }

        mStartCpuStressBtn.setText(R.string.start_cpustress);
        mStartMonitorBtn.setText(R.string.start_thermal_monitor);

        // The governor spinners are re-enabled in onResume rather than here.
        mDurationOptionSpinner.setEnabled(true);
        mTestDurationOptionSpinner.setEnabled(true);
        mThermalChannelOptionSpinner.setEnabled(true);
        mStressThreadOptionSpinner.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sampling thread; the periodic run has already been cancelled in onPause.
        mScheduledExecutorService.shutdown();
    }

    /**
     * Returns the CSV file itself, not a directory; its parent is the "others" external files
     * directory.
     */
    private File getThermalDebugInfoDir() {
        return new File(EngineerEnvironment.getExternalFilesDir("others"),
                THERMAL_ZONE_TEMPERATE_LOG_FILE);
    }

    /**
     * Appends one CSV row built from tempInfo; with forceCreate the old file is deleted first, so
     * a run starts with just the header row. Each cell is left-aligned in 15 characters, e.g.
     * ["12:00:00.000","1804800"] becomes "12:00:00.000   ,1804800        " plus a newline. Null or
     * empty input writes nothing.
     */
    private void saveThermalInfo(List<String> tempInfo, boolean forceCreate) {
        Log.i(TAG, "saveThermalInfo");
        if (tempInfo == null || tempInfo.isEmpty()) {
            Log.i(TAG, "info invalid");
            return;
        }

        File thermalDebugInfoDir = getThermalDebugInfoDir();
        // If the directory is missing and can't be created, the row is dropped.
        if (!thermalDebugInfoDir.getParentFile().exists()) {
            boolean mkdirRet = thermalDebugInfoDir.getParentFile().mkdirs();
            Log.i(TAG, "mkdirs result = " + mkdirRet);
            if (!mkdirRet) {
                return;
            }
        }

        if (forceCreate && thermalDebugInfoDir.exists()) {
            boolean deleted = thermalDebugInfoDir.delete();
            Log.i(TAG, "delete result = " + deleted);
        }

        BufferedWriter bw = null;
        try {
            // Append mode; the file is created if absent. Write errors are logged and that row is
            // lost.
            bw = new BufferedWriter(new FileWriter(thermalDebugInfoDir, true));
            StringBuilder builder = new StringBuilder();
            for (String log : tempInfo) {
                builder.append(String.format(Locale.US, "%-15s,", log));
            }

            if (builder.length() > 0) {
                String infoString = builder.toString();
                // Drops the trailing comma after the last cell before ending the line.
                bw.write(infoString.substring(0, infoString.length() - 1).concat("\n"));
            }
        } catch (IOException ex) {
            Log.i(TAG, ex.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex1) {
                    Log.i(TAG, ex1.getMessage());
                }
            }
        }
    }

    /**
     * Raises the flag before the worker thread starts so the fill threads see it set; clears the
     * graph and restarts the tick count, which also resets the count of a monitor run started just
     * before.
     */
    private void startCpuStress() {
        Log.i(TAG, "startCpuStress");
        mCpuFillFlag = true;
        new Thread(mCpuFillRunnable).start();

        if (mThermalWaveView != null) {
            mThermalWaveView.initial();
        }
        mSampleCount = 0;
    }

    /**
     * Only clears the flag; the fill threads exit on their own, and the governors stay as written.
     */
    private void stopCpuStress() {
        Log.i(TAG, "stopCpuStress");
        mCpuFillFlag = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_cpustress_btn:
                // Disabled while the click is handled and re-enabled at the end.
                mStartCpuStressBtn.setEnabled(false);
                if (mCpuFillFlag) {
                    stopCpuStress();
                    mStartCpuStressBtn.setText(R.string.start_cpustress);
                } else {
                    // Starting stress also starts monitoring when no run is scheduled;
                    // performClick runs the monitor handler synchronously on this thread before
                    // stress begins.
                    if (mLoopFuture == null) {
                        mStartMonitorBtn.performClick();
                    }
                    startCpuStress();
                    mStartCpuStressBtn.setText(R.string.stop_cpustress);
                }
                mStartCpuStressBtn.setEnabled(true);
                break;
            case R.id.start_monitor_btn:
                mStartMonitorBtn.setEnabled(false);
                // Start branch: resets graph and progress, writes the header into a fresh file,
                // and schedules ticks every mSampleDelay ms after an initial delay of one period.
                // For example, 5 minutes at 1000 ms gives 300 planned ticks. With a null or empty
                // column list nothing is scheduled and mLoopFuture stays null.
                if (mLoopFuture == null) {
                    mThermalWaveView.reset();
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (mThermalInfoList != null && !mThermalInfoList.isEmpty()) {
                        saveThermalInfo(mThermalInfoList, true);
                        mSampleCount = 0;
                        mSampleAmount = mTestDuration / mSampleDelay;
                        mLoopFuture = mScheduledExecutorService.scheduleAtFixedRate(
                                mLoopThermalTask, mSampleDelay, mSampleDelay,
                                TimeUnit.MILLISECONDS);
                    }
                    mStartMonitorBtn.setText(R.string.stop_thermal_monitor);

                    // All options are locked for the run, since the sampler and stress threads
                    // read these fields while running.
                    mDurationOptionSpinner.setEnabled(false);
                    mTestDurationOptionSpinner.setEnabled(false);
                    mThermalChannelOptionSpinner.setEnabled(false);
                    mStressThreadOptionSpinner.setEnabled(false);
                    mPolicy0OptionSpinner.setEnabled(false);
                    mPolicy4OptionSpinner.setEnabled(false);
                    mPolicy7OptionSpinner.setEnabled(false);
                } else {
                    // Stop branch: stopping monitoring also stops the stress threads.
                    stopCpuStress();
                    mStartCpuStressBtn.setText(R.string.start_cpustress);

                    if (!mLoopFuture.isCancelled()) {
                        mLoopFuture.cancel(false);
                        mLoopFuture = null;
                    }
                    mStartMonitorBtn.setText(R.string.start_thermal_monitor);

                    mDurationOptionSpinner.setEnabled(true);
                    mTestDurationOptionSpinner.setEnabled(true);
                    mThermalChannelOptionSpinner.setEnabled(true);
                    mStressThreadOptionSpinner.setEnabled(true);

                    loadCpuPolicySpinnerState();
                }
                mStartMonitorBtn.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
