/*
 * Base activity for a single anti test case. Subclasses name their item; onCreate then loads that
 * item's setting from the intent, opens a sub-record marked READY, keeps the screen on over the
 * lock screen and intercepts keys. When a TX parameter parcel is supplied, a non-focusable dialog
 * showing it is shown at a random screen position and hidden again in a loop driven by mHandler
 * messages. Subclasses end through onAntiPass, onAntiSkip, onAntiFail or onAntiUserAbort; each
 * stamps the end time and state into the record, appends it to the record manager, sets a result
 * code and finishes. onDestroy stops the dialog loop, releases key interception and restores
 * system UI.
 */
package com.oplus.engineermode.anti.anticase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.anti.AntiMainActivity;
import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.constant.AntiState;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.anti.record.AntiItemSubRecord;
import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.anti.utils.ThreadPoolManager;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.util.AgingModeSwitch;
import com.oplus.engineermode.util.KeyEventInterceptor;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public abstract class AntiCaseBase extends Activity {

    private static final String TAG = "AntiCaseBase";
    /**
     * Item ID compared in onCreate; for this item the TX parameter dialog is not created.
     */
    private static final int ANTI_TOUCH_ID = 50007;
    private static final long ONE_SECOND_IN_MILLIS = 1000L;
    /**
     * Each volume key must reach this count, with no gap over one second between volume presses,
     * to release key interception.
     */
    private static final int PRESS_VOLUME_KEY_TO_QUIT_COUNT = 3;
    private static final long WAIT_FOR_STATE_TIMEOUT = 1000l;
    private static final int MSG_SEND = 16;
    /**
     * The dialog stays visible for 60 s, then hides for 100 ms before reappearing at a new
     * position.
     */
    private static final int SHOW_DIALOG_DELAY_MILLIS = 60000;
    private static final int DISMISS_DIALOG_DELAY_MILLIS = 100;
    /**
     * Created only when getAntiItemName returns non-null; updateAntiItemSubRecord does nothing
     * while it is null.
     */
    protected AntiItemSubRecord itemRecord;
    /**
     * True while the TX dialog is displayed; the handler reads it to choose between showing and
     * hiding.
     */
    private boolean isShowFlag = false;
    private Dialog mDialog;
    private WindowManager.LayoutParams layoutParams;
    private TxParam mTxParam;
    private View view;
    protected AntiItem mAntiItem;
    /**
     * Time of the last volume key release, seeded in onCreate; a gap over one second restarts the
     * counting.
     */
    private long mStartTime;
    private int mVolumeUpKeyCount;
    private int mVolumeDownKeyCount;
    /**
     * Used to run the toast and the interceptor release on the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // Alternately shows the TX parameter dialog at a random position and hides it briefly
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEND) {
                // (Math.random() * 10) gives 0 to 9, and % 6 maps it onto the six positions in
                // testAlertDialogBgTrans. For example, 0.83 gives 8, then 2, which is bottom
                // centre. Values 0 to 3 come up twice as often as 4 and 5.
                int random = (int) (Math.random() * 10) % 6;
                if (!isShowFlag) {
                    testAlertDialogBgTrans(random);
                    // Schedules the hide step. Messages keep alternating until onDestroy removes
                    // MSG_SEND.
                    sendEmptyMessageDelayed(MSG_SEND, SHOW_DIALOG_DELAY_MILLIS);
                } else {
                    mDialog.dismiss();
                    isShowFlag = false;
                    sendEmptyMessageDelayed(MSG_SEND, DISMISS_DIALOG_DELAY_MILLIS);
                }
            }
        }
    };

    /**
     * The returned name selects the item's setting, names the sub-record and appears in logs.
     */
    protected abstract String getAntiItemName();

    // Pressing volume down and volume up several times in quick succession releases the key interception
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, event.toString());
                    // Only key releases are counted.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // A press more than one second after the previous volume press starts
                            // a new sequence: this key's count becomes 1 and the other's becomes
                            // 0. Otherwise the count is increased. For example, down, down, down,
                            // up, up, up, each within a second of the last, gives counts of 3 and
                            // 3.
                            if (currentTimeMillis - mStartTime > ONE_SECOND_IN_MILLIS) {
                                mVolumeDownKeyCount = 1;
                                mVolumeUpKeyCount = 0;
                            } else {
                                mVolumeDownKeyCount++;
                            }
                            mStartTime = System.currentTimeMillis();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - mStartTime > ONE_SECOND_IN_MILLIS) {
                                mVolumeUpKeyCount = 1;
                                mVolumeDownKeyCount = 0;
                            } else {
                                mVolumeUpKeyCount++;
                            }
                            mStartTime = System.currentTimeMillis();
                        }
                    }

                    // Home and back events return here, so they never trigger the release check.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_HOME ||
                            event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        Log.i(TAG, "ignore home/back key");
                        return;
                    }

                    // Both counts must reach three. Because any gap over a second zeroes the other
                    // count, all six presses must come without such a gap, but their order is
                    // free, so alternating up and down also works.
                    if (mVolumeDownKeyCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT &&
                            mVolumeUpKeyCount >= PRESS_VOLUME_KEY_TO_QUIT_COUNT) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AntiCaseBase.this , "Key not disabled!",
                                        Toast.LENGTH_LONG).show();
                                mKeyEventInterceptor.unregisterKeyEventInterceptor();
                            }
                        });
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate AntiItemName : " + getAntiItemName());
        // This must come before any setContentView call, so subclasses should set their content
        // only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        // Interception stays active until the volume sequence releases it or onDestroy unregisters
        // it.
        mKeyEventInterceptor.registerKeyEventInterceptor(127);
        // Seeds the timer. The counts start at 0, so a first press within this second still counts
        // as 1.
        mStartTime = System.currentTimeMillis();

        AgingModeSwitch.disableLandscapeTips(this);
        AgingModeSwitch.disableImmersiveModeConfirmation(this);

        // A missing or unparsable setting extra gives an empty JSONObject rather than null.
        mAntiItem = AntiItem.loadFromSetting(getAntiSettingFromIntent(), getAntiItemName());
        if (getAntiItemName() != null) {
            itemRecord = new AntiItemSubRecord(getAntiItemName());
            // A timestamp already on the record is kept; only a missing one is set to the current
            // time.
            if (itemRecord.getAntiItemTimeStamp() == null) {
                itemRecord.setAntiItemTimeStamp(TimeStampUtils.getCurrentTimeStamp());
            }
            itemRecord.setItemAntiState(AntiState.READY);
        }

        mTxParam = getIntent().getParcelableExtra("radio_txparam");
        // getAntiItemSetting returns null when no item was loaded.
        int antiItemId = AntiItemSetting.getAntiID(getAntiItemSetting());
        if (mTxParam != null) {
            isShowFlag = false;
            // For the touch item the dialog is skipped, but the TX info below is still stored in
            // the record.
            if (antiItemId != ANTI_TOUCH_ID) {
                initAlertDialog(mTxParam);
                // initAlertDialog has already shown the dialog centred, so this first message
                // hides it. After 100 ms it reappears at a random position for 60 s.
                mHandler.sendEmptyMessage(MSG_SEND);
            }
            String txParamInfo = mTxParam.getTxParamInfo();
            itemRecord.setAntiBandTxParam(txParamInfo);
            Log.d(TAG, "txParam info : " + txParamInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mDialog exists only when a TX parameter was supplied for a non-touch item. The back key
        // on the dialog is forwarded to onBackPressed so the case aborts, and returning false
        // leaves the event unconsumed.
        if (mDialog != null) {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.i(TAG, "back");
                        onBackPressed();
                    }
                    return false;
                }
            });
        }
        // System UI is hidden again on every resume; onDestroy resets it.
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(), getWindow().getDecorView(),getContentResolver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing stops the dialog window from outliving the activity, and removing MSG_SEND
        // stops the handler from showing it again after destroy.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SEND);
        }
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    /**
     * Records MANUAL_ABORT with result 500000 and finishes, then reopens AntiMainActivity in a new
     * task.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, String.format(Locale.US, "[%s], onBackPressed", getAntiItemName()));
        onAntiUserAbort();
        super.onBackPressed();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        Intent intent = new Intent(this, AntiMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Result codes used by the finish methods: 500002 pass, 500003 skip, 500001 fail, 500000 user
     * abort. Each method records the state before finishing.
     */
    public void onAntiPass() {
        Log.i(TAG, "onAntiPass");
        updateAntiItemSubRecord(AntiState.PASS);
        setResult(500002);
        finish();
    }

    /**
     * The String variants also store the overview text. Before the state is recorded, they make
     * sure the record has a detail object, using an empty one when none exists.
     */
    public void onAntiPass(String antiOverview) {
        Log.i(TAG, "onAntiPass detail");
        JSONObject antiItemDetail = itemRecord.getAntiItemDetail();
        if (antiItemDetail == null) {
            antiItemDetail = new JSONObject();
        }
        itemRecord.setAntiItemDetail(antiItemDetail);
        itemRecord.setAntiOverview(antiOverview);
        updateAntiItemSubRecord(AntiState.PASS);
        setResult(500002);
        finish();
    }

    public void onAntiSkip() {
        Log.i(TAG, "onAntiSkip");
        updateAntiItemSubRecord(AntiState.SKIP);
        setResult(500003);
        finish();
    }

    public void onAntiSkip(String antiOverview) {
        Log.i(TAG, "onAntiSkip detail");
        JSONObject antiItemDetail = itemRecord.getAntiItemDetail();
        if (antiItemDetail == null) {
            antiItemDetail = new JSONObject();
        }
        itemRecord.setAntiItemDetail(antiItemDetail);
        itemRecord.setAntiOverview(antiOverview);
        updateAntiItemSubRecord(AntiState.SKIP);
        setResult(500003);
        finish();
    }

    public void onAntiUserAbort() {
        Log.i(TAG, "onAntiUserAbort");
        updateAntiItemSubRecord(AntiState.MANUAL_ABORT);
        setResult(500000);
        finish();
    }

    public void onAntiFail(String antiOverview) {
        Log.i(TAG, "onAgingFail detail");
        JSONObject antiItemDetail = itemRecord.getAntiItemDetail();
        if (antiItemDetail == null) {
            antiItemDetail = new JSONObject();
        }
        itemRecord.setAntiItemDetail(antiItemDetail);
        itemRecord.setAntiOverview(antiOverview);
        updateAntiItemSubRecord(AntiState.FAIL);
        setResult(500001);
        finish();
    }

    public void onAntiFail() {
        Log.i(TAG, "onAgingFail");
        updateAntiItemSubRecord(AntiState.FAIL);
        setResult(500001);
        finish();
    }

    /**
     * Any exception, such as from a missing extra or invalid JSON, is logged and gives an empty
     * object.
     */
    private JSONObject getAntiSettingFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String antiSettingFromIntent = intent.getStringExtra("anti_item_setting");
                return new JSONObject(antiSettingFromIntent);
            } catch (Exception e) {
                Log.i(TAG, "getAntiItemSettingFromIntent " + e.getMessage());
            }
        }

        return new JSONObject();
    }

    public AntiItem getAntiItem() {
        return mAntiItem;
    }

    /**
     * Null when no item was loaded.
     */
    protected JSONObject getAntiItemSetting() {
        if (mAntiItem != null) {
            return mAntiItem.getAntiItemSetting();
        }
        return null;
    }

    /**
     * Stamps the end time and state, then appends the record to the shared manager.
     */
    private void updateAntiItemSubRecord(AntiState state) {
        Log.i(TAG, "updateAntiItemSubRecord");
        if (itemRecord != null) {
            itemRecord.setAntiItemEndTimeStamp(TimeStampUtils.getCurrentTimeStamp());
            itemRecord.setItemAntiState(state);
            AntiItemRecordManager.getInstance().appendAntiRecord(itemRecord);
        }
    }

    /**
     * Runs on the fixed pool so the file I/O stays off the caller's thread. It reads the item's
     * .txt file in the current record folder and rewrites it with the new record appended on a new
     * line. Failures are only logged.
     */
    public void saveAntiItemRecordToSDcard(final String record) {
        ThreadPoolManager.getInstance().executeByFixed(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(AntiSettingFileImpl.getCurrentAntiRecordFile(), mAntiItem.getItemName() + ".txt");
                    String text = FileOperationHelper.readFile(TAG, file.getAbsoluteFile());
                    FileOperationHelper.writeStringToFileSilent(TAG, file.getAbsolutePath(), text + "\n" + record);
                } catch (Exception e) {
                    Log.e(TAG, "saveAntiItemRecordToSDcard : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets isShowFlag before showing and reuses the inflated view as content. The values 0 to 5
     * map to centre, start-centre, bottom-centre, end-centre, bottom-start and bottom-end;
     * anything else falls back to centre.
     */
    private void testAlertDialogBgTrans(int random) {
        Log.i(TAG, "testAlertDialogBgTrans");
        isShowFlag = true;
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        switch (random) {
            case 0:
                layoutParams.gravity = Gravity.CENTER;
                break;
            case 1:
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            case 4:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case 5:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                break;
            default:
                layoutParams.gravity = Gravity.CENTER;
                break;
        }
        window.setAttributes(layoutParams);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Replaces any earlier dialog. FLAG_NOT_FOCUSABLE keeps key focus on the activity window while
     * the dialog is up. The view is filled from the TX parameters and shown centred at once, which
     * the handler loop depends on.
     */
    public void initAlertDialog(TxParam param) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(this, R.style.trans_bg_dialog);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        view = LayoutInflater.from(this)
                .inflate(R.layout.transparent_dialog, null);
        TextView techParm = view.findViewById(R.id.teck_param);
        techParm.setText(param.getTechInfo());
        TextView bandParam = view.findViewById(R.id.band_param);
        bandParam.setText(String.valueOf(param.getBand()));
        TextView antennaParam = view.findViewById(R.id.antennna_param);
        antennaParam.setText(String.valueOf(param.getAntenna()));
        TextView channelTypeParm = view.findViewById(R.id.channeltype_param);
        channelTypeParm.setText(param.getChannelTypeInfo());
        TextView powerParam = view.findViewById(R.id.power_param);
        powerParam.setText(String.valueOf(param.getPower()));
        testAlertDialogBgTrans(0);
    }
}
