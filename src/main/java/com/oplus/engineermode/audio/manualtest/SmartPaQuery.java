/*
 * Reads diagnostics from a smart amplifier on request. A button click posts a delayed message to a
 * main-thread Handler. Handling that message fetches an audio parameter holding impedance and
 * temperature, then scans a kernel debugfs register dump for five register lines and shows each
 * value in its own TextView. The same Handler starts and stops looped playback of a raw clip on
 * one reused MediaPlayer, with mStarted tracking whether playback is on. Each read ends by posting
 * a stop message and re-enabling the button. onPause drops pending messages and stops playback,
 * and onDestroy releases the player.
 */
package com.oplus.engineermode.audio.manualtest;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AudioSystemWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SmartPaQuery extends Activity implements View.OnClickListener{

    private static final String TAG = "SmartPaQuery";
    /**
     * If this file cannot be opened or read, the IOException is logged and the register views keep
     * whatever text they showed before.
     */
    private static final String REGISTER_INFO_PATH = "/sys/kernel/debug/regmap/8-0036/registers";
    private static final String REGISTER_0x00 = "00";
    private static final String REGISTER_0x04 = "04";
    private static final String REGISTER_0x07 = "07";
    private static final String REGISTER_0x09 = "09";
    private static final String REGISTER_0x80 = "80";

    private TextView mImpedanceTv = null;
    private TextView mTemperatureTv = null;
    private TextView mRegister00Tv = null;
    private TextView mRegister04Tv = null;
    private TextView mRegister07Tv = null;
    private TextView mRegister09Tv = null;
    private TextView mRegister80Tv = null;
    private Button mReadSmartPaInfoBtn = null;
    private static final int CAUSE_WAKEUP_SMARTPA = 100;
    private static final int RELEASE_SMARTPA = 101;
    private static final int GET_REGISTER_PARAMETER = 103;
    /**
     * Time in milliseconds between a click and the actual read.
     */
    private static final int GET_REGISTER_PARAMETER_DELAY_MILLIS = 500;
    /**
     * Set by startPlaying and cleared by stopPlaying, so repeated start or stop messages do
     * nothing after the first.
     */
    private boolean mStarted = false;

    private static final int Mp3File = R.raw.audio_beijing;
    private MediaPlayer mMediaplayer;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update views
     * directly. The file read below also runs on that thread.
     */
    private Handler  mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage : "+msg.what);
            if (msg.what == CAUSE_WAKEUP_SMARTPA) {
                startPlaying();
            } else if (msg.what == RELEASE_SMARTPA) {
                stopPlaying();
            } else if (msg.what == GET_REGISTER_PARAMETER) {
                String result = AudioSystemWrapper.getParameters(SmartPaQuery.this,"emsmartpareadimpedance");
                Log.d(TAG, "AudioSystemWrapper.getParameters(emsmartpareadimpedance) : " + result);
                // Requiring more than 23 characters guarantees that substring(23) leaves at least
                // one character.
                if (result != null && result.length() > 23) {
                    String sub_result = result.substring(23);
                    Log.d(TAG, "sub_result : " + sub_result);
                    if (sub_result != null && sub_result.length() > 0) {
                        // For example, a remainder of "a:b" shows "a" as impedance and "b" as
                        // temperature.
                        String[] values = sub_result.split(":");
                        if (values != null && values.length > 0) {
                            try {
                                mImpedanceTv.setText(values[0]);
                                mTemperatureTv.setText(values[1]);
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                mImpedanceTv.setText(sub_result);
                                mTemperatureTv.setText("get parameter failed!!!");
                                Log.e(TAG, "NumberFormatException:" + e.getMessage());
                            }
                        }
                    }
                } else {
                    // Reached when the query returns null or 23 characters or fewer.
                    mImpedanceTv.setText("get parameter failed!!!");
                    mTemperatureTv.setText("get parameter failed!!!");
                }

                BufferedReader reader = null;
                try {
                    File file = new File(REGISTER_INFO_PATH);
                    reader = new BufferedReader(new FileReader(file));
                    String line = null;
                    // Each line goes to the first prefix it starts with, tested in the order 00,
                    // 04, 07, 09, 80. A later line with the same prefix overwrites the text shown
                    // earlier.
                    while ((line = reader.readLine()) != null) {
                        if (line != null && line.startsWith(REGISTER_0x00)) {
                            mRegister00Tv.setText(line);
                        } else if (line != null && line.startsWith(REGISTER_0x04)) {
                            mRegister04Tv.setText(line);
                        } else if (line != null && line.startsWith(REGISTER_0x07)) {
                            mRegister07Tv.setText(line);
                        } else if (line != null && line.startsWith(REGISTER_0x09)) {
                            mRegister09Tv.setText(line);
                        } else if (line != null && line.startsWith(REGISTER_0x80)) {
                            mRegister80Tv.setText(line);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "read smart pa register io exception:" + e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(TAG, "read smart pa register io close exception :" + e.getMessage());
                        }
                    }
                }
                // Ends any playback started for this read. stopPlaying does nothing if mStarted is
                // false.
                mHandler.sendEmptyMessage(RELEASE_SMARTPA);
                // Re-enabled only here and in onResume. This pairs with the disable in onClick.
                mReadSmartPaInfoBtn.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view == mReadSmartPaInfoBtn) {
            // Disabled until the read finishes, so the user cannot queue extra reads.
            mReadSmartPaInfoBtn.setEnabled(false);
            // Checking first ensures at most one read is pending at a time.
            if (!mHandler.hasMessages(GET_REGISTER_PARAMETER)) {
                mHandler.sendEmptyMessageDelayed(GET_REGISTER_PARAMETER, GET_REGISTER_PARAMETER_DELAY_MILLIS);
            }
        }
    }

    private void startPlaying() {
        Log.i(TAG, "startPlaying");
        if (!mStarted) {
            mStarted = true;
            if (mMediaplayer != null) {
                playMultimedia(R.raw.audio_beijing);
            }
        }

    }

    private void stopPlaying() {
        if (mStarted) {
            // stop() throws IllegalStateException when the player never reached a started or
            // prepared state, for example after prepare failed. mStarted is cleared either way.
            try {
                if (mMediaplayer != null) {
                    mMediaplayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.i(TAG, e.getMessage());
            }
            mStarted = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_pa_query);
        // Created once and reused. playMultimedia resets it before each new data source.
        mMediaplayer = new MediaPlayer();
        mImpedanceTv = (TextView) findViewById(R.id.impedance);
        mTemperatureTv = (TextView) findViewById(R.id.temperature);
        mRegister00Tv = (TextView) findViewById(R.id.smart_pa_00);
        mRegister04Tv = (TextView) findViewById(R.id.smart_pa_04);
        mRegister07Tv = (TextView) findViewById(R.id.smart_pa_07);
        mRegister09Tv = (TextView) findViewById(R.id.smart_pa_09);
        mRegister80Tv = (TextView) findViewById(R.id.smart_pa_80);
        mReadSmartPaInfoBtn = (Button) findViewById(R.id.read_smart_pa_info);
        mReadSmartPaInfoBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If a pending read is removed here, the button stays disabled until onResume re-enables
        // it.
        mHandler.removeMessages(CAUSE_WAKEUP_SMARTPA);
        mHandler.removeMessages(RELEASE_SMARTPA);
        mHandler.removeMessages(GET_REGISTER_PARAMETER);
        stopPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button in case onPause cancelled a read that would have re-enabled it.
        mReadSmartPaInfoBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes the null checks in startPlaying and stopPlaying skip the
        // released player.
        if (mMediaplayer != null) {
            mMediaplayer.release();
            mMediaplayer = null;
        }
    }

    /**
     * Plays a raw audio resource in a loop.
     *
     * @param filePath Raw resource id of the audio
     */
    private void playMultimedia(int filePath) {
        AssetFileDescriptor fd = null;
        try {
            // reset returns the player to the idle state, which setDataSource requires even when
            // the player was playing or had failed.
            mMediaplayer.reset();

            fd = getResources().openRawResourceFd(filePath);
            // The descriptor can point into the package file, so the start offset and declared
            // length select just the clip's bytes.
            mMediaplayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());

            mMediaplayer.setLooping(true);
            // prepare is synchronous and blocks the calling thread, which is the main thread here,
            // until the clip is ready.
            mMediaplayer.prepare();
            mMediaplayer.setVolume(1.0f, 1.0f);
            mMediaplayer.start();
        } catch (Exception e) {
            Log.i(TAG,  e.getMessage());
        } finally {
            // Closing right after setDataSource has returned is allowed, because MediaPlayer keeps
            // its own reference to the data.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + fd);
                }
            }
        }
    }

}
