/*
 * Starts and stops two services of this app, an MMI server and an OFCP server, in answer to shell
 * commands. Each start first stops any running instance, checking up to five times at 500 ms
 * intervals, and gives up if it keeps seeing the service. It then starts the service and polls
 * again to confirm it came up. The MMI server counts as ready once it publishes a non-empty port
 * in a system property, which is cleared beforehand; the OFCP server counts as ready once it shows
 * as running. Unknown commands return a result built with false.
 */
package com.oplus.engineermode.assistant.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.mmi.connector.AutoTestServer;
import com.oplus.engineermode.ofcp.connector.OFCPServer;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

public class MMIServerAssistant extends EngineerShellCommand {
    private static final String TAG = "MMIServerAssistant";
    /**
     * Maximum rounds for each stop or readiness poll.
     */
    private static final int SERVICE_DETECT_TIMES = 5;
    /**
     * Sleep between rounds in milliseconds; five rounds bound a poll at about 2.5 s.
     */
    private static final int SERVICE_DETECT_DELAY_PER_ROUND = 500;

    public MMIServerAssistant(Context context) {
        super(context);
    }

    @Override
    protected EngineerShellCommandResult onCommand(String command) {
        switch (command) {
            case "--execute_start_mmi": {
                // The port property is emptied before the start so that a value left by an earlier
                // server is not mistaken for this one's port.
                SystemProperties.set("sys.oplus.eng.mmi.port", "");
                Intent mmiServer = new Intent();
                ComponentName mmiServerComponentName = new ComponentName(mContext.getPackageName(), AutoTestServer.class.getName());
                mmiServer.setComponent(mmiServerComponentName);

                boolean isServiceReady = false;
                int loopCount = 0;
                // stop any running mmi server before starting a new one
                do {
                    if (ApplicationUtils.isServiceInstanceRunning(mContext, mmiServerComponentName)) {
                        Log.i(TAG, "mmi server found, try stop first");
                        mContext.stopService(mmiServer);
                        SystemClock.sleep(SERVICE_DETECT_DELAY_PER_ROUND);
                        isServiceReady = true;
                    } else {
                        isServiceReady = false;
                    }
                    ++loopCount;
                } while (isServiceReady && loopCount < SERVICE_DETECT_TIMES);

                // The flag records whether the last round still found the service running, so
                // after five rounds that each found and stopped it the start is refused without a
                // further check.
                if (isServiceReady) {
                    return new EngineerShellCommandResult(true, "FAIL:Stop MMI Server Fail");
                }

                // startService returns the component it reached, or null when it could not start
                // it; equals with a null argument is false, so that case reports a launch failure.
                if (mmiServerComponentName.equals(mContext.startService(mmiServer))) {
                    String port = "";
                    loopCount = 0;
                    // Polls the port property and sleeps 500 ms after every read, the one that
                    // finds the port included, so a port seen on the third read returns after
                    // about 1.5 s.
                    do {
                        port = SystemProperties.get("sys.oplus.eng.mmi.port", "");
                        Log.i(TAG, String.format(Locale.US, "%d - port = %s", loopCount, port));
                        Log.i(TAG, "port = " + port);
                        if (!TextUtils.isEmpty(port)) {
                            Log.i(TAG, "mmi server found");
                            isServiceReady = true;
                        }
                        ++loopCount;
                        SystemClock.sleep(SERVICE_DETECT_DELAY_PER_ROUND);
                    } while (!isServiceReady && loopCount < SERVICE_DETECT_TIMES);

                    if (isServiceReady) {
                        return new EngineerShellCommandResult(true, "OK:Launch MMI Server Success, Port=" + port);
                    } else {
                        return new EngineerShellCommandResult(true, "FAIL:MMI Server Not Found");
                    }
                } else {
                    return new EngineerShellCommandResult(true, "FAIL:Launch MMI Server Fail");
                }
            }
            case "--execute_stop_mmi": {
                Intent mmiServer = new Intent();
                ComponentName mmiServerComponentName = new ComponentName(mContext.getPackageName(), AutoTestServer.class.getName());
                mmiServer.setComponent(mmiServerComponentName);
                boolean isServiceRunning = false;
                int loopCount = 0;
                // Unlike the start path, this loop sleeps every round, so even a service that was
                // never running costs one 500 ms wait before success is reported.
                do {
                    if (ApplicationUtils.isServiceInstanceRunning(mContext, mmiServerComponentName)) {
                        Log.i(TAG, "mmi server found, try stop first");
                        mContext.stopService(mmiServer);
                        isServiceRunning = true;
                    } else {
                        isServiceRunning = false;
                    }
                    ++loopCount;
                    SystemClock.sleep(SERVICE_DETECT_DELAY_PER_ROUND);
                } while (isServiceRunning && loopCount < SERVICE_DETECT_TIMES);

                // Failure means the service was still seen running on the fifth round.
                return isServiceRunning ? new EngineerShellCommandResult(true, "FAIL:Stop MMI Server Fail") : new EngineerShellCommandResult(true, "OK:Stop MMI Server Success");
            }
            case "--execute_launch_ofcp": {
                Intent ofcpServer = new Intent();
                ComponentName ofcpServerComponentName = new ComponentName(mContext.getPackageName(), OFCPServer.class.getName());

                ofcpServer.setComponent(ofcpServerComponentName);
                int loopCount = 0;
                boolean isServiceReady = false;
                do {
                    if (ApplicationUtils.isServiceInstanceRunning(mContext, ofcpServerComponentName)) {
                        Log.i(TAG, "ofcp server found, try stop first");
                        mContext.stopService(ofcpServer);
                        SystemClock.sleep(SERVICE_DETECT_DELAY_PER_ROUND);
                        isServiceReady = true;
                    } else {
                        isServiceReady = false;
                    }
                    ++loopCount;
                } while (isServiceReady && loopCount < SERVICE_DETECT_TIMES);

                if (isServiceReady) {
                    return new EngineerShellCommandResult(true, "FAIL:Stop OFCP Server Fail");
                }

                // For OFCP, readiness is judged by the service showing as running rather than by a
                // port, and the poll below sleeps only after a failed check.
                ComponentName cn = mContext.startService(ofcpServer);
                if (ofcpServerComponentName.equals(cn)) {
                    isServiceReady = false;
                    loopCount = 0;
                    do {
                        if (ApplicationUtils.isServiceInstanceRunning(mContext, ofcpServerComponentName)) {
                            isServiceReady = true;
                            Log.i(TAG, "ofcp server found");
                        } else {
                            SystemClock.sleep(SERVICE_DETECT_DELAY_PER_ROUND);
                        }
                        ++loopCount;
                    } while (!isServiceReady && loopCount < SERVICE_DETECT_TIMES);
                    return isServiceReady ? new EngineerShellCommandResult(true, "OK:Launch OFCP Server Success") : new EngineerShellCommandResult(true, "FAIL:OFCP Server Not Found");
                } else {
                    return new EngineerShellCommandResult(true, "FAIL:Launch OFCP Server Fail");
                }
            }
            case "--execute_stop_ofcp": {
                Intent ofcpServer = new Intent();
                ComponentName ofcpServerComponentName = new ComponentName(mContext.getPackageName(), OFCPServer.class.getName());

                ofcpServer.setComponent(ofcpServerComponentName);
                int loopCount = 0;
                boolean isServiceReady = false;
                // Same stop loop as in the launch command, with the result reported directly; a
                // service found on the first check and gone on the second reports success after
                // one sleep.
                do {
                    if (ApplicationUtils.isServiceInstanceRunning(mContext, ofcpServerComponentName)) {
                        Log.i(TAG, "ofcp server found, try stop first");
                        mContext.stopService(ofcpServer);
                        SystemClock.sleep(SERVICE_DETECT_DELAY_PER_ROUND);
                        isServiceReady = true;
                    } else {
                        isServiceReady = false;
                    }
                    ++loopCount;
                } while (isServiceReady && loopCount < SERVICE_DETECT_TIMES);

                return isServiceReady ? new EngineerShellCommandResult(true, "FAIL:Stop OFCP Server Fail") : new EngineerShellCommandResult(true, "OK:Stop OFCP Server Success");
            }
            default:
                // Unrecognized commands get a result built with false, unlike every OK and FAIL
                // reply above, which passes true.
                return new EngineerShellCommandResult(false, "NOT SUPPORT COMMAND");
        }
    }
}
