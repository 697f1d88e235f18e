/*
 * Front end for NativePWDTest that starts the test on a static single-thread executor and forwards
 * stop and pause requests. It also polls the test's static progress on a second single-thread
 * executor, posting a callback to the main thread about every 100 ms. Because both executors are
 * static, test runs from all instances run one after another, and so do polling loops.
 */
package com.oplus.engineermode.security.sdk.teeutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PWDTest {

    public PWDTest(Context context) {
        nativePWDTest = new NativePWDTest(context);
    }

    private static final ExecutorService nativeTestExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final NativePWDTest nativePWDTest;
    private volatile boolean activityDead = false;

    public void setActivityDead(boolean activityDead) {
        this.activityDead = activityDead;
    }

    /**
     * Posts the callback at once and then every 100 ms. It stops when activityDead is set or an
     * interrupt arrives. It also stops when NativePWDTest.isInTest reads false, and in that case
     * it posts one last update so the receiver sees the finished state.
     */
    public void addCallback(UpdateCallback callback) {
        callbackExecutor.execute(() -> {
            while (true) {
                handler.post(callback);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                Log.d("UpdateCallback", "run: activityDead = " + activityDead + " NativePWDTest.isInTest = " + NativePWDTest.isInTest);
                if (activityDead) {
                    break;
                }
                if (!NativePWDTest.isInTest) {
                    handler.post(callback);
                    break;
                }
            }
        });
    }

    /**
     * The default run reads the static test state and hands it to updateState, so implementers
     * only write updateState. It runs on the main thread when posted by addCallback.
     */
    public interface UpdateCallback extends Runnable {
        @Override
        default void run() {
            Log.d("UpdateCallback", "run: NativePWDTest.isInTest = " + NativePWDTest.isInTest + " NativePWDTest.getIndex() = " +
                    NativePWDTest.getIndex() + "NativePWDTest.getRealPWD() = " + NativePWDTest.getRealPWD());
            updateState(NativePWDTest.isInTest, NativePWDTest.getIndex(), NativePWDTest.getRealPWD());
        }

        void updateState(boolean isInTest, int index, String token);
    }

    /**
     * Stops the test; unlike pause, run still removes the PIN on its way out.
     */
    public void removeCallback() {
        nativePWDTest.setShouldStop(true);
    }

    /**
     * Stops the test and leaves the current PIN set.
     */
    public void pause() {
        nativePWDTest.stopAndNotClearPWD();
    }

    public void startTest() {
        nativeTestExecutor.execute(nativePWDTest);
    }

    /**
     * shouldStop is never reset, so this stays true once either stop method is called. A later
     * startTest on the same instance then runs no change or check rounds.
     */
    public boolean isStopped() {
        return nativePWDTest.isShouldStop();
    }
}
