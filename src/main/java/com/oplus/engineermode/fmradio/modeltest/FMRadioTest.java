/*
 * Runs an FM radio test screen on top of FmService. The activity starts and binds the service in
 * onStart, and once connected it powers the radio up at mCurrentStation. The service reports back
 * through mFmRadioListener, which forwards each callback bundle to mHandler on the main looper.
 * There, tuning results update the current station and, in model test mode, drive a two-step
 * automatic tune. The user can tune three fixed stations or start a scan that runs on a
 * ThreadSearch worker and posts its results back through sendMsg; tuning needs a wired headset,
 * tracked by the headset-plug receiver.
 */
package com.oplus.engineermode.fmradio.modeltest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.fmradio.base.mtk.FmListener;
import com.oplus.engineermode.fmradio.base.mtk.FmService;
import com.oplus.engineermode.fmradio.base.mtk.FmUtils;

import java.util.ArrayList;
import java.util.List;

public class FMRadioTest extends Activity {
    private static final String TAG = "FMRadioTest";

    /**
     * Set at the start of onDestroy so a scan thread still running skips its tuning, dialog and
     * toast work after startScan returns.
     */
    private boolean mbDestroying = false;
    /**
     * True from autoSearch until the end of the scan thread, and blocks a second scan from
     * starting meanwhile; read by both the scan thread and the headset receiver.
     */
    private boolean mbSearching = false;
    /**
     * Set by a dialog cancel or a headset removal; tells the scan thread not to tune the first
     * found station and not to toast the count, and the thread resets it.
     */
    private boolean mbUserCancelSearch = false;
    /**
     * Station the scan thread falls back to when a cancelled scan interrupts playback, and the
     * retune target in stopPlayingAndSearching.
     */
    private int miCurrentStation = 1000;
    private AudioManager mAudioManager = null;
    private ProgressDialog mDialogSearchProgress = null;
    private ListView mRadioButtonList = null;
    private ListView mSearchedChannelList = null;
    private List<String> mButtonItems = null;
    private List<String> mChannelItems = null;
    private ArrayAdapter<String> mButtonAdapter = null;
    private ArrayAdapter<String> mChannelAdapter = null;

    private List<Integer> mSearchChannels = null;
    /**
     * Fixed test stations in tenths of the displayed value: 883 is labelled 88.3 in the list and
     * is the first auto-tune target, 1079 the second.
     */
    private int[] mFixedChannel = {883, 1079, 1071};
    private boolean mIsFMRadioPlaying = false;
    private boolean mIsServiceStarted = false;
    /**
     * mIsServiceBinded guards each unbindService call so a path only unbinds while bound, and
     * mIsServiceConnected lets onStop tell a finished connection from a pending one.
     */
    private boolean mIsServiceBinded = false;
    private boolean mIsServiceConnected = false;
    /**
     * Set by onStop and cleared by onResume; lets a connection that arrives after onStop unbind at
     * once.
     */
    private boolean mIsOnStopCalled = false;
    private boolean mIsTune = false;
    private boolean mIsActivityForeground = true;
    /**
     * Station the service is powered up at or last reported, in the same units as mFixedChannel;
     * 1000 is used for init and power-up when nothing has been tuned yet.
     */
    private int mCurrentStation = 1000;

    private FmService mService = null;
    private boolean mIsHeadsetPlug = false;

    private IntentFilter mIntentFilter;
    private final BroadcastReceiver mHeadsetPlug = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // A state extra of 1 counts as plugged in; any other value, including the -1
                // default when the extra is absent, counts as unplugged.
                int state = intent.getIntExtra("state", -1);
                Log.d(TAG, "ACTION_HEADSET_PLUG state: " + state);
                mIsHeadsetPlug = (state == 1) ? true : false;
                // Pulling the headset during a scan is treated like a user cancel: the flag is set
                // before stopScan so the scan thread, when startScan returns, skips auto-tune and
                // the result toast.
                if (!mIsHeadsetPlug && mbSearching) {
                    mbUserCancelSearch = true;
                    mService.stopScan();
                    if (null != mDialogSearchProgress) {
                        mDialogSearchProgress.dismiss();
                        mDialogSearchProgress = null;
                    }
                }
            }
        }
    };
    /**
     * mIsInModelTest comes from the model_test extra and stays fixed; mIsAutoTuneChannel starts
     * equal to it and is cleared by any item click, which stops the automatic sequence.
     */
    private boolean mIsInModelTest = false;
    private boolean mIsAutoTuneChannel = false;
    /**
     * Step flags make the automatic tune run once: step one is scheduled on power-up, step two on
     * the first tune result after step one.
     */
    private boolean mIsAutoTuneStepOneDone = false;
    private boolean mIsAutoTuneStepTwoDone = false;

    /**
     * Bundle keys used by sendMsg; local messages are told apart from service callbacks by
     * TYPE_MSGID in their data, not by what, since sendMsg leaves what at 0.
     */
    private static final String TYPE_TOAST_STRING = "TYPE_TOAST_STRING";
    private static final String TYPE_MSGID = "MSGID";

    private static final int MSGID_SHOW_TOAST = 1001;
    private static final int SHOW_SEARCH_FLAG = 1003;
    private static final int AUTO_SEARCH = 3;
    private static final int CHANNEL_ZERO = 0;
    private static final int CHANNEL_ONE = 1;
    private static final int CHANNEL_TWO = 2;
    private static final double CHANNEL_88_3 = 88.3;
    private static final double CHANNEL_107_1 = 107.1;
    private static final double CHANNEL_107_9 = 107.9;
    private static final int AUTO_TUNE_DELAY_MILLIS = 1000;
    private static final int AUTO_TUNE_DELAY_MILLIS_2 = 2000;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mHandler.handleMessage, what = " + msg.what
                    + ",hashcode:" + mHandler.hashCode());
            // Local messages are checked first; a service callback bundle carries no TYPE_MSGID,
            // so getInt returns 0 and control falls to the switch on what.
            if (MSGID_SHOW_TOAST == msg.getData().getInt(TYPE_MSGID)) {
                String str = msg.getData().getString(TYPE_TOAST_STRING);
                showToast(str);
                return;
            } else if (SHOW_SEARCH_FLAG == msg.getData().getInt(TYPE_MSGID)) {
                onAutoSearchComplete();
                return;
            }
            switch (msg.what) {
                case FmListener.MSGID_FM_EXIT:
                    FMRadioTest.this.finish();
                    break;

                case FmListener.MSGID_POWERUP_FINISHED:
                    Bundle bundleTuneStatus = msg.getData();
                    // Auto-tune step one starts only when the service reports power status 0 after
                    // power-up; the first fixed channel is tuned one second later.
                    boolean isTune = (mService.getPowerStatus() == 0);
                    int frequency = bundleTuneStatus.getInt("key_tune_to_station");

                    mCurrentStation = frequency;
                    updateCurrentStation();
                    if (isTune && mIsInModelTest) {
                        // channel one 88.3
                        if (mIsAutoTuneChannel && (!mIsAutoTuneStepOneDone)) {
                            autoTuneRadio(mFixedChannel[0], AUTO_TUNE_DELAY_MILLIS);
                            mIsAutoTuneStepOneDone = true;
                        }
                    }
                    break;

                case FmListener.MSGID_TUNE_FINISHED:
                    Bundle bundleTuneFinished = msg.getData();
                    bundleTuneFinished.getBoolean("key_is_tune");
                    float tunedFrequency = bundleTuneFinished.getFloat("key_tune_to_station");
                    // The tune result is a float frequency and is converted back to station units
                    // before updateCurrentStation, which may still replace it with the service's
                    // own reading.
                    mCurrentStation = FmUtils.computeStation(tunedFrequency);
                    updateCurrentStation();
                    // Step two only runs after step one was scheduled, and marks itself done so
                    // later tune results, such as the one it produces, do not schedule it again.
                    if (mIsInModelTest && mIsAutoTuneChannel
                            && mIsAutoTuneStepOneDone && !mIsAutoTuneStepTwoDone) {
                        // channel two 107.9
                        autoTuneRadio(mFixedChannel[1], AUTO_TUNE_DELAY_MILLIS_2);
                        mIsAutoTuneStepTwoDone = true;
                    }
                    break;

                case 1048592:
                    Bundle bundleRdsPi = msg.getData();
                    int piCode = bundleRdsPi.getInt("key_rds_station");
                    break;

                case 1048832:
                    Bundle bundleModuleMsg = msg.getData();
                    String strPsMsg = bundleModuleMsg.getString("key_rt_info");
                    break;

                case 1052672:
                    Bundle bundleAudioMode = msg.getData();
                    boolean isSpeaker = bundleAudioMode
                            .getBoolean("key_is_speaker_mode");
                    break;

                case FmListener.MSGID_SWITCH_ANTENNA:
                    Bundle bundleAntennaStatus = msg.getData();
                    boolean isAntennaAvailable = bundleAntennaStatus
                            .getBoolean("key_is_switch_antenna");
                    break;

                default:
                    break;
            }
        }
    };

    private FmListener mFmRadioListener = new FmListener() {
        @Override
        public void onCallBack(Bundle bundle) {
            // The callback flag becomes the message what, so mHandler's switch dispatches on it.
            int flag = bundle.getInt("callback_flag");
            FMRadioTest test = FMRadioTest.this;
            if (flag == FmListener.MSGID_FM_EXIT) {
                Log.i(TAG, "FmListener.MSGID_FM_EXIT received");
                // On exit every queued message and callback is dropped, so only the exit message
                // is left to finish the activity.
                test.mHandler.removeCallbacksAndMessages(null);
            }
            Message msg = test.mHandler.obtainMessage(flag);
            msg.setData(bundle);
            // Removing queued messages with the same flag first means only the newest callback of
            // each kind waits in the queue.
            test.mHandler.removeMessages(flag);
            test.mHandler.sendMessage(msg);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIsServiceConnected = true;
            // If onStop ran while binding was pending, onStop could not unbind, so the connection
            // is released here; the rest of the setup still runs with the returned service.
            if (mIsOnStopCalled) {
                if (mIsServiceBinded) {
                    unbindService(mServiceConnection);
                    mIsServiceBinded = false;
                }
            }

            mService = ((FmService.ServiceBinder) service).getService();
            Log.d(TAG, "onServiceConnected, mService = " + mService);

            if (null == mService) {
                Log.e(TAG, "onServiceConnected, mService is null");
                FMRadioTest.this.finish();
                return;
            }

            // The listener is registered before any power-up or tune call so their finished
            // callbacks reach mHandler.
            mService.registerFmRadioListener(mFmRadioListener);

            boolean isSpeakerPhoneOn = mService.isSpeakerUsed();

            // Speaker output is switched off so the sound goes to the headset.
            if (isSpeakerPhoneOn) {
                setSpeakerPhoneOn(false);
            }

            mService.setFmMainActivityForeground(mIsActivityForeground);

            // Three cases: a fresh service is initialised at mCurrentStation and powered up; an
            // open device is tuned to any pending station and its frequency read back; otherwise
            // the service is stopped and the activity ends.
            if (!mService.isServiceInited()) {
                Log.d(TAG, "service need init");
                mService.initService(mCurrentStation);
                powerUpFm();
            } else if (mService.isDeviceOpen()) {
                if (mIsTune) {
                    tuneStation(mCurrentStation);
                    mIsTune = false;
                }
                updateCurrentStation();
            } else {
                exitService();
                FMRadioTest.this.finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "onServiceDisconnected");
            // Clearing all flags lets the next onStart start and bind the service again.
            mService = null;
            mIsServiceStarted = false;
            mIsServiceBinded = false;
            mIsServiceConnected = false;
        }
    };

    private View.OnClickListener mJudgeClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Result codes: 1 pass, 2 reset, 3 fail.
            switch (v.getId()) {
                case R.id.pass:
                    setResult(1);
                    finish();
                    break;
                case R.id.reset:
                    setResult(2);
                    finish();
                    break;
                case R.id.fail:
                    setResult(3);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes the service's current frequency as the station when FmUtils accepts it as valid; an
     * invalid reading leaves mCurrentStation unchanged. Needs mService to be non-null.
     */
    private void updateCurrentStation() {
        Log.i(TAG, "updateCurrentStation");
        int frequency;
        frequency = mService.getFrequency();
        if (FmUtils.isValidStation(frequency)
                && mCurrentStation != frequency) {
            mCurrentStation = frequency;
        }
    }

    /**
     * Lifecycle callback method.
     *
     * @param savedInstanceState the saved instance state of previous instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.fmradio_test);
        // Must be set before setLisentenersForJudgeButtons, which only shows the judgement buttons
        // in model test mode.
        mIsAutoTuneChannel = mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        mRadioButtonList = (ListView) findViewById(R.id.ListView_Radio);
        mSearchedChannelList = (ListView) findViewById(R.id.ListView_Channel);
        setLisentenersForJudgeButtons();
        mButtonItems = new ArrayList<String>();
        // Labels divide by 10 as float: 883 becomes "Channel One 88.3".
        mButtonItems.add("Channel One " + (float) mFixedChannel[0] / 10);
        mButtonItems.add("Channel Two " + (float) mFixedChannel[1] / 10);
        mButtonItems.add("Channel Three " + (float) mFixedChannel[2] / 10);
        mButtonItems.add("Auto Search");
        mButtonAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mButtonItems);

        mRadioButtonList.setAdapter(mButtonAdapter);

        mRadioButtonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Log.i(TAG, "onItemClick index = " + index);
                // List positions 0 to 3 match CHANNEL_ZERO, CHANNEL_ONE, CHANNEL_TWO and
                // AUTO_SEARCH; each choice first turns off auto-tune and needs a plugged headset,
                // else it only shows a toast.
                switch (index) {
                    case CHANNEL_ZERO:
                        mIsAutoTuneChannel = false;
                        if (mIsHeadsetPlug) {
                            tuneStation(mFixedChannel[CHANNEL_ZERO]);
                        } else {
                            sendMsg(mHandler, MSGID_SHOW_TOAST, "need headset!!!");
                        }

                        break;

                    case CHANNEL_ONE:
                        mIsAutoTuneChannel = false;
                        if (mIsHeadsetPlug) {
                            tuneStation(mFixedChannel[CHANNEL_ONE]);
                        } else {
                            sendMsg(mHandler, MSGID_SHOW_TOAST, "need headset!!!");
                        }
                        break;

                    case CHANNEL_TWO:
                        mIsAutoTuneChannel = false;
                        if (mIsHeadsetPlug) {
                            tuneStation(mFixedChannel[CHANNEL_TWO]);
                        } else {
                            sendMsg(mHandler, MSGID_SHOW_TOAST, "need headset!!!");
                        }
                        break;

                    case AUTO_SEARCH:
                        mIsAutoTuneChannel = false;
                        if (mIsHeadsetPlug) {
                            // onAutoSearchStart must run first, since the scan thread adds into
                            // mSearchChannels.
                            onAutoSearchStart();
                            autoSearch();
                        } else {
                            sendMsg(mHandler, MSGID_SHOW_TOAST, "need headset!!!");
                        }
                        break;

                    default:
                        break;
                }
            }

        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        // Registered for the whole activity life and unregistered in onDestroy.
        this.registerReceiver(mHeadsetPlug, mIntentFilter);
    }

    /**
     * Schedules a tune on its own main-looper Handler after delay milliseconds; the headset is
     * checked through AudioManager when the runnable runs, not when it is scheduled, and
     * tuneStation then checks the broadcast flag as well.
     */
    private void autoTuneRadio(int channel, int delay) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable httpRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAntennaAvailable()) {
                    Log.i(TAG, "auto tune to" + channel);
                    tuneStation(channel);
                } else {
                    sendMsg(mHandler, MSGID_SHOW_TOAST, "need headset!!!");
                }
            }
        };
        mainHandler.postDelayed(httpRunnable, delay);
    }

    /**
     * Lifecycle callback method.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        isAntennaAvailable();
        Intent intent = new Intent(this, FmService.class);
        // startService returns null when the service cannot be found, and then no binding is
        // tried.
        if (startService(intent) == null) {
            Log.e(TAG, "onStart, cannot start FM service");
            return;
        }

        // A new bind happens only when the service is not marked started or no service object is
        // held, so a still connected service is reused.
        if (!mIsServiceStarted || mService == null) {
            mIsServiceStarted = true;
            mIsServiceConnected = false;
            mIsServiceBinded = bindService(new Intent(this, FmService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Binding failed and no earlier service is held, so the screen cannot work.
        if (!mIsServiceBinded && mService == null) {
            Log.e(TAG, "onStart, cannot bind FM service");
            finish();
        }
    }

    /**
     * Lifecycle callback method.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Foreground state is kept locally too because the service may connect later, and
        // onServiceConnected passes this flag on.
        mIsActivityForeground = true;
        mIsOnStopCalled = false;

        if (null == mService) {
            Log.d(TAG, "onResume, mService is null");
            return;
        }

        mService.setFmMainActivityForeground(true);
    }

    /**
     * Lifecycle callback method.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mIsActivityForeground = false;
        if (null != mService) {
            mService.setFmMainActivityForeground(false);
        }
        super.onPause();
    }

    /**
     * Lifecycle callback method.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        // Only a live connection is unbound here; a pending one is unbound in onServiceConnected
        // once mIsOnStopCalled is seen.
        if (mIsServiceBinded && mIsServiceConnected) {
            mIsServiceConnected = false;
            unbindService(mServiceConnection);
            mIsServiceBinded = false;
        }

        mIsOnStopCalled = true;

        super.onStop();
    }

    /**
     * Lifecycle callback method.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The receiver and queued messages are cleared and the listener unregistered before
        // exitService unbinds and stops the service.
        mbDestroying = true;
        unregisterReceiver(mHeadsetPlug);
        mHandler.removeCallbacksAndMessages(null);
        if (null != mService) {
            mService.unregisterFmRadioListener(mFmRadioListener);
        }

        exitService();

        mFmRadioListener = null;

        super.onDestroy();
    }

    /**
     * Activity method.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (null != mService) {
            // When the service reports power status 2 the back press only unbinds and stops the
            // service, and the activity stays open.
            if (mService.getPowerStatus() == 2) {
                exitService();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Unbinds before stopping; each step runs only if its flag is set and then clears it, so
     * calling this from several paths does no double unbind or stop.
     */
    private void exitService() {
        Log.d(TAG, "exitService");
        if (mIsServiceBinded) {
            unbindService(mServiceConnection);
            mIsServiceBinded = false;
        }

        if (mIsServiceStarted) {
            stopService(new Intent(this, FmService.class));
            mIsServiceStarted = false;
        }
    }

    /**
     * Powers up at mCurrentStation converted to a frequency by FmUtils; the outcome arrives later
     * as MSGID_POWERUP_FINISHED.
     */
    private void powerUpFm() {
        Log.d(TAG, "powerUpFm");
        mService.powerUpAsync(FmUtils
                .computeFrequency(mCurrentStation));
    }

    private void powerDownFm() {
        Log.d(TAG, "powerDownFm");
        mService.powerDownAsync();
    }

    private void setSpeakerPhoneOn(boolean on) {
        Log.d(TAG, "setSpeakerPhoneOn, speaker = " + on);

        if (on) {
            mService.setSpeakerPhoneOn(true);
        } else {
            mService.setSpeakerPhoneOn(false);
        }
    }

    /**
     * Does nothing when the headset flag is false; otherwise the tune result arrives later as
     * MSGID_TUNE_FINISHED.
     */
    private void tuneStation(int iStation) {
        Log.d(TAG, "tuneStation");
        if (mIsHeadsetPlug) {
            mService.tuneStationAsync(FmUtils
                    .computeFrequency(iStation));
        }
    }

    private void setLisentenersForJudgeButtons() {
        if (mIsInModelTest) {
            // The stub inflates the judgement buttons, so findViewById can only find pass, reset
            // and fail after it is made visible.
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_judgement_buttons);
            viewStub.setVisibility(View.VISIBLE);

            Button btnPass = (Button) findViewById(R.id.pass);
            btnPass.setOnClickListener(mJudgeClickLisenter);

            Button btnReset = (Button) findViewById(R.id.reset);
            btnReset.setOnClickListener(mJudgeClickLisenter);

            Button btnFail = (Button) findViewById(R.id.fail);
            btnFail.setOnClickListener(mJudgeClickLisenter);
        }
    }

    /**
     * Cancels a running scan and returns to miCurrentStation, then, if playback was on, mutes and
     * powers up again and clears the playing flag.
     */
    private void stopPlayingAndSearching() {
        Log.i(TAG, "stopPlayingAndSearching");
        if (mbSearching) {
            mService.stopScan();

            if (mDialogSearchProgress != null) {
                mDialogSearchProgress.dismiss();
                mDialogSearchProgress = null;
            }

            tuneStation(miCurrentStation);
        }

        if (mIsFMRadioPlaying) {
            mService.setMuteAsync(true);

            powerUpFm();
            mIsFMRadioPlaying = false;
        }
    }

    /**
     * Checks if antenna is available.
     * @return True if it is available.
     */
    private boolean isAntennaAvailable() {
        // The wired headset serves as the antenna, so this just asks AudioManager whether one is
        // plugged in.
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Runs the scan off the main thread; the list UI is built on the main thread through sendMsg,
     * while the thread itself picks the station to tune.
     */
    class ThreadSearch extends Thread {
        public void run() {
            short sUserSelectedStation = 0;
            int sChannel = 0;
            int[] iSearchedListTemp = null;

            iSearchedListTemp = mService.startScan();
            if (null != iSearchedListTemp) {
                for (int index = 0; index < iSearchedListTemp.length; index++) {
                    // Keeps results strictly between 8750 and 10800. For scan output 8750, 8830
                    // and 10790, 8750 is dropped, 8830 is the first kept and gives sChannel 883,
                    // and two channels are listed.
                    if (iSearchedListTemp[index] < 10800
                            && iSearchedListTemp[index] > 8750) {
                        if (sChannel == 0) {
                            // scan results are in 10 kHz units, stations in 100 kHz units
                            sChannel = (iSearchedListTemp[index] / 10);
                        }
                        mSearchChannels.add(iSearchedListTemp[index]);
                    }
                }

                // Posted only when the scan returned a list; the list UI is then filled on the
                // main thread in onAutoSearchComplete.
                sendMsg(mHandler, SHOW_SEARCH_FLAG, null);
            }
            if (mbDestroying == false) {
                if (null != iSearchedListTemp) {
                    // During playback a cancelled scan goes back to miCurrentStation; otherwise
                    // the first found station is tuned, but only if the scan was not cancelled.
                    // sChannel stays 0 when nothing was in range, and then nothing is tuned.
                    if (mIsFMRadioPlaying) {
                        if (mbUserCancelSearch) {
                            sUserSelectedStation = (short) miCurrentStation;
                            sChannel = sUserSelectedStation;
                        }
                        if (sChannel > 0) {
                            tuneStationAfterSearch(sChannel);
                        }
                    } else {
                        if (!(mbUserCancelSearch)) {
                            if (sChannel > 0) {
                                tuneStationAfterSearch(sChannel);
                            }
                        }
                    }
                } else {
                    // A scan that returned null restarts playback by powering up at
                    // mCurrentStation.
                    if (mIsFMRadioPlaying) {
                        powerUpFm();
                    }
                }
                // Read once into a local so the field being cleared by the cancel listener cannot
                // turn null between the check and dismiss.
                ProgressDialog dialog = mDialogSearchProgress;
                if (dialog != null) {
                    dialog.dismiss();
                    mDialogSearchProgress = null;
                }

                // The count toast is skipped after a cancel; the cancel flag and the search flag
                // are reset last so a new scan can start.
                if (!mbUserCancelSearch) {
                    String msg = (mSearchChannels.size() == 0) ? getString(R.string.toast_cannot_search)
                            : getString(R.string.toast_channel_searched) + " "
                            + mSearchChannels.size();
                    sendMsg(mHandler, MSGID_SHOW_TOAST, msg);
                }
                mbUserCancelSearch = false;
                mbSearching = false;
            }
        }
    };

    /**
     * Prepares empty result lists before a scan; the adapter is told about the cleared items so
     * old results leave the screen at once.
     */
    private void onAutoSearchStart() {

        if (mSearchChannels == null) {
            mSearchChannels = new ArrayList<Integer>();
        } else {
            mSearchChannels.clear();
        }
        if (mChannelItems == null) {
            mChannelItems = new ArrayList<String>();
        } else {
            mChannelItems.clear();
            if (null != mChannelAdapter) {
                mChannelAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Adds one label per found channel, dividing by 100 as float: 8830 becomes "New Channel 88.3".
     * An empty result leaves the list as cleared by onAutoSearchStart.
     */
    private void onAutoSearchComplete() {
        Log.i(TAG, "onAutoSearchComplete");
        if (mSearchChannels.isEmpty()) {
            return;
        }

        for (int i = 0; i < mSearchChannels.size(); i++) {
            mChannelItems.add("New Channel "
                    + (float) mSearchChannels.get(i) / 100);
        }
        // The adapter and click handler are made on the first non-empty result; later scans reuse
        // them and only notify.
        if (null == mChannelAdapter) {
            mChannelAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, mChannelItems);
            mSearchedChannelList.setAdapter(mChannelAdapter);
            mSearchedChannelList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int index, long id) {
                            Log.d(TAG, "onItemClick BEFORE");
                            // Scan values are in 10 kHz units, so dividing by 10 gives station
                            // units: 8830 tunes station 883.
                            tuneStation(mSearchChannels.get(index) / 10);
                            Log.d(TAG, "onItemClick AFTER");
                        }

                    });
        } else {
            mChannelAdapter.notifyDataSetChanged();
        }
    }

    private void autoSearch() {
        Log.i(TAG, "autoSearch");
        // A scan already in progress makes this a no-op.
        if (mbSearching == false) {
            mbSearching = true;
            mDialogSearchProgress = new ProgressDialog(this);
            mDialogSearchProgress
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            String dialogText = getString(R.string.dlg_progress_text);
            mDialogSearchProgress.setMessage(dialogText);
            mDialogSearchProgress.setTitle(R.string.dlg_progress_title);
            mDialogSearchProgress.setCancelable(true);
            // Cancelling the dialog marks the scan as user-cancelled before stopScan so the thread
            // skips tuning and the toast.
            mDialogSearchProgress
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mbUserCancelSearch = true;
                            mService.stopScan();
                            mDialogSearchProgress = null;
                        }
                    });
            mDialogSearchProgress.show();
            (new ThreadSearch()).start();
        }
    }

    private void tuneStationAfterSearch(int iStation) {
        Log.i(TAG, "tuneStationAfterSearch iStation = " + iStation);
        tuneStation(iStation);
    }

    private void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a message with what left at 0 and a bundle keyed by TYPE_MSGID, so mHandler routes it
     * by the bundle; the handler runs on the main looper, so the scan thread can call this too.
     * Unknown ids send an empty bundle, which the handler treats as what 0.
     */
    private void sendMsg(Handler hander, int id, String text) {
        Message msg = new Message();
        msg.setTarget(hander);
        Bundle data = new Bundle();
        switch (id) {
            case MSGID_SHOW_TOAST:
                data.putInt(TYPE_MSGID, id);
                data.putString(TYPE_TOAST_STRING, text);
                break;

            case SHOW_SEARCH_FLAG:
                data.putInt(TYPE_MSGID, id);
                break;

            default:
                break;
        }
        msg.setData(data);
        msg.sendToTarget();
    }
}
