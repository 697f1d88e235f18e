/*
 * Sends a fixed sequence of display commands through ShellCommandUtils on its own thread. After
 * 1.5 s it runs the vrr_oti command, then 0.5 s later the timing command unless timingFps is -1.
 * After another 0.5 s come the mini-fps commands: a single one runs once, while two or more are
 * cycled until stopThread is called.
 */
package com.oplus.engineermode.screencomponent.framerate.utils;

import android.util.Log;

import java.util.ArrayList;

public class CmdExecThread extends Thread {
    private String minifps_cmd;
    private String timingfps_cmd;
    private String vrr_oti_cmd;
    private int miniFps;
    private int timingFps;
    private ArrayList<String> miniFpslistCmdList;
    private int switchTime;
    /**
     * Set by stopThread from another thread; the loop checks it only between full passes over the
     * command list.
     */
    private boolean isStop = false;

    /**
     * CmdExecThread.
     *
     * @param vrr_oti_cmd           vrr_oti_cmd
     * @param timingfps_cmd         timingfps_cmd
     * @param minifps_cmd           minifps_cmd
     * @param miniFps               miniFps
     * @param timingFps             timingFps
     * @param miniFpslistCmdList    miniFpslistCmdList
     * @param switchTime            switchTime
     */
    public CmdExecThread(String vrr_oti_cmd, String timingfps_cmd, String minifps_cmd,
                         int miniFps, int timingFps, ArrayList<String> miniFpslistCmdList,
                         int switchTime) {
        super();
        this.minifps_cmd = minifps_cmd;
        this.timingfps_cmd = timingfps_cmd;
        this.vrr_oti_cmd = vrr_oti_cmd;
        this.miniFps = miniFps;
        this.timingFps = timingFps;
        this.miniFpslistCmdList = miniFpslistCmdList;
        this.switchTime = switchTime;
    }

    @Override
    public void run() {
        try {
            sleep(1500);
            Log.d(Constant.TAG, "timing_fps cmd:" + timingfps_cmd);
            Log.d(Constant.TAG, "vrr_oti_cmd cmd:" + vrr_oti_cmd);
            Log.d(Constant.TAG, "mini_fps cmd list:" + miniFpslistCmdList);

            ShellCommandUtils.getInstance().execShellCommand(vrr_oti_cmd);
            sleep(500);

            if (timingFps != -1) {
                ShellCommandUtils.getInstance().execShellCommand(timingfps_cmd);
            }
            sleep(500);

            // An empty list ends the thread right after the timing step.
            if (!miniFpslistCmdList.isEmpty()) {
                if (miniFpslistCmdList.size() == 1) {
                    ShellCommandUtils.getInstance().execShellCommand(miniFpslistCmdList.get(0));
                } else {
                    // Cycles through the list with switchTime seconds after each command; three
                    // commands with switchTime 2 send one command every 2 s and a full round every
                    // 6 s.
                    while (!isStop) {
                        for (String cmd : miniFpslistCmdList) {
                            ShellCommandUtils.getInstance().execShellCommand(cmd);
                            sleep(switchTime * 1000);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // The interrupt from stopThread usually lands in a sleep, which throws and leaves
            // through here instead of waiting for the loop check.
            Log.e(Constant.TAG, "CmdExecThread thread interrupt and stop!");
        }
        Log.e(Constant.TAG, "CmdExecThread thread auto stop!");
    }

    /**
     * stopThread.
     */
    public void stopThread() {
        isStop = true;
        // The flag alone would end the loop only after a full round; the interrupt cuts the
        // current sleep short.
        interrupt();
    }
}
