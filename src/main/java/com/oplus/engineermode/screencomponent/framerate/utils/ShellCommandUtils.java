/*
 * Runs shell commands through sh -c on a single HandlerThread while one is bound, so commands
 * posted from any thread run one at a time in posting order. Otherwise execShellCommand blocks its
 * caller until the command ends. Each command's merged output is logged line by line, then its
 * exit code.
 */
package com.oplus.engineermode.screencomponent.framerate.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the display test shell commands (cmd device_state, service call SurfaceFlinger, ...) one
 * after another. bindService starts the worker that runs them in order, off the caller's thread;
 * while none is bound a command runs on the caller's thread.
 */
public class ShellCommandUtils {
    private static ShellCommandUtils sInstance;

    private Context mContext;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    private ShellCommandUtils() {
    }

    public static synchronized ShellCommandUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ShellCommandUtils();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Repeated binds keep the existing worker.
     */
    public synchronized void bindService() {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread("ShellCommand");
            // The thread must be started first: HandlerThread.getLooper returns null for a thread
            // that is not alive.
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
        }
    }

    public synchronized void unBindService() {
        if (mWorkerThread != null) {
            // quitSafely lets the commands already posted finish before the thread stops; clearing
            // the fields makes later commands run on the caller's thread.
            mWorkerThread.quitSafely();
            mWorkerThread = null;
            mWorkerHandler = null;
        }
    }

    /**
     * The lock only guards the choice of thread: a posted command runs later on the worker, while
     * an inline one runs inside the lock and holds other callers until it ends.
     */
    public synchronized void execShellCommand(final String cmd) {
        if (mWorkerHandler != null) {
            mWorkerHandler.post(() -> runCommand(cmd));
        } else {
            runCommand(cmd);
        }
    }

    private static void runCommand(String cmd) {
        Log.d(Constant.TAG, "exec: " + cmd);
        try {
            // Merging stderr into stdout lets one reader drain both, so the process cannot stall
            // on a full error pipe.
            Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.d(Constant.TAG, line);
                }
            }
            // waitFor comes after the output is read to its end, so the process is not left
            // blocked on unread output while waiting.
            Log.d(Constant.TAG, "exit " + process.waitFor() + ": " + cmd);
        } catch (IOException e) {
            Log.e(Constant.TAG, "exec failed: " + cmd, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the worker thread or caller still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
