/*
 * onStartCommand enters the foreground first and then dispatches on the operation extra.
 * startRecord and stopRecord share the file, recorder and virtual display fields, and a non-null
 * mRecordFile marks a recording in progress. The file stays locked from startRecord until
 * stopRecord unlocks it. onDestroy also calls stopRecord, so the lock is returned if the service
 * is torn down mid-recording.
 */
package com.oplus.engineermode.log;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.io.File;

/**
 * Records the screen for the run log capture: on start_record it takes the record file's lock and
 * records a virtual display mirroring the screen into it; on stop_record it stops, returns the
 * file and stops itself. Started as a foreground service by ScreenRecordUtils.
 */
public class ScreenRecordService extends Service {
    /**
     * Intent extra key and its two accepted values; any other value, or a null intent, only puts
     * the service in the foreground.
     */
    public static final String KEY_FOR_OPERATION = "operation";
    public static final String VALUE_FOR_START_RECORD = "start_record";
    public static final String VALUE_FOR_STOP_RECORD = "stop_record";

    private static final String TAG = "ScreenRecordService";
    private static final int NOTIFICATION_ID = 1002;
    private static final int FRAME_RATE = 30;
    /**
     * 6 * 1000 * 1000 = 6,000,000 bits per second.
     */
    private static final int BIT_RATE = 6 * 1000 * 1000;

    private File mRecordFile;
    private MediaRecorder mRecorder;
    private VirtualDisplay mVirtualDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
        // Called on every command, stop included, because ScreenRecordUtils always starts this
        // service with startForegroundService, which requires startForeground soon after.
        startForeground(NOTIFICATION_ID, new Notification.Builder(this, TAG)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .build());
        String operation = intent == null ? null : intent.getStringExtra(KEY_FOR_OPERATION);
        Log.d(TAG, "operation: " + operation);
        if (VALUE_FOR_START_RECORD.equals(operation)) {
            startRecord();
        } else if (VALUE_FOR_STOP_RECORD.equals(operation)) {
            stopRecord();
            stopSelf();
        }
        // The system will not recreate the service after killing it, so a killed recording is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecord();
        super.onDestroy();
    }

    private void startRecord() {
        // A second start while recording is ignored.
        if (mRecordFile != null) {
            return;
        }
        // Blocks, polling, while another holder owns the lock; the delete then discards any
        // earlier recording.
        mRecordFile = ScreenRecordUtils.obtainScreenRecordFileAndLock(this);
        mRecordFile.delete();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mRecorder = new MediaRecorder(this);
        try {
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            mRecorder.setVideoFrameRate(FRAME_RATE);
            mRecorder.setVideoEncodingBitRate(BIT_RATE);
            mRecorder.setOutputFile(mRecordFile);
            // prepare must come before getSurface, so the virtual display is created only after
            // it.
            mRecorder.prepare();
            // Auto-mirror makes the virtual display show the screen's content, drawn at full
            // screen size into the recorder's surface.
            mVirtualDisplay = getSystemService(DisplayManager.class).createVirtualDisplay(TAG,
                    metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                    mRecorder.getSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
            mRecorder.start();
        } catch (Exception e) {
            // On failure mRecordFile stays set, so a later stopRecord still releases the recorder
            // and returns the lock.
            Log.e(TAG, "start record error: " + e.getMessage());
        }
    }

    private void stopRecord() {
        if (mRecordFile == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // no frames were recorded: the file holds no valid record
            Log.e(TAG, "stop record error: " + e.getMessage());
            mRecordFile.delete();
        }
        // Release runs whether or not stop succeeded, and the fields are cleared before unlocking
        // so a new start can begin.
        mRecorder.release();
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        mRecorder = null;
        mRecordFile = null;
        ScreenRecordUtils.returnScreenRecordFileAndUnlock(this);
    }
}
