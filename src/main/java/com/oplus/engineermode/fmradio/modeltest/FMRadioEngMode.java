/*
 * An FM radio test screen binds to FMRadioService, switches the radio on and lets the user tune
 * three fixed channels or run an auto search. Service callbacks arrive off the main thread and are
 * forwarded as Runnables to main-looper handlers. A tune arms a 5-second timeout that the next
 * tune-status callback clears. During a scan, each tuned station is appended to a
 * SharedPreferences list, which is read back into a second ListView when the search completes. In
 * model-test mode the screen also steps through two fixed channels by itself and offers pass,
 * retry and fail buttons that set the activity result.
 */
package com.oplus.engineermode.fmradio.modeltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService;
import com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioServiceCallbacks;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.fmradio.base.qcom.FMRadioService;
import com.oplus.engineermode.fmradio.base.qcom.FmSharedPreferences;
import com.oplus.engineermode.fmradio.base.qcom.MyLog;
import com.oplus.engineermode.fmradio.base.qcom.PresetStation;
import com.oplus.engineermode.fmradio.base.qcom.utils.FrequencyPicker;
import com.oplus.engineermode.fmradio.base.qcom.utils.FrequencyPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Engineering-mode FM radio test activity.
 * It uses FMRadioService as the backend to service the radio tune and control
 * requests.
 */
public class FMRadioEngMode extends Activity {
    /**
     * Public keys and actions used by callers: the boolean extra read in onCreate, and the two
     * broadcast actions handled by mAutoTestCmdsRecv (tune to an "freq" extra, or finish).
     */
    public static final String FM_STATS_PROP                = "persist.fm.stats";
    public static final String MODEL_TEST_EXTRA_KEY         = "model_test";
    public static final String CURRENT_PLAY_FREQ            = "current_play_freq";
    public static final String AT_FMRADIO_ACTION_TUNE_FREQ  = "com.oplus.engineermode.fmradio.FMRADIO_TUNE_FREQ";
    public static final String AT_FMRADIO_ACTION_EXIT       = "com.oplus.engineermode.fmradio.FMRADIO_EXIT";

    private static final String LOGTAG = "FMRadioEngMode";

    private static final int CMD_CANCELSEARCH= 10;
    private static final int CMD_SET_POWER_MODE = 11;
    private static final int CMD_SET_AUDIO_MODE = 12;
    private static final int CMD_SET_AUTOAF = 13;
    private static final int CMD_GET_INTERNALANTENNA_MODE = 14;

    /**
     * Target of the next auto-test tune, already scaled by 100 when mAutoTestCmdsRecv stores it;
     * mRadioChangeFrequency reads it on the main thread.
     */
    private int mFrequency;

    private IFMRadioService  mService    = null;

    private IntentFilter mAutoTestFilter;
    /**
     * Both flags are set from the model-test extra in onCreate; mIsAutoTuneChannel is cleared as
     * soon as the user taps any item in the fixed-channel list, which stops the automatic tuning
     * sequence.
     */
    private boolean  mIsInModelTest   = false;
    private boolean  mIsAutoTuneChannel = false;

    /**
     * Each judge button sets its result code and closes the screen; ids other than the three
     * buttons are ignored. The listener is attached only in model-test mode.
     */
    private View.OnClickListener mJudgeClickLisenter = new View.OnClickListener(){
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.pass) {
                setResult(PASS);
                finish();
            } else if (id == R.id.reset) {
                setResult(TRY_AGAIN);
                finish();
            } else if (id == R.id.fail) {
                setResult(FAIL);
                finish();
            }
        }
    };

    /**
     * Command codes stored in mCommandActive (the command awaiting a response) and mCommandFailed
     * (the last command that failed). CMD_NONE (0) means idle, and the timeout handler acts only
     * when mCommandActive is above 0.
     */
    private static final int CMD_NONE       = 0;
    private static final int CMD_TUNE       = 1;
    private static final int CMD_FMON       = 2;
    private static final int CMD_FMOFF      = 3;
    private static final int CMD_FMCONFIGURE= 4;
    private static final int CMD_MUTE       = 5;
    private static final int CMD_SEEK       = 6;
    private static final int CMD_SCAN       = 7;
    private static final int CMD_SEEKPI     = 8;
    private static final int CMD_SEARCHLIST = 9;


    /**
     * Ids passed to showDialog and mapped to builders in onCreateDialog.
     */
    private static final int DIALOG_SEARCH          = 1;
    private static final int DIALOG_PROGRESS_PROGRESS = 2;
    private static final int DIALOG_CMD_TIMEOUT     = 3;
    private static final int DIALOG_CMD_FAILED      = 4;
    private static final int DIALOG_CMD_FAILED_HDMI_ON      = 5;
    private static final int DIALOG_CMD_FAILED_CALL_ON      = 6;

    /**
     * A tune that gets no tune-status callback within 5000 ms shows the timeout dialog; the search
     * progress dialog cancels the search after 300000 ms, which is five minutes.
     */
    private static final int CMD_TIMEOUT_DELAY_MS   = 5000;
    private static final int SHOWBUSY_TIMEOUT       = 300000;

    /**
     * Used as the TYPE_MSGID bundle value that tells mMsgHandler to run onAutoSearchComplete; it
     * does not clash with the toast id 1 or the antenna id 2.
     */
    private static final int SHOW_SEARCH_FLAG       = 3;

    private static final int MSG_CMD_TIMEOUT        = 101;

    /**
     * Seed for miCurrentStation, in the same scale as mFixedChannel. Multiplying by 100 gives
     * 100000, which is the tune argument used for the auto-test default and the search rollback.
     */
    private static final int FIXED_STATION_FREQ     = 1000;
    private static final String TAG = "FMRadioEngMode";


    /**
     * sendMsg puts one of these ids under TYPE_MSGID in the message bundle, and the toast text
     * under TYPE_TOAST_STRING.
     */
    private static final int MSGID_SHOW_TOAST = 0x00000001;
    private static final int MSGID_ANTENNA_UNAVAILABE = 0x00000002;
    private static final String TYPE_MSGID = "MSGID";
    private static final String TYPE_TOAST_STRING = "TYPE_TOAST_STRING";
    private static final int ACTIVITY_RESULT_SETTINGS = 1;

    private int mScanPty      = 0;
    private int mScanPtyIndex = 0;
    private int mCommandActive = CMD_NONE;
    private int mCommandFailed = CMD_NONE;

    /**
     * Scan results are kept in a private preferences file: NUM_OF_STATIONS holds the count, and
     * each station i, counted from 1, is stored under STATION_FREQUENCY+i and STATION_NAME+i.
     */
    public static final String SCAN_STATION_PREFS_NAME = "scan_station_list";
    public static final String NUM_OF_STATIONS = "number_of_stations";
    public static final String STATION_FREQUENCY = "frequency_of_station";
    public static final String STATION_NAME = "name_of_station";
    /**
     * Delays before the first and second automatic model-test tunes.
     */
    private static final int AUTO_TUNE_DELAY_MILLIS = 1000;
    private static final int AUTO_TUNE_DELAY_MILLIS_2 = 2000;

    /**
     * Schedules a single tune on the main looper after delayMillis. The antenna is checked when
     * the Runnable runs, not when it is posted, so unplugging the headset during the delay
     * produces a toast instead of a tune.
     */
    private void autoTuneRadio(final int frequence, int delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isAntennaAvailable()) {
                    Log.i(TAG, "auto tune to" + frequence);
                    tuneRadio(frequence);
                } else {
                    sendMsg(mMsgHandler, MSGID_SHOW_TOAST, "need headset!!!");
                }
            }
        }, delayMillis);
    }

    /**
     * Result codes returned to the caller through setResult by the judge buttons.
     */
    public static final int PASS      = 1;
    public static final int TRY_AGAIN = 2;
    public static final int FAIL      = 3;
    public static final int BACK_PRESSED = 4;

    /**
     * Search state shared between the binder callback thread and the main thread. Any true flag
     * keeps the progress dialog showing, and cancelSearch calls the service only while one of them
     * is set.
     */
    private boolean mIsScaning     = false;
    private boolean mIsSeeking     = false;
    private boolean mIsSearching   = false;
    private FmSharedPreferences mPrefs;

    private boolean mFmSUpport;

    /**
     * Snapshot handed to the framework by onRetainNonConfigurationInstance; it holds only whether
     * FM was on.
     */
    private static class LoadedDataAndState {
        public boolean onOrOff;

        public LoadedDataAndState() {
        }
    }

    /**
     * Callbacks from the service run on a binder thread, so UI work is posted to mHandler on the
     * main looper rather than done directly. Callbacks with empty bodies are accepted and ignored.
     */
    private IFMRadioServiceCallbacks.Stub mServiceCallbacks = new IFMRadioServiceCallbacks.Stub() {

        public void defDataRdCb(int respId, int resplen) {
        }

        public void defDataWrtCb(int resplen) {
        }

        public void getBlendCb(int Param, int respId) {
        }

        public void getChDetThCb(int Param, int respId) {
        }

        public void getSigThCb(int Param, int respId) {
        }

        public void getStationDbgParamCb(int Param, int respId) {
        }

        public void getStationParamCb(int Param, int respId) {
        }

        public void setBlendCb(int respId) {
        }

        public void setChDetThCb(int respId) {
        }

        public void onEnabled() {
            Log.d(LOGTAG,"mServiceCallbacks.onEnabled :");
            mHandler.post(mRadioEnabled);
        }

        public void onDisabled() {
            Log.d(LOGTAG,"mServiceCallbacks.onDisabled :");
            mHandler.post(mRadioDisabled);
        }

        public void onTuneStatusChanged() {
            Log.d(LOGTAG,"mServiceCallbacks.onTuneStatusChanged: ");

            // While a scan runs, each tune-status callback is treated as one found station: the
            // count is read, incremented and written back together with the current tuned
            // frequency. For example, a count of 2 becomes 3, and the frequency is stored under
            // frequency_of_station3 with the name "3".
            if (mIsScaning) {
                Log.d(LOGTAG,"isScanning....................");
                SharedPreferences settings = getSharedPreferences(SCAN_STATION_PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                int numOfStationPrev = 0;
                numOfStationPrev = settings.getInt(NUM_OF_STATIONS, 0);
                int numOfStation = numOfStationPrev + 1;
                editor.putInt(NUM_OF_STATIONS, numOfStation);
                String defaultName = "" + numOfStation;
                editor.putString(STATION_NAME + numOfStation, defaultName);
                editor.putInt(STATION_FREQUENCY + numOfStation, FmSharedPreferences
                        .getTunedFrequency());
                editor.apply();
            }
            // A tune response has arrived, so the pending 5-second timeout is dropped before the
            // station info is refreshed on the main thread.
            cleanupTimeoutHandler();
            mHandler.post(mUpdateStationInfo);
        }

        public void onProgramServiceChanged() {
            Log.d(LOGTAG,"mServiceCallbacks.onProgramServiceChanged :");
            mHandler.post(mUpdateProgramService);
        }

        public void onRadioTextChanged() {
            Log.d(LOGTAG,"mServiceCallbacks.onRadioTextChanged :");
            mHandler.post(mUpdateRadioText);
        }

        public void onAlternateFrequencyChanged() {
            Log.d(LOGTAG,"mServiceCallbacks.onAlternateFrequencyChanged :");
        }

        public void onSignalStrengthChanged() {
            Log.d(LOGTAG,"mServiceCallbacks.onSignalStrengthChanged :");
        }

        public void onSearchComplete() {
            Log.d(LOGTAG,"mServiceCallbacks.onSearchComplete :");
            // The search flags are cleared here on the binder thread, and again in mSearchComplete
            // on the main thread before the progress dialog and the result list are updated.
            mScanPty = 0;
            mScanPtyIndex = 0;
            mIsScaning = false;
            mIsSeeking = false;
            mIsSearching = false;
            mHandler.post(mSearchComplete);
        }

        public void onSearchListComplete() {
            Log.d(LOGTAG,"mServiceCallbacks.onSearchListComplete :");
        }

        public void onMute(boolean flag) {
            Log.d(LOGTAG,"mServiceCallbacks.onMute :" + flag);
        }

        public void onStationRDSSupported(boolean rdsSupport) {
            Log.d(LOGTAG,"mServiceCallbacks.onStationRDSSupported :" + rdsSupport);
            // Only a positive report is applied; a false report leaves the station's RDS flag as
            // it was.
            if (rdsSupport) {
                mTunedStation.setRDSSupported(true);
            }
        }

        public void onRecordingStopped() {
             Log.d(LOGTAG,"mServiceCallbacks.onRecordingStopped:");
        }
        public void onRecordingStarted() {
             Log.d(LOGTAG,"mServiceCallbacks.onRecordingStarted:");
        }
        public void onFmAudioPathStarted() {
        }

        public void onFmAudioPathStopped() {
        }

        public void onAudioUpdate(boolean isServiceStarted) {
        }

        public void onA2DPConnectionstateChanged(boolean isA2dpConnected){
        }

        public void onSeekNextStation() {
        }

        public void onExtenCountryCodeChanged() {
        }

        public void onRadioReset() {
            Log.d(LOGTAG,"mServiceCallbacks.onRadioReset :");
            mHandler.post(mRadioReset);
        }

        public void onExtenRadioTextChanged() {
        }
    };

    /**
     * Reads the program type and program id from the service into mTunedStation. A program id of 0
     * is skipped, so the previous id stays in place; on a remote error the values read so far are
     * kept.
     */
    private Runnable mUpdateProgramService = new Runnable() {
        public void run() {
            if (mService != null) {
                {
                    /*
                     * proceed only on successful read
                     */
                    try {
                        int pty = mService.getProgramType();
                        mTunedStation.setPty(pty);

                        int pi = mService.getProgramID();
                        if (pi != 0) {
                            mTunedStation.setPI(pi);
                        }
                    } catch (RemoteException ex) {
                        Log.i(LOGTAG,ex.getMessage());
                    }
                }
            }
        }
    };

    /**
     * Same reads as mUpdateProgramService, but done only while the service reports FM as on.
     */
    private Runnable mUpdateRadioText = new Runnable() {
        public void run() {
            if (mService != null) {
                if (isFmOn()) {
                    /*
                     * proceed only on successful read
                     */
                    try {

                        int pty = mService.getProgramType();
                        mTunedStation.setPty(pty);

                        int pi = mService.getProgramID();
                        if (pi != 0) {
                            mTunedStation.setPI(pi);
                        }
                    } catch (RemoteException ex) {
                        Log.i(LOGTAG,ex.getMessage());
                    }
                }
            }
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog = null;

    private LoadedDataAndState mSavedDataAndState = null;
    /**
     * Station shown and saved by this screen. 102100 is only the initial value; onStart replaces
     * it with the saved frequency.
     */
    private PresetStation mTunedStation = new PresetStation("", 102100);

    /**
     * Fallback channel in the same scale as mFixedChannel. Auto-test tunes use it when no "freq"
     * extra is given, and stopPlayingAndSearching tunes back to it.
     */
    private int miCurrentStation = FIXED_STATION_FREQ;
    private AudioManager mAudioManager = null;

    private AlertDialog mDialogNoAntenna = null;
    private ProgressDialog mDialogSearchProgress = null;

    private ListView mRadioButtonList = null;
    private ListView mSearchedChannelList = null;
    private List<String>  mButtonItems = null;
    private List<String>  mChannelItems = new ArrayList<>();

    private ArrayAdapter<String>  mButtonAdapter = null;
    private ArrayAdapter<String>  mChannelAdapter = null;

    private List<Integer> mSearchChannels = new ArrayList<Integer>();
    private boolean mIsAutoTuneStepOneDone = false;
    private boolean mIsAutoTuneStepTwoDone = false;
    /**
     * Fixed channels in tenths: the list shows value/10f (883 shows as 88.3) and tunes to
     * value*100 (883 becomes 88300). Entries 0 and 1 are also the targets of the model-test auto
     * tune.
     */
    private int[] mFixedChannel = {883, 1079, 1071};

    /**
     * Tracks whether an auto search started from the list is running; set in autoSearch and
     * cleared in onAutoSearchComplete, and it blocks a second start.
     */
    private Button[]  mPresetButtons = {null, null, null, null, null, null, null };

    private boolean mbDestroying = false;
    private boolean mbSearching = false;
    private boolean mbUserCancelSearch = false;

    private Runnable mEnableSpeakerTask = new Runnable() {
        public void run() {
            enableSpeaker();
        }
    };

    /**
     * Enable and disable tasks go through their own handlers, so the headset and auto-test
     * receivers can remove a pending task before posting a new one.
     */
    private Handler mEnableRadioHandler = new Handler(Looper.getMainLooper());
    private Handler mDisableRadioHandler = new Handler(Looper.getMainLooper());

    /**
     * Main-thread end of a search: clears the flags, closes the progress dialog through
     * updateSearchProgress and asks mMsgHandler to fill the found-channel list.
     */
    private Runnable mSearchComplete = new Runnable() {
        public void run() {
            Log.d(LOGTAG,"mSearchComplete: ");
            mScanPty = 0;
            mScanPtyIndex = 0;
            mIsScaning = false;
            mIsSeeking = false;
            mIsSearching = false;
            updateSearchProgress();
            invalidateOptionsMenu();
            sendMsg(mMsgHandler, SHOW_SEARCH_FLAG, null);
        }
    };

    /**
     * Owns the progress dialog's life. UPDATE puts the current frequency divided by 1000 in the
     * title (102100 shows as 102.1). END removes every pending progress message, the five-minute
     * timeout included, and destroys the dialog. TIMEOUT cancels the search.
     */
    private Handler mSearchProgressHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            if (msg.what ==  UPDATE_PROGRESS_DLG) {
                if (mProgressDialog != null) {
                    double frequency = mTunedStation.getFrequency();
                    double curStationinmHz = frequency/1000;
                    String newTitle = getString(R.string.msg_search_title, String.valueOf(curStationinmHz));
                    mProgressDialog.setTitle(newTitle);

                }
            } else if (msg.what == END_PROGRESS_DLG) {
                 mSearchProgressHandler.removeMessages(END_PROGRESS_DLG);
                 mSearchProgressHandler.removeMessages(UPDATE_PROGRESS_DLG);
                 mSearchProgressHandler.removeMessages(TIMEOUT_PROGRESS_DLG);
                 // removeDialog discards the cached dialog, so the next showDialog rebuilds it
                 // with a message that matches the current search type; mProgressDialog is cleared
                 // so updateSearchProgress knows to create it again.
                 removeDialog(DIALOG_PROGRESS_PROGRESS);
                 mProgressDialog = null;
            } else if (msg.what == TIMEOUT_PROGRESS_DLG) {
                 cancelSearch();
            }
        }
    };

    private Runnable mRadioReset = new Runnable() {
        public void run() {
            resetRadio();
        }
    };

    /**
     * Runs when the service reports the radio enabled, and tunes to the frequency last saved in
     * FmSharedPreferences.
     */
    private Runnable mRadioEnabled = new Runnable() {
        public void run() {
            tuneRadio(FmSharedPreferences.getTunedFrequency());
        }
    };

    /**
     * Fires 5 seconds after a tune that got no tune-status callback. If a command is still marked
     * active, the timeout dialog is shown. The flag is left set so that createCmdTimeoutDlg can
     * build the dialog; its OK button clears it.
     */
    private Handler mCommandTimeoutHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CMD_TIMEOUT:
                if (mCommandActive > 0) {
                    Log.d(LOGTAG, "mCommandTimeoutHandler: Cmd failed: " + mCommandActive);
                    synchronized (FMRadioEngMode.this) {
                        mCommandTimeoutHandler.removeMessages(MSG_CMD_TIMEOUT);
                    }
                    showDialog(DIALOG_CMD_TIMEOUT);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Dispatches on the TYPE_MSGID bundle entry, not on msg.what, which sendMsg leaves at 0. A
     * bundle without the key reads as 0 and matches no branch.
     */
    private Handler mMsgHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.i(TAG, "mMsgHandler " + msg);
            if (MSGID_SHOW_TOAST == msg.getData().getInt(TYPE_MSGID)) {
                String text = msg.getData().getString(TYPE_TOAST_STRING);
                Context context = getApplicationContext();
                Toast msgToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                msgToast.show();
            } else if (MSGID_ANTENNA_UNAVAILABE == msg.getData().getInt(TYPE_MSGID)) {
                showDialog(DIALOG_SEARCH);
            } else if (SHOW_SEARCH_FLAG == msg.getData().getInt(TYPE_MSGID)) {
                onAutoSearchComplete();
            }
        }
    };

    /**
     * Deletes every key in the scan-results file, count included, so the next scan numbers its
     * stations from 1 again.
     */
    public void clearStationList() {
        SharedPreferences settings = getSharedPreferences(SCAN_STATION_PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    private FrequencyPickerDialog.OnFrequencySetListener mFrequencyChangeListener =
                     new FrequencyPickerDialog.OnFrequencySetListener() {
        public void onFrequencySet(FrequencyPicker picker, int frequency) {
            Log.d(LOGTAG, "mFrequencyChangeListener: onFrequencyChanged to: " + frequency);
            tuneRadio(frequency);
        }
    };

    private Runnable mEnableRadioTask = new Runnable() {
        public void run() {
            enableRadio();
        } // end of Runnable.run()
    }; // end of mEnableRadioTask

    /**
     * On a plug event with an antenna present and the screen resumed, any pending disable and
     * enable tasks are dropped and one enable task is posted. With no antenna (which is also the
     * result when no service is bound), the user is told and playback and search stop. A plug
     * event with an antenna while the screen is not resumed does nothing.
     */
    private final BroadcastReceiver mHeadsetPlug = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOGTAG, "onReceive: mHeadsetPlug " + intent.getAction());
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (isAntennaAvailable() && isResumed()) {
                    mDisableRadioHandler.removeCallbacks(mDisableRadioTask);
                    mEnableRadioHandler.removeCallbacks(mEnableRadioTask);
                    mEnableRadioHandler.postDelayed(mEnableRadioTask, 0);
                }
                else if (!isAntennaAvailable()) {
                    sendMsg(mMsgHandler, MSGID_SHOW_TOAST, "isAntennaAvailable false");
                    stopPlayingAndSearching();
                }
            }
        }
    };

    private IntentFilter mIntentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mPrefs = new FmSharedPreferences(this);
        mCommandActive = CMD_NONE;
        mCommandFailed = CMD_NONE;

        setContentView(R.layout.radio);

        Intent startintent = getIntent();
        // The model-test extra starts the automatic tuning sequence, which mUpdateStationInfo
        // drives, and shows the judge buttons.
        mIsAutoTuneChannel = mIsInModelTest =
                startintent.getBooleanExtra(MODEL_TEST_EXTRA_KEY, false);

        mRadioButtonList = (ListView)findViewById(R.id.ListView_Radio);
        mSearchedChannelList = (ListView)findViewById(R.id.ListView_Channel);
        setLisentenersForJudgeButtons();

        // List positions 0 to 3 match the cases in the click listener below; the labels show
        // channel/10f, so 1079 shows as "Channel Two 107.9".
        mButtonItems = new ArrayList<>();
        mButtonItems.add("Channel One " + mFixedChannel[0]/10f);
        mButtonItems.add("Channel Two " + mFixedChannel[1]/10f);
        mButtonItems.add("Channel Three " + mFixedChannel[2]/10f);
        mButtonItems.add("Auto Search");

        mButtonAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                mButtonItems);
        mRadioButtonList.setAdapter(mButtonAdapter);
        mRadioButtonList.setOnItemClickListener(new ListView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        mIsAutoTuneChannel = false;
                        // The fixed channel is scaled by 100 for the service, so 883 is tuned as
                        // 88300.
                        tuneRadio(mFixedChannel[0] * 100);
                        break;
                    case 1:
                        mIsAutoTuneChannel = false;
                        tuneRadio(mFixedChannel[1] * 100);
                        break;
                    case 2:
                        mIsAutoTuneChannel = false;
                        tuneRadio(mFixedChannel[2] * 100);
                        break;
                    case 3:
                        mIsAutoTuneChannel = false;
                        // An auto search starts only with an antenna present. onAutoSearchStart
                        // clears the old results before autoSearch begins a new scan.
                        if (isAntennaAvailable()) {
                            onAutoSearchStart();
                            autoSearch();
                        }
                        else {
                            sendMsg(mMsgHandler, MSGID_SHOW_TOAST, "need headset!!!");
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Both receivers are registered for the whole life of the activity and removed in
        // onDestroy.
        registerReceiver(mHeadsetPlug, mIntentFilter);

        mAutoTestFilter = new IntentFilter();
        mAutoTestFilter.addAction(AT_FMRADIO_ACTION_TUNE_FREQ);
        mAutoTestFilter.addAction(AT_FMRADIO_ACTION_EXIT);
        registerReceiver(mAutoTestCmdsRecv, mAutoTestFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOGTAG, "FMRadio: onStart");
        if (isHdmiOn()) {
            showDialog(DIALOG_CMD_FAILED_HDMI_ON);
        } else {
            // The service is bound only when no interface is held yet. A failed bind is only
            // logged; callbacks are registered and FM is turned on later, in onServiceConnected.
            if ((mService == null)
                    && !bindService(new Intent().setClass(this, FMRadioService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE)) {
                Log.d(LOGTAG, "onStart: Failed to Start Service");
            } else {
                Log.d(LOGTAG, "onStart: Start Service completed successfully");
            }
        }
        // Reloads the saved preferences and resets the shown station to the saved frequency, with
        // empty name and RDS fields, before the service reports anything.
        mPrefs.Load();
        PresetStation station = new PresetStation("",FmSharedPreferences.getTunedFrequency());
        mTunedStation.Copy(station);
    }

    @Override
    protected void onPause() {

        Log.d(LOGTAG, "FMRadio: onPause");

        super.onPause();
        // The current frequency is saved so that enableRadio and mRadioEnabled can tune back to
        // it. FM is then switched off through the handler, and the headset and auto-test receivers
        // can remove that pending task.
        FmSharedPreferences.setTunedFrequency(mTunedStation.getFrequency());
        mPrefs.Save();
        mDisableRadioHandler.postDelayed(mDisableRadioTask, 0);
    } // end of onPause()

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mService != null) {
                // onServiceConnected also registers these callbacks; doing it again here covers a
                // return to the screen while the service is still bound.
                mService.registerCallbacks(mServiceCallbacks);
            }
        } catch (RemoteException e) {
            Log.i(LOGTAG, e.getMessage());
        }

        Log.d(LOGTAG, "FMRadio: onResume");

        // Refreshes the RDS fields and posts enableRadio, which turns FM on only if it is off and
        // an antenna is present.
        mHandler.post(mUpdateProgramService);
        mHandler.post(mUpdateRadioText);
        mEnableRadioHandler.postDelayed(mEnableRadioTask, 0);
    }

    /**
     * Reports whether FM was on when the activity is recreated; a missing service or a remote
     * error both count as off.
     */
    @Override public Object onRetainNonConfigurationInstance() {
        LoadedDataAndState savedDataAndState = new LoadedDataAndState();
        if (mService != null) {
            try {
                savedDataAndState.onOrOff = mService.isFmOn();
            } catch (RemoteException e) {
                savedDataAndState.onOrOff = false;
                Log.i(LOGTAG, e.getMessage());
            }
        } else {
            savedDataAndState.onOrOff = false;
        }
        return savedDataAndState;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOGTAG, "FMRadio: onDestroy");

        // Drops every pending Runnable on the main handler and the tune timeout, so no posted task
        // reaches the service or the views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        cleanupTimeoutHandler();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mSearchProgressHandler != null) {
            mSearchProgressHandler.removeCallbacksAndMessages(null);
        }

        unRegisterReceiver(mHeadsetPlug);
        unRegisterReceiver(mAutoTestCmdsRecv);
        unbindFromService(this);
        mService = null;
        Log.d(LOGTAG, "onDestroy: unbindFromService completed");
    }

    /**
     * Only in model-test mode: the stub holding the pass, reset and fail buttons is inflated and
     * the three buttons are wired to mJudgeClickLisenter. The stub lookup is null-checked because
     * a stub that has already been inflated is gone from the layout.
     */
    private void setLisentenersForJudgeButtons() {
        if (mIsInModelTest) {
           ViewStub stub = (ViewStub) findViewById(R.id.stub_judgement_buttons);
           if (stub != null) {
              stub.inflate();
           }

           ((Button) findViewById(R.id.pass)).setOnClickListener(mJudgeClickLisenter);
           ((Button) findViewById(R.id.reset)).setOnClickListener(mJudgeClickLisenter);
           ((Button) findViewById(R.id.fail)).setOnClickListener(mJudgeClickLisenter);
      }
    }

    private boolean isHdmiOn() {
        try {
            String HDMI_USEROPTION = "HDMI_USEROPTION";
            String hdmiuseroption = Settings.System.getString(getContentResolver(),
                    HDMI_USEROPTION);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Flips the speaker state the service reports: off if on, otherwise on. A remote error leaves
     * the speaker as it was, and nothing happens while no service is bound.
     */
    private void enableSpeaker() {
        boolean speakerOn = isSpeakerEnabled();
        if (mService != null) {
            try {
                if (speakerOn) {
                    mService.enableSpeaker(false);
                    Log.d(LOGTAG, "Speaker phone is  turned off");
                }
                else {
                    mService.enableSpeaker(true);
                    Log.d(LOGTAG, "Speaker phone is turned on");
                }
                invalidateOptionsMenu();
            } catch (RemoteException e) {
                Log.i(LOGTAG, e.getMessage());
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The shared builder swallows media keys so they do not reach the radio while an alert is
        // showing; returning true consumes the key.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.d(LOGTAG, "OnKeyListener event received" + keyCode);
                switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    return true;
                }
                return false;
            }
        });
        switch (id)
        {
        case DIALOG_SEARCH:
        {
           return createSearchDlg(id, builder);
        }

        case DIALOG_PROGRESS_PROGRESS:
        {
            return createProgressDialog(id);
        }
        case DIALOG_CMD_TIMEOUT:
        {
            return createCmdTimeoutDlg(id, builder);
        }
        case DIALOG_CMD_FAILED:
        {
           return createCmdFailedDlg(id, builder);
        }
        case DIALOG_CMD_FAILED_HDMI_ON:
        {
           return createCmdFailedDlgHdmiOn(id);
        }
        case DIALOG_CMD_FAILED_CALL_ON:
        {
           return createCmdFailedDlgCallOn(id);
        }
    }
        return null;
    }

    /**
     * Defaults to true when no service is bound or the call fails, unlike isAntennaAvailable and
     * isCallActive, which default to false.
     */
    private boolean isWiredHeadsetAvailable() {
        boolean isHeadesetPlugged = true;

        if (mService != null) {
            try {
                isHeadesetPlugged = mService.isWiredHeadsetAvailable();
            } catch (RemoteException e) {
               MyLog.e(LOGTAG, e.getMessage());
            }
        }
        MyLog.i(LOGTAG, "isWiredHeadsetAvailable = " + isHeadesetPlugged);
        return isHeadesetPlugged;
    }

    private boolean isAntennaAvailable() {
        boolean isAntennaAvailable = false;
        if (mService != null) {
           try {
              isAntennaAvailable = mService.isAntennaAvailable();
           } catch (RemoteException e) {
              MyLog.e(LOGTAG, e.getMessage());
           }
        }
        return isAntennaAvailable;
    }

    private boolean isCallActive() {
        boolean isCallActive = false;
        if (mService != null) {
           try {
              isCallActive = mService.isCallActive();
           } catch (RemoteException e) {
              MyLog.e(LOGTAG, e.getMessage());
           }
        }
        return isCallActive;
    }

    /**
     * Lists the RDS or RBDS program-type names, depending on the saved standard. A chosen row is
     * mapped to the value at the same index in the matching values array, parsed as the program
     * type, and a fresh scan for it starts with an empty result list.
     */
    private Dialog createSearchDlg(int id, AlertDialog.Builder builder) {
        builder.setIcon(R.drawable.ic_btn_search);
        builder.setTitle(getString(R.string.search_dialog_title));
        boolean isRBDS = FmSharedPreferences.isRBDSStd();
        String searchCategory[] = isRBDS ?
                getResources().getStringArray(R.array.search_category_rbds_entries) :
                getResources().getStringArray(R.array.search_category_rds_entries);
        builder.setItems(searchCategory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String items[] = FmSharedPreferences.isRBDSStd() ? getResources()
                        .getStringArray(R.array.search_category_rbds_entries) : getResources()
                        .getStringArray(R.array.search_category_rds_entries);
                String values[] = FmSharedPreferences.isRBDSStd() ? getResources()
                        .getStringArray(R.array.search_category_rbds_values) : getResources()
                        .getStringArray(R.array.search_category_rds_values);

                if ((which >= 0) && (which <= items.length)) {
                    String msg = "Search Stations for : " + items[which] + " (" + values[which]
                            + ")";
                    debugToasts(msg, Toast.LENGTH_SHORT);
                    int pty = Integer.parseInt(values[which]);
                    clearStationList();
                    mScanPtyIndex = which;
                    initiateSearch(pty);
                }
                removeDialog(DIALOG_SEARCH);
            }
        });
        return builder.create();
    }

    private Dialog createProgressDialog(int id) {
        double frequency = mTunedStation.getFrequency();
        double curStationinmHz = frequency/1000;
        boolean showProgrss = false;
        String title = "";
        String msg = "";
        // The message is chosen in this order: seek, then scan, then search. For a scan, the
        // program-type name at mScanPtyIndex is used when it exists and is not empty, otherwise
        // the generic scanning text.
        if (isSeekActive()) {
            msg = getString(R.string.msg_seeking);
            showProgrss = true;
        } else if (isScanActive()) {
            String listPtys[];
            boolean isRBDS = FmSharedPreferences.isRBDSStd();

            listPtys = isRBDS ?
                    getResources().getStringArray(R.array.search_category_rbds_entries) :
                    getResources().getStringArray(R.array.search_category_rds_entries);

            String pty = (listPtys.length > mScanPtyIndex) ? listPtys[mScanPtyIndex] : "";
            if (!TextUtils.isEmpty(pty)) {
                /* scanning of a specific programme type in progress */
                msg = getString(R.string.msg_scanning_pty, pty);
            } else {
                Log.d(LOGTAG, "pty is null\n");
                /* scanning of all programme types in progress */
                msg = getString(R.string.msg_scanning);
            }

            title = getString(R.string.msg_search_title,String.valueOf(curStationinmHz));
            showProgrss = true;
        } else if (isSearchActive()) {
            msg = getString(R.string.msg_searching);
            title = getString(R.string.msg_searching_title);
            showProgrss = true;
        }

        if (showProgrss) {
            mProgressDialog = new ProgressDialog(FMRadioEngMode.this);
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The Stop button, a back-press cancel and the five-minute timeout all go through
            // cancelSearch, which stops the service search and then closes this dialog through
            // updateSearchProgress.
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getText(R.string.button_text_stop),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelSearch();
                        }
                    });
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancelSearch();
                }
            });
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.d(LOGTAG, "OnKeyListener event received in ProgressDialog" + keyCode);
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        return true;
                    }
                    return false;
                }
            });
            // Arms the five-minute limit; the END message removes it when the search finishes
            // first.
            Message msgProgress = new Message();
            msgProgress.what = TIMEOUT_PROGRESS_DLG;
            mSearchProgressHandler.sendMessageDelayed(msgProgress, SHOWBUSY_TIMEOUT);
            return mProgressDialog;
        }
        // With no search active, no new dialog is built and the current field is returned as it
        // is.
        return mProgressDialog;
    }

    private Dialog createCmdTimeoutDlg(int id, AlertDialog.Builder builder) {
        // Built only while a command is still pending; once the tune response has cleared
        // mCommandActive, no dialog is returned.
        if (mCommandActive > 0) {
            builder.setIcon(R.drawable.alert_dialog_icon)
                   .setTitle(R.string.fm_command_timeout_title);
            builder.setMessage(R.string.fm_tune_timeout_msg);
            builder.setPositiveButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cleanupTimeoutHandler();
                            removeDialog(DIALOG_CMD_TIMEOUT);
                        }
                    });
            return builder.create();
        }
        return null;
    }

    private Dialog createCmdFailedDlg(int id, AlertDialog.Builder builder) {
        builder.setIcon(R.drawable.alert_dialog_icon)
               .setTitle(R.string.fm_command_failed_title);
        builder.setMessage(R.string.fm_cmd_failed_msg);
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_CMD_TIMEOUT);
                        mCommandFailed = CMD_NONE;
                    }
                });
        return builder.create();
    }

    private Dialog createCmdFailedDlgHdmiOn(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_dialog_icon)
               .setTitle(R.string.fm_command_failed_title);
        builder.setMessage(R.string.fm_cmd_failed_msg_hdmi);
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_CMD_TIMEOUT);
                        mCommandFailed = CMD_NONE;
                    }
                });
        return builder.create();
    }

    private Dialog createCmdFailedDlgCallOn(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_dialog_icon)
               .setTitle(R.string.fm_command_failed_title);
        builder.setMessage(R.string.fm_cmd_failed_call_on);
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_CMD_TIMEOUT);
                        mCommandFailed = CMD_NONE;
                    }
                });
        return builder.create();
    }

    /**
     * On connect, callbacks are registered and FM is turned on if it is off. A null interface
     * leads to a relaunch of this activity in a new task, but only when the launching intent has
     * no data, and this instance then finishes either way.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IFMRadioService.Stub.asInterface(service);
            Log.e(LOGTAG, "ServiceConnection: onServiceConnected: ");
            if (mService != null) {

                try {
                    mService.registerCallbacks(mServiceCallbacks);
                    if (!mService.isFmOn()) {
                        enableRadio();
                    }
                } catch (RemoteException e) {
                    Log.i(LOGTAG,e.getMessage());
                }
            } else {
                Log.e(LOGTAG, "IFMRadioService onServiceConnected failed");
                if(getIntent().getData() == null) {
                    Intent startActivity = new Intent (Intent.ACTION_MAIN);
                    startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity.setClass(FMRadioEngMode.this, FMRadioEngMode.class);
                    startActivity(startActivity);
                }
                finish();
                return;
            }
        }

        // On an unexpected disconnect the binding is released and the interface cleared, so every
        // service helper falls back to its default until a new bind.
        public void onServiceDisconnected(ComponentName classname) {
            Log.d(LOGTAG, "Service got disconnected");
            unbindFromService(FMRadioEngMode.this);
            mService = null;
        }

    };

    private void enableRadio() {
        Log.i(LOGTAG, "enableRadio");
        // The search flags are cleared first, so that tuneRadio, which refuses to tune while
        // mIsScaning is set, can run after power-on.
        mIsScaning = false;
        mIsSeeking = false;
        mIsSearching = false;
        if (isHdmiOn()) {
            showDialog(DIALOG_CMD_FAILED_HDMI_ON);
        } else if (mService != null) {
            try {
                if (mService.isSSRInProgress()) {
                    MyLog.e(LOGTAG, "SSR In Progress, looping");
                    // While the service reports a subsystem restart, this polls every 500 ms on
                    // the calling thread; an interrupt ends the wait early and the code carries
                    // on.
                    while (mService.isSSRInProgress()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    MyLog.e(LOGTAG, "SSR done, continuing");
                }
                // FM is turned on only when it is off and an antenna is present. Success tunes to
                // the saved frequency; failure records CMD_FMON and shows the call-specific dialog
                // if a call is active, otherwise the generic one.
                if (!mService.isFmOn() && isAntennaAvailable()) {
                    // lets turn fm ON
                    if (mService.fmOn() == true) {
                        tuneRadio(FmSharedPreferences.getTunedFrequency());
                    } else {
                        Log.e(LOGTAG, "mService.fmOn failed");
                        mCommandFailed = CMD_FMON;
                        if (isCallActive()) {
                            showDialog(DIALOG_CMD_FAILED_CALL_ON);
                        } else {
                            showDialog(DIALOG_CMD_FAILED);
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.i(LOGTAG, e.getMessage());
            }
        }
    }

    private Runnable mDisableRadioTask = new Runnable() {
        public void run() {
            disableRadio();
        } // end of Runnable.run()
    }; // end of mDisableRadioTask

    /**
     * Any search is cancelled before power-off, so its flags and progress dialog are cleared. The
     * speaker is switched off only if it is on, and a failed power-off is recorded as CMD_FMOFF.
     */
    private void disableRadio() {
        boolean speakerOn = isSpeakerEnabled();
        cancelSearch();
        if (mService != null) {
            try {
                if (speakerOn) {
                    mService.enableSpeaker(false);
                }

                if (!mService.fmOff()) {
                    mCommandFailed = CMD_FMOFF;
                    Log.e(LOGTAG, " mService.fmOff failed");
                }
            } catch (RemoteException e) {
                Log.i(LOGTAG, e.getMessage());
            }
        }
    }

    private void resetRadio() {
        // The search flags and progress dialog are reset before the null check, so they are
        // cleared even when no service is bound.
        resetSearch();
        if (mService == null) {
            return;
        }
        try {
            mService.fmRadioReset();
        } catch (RemoteException e) {
            Log.i(LOGTAG, e.getMessage());
        }

    }

    /**
     * Runs when the service reports the radio disabled: the pending tune timeout and any search
     * state are cleared.
     */
    private Runnable mRadioDisabled = new Runnable() {
        public void run() {
            cleanupTimeoutHandler();
            cancelSearch();

        }
    };

    private boolean isSpeakerEnabled() {
        boolean isOn = false;
        if (mService != null) {
            try {
                isOn = mService.isSpeakerEnabled();
            } catch (RemoteException e) {
                Log.i(LOGTAG, e.getMessage());
            }
        }
        return isOn;
    }

    /**
     * Message codes for mSearchProgressHandler only; they share values with other constants but go
     * to a different handler.
     */
    private static final int UPDATE_PROGRESS_DLG   = 1;
    private static final int END_PROGRESS_DLG   = 2;
    private static final int TIMEOUT_PROGRESS_DLG   = 3;

    private void resetSearchProgress() {
        Message msg = new Message();
        msg.what = END_PROGRESS_DLG;
        mSearchProgressHandler.sendMessage(msg);
    }

    /**
     * Shows the progress dialog when any search flag is set, or refreshes its title if it already
     * exists; with no flag set, it posts END, which closes it. The work on the dialog itself runs
     * on mSearchProgressHandler.
     */
    private void updateSearchProgress() {

        boolean scanStatus = isScanActive();
        boolean seekStatus = isSeekActive();
        boolean searchStatus = isSearchActive();
        boolean isSearchActive = false;
        Log.d(LOGTAG,
                "isScanActive() = " + scanStatus + ", isSeekActive() = " + seekStatus +
                ", isSearchActive() = " + searchStatus);
        if (scanStatus || seekStatus || searchStatus) {
            isSearchActive = true;
        }
        if (isSearchActive) {
           synchronized (this) {
              Log.d(LOGTAG, "mProgressDialog = " + mProgressDialog);
              if (mProgressDialog == null) {

                  showDialog(DIALOG_PROGRESS_PROGRESS);
              } else {
                  Message msg = new Message();
                  msg.what = UPDATE_PROGRESS_DLG;
                  mSearchProgressHandler.sendMessage(msg);
              }
           }
        } else {
            Message msg = new Message();
            msg.what = END_PROGRESS_DLG;
            mSearchProgressHandler.sendMessage(msg);
        }
    }

    private boolean isFmOn() {
        if (mService != null) {
            try {
                return mService.isFmOn();
            } catch (RemoteException e) {
               MyLog.e(LOGTAG, e.getMessage());
            }
        }
        return false;
    }

    private boolean isScanActive() {
        return mIsScaning;
    }

    private boolean isSeekActive() {
        return mIsSeeking;
    }

    private boolean isSearchActive() {
        return mIsSearching;
    }

    public PresetStation getCurrentTunedStation() {
        return mTunedStation;
    }

    /**
     * mIsScaning is set before the call and then replaced by the service's answer, so a refused
     * scan clears it and shows the failure dialog, while a remote error leaves it true. Nothing is
     * done, and no progress is shown, while no service is bound.
     */
    private void initiateSearch(int pty) {
        synchronized (this) {
            mIsScaning = true;
            if (mService != null) {

                try {
                    mIsScaning = mService.scan(pty);
                    if (!mIsScaning) {
                        mCommandFailed = CMD_SCAN;
                        Log.e(LOGTAG, "mService.scan failed");
                        showDialog(DIALOG_CMD_FAILED);
                    } else {
                        mScanPty = pty;
                    }
                } catch (RemoteException e) {
                    Log.i(LOGTAG, e.getMessage());
                }
                updateSearchProgress();
            }
        }
    } // end of initiateSearch

    private void resetSearch() {
        mIsScaning = false;
        mIsSeeking = false;
        mIsSearching = false;
        resetSearchProgress();
    }

    private void cancelSearch() {
        synchronized (this) {
            if (mService != null) {

                try {
                    // The service is asked to cancel only if a search is marked active;
                    // updateSearchProgress below runs in every case and closes any leftover
                    // dialog.
                    if (mIsScaning || mIsSeeking || mIsSearching) {
                        mService.cancelSearch();
                        mIsScaning = false;
                        mIsSeeking = false;
                        mIsSearching = false;
                    }
                } catch (RemoteException e) {
                    Log.i(LOGTAG, e.getMessage());
                }
            }
        }
        updateSearchProgress();
        invalidateOptionsMenu();
    }

    /**
     * Asks the service for a list of up to 12 strong stations. mIsSearching takes the service's
     * answer, and a refusal records CMD_SEARCHLIST and shows the failure dialog.
     */
    private void initiateSearchList() {
        synchronized (this) {

            mIsSearching = false;
            int scanCount = 12;
            if (mService != null) {
                try {
                    mIsSearching = mService.searchStrongStationList(scanCount);
                    if (!mIsSearching) {
                        mCommandFailed = CMD_SEARCHLIST;
                        Log.e(LOGTAG,
                                "mService.searchStrongStationList failed");
                        showDialog(DIALOG_CMD_FAILED);
                    }
                } catch (RemoteException e) {
                    Log.i(LOGTAG, e.getMessage());
                }
                updateSearchProgress();
            }
        }
    }


    /**
     * Runs after each tune-status callback: the shown station is reset to the saved frequency and
     * the progress dialog is updated.
     */
    private Runnable mUpdateStationInfo = new Runnable() {
        public void run() {
            cleanupTimeoutHandler();
            PresetStation s = new PresetStation("",FmSharedPreferences
                    .getTunedFrequency());
            mTunedStation.Copy(s);
            updateSearchProgress();
            // In model test, the first tune response schedules channel 0 after 1 s and the second
            // schedules channel 1 after 2 s; later responses do nothing. For example, starting on
            // the saved frequency leads to a tune to 88300, and then to 107900.
            if(mIsInModelTest && mIsAutoTuneChannel){
                if (mIsAutoTuneStepOneDone == false) {
                    mIsAutoTuneStepOneDone = true;
                    Log.i(TAG, "auto tune to");
                    autoTuneRadio(mFixedChannel[0] * 100, AUTO_TUNE_DELAY_MILLIS);
                } else if (mIsAutoTuneStepOneDone == true && mIsAutoTuneStepTwoDone == false) {
                    mIsAutoTuneStepTwoDone = true;
                    Log.i(TAG, "auto tune to");
                    autoTuneRadio(mFixedChannel[1] * 100, AUTO_TUNE_DELAY_MILLIS_2);
                }
            }
        }
    };

    private Runnable mRadioChangeFrequency = new Runnable() {
        public void run() {
            tuneRadio(mFrequency);
        }
    };


    /**
     * The "freq" extra is in tenths and is scaled by 100, so 975 becomes 97500 and a missing extra
     * gives 100000. The tune is posted only when an antenna is present and FM is on, after
     * dropping pending enable and disable tasks; with FM off and an antenna present, the request
     * is dropped without a message.
     */
    private final BroadcastReceiver mAutoTestCmdsRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOGTAG, "onReceive: mAutoTestCmds" + intent.getAction());
            final String action = intent.getAction();
            if (action.equals(AT_FMRADIO_ACTION_TUNE_FREQ)) {
                mFrequency = intent.getIntExtra("freq", miCurrentStation) * 100;
                if (isAntennaAvailable() && isFmOn()) {
                    mDisableRadioHandler.removeCallbacks(mDisableRadioTask);
                    mEnableRadioHandler.removeCallbacks(mEnableRadioTask);
                    mEnableRadioHandler.postDelayed(mRadioChangeFrequency, 0);
                }
                else if (!isAntennaAvailable()) {
                    sendMsg(mMsgHandler, MSGID_SHOW_TOAST, "isAntennaAvailable false");
                }
            } else if (action.equals(AT_FMRADIO_ACTION_EXIT)) {
                finish();
            }
        }
    };

    /**
     * iStation is the already-scaled value, for example 88300. The call returns without tuning
     * when no service is bound, when a tune is still awaiting its callback, when FM is off, or
     * while a scan runs.
     */
    private void tuneRadio(int iStation) {
        Log.i(LOGTAG, "tuneRadio " + iStation);
        if (mService != null) {
            if (mCommandActive == CMD_TUNE || !isFmOn()) {
                Log.e(LOGTAG, "Delayed Tune handler stopped");
                return;
            }

            try {
                if (mIsScaning) {
                    Log.i(LOGTAG, "is scaning,stop tune frequency " + iStation);
                    return;
                }
                // An accepted tune marks CMD_TUNE active and arms the 5-second timer; the
                // tune-status callback clears both. A rejected tune shows the failure dialog only
                // while FM is still on.
                if (mService.tune(iStation) == true) {
                    postTimeoutHandler(CMD_TUNE);
                } else {
                    if (isFmOn()) {
                        mCommandFailed = CMD_TUNE;
                        Log.e(LOGTAG, "mService.tune failed");
                        showDialog(DIALOG_CMD_FAILED);
                    }
                }
                // The name, program id and program type are cleared once the service has been
                // asked to tune, whatever its answer, so values from the previous station are not
                // kept; the RDS callbacks fill them in again.
                mTunedStation.setName("");
                mTunedStation.setPI(0);
                mTunedStation.setPty(0);
            } catch (RemoteException e) {
                Log.i(LOGTAG, e.getMessage());
            }
        } else {
            Log.e(LOGTAG, "Delayed Tune handler stopped");
        }
    }

    /**
     * Synchronized with cleanupTimeoutHandler because the tune-status callback clears the timeout
     * from a binder thread while tunes are armed on the main thread.
     */
    private synchronized void postTimeoutHandler(int cmd) {
        mCommandActive = cmd;
        mCommandTimeoutHandler.sendEmptyMessageDelayed(MSG_CMD_TIMEOUT, CMD_TIMEOUT_DELAY_MS);
    }

    private synchronized void cleanupTimeoutHandler() {
        mCommandActive = CMD_NONE;
        mCommandTimeoutHandler.removeMessages(MSG_CMD_TIMEOUT);
    }

    /**
     * Media keys are consumed and do nothing on this screen; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOGTAG, "KEY event received" + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_NEXT:
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        case KeyEvent.KEYCODE_MEDIA_REWIND:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_STOP:
        return true;
    }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs the message; no toast is shown.
     */
    private void debugToasts(String msg, int toastTime) {

        Log.d(LOGTAG, "Debug:" + msg);

    }

    public void unbindFromService(Context context) {
        Log.e(LOGTAG, "unbindFromService: Context");
        /** Disconnect from the service */
        context.unbindService(mServiceConnection);
    }

    /**
     * If an auto search started from the list is running, it is cancelled and the radio is sent
     * back to miCurrentStation*100 (100000). FM is then muted and switched off if the service
     * reports it on.
     */
    private void stopPlayingAndSearching () {
        if (mbSearching) {
            cancelSearch();
            if (mDialogSearchProgress != null) {
                mDialogSearchProgress.dismiss();
                mDialogSearchProgress = null;
            }
            tuneRadio(miCurrentStation * 100);
        }
        if (isFmOn()) {
            try {
                mService.mute();
                mService.fmOff();
            } catch (RemoteException e) {
                Log.i(LOGTAG, e.getMessage());
            }
        }
    }

    /**
     * Empties the found-channel data and the labels together, so that list positions in
     * mChannelItems keep matching indexes in mSearchChannels.
     */
    private void onAutoSearchStart() {
        if (null == mSearchChannels) {
            mSearchChannels = new ArrayList<Integer>();
        }
        else {
            mSearchChannels.clear();
        }
        if (null == mChannelItems) {
            mChannelItems = new ArrayList<String>();
        }
        else {
            mChannelItems.clear();
            if (mChannelAdapter != null) {
                mChannelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the auto-search guard and appends the stored scan results. An empty result leaves the
     * list blank; otherwise each channel gets a label of value/10f, so 985 shows as "New Channel
     * 98.5".
     */
    private void onAutoSearchComplete() {
        mbUserCancelSearch = false;
        mbSearching = false;
        loadSearchList();
        if (mSearchChannels.isEmpty()) {
            Log.d(LOGTAG, "searchChannels.isEmpty()");
            return;
        }
        Log.d(LOGTAG, "channelItems= "+mChannelItems+", searchChannels= "+mSearchChannels);
        for (int j = 0; j < mSearchChannels.size(); j++) {
            mChannelItems.add("New Channel " + mSearchChannels.get(j)/10f);
            Log.d(LOGTAG, "mService.getSearchList() New Channel " + mSearchChannels.get(j));
        }
        // The adapter and click listener are created on the first result and reused afterwards;
        // later searches only refresh the shared list.
        if(mChannelAdapter == null) {
            mChannelAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                mChannelItems);
            mSearchedChannelList.setAdapter(mChannelAdapter);
            mSearchedChannelList.setOnItemClickListener(new ListView.OnItemClickListener () {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(LOGTAG, "onItemClick BEFORE");
                    // Position indexes mSearchChannels, which was filled in the same order as the
                    // labels; 985 is tuned as 98500.
                    tuneRadio(mSearchChannels.get(position) * 100);
                    Log.d(LOGTAG, "onItemClick AFTER");
                }
            });
        }
        mChannelAdapter.notifyDataSetChanged();
    }

    protected void loadSearchList() {
        SharedPreferences settings = this.getSharedPreferences(SCAN_STATION_PREFS_NAME, 0);
        int numOfStation = settings.getInt(NUM_OF_STATIONS, 0);

        // Reads stations 1 through the stored count and appends each non-zero frequency divided by
        // 100, so 98500 is stored as 985. A count of 0 appends nothing, and the list is not
        // cleared here.
        for (int i = 1; i <= numOfStation; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            int frequency = settings.getInt(STATION_FREQUENCY + i, 0);
            if (frequency != 0) {
                mSearchChannels.add(frequency/100);
            }
        }
    }

    private void autoSearch() {
        Log.d(LOGTAG, "mbSearching = " + mbSearching + ", mbDestroying = " + mbDestroying
                      + ", mbUserCancelSearch = " + mbUserCancelSearch);

        // A running auto search blocks a new one until onAutoSearchComplete clears the flag. The
        // start clears the stored results and scans with program type 0.
        if (mbSearching) {
            return;
        }
        mbSearching = true;
        clearStationList();
        mScanPtyIndex = 0;
        initiateSearch(mScanPtyIndex);
    }

    /**
     * The target handler is set on the message and sendToTarget delivers it. Only the toast and
     * search-complete ids fill the bundle; any other value sends an empty bundle, which
     * mMsgHandler ignores.
     */
    private void sendMsg(Handler targetHandler, int what, String str) {
        Message msg = new Message();
        msg.setTarget(targetHandler);
        Bundle bundle = new Bundle();
        if (MSGID_SHOW_TOAST == what){
            bundle.putInt(TYPE_MSGID, MSGID_SHOW_TOAST);
            bundle.putString(TYPE_TOAST_STRING, str);
        }
        else if (SHOW_SEARCH_FLAG == what){
            bundle.putInt(TYPE_MSGID, SHOW_SEARCH_FLAG);
        }
        msg.setData(bundle);
        msg.sendToTarget();
    }


    /**
     * Skips a null receiver; each receiver passed in here was registered in onCreate.
     */
    private void unRegisterReceiver(BroadcastReceiver br) {
        if (br != null) {
            unregisterReceiver(br);
        }
    }
}
