/*
 * Live monitor for two hall sensors and the three-key switch state. A Timer fires every 25 ms on
 * its own thread and only posts MORE_DATA to a main-looper Handler, so sensor reads, parsing and
 * view updates all run on the UI thread. Each tick derives six values from the two readings, shows
 * them as integers, feeds two HallTriadeWaveView graphs and queues at most one RE_DRAW. onPause
 * cancels the timer, and onResume re-reads the baseline and restarts it.
 */
package com.oplus.engineermode.keyboad.manualtest;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;

import java.util.Timer;
import java.util.TimerTask;

public class HallTriadeGraphActivity extends Activity {

    private static final String TAG = "HallTriadeGraphActivity";
    private TextView mResult;
    private HallTriadeWaveView mWaveView1;
    private HallTriadeWaveView mWaveView2;
    private ImageView mColorA;
    private ImageView mColorB;
    private ImageView mColorC;
    private ImageView mColorD;
    private ImageView mColorE;
    private ImageView mColorF;
    private ImageView mColorG;
    private TextView mDataA;
    private TextView mDataB;
    private TextView mDataC;
    private TextView mDataD;
    private TextView mDataE;
    private TextView mDataF;
    private TextView mDataG;
    private TextView mTextA;
    private TextView mTextB;
    private TextView mTextC;
    private TextView mTextD;
    private TextView mTextE;
    private TextView mTextF;
    private TextView mTextG;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Previous sample of each sensor, static so shared by every instance; seeded in onResume and
     * overwritten on every tick, so hall5 and hall6 are per-tick deltas.
     */
    private static double INITIAL_H1 = 0;
    private static double INITIAL_H2 = 0;
    static final int MORE_DATA = 1;
    static final int RE_DRAW = 2;

    static final int PASS_1 = 100;
    static final int PASS_2 = 200;
    static final int PASS_3 = 300;
    static final int PASS_4 = 400;
    static final int PASS_5 = 500;
    static final int PASS_6 = 600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_triade_graph_layout);
        setTitle(R.string.hall_triade_graph);
        mColorA = (ImageView) this.findViewById(R.id.color_A);
        mColorB = (ImageView) this.findViewById(R.id.color_B);
        mColorC = (ImageView) this.findViewById(R.id.color_C);
        mColorD = (ImageView) this.findViewById(R.id.color_D);
        mColorE = (ImageView) this.findViewById(R.id.color_E);
        mColorF = (ImageView) this.findViewById(R.id.color_F);
        mColorG = (ImageView) this.findViewById(R.id.color_G);

        // Swatches match the graph pens: A to D are the red, green, blue and yellow series of the
        // first graph, and E to G are the red, green and blue series of the second.
        mColorA.setImageDrawable(new ColorDrawable(Color.RED));
        mColorB.setImageDrawable(new ColorDrawable(Color.GREEN));
        mColorC.setImageDrawable(new ColorDrawable(Color.BLUE));
        mColorD.setImageDrawable(new ColorDrawable(Color.YELLOW));
        mColorE.setImageDrawable(new ColorDrawable(Color.RED));
        mColorF.setImageDrawable(new ColorDrawable(Color.GREEN));
        mColorG.setImageDrawable(new ColorDrawable(Color.BLUE));

        mDataA = (TextView) this.findViewById(R.id.data_A);
        mDataB = (TextView) this.findViewById(R.id.data_B);
        mDataC = (TextView) this.findViewById(R.id.data_C);
        mDataD = (TextView) this.findViewById(R.id.data_D);
        mDataE = (TextView) this.findViewById(R.id.data_E);
        mDataF = (TextView) this.findViewById(R.id.data_F);
        mDataG = (TextView) this.findViewById(R.id.data_G);

        mTextA = (TextView) this.findViewById(R.id.text_A);
        mTextB = (TextView) this.findViewById(R.id.text_B);
        mTextC = (TextView) this.findViewById(R.id.text_C);
        mTextD = (TextView) this.findViewById(R.id.text_D);
        mTextE = (TextView) this.findViewById(R.id.text_E);
        mTextF = (TextView) this.findViewById(R.id.text_F);
        mTextG = (TextView) this.findViewById(R.id.text_G);

        mResult = (TextView) this.findViewById(R.id.result);
        mWaveView1 = (HallTriadeWaveView) this.findViewById(R.id.hall_triade_wave1);
        mWaveView2 = (HallTriadeWaveView) this.findViewById(R.id.hall_triade_wave2);
        // This timer is still non-null in the first onResume, so that call does not schedule a
        // second one.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(MORE_DATA);
            }
        };
        mTimer.schedule(mTimerTask, 0, 25);
    }

    /**
     * A field initializer, so it exists before onCreate schedules the timer; the main looper makes
     * TimerTask posts land on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MORE_DATA:
                    double hall1 = 0;
                    double hall2 = 0;
                    String hallValue = OplusMiscHelper.readHallData();
                    String threeKeyState = OplusMiscHelper.readThreeKeyState();

                    // A null read leaves both readings at 0; otherwise the first two
                    // comma-separated fields are sensor 1 and sensor 2, e.g. "120,80" gives
                    // hall1=120 and hall2=80.
                    if (hallValue != null) {
                        String[] data = hallValue.split(",");
                        hall1 = Double.parseDouble(data[0]);
                        hall2 = Double.parseDouble(data[1]);
                    }
                    // hall3 is the difference, hall4 the sum, and hall5/hall6 the change since the
                    // last tick; with "120,80" after "100,90": hall3=-40, hall4=200, hall5=20,
                    // hall6=-10.
                    double hall3 = hall2 - hall1;
                    double hall4 = hall1 + hall2;
                    double hall5 = hall1 - INITIAL_H1;
                    double hall6 = hall2 - INITIAL_H2;
                    double tState = 0;
                    if (threeKeyState != null) {
                        tState = Double.parseDouble(threeKeyState);
                    }
                    // Updated only after the deltas are taken, otherwise hall5 and hall6 would
                    // always be zero.
                    INITIAL_H1 = hall1;
                    INITIAL_H2 = hall2;
                    // Math.round gives a long that is cast to float and divided by an int, so this
                    // is float division, and the value is then truncated to int for display and
                    // plotting.
                    hall1 = (float) Math.round(hall1 * 100000000) / 100000000;
                    hall2 = (float) Math.round(hall2 * 100000000) / 100000000;
                    hall3 = (float) Math.round(hall3 * 100000000) / 100000000;
                    hall4 = (float) Math.round(hall4 * 100000000) / 100000000;
                    hall5 = (float) Math.round(hall5 * 100000000) / 100000000;
                    hall6 = (float) Math.round(hall6 * 100000000) / 100000000;
                    // The key state is scaled by 50 so its levels plot apart: state 2 becomes 100.
                    tState = (float) Math.round(tState * 100000000) / 100000000 * 50;

                    mDataA.setText(String.valueOf((int) hall1));
                    mDataB.setText(String.valueOf((int) hall2));
                    mDataC.setText(String.valueOf((int) hall3));
                    mDataD.setText(String.valueOf((int) hall4));
                    mDataE.setText(String.valueOf((int) hall5));
                    mDataF.setText(String.valueOf((int) hall6));

                    // Matches the raw string, not tState, so a null or unrecognised state leaves
                    // the previous label shown.
                    if ("0".equals(threeKeyState)) {
                        mDataG.setText("Disturb"); // 干扰
                    } else if ("1".equals(threeKeyState)) {
                        mDataG.setText("UP"); // 上
                    } else if ("2".equals(threeKeyState)) {
                        mDataG.setText("MID"); // 中
                    } else if ("3".equals(threeKeyState)) {
                        mDataG.setText("DOWN"); // 下
                    }

                    // Only the first graph's series are halved; deltas and key state keep full
                    // scale.
                    hall1 = hall1 * 0.5f;
                    hall2 = hall2 * 0.5f;
                    hall3 = hall3 * 0.5f;
                    hall4 = hall4 * 0.5f;

                    mWaveView1.addPoint((int) hall1, (int) hall2, (int) hall3, (int) hall4);
                    mWaveView2.addPoint((int) hall5, (int) hall6, (int) tState);

                    // Ticks can outpace drawing; keeping at most one RE_DRAW queued stops redraws
                    // from piling up while points keep being appended.
                    if (!hasMessages(RE_DRAW)) {
                        sendEmptyMessage(RE_DRAW);
                    }
                    break;
                case RE_DRAW:
                    mWaveView1.draw();
                    mWaveView2.draw();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the timer tells onResume to build a new one, since a cancelled Timer cannot be
        // rescheduled.
        mTimer.cancel();
        mTimer = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mResult.setVisibility(View.INVISIBLE);

        // Re-seeding from a fresh read makes the first delta after resuming start from now, not
        // from before the pause.
        String value = OplusMiscHelper.readHallData();
        if (value != null) {
            String[] data = value.split(",");
            INITIAL_H1 = Double.parseDouble(data[0]);
            INITIAL_H2 = Double.parseDouble(data[1]);
        }

        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(MORE_DATA);
                }
            };
            mTimer.schedule(mTimerTask, 0, 25);
        }
    }

}
