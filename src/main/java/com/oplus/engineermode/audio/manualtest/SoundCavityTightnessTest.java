/*
 * Runs a manual audio test screen. Pressing the start button raises the music stream to maximum,
 * loops a bundled pink-noise clip, and at 8, 9 and 10 seconds reads a reply from an audio system
 * parameter query. Each reply is parsed into two integers and three decimals held in shared temp
 * arrays, and the handler copies the chosen values into f0Array. A final result step stops
 * playback, restores the saved volume, averages the three readings and passes when their
 * percentage deviation from the initial value and the third decimal both meet product-dependent
 * thresholds. Leaving the screen cancels pending steps and stops playback.
 */
package com.oplus.engineermode.audio.manualtest;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.AudioSystemWrapper;

import java.io.IOException;

public class SoundCavityTightnessTest extends Activity implements View.OnClickListener {
    private static final String TAG = "SoundCavityTightnessTest";

    /**
     * Key sent to AudioSystemWrapper.getParameters; a reply equal to this same string is treated
     * as unsupported.
     */
    private static final String AUDIO_TEST_PARAMETER = "TFA98xxF0Impendance=1";

    /**
     * Message codes for mHandler: START_TEST begins playback, the next three take readings at 8, 9
     * and 10 seconds, and F0_RESULT_MESSAGE computes the verdict.
     */
    private static final int START_TEST = 0;
    private static final int F0_8S_MESSAGE = 1;
    private static final int F0_9S_MESSAGE = 2;
    private static final int F0_10S_MESSAGE = 3;
    private static final int F0_RESULT_MESSAGE = 4;

    private static final long ONE_SECOND_DELAY = 1000;

    /**
     * Per-product thresholds: the integer is the largest allowed deviation, in whole percent, of
     * the averaged reading from the initial one, and the decimal is the minimum for the third
     * decimal field of the reply. All range values equal the default 8, so only the decimal
     * threshold changes with the product.
     */
    private static final int F0_RANGE_STANDARD_14017 = 8;
    private static final double F0_IMP_INTER_PASS_RANGE_14017 = 1.00;

    private static final int F0_RANGE_STANDARD_14027 = 8;
    private static final double F0_IMP_INTER_PASS_RANGE_14027 = 1.55;

    private static final int F0_RANGE_STANDARD_14029 = 8;
    private static final double F0_IMP_INTER_PASS_RANGE_14029 = 2.12;

    //Default
    private static final int DEFAULT_F0_RANGE_STANDARD = 8;
    private static final double DEFAULT_F0_IMP_INTER_PASS_RANGE = 2.20;

    /**
     * Start at the defaults and are overwritten in onCreate only for the listed build product
     * names.
     */
    private int current_f0_range_standard = DEFAULT_F0_RANGE_STANDARD;
    private double current_fp_imp_inter_standard = DEFAULT_F0_IMP_INTER_PASS_RANGE;

    private static final int TestFile = R.raw.pink_noise;
    private MediaPlayer mediaplayer;

    private AudioManager mAudioManager = null;
    /**
     * Index 0 holds the initial value taken at 10 seconds, indices 1 to 3 the readings at 8, 9 and
     * 10 seconds.
     */
    private int[] f0Array = new int[4];
    /**
     * Overwritten by every parsed reply: the two integer fields and the three decimal fields, in
     * reply order.
     */
    private int[] f0tempArray = new int[2];
    private double[] imptempArray = new double[3];
    /**
     * Music stream volume saved before maximizing; -1 means nothing is saved, so restoreVolume
     * does nothing.
     */
    private int mStreaMVolume = -1;

    private LinearLayout f0_initial_layout;
    private LinearLayout f0_8s_layout;
    private LinearLayout f0_9s_layout;
    private LinearLayout f0_10s_layout;
    private LinearLayout f0_average_layout;
    private LinearLayout f0_imp_layout;
    private LinearLayout f0_fp_imp_layout;
    private LinearLayout f0_fp_imp_inter_layout;
    private Button start_test_btn;
    private TextView f0_initial_tv;
    private TextView f0_8s_tv;
    private TextView f0_9s_tv;
    private TextView f0_10s_tv;
    private TextView f0_average_tv;
    private TextView result_tv;
    private TextView f0_imp_tv;
    private TextView f0_fp_imp_tv;
    private TextView f0_fp_imp_inter_tv;
    private TextView sound_cavity_tightness_summary_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_cavity_tightness_test);

        // The fallback value matches no branch and keeps the defaults. Both chains test the same
        // names, so the two thresholds for a product come from the same group.
        String product_name = SystemProperties.get("ro.build.product", "unknown");
        if ("N5117".equals(product_name) || "N5110".equals(product_name)) {
            current_fp_imp_inter_standard = F0_IMP_INTER_PASS_RANGE_14029;
        } else if ("R7000".equals(product_name) || "R7007".equals(product_name) || "R7005".equals(product_name)) {
            current_fp_imp_inter_standard = F0_IMP_INTER_PASS_RANGE_14017;
        } else if ("R6007".equals(product_name)) {
            current_fp_imp_inter_standard = F0_IMP_INTER_PASS_RANGE_14027;
        }
        if ("N5117".equals(product_name) || "N5110".equals(product_name)) {
            current_f0_range_standard = F0_RANGE_STANDARD_14029;
        } else if ("R7000".equals(product_name) || "R7007".equals(product_name) || "R7005".equals(product_name)) {
            current_f0_range_standard = F0_RANGE_STANDARD_14017;
        } else if ("R6007".equals(product_name)) {
            current_f0_range_standard = F0_RANGE_STANDARD_14027;
        }
        sound_cavity_tightness_summary_tv = (TextView) findViewById(R.id.sound_cavity_tightness_summary);
        // Shows the active thresholds, so it must run after both chains above.
        sound_cavity_tightness_summary_tv.setText(getString(R.string.sound_cavity_tightness_summary,
                current_f0_range_standard, current_fp_imp_inter_standard));

        f0_initial_tv = (TextView) findViewById(R.id.f0_initial);
        f0_8s_tv = (TextView) findViewById(R.id.f0_8s);
        f0_9s_tv = (TextView) findViewById(R.id.f0_9s);
        f0_10s_tv = (TextView) findViewById(R.id.f0_10s);
        f0_average_tv = (TextView) findViewById(R.id.f0_average);
        result_tv = (TextView) findViewById(R.id.f0_result);
        f0_imp_tv = (TextView) findViewById(R.id.f0_imp_tv);
        f0_fp_imp_tv = (TextView) findViewById(R.id.f0_fp_imp_tv);
        f0_fp_imp_inter_tv = (TextView) findViewById(R.id.f0_fp_imp_inter_tv);
        f0_initial_layout = (LinearLayout) findViewById(R.id.f0_initial_layout);
        f0_8s_layout = (LinearLayout) findViewById(R.id.f0_8s_layout);
        f0_9s_layout = (LinearLayout) findViewById(R.id.f0_9s_layout);
        f0_10s_layout = (LinearLayout) findViewById(R.id.f0_10s_layout);
        f0_average_layout = (LinearLayout) findViewById(R.id.f0_average_layout);
        f0_imp_layout = (LinearLayout) findViewById(R.id.f0_imp_layout);
        f0_fp_imp_layout = (LinearLayout) findViewById(R.id.f0_fp_imp_layout);
        f0_fp_imp_inter_layout = (LinearLayout) findViewById(R.id.f0_fp_imp_inter_layout);

        start_test_btn = (Button) findViewById(R.id.start_test);
        start_test_btn.setOnClickListener(this);

        // One player per activity, reused by every run through reset in playMultimedia and
        // released in onDestroy.
        mediaplayer = new MediaPlayer();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void stopTest() {
        mHandler.removeMessages(F0_8S_MESSAGE);
        mHandler.removeMessages(F0_9S_MESSAGE);
        mHandler.removeMessages(F0_10S_MESSAGE);
        mHandler.removeMessages(F0_RESULT_MESSAGE);
        stopPlaying();
    }

    /**
     * Queries the audio system once and parses the reply into f0tempArray and imptempArray. On an
     * empty or echoed reply, or a parse failure, it cancels pending steps, stops playback, shows a
     * red message and re-enables the button; the handler case that called it still copies
     * f0tempArray afterwards, which then holds whatever it last held.
     */
    private void getSoundCavityTightnessValue() {
        String soundCavityTightnessStr = AudioSystemWrapper.getParameters(this,AUDIO_TEST_PARAMETER);
        Log.i(TAG, soundCavityTightnessStr);
        if (soundCavityTightnessStr.isEmpty()
                || AUDIO_TEST_PARAMETER.equals(soundCavityTightnessStr)) {
            Log.d(TAG, "not support\nTFA98xxF0Impendance");
            stopTest();
            result_tv.setVisibility(View.VISIBLE);
            result_tv.setText("NOT SUPPORT TFA98xxF0Impendance");
            result_tv.setTextColor(Color.RED);
            start_test_btn.setEnabled(true);
            return;
        }

        // Everything before index 17 is dropped and the rest split on semicolons; five fields are
        // needed, so a rest of 800;850;7.1;6.5;2.5 gives 800 and 850 as integers and 7.1, 6.5 and
        // 2.5 as decimals.
        String F0ImpStr = soundCavityTightnessStr.substring(17);
        String[] cavityTightnessValues = F0ImpStr.split(";");
        // A missing field or a non-number throws, and this catch handles both; fields parsed
        // before the failure keep their new values.
        try {
            f0tempArray[0] = Integer.parseInt(cavityTightnessValues[0]);
            f0tempArray[1] = Integer.parseInt(cavityTightnessValues[1]);
            imptempArray[0] = Double.parseDouble(cavityTightnessValues[2]);
            imptempArray[1] = Double.parseDouble(cavityTightnessValues[3]);
            imptempArray[2] = Double.parseDouble(cavityTightnessValues[4]);
        } catch (Exception ex) {
            Log.e(TAG, "invalid reply: " + ex);
            stopTest();
            result_tv.setVisibility(View.VISIBLE);
            result_tv.setText(R.string.fail);
            result_tv.setTextColor(Color.RED);
            start_test_btn.setEnabled(true);
            return;
        }
    }

    /**
     * Bound to the main looper so each step updates views on the UI thread, and held as one
     * instance so removeMessages in stopTest can cancel the delayed steps.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.i(TAG, "handle message : " + msg.what);
            switch (what) {
                case START_TEST:
                    playMultimedia(TestFile);
                    break;
                case F0_8S_MESSAGE:
                    // The 8 and 9 second steps keep only the second integer of the reply.
                    getSoundCavityTightnessValue();
                    f0Array[1] = f0tempArray[1];
                    f0_8s_layout.setVisibility(View.VISIBLE);
                    f0_8s_tv.setText("" + f0Array[1]);
                    break;
                case F0_9S_MESSAGE:
                    getSoundCavityTightnessValue();
                    f0Array[2] = f0tempArray[1];
                    f0_9s_layout.setVisibility(View.VISIBLE);
                    f0_9s_tv.setText("" + f0Array[2]);
                    break;
                case F0_10S_MESSAGE:
                    // Queued without delay, so the result runs right after this message, while the
                    // noise is still looping. Queued before the reading so that stopTest can cancel it.
                    mHandler.sendEmptyMessage(F0_RESULT_MESSAGE);
                    getSoundCavityTightnessValue();
                    f0Array[3] = f0tempArray[1];
                    f0_10s_layout.setVisibility(View.VISIBLE);
                    f0_10s_tv.setText("" + f0Array[3]);
                    // The initial value comes only from the first integer of the 10 second reply.
                    f0Array[0] = f0tempArray[0];
                    f0_initial_layout.setVisibility(View.VISIBLE);
                    f0_initial_tv.setText("" + f0Array[0]);
                    break;
                case F0_RESULT_MESSAGE:
                    // Stops the looping noise and restores the saved volume before the verdict is
                    // shown.
                    stopPlaying();
                    // Integer division truncates: readings 850, 851 and 853 sum to 2554 and
                    // average 851.
                    int average = (f0Array[1] + f0Array[2] + f0Array[3]) / 3;

                    f0_average_layout.setVisibility(View.VISIBLE);
                    f0_average_tv.setText(average + "");

                    result_tv.setVisibility(View.VISIBLE);
                    f0_imp_layout.setVisibility(View.VISIBLE);
                    f0_imp_tv.setText(imptempArray[0] + "");

                    f0_fp_imp_layout.setVisibility(View.VISIBLE);
                    f0_fp_imp_tv.setText(imptempArray[1] + "");

                    f0_fp_imp_inter_layout.setVisibility(View.VISIBLE);
                    f0_fp_imp_inter_tv.setText(imptempArray[2] + "");

                    // A zero initial value fails at once, which also keeps the percentage below
                    // from dividing by zero.
                    if (f0Array[0] != 0) {
                        // Deviation is in whole percent with integer division: initial 800 and
                        // average 850 give 50 * 100 / 800 = 6, which passes a range of 8 when the
                        // third decimal also reaches the threshold, such as 2.5 against 2.20.
                        if((Math.abs(average - f0Array[0]) * 100 / f0Array[0] <= current_f0_range_standard) &&
                                (imptempArray[2] >= current_fp_imp_inter_standard)) {
                            result_tv.setText(R.string.pass);
                            result_tv.setTextColor(Color.GREEN);
                        } else {
                            result_tv.setText(R.string.fail);
                            result_tv.setTextColor(Color.RED);
                        }
                    } else {
                        result_tv.setText(R.string.fail);
                        result_tv.setTextColor(Color.RED);
                    }
                    start_test_btn.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Hides every result row from the previous run and disables the button until the run ends
        // or fails, so another press cannot queue a second run on top of this one.
        if (v == start_test_btn) {
            Log.i(TAG, "Start Test");
            f0_initial_layout.setVisibility(View.GONE);
            f0_8s_layout.setVisibility(View.GONE);
            f0_9s_layout.setVisibility(View.GONE);
            f0_10s_layout.setVisibility(View.GONE);
            f0_average_layout.setVisibility(View.GONE);
            f0_imp_layout.setVisibility(View.GONE);
            f0_fp_imp_layout.setVisibility(View.GONE);
            f0_fp_imp_inter_layout.setVisibility(View.GONE);
            result_tv.setVisibility(View.GONE);
            start_test_btn.setEnabled(false);

            // Playback starts from the handler rather than here, so it runs after this click
            // returns.
            mHandler.sendEmptyMessage(START_TEST);
        }
    }

    /**
     * Starts the looping noise at full volume and schedules the three readings relative to the
     * moment playback starts. On a setup failure it restores the volume and re-enables the button;
     * no reading is scheduled then, because the scheduling follows start.
     */
    private void playMultimedia(int audiofile) {
        AssetFileDescriptor afd = null;

        try {
            // Volume is saved and raised before setup, which is why each catch calls
            // restoreVolume.
            setVolumeToMax();
            // reset returns the reused player to its idle state so a new data source can be set
            // after a previous run.
            mediaplayer.reset();
            afd = getResources().openRawResourceFd(audiofile);
            mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getDeclaredLength());
            mediaplayer.prepare();
            mediaplayer.setVolume(1, 1);
            // Looping keeps the noise playing past the 10 second reading until the result step
            // stops it.
            mediaplayer.setLooping(true);
            mediaplayer.start();

            mHandler.sendEmptyMessageDelayed(F0_8S_MESSAGE, ONE_SECOND_DELAY * 8);
            mHandler.sendEmptyMessageDelayed(F0_9S_MESSAGE, ONE_SECOND_DELAY * 9);
            mHandler.sendEmptyMessageDelayed(F0_10S_MESSAGE, ONE_SECOND_DELAY * 10);
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, ex.getMessage());
            restoreVolume();
            start_test_btn.setEnabled(true);
        } catch (IllegalStateException ex) {
            Log.i(TAG, ex.getMessage());
            restoreVolume();
            start_test_btn.setEnabled(true);
        } catch (IOException ex) {
            Log.i(TAG, ex.getMessage());
            restoreVolume();
            start_test_btn.setEnabled(true);
        } finally {
            // The descriptor is closed whether setup succeeded or not; afd stays null when the
            // failure came before it was opened.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ex) {
                    Log.e(TAG, "fail to close fd :" + afd);
                }
            }
        }
    }

    /**
     * Restores the volume first, then stops the player; stop may throw IllegalStateException when
     * the player is in a state that cannot be stopped, such as onPause before any run, and that is
     * logged and ignored.
     */
    private void stopPlaying() {
        restoreVolume();
        try {
            mediaplayer.stop();
        } catch (IllegalStateException ex) {
            Log.i(TAG, ex.getMessage());
        }
    }

    /**
     * Resets the saved value to -1 after restoring, so a later call, such as stopTest from onPause
     * after a finished run, leaves the volume alone.
     */
    private void restoreVolume() {
        if (mStreaMVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaMVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            mStreaMVolume = -1;
        }
    }

    /**
     * Saves the current music volume into mStreaMVolume, then sets the stream to its maximum;
     * FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound and vibration a volume change
     * can play.
     */
    private void setVolumeToMax() {
        mStreaMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button on return, since onPause may have cancelled a run that left it
        // disabled.
        start_test_btn.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending readings and result and stops playback, so nothing plays or updates
        // while the screen is hidden.
        stopTest();
    }

    @Override
    protected void onDestroy() {
        // Frees the player created in onCreate; it must not be used after this.
        mediaplayer.release();
        super.onDestroy();
    }
}
