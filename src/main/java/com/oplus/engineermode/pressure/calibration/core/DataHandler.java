/*
 * Collects raw multi-channel pressure frames in two phases and turns them into a CalibrateOutput.
 * The caller picks the phase with setCollectDataType and then passes each sensor event to
 * collectData. Unpressed frames are kept as a sliding window of the newest 80, while pressing
 * frames are kept only up to the first 121. getCalibrateOutput keeps the oldest 40 of the
 * unpressed window and the last 40 pressing frames, sorts each set by the chosen channel and drops
 * the 10 lowest and the 10 highest rows. It then averages each column and subtracts the unpressed
 * averages from the pressing ones. Both lists are emptied after a full computation but are left as
 * they are when data is short.
 */
package com.oplus.engineermode.pressure.calibration.core;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.pressure.calibration.event.SensorEvent;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

public class DataHandler {
    private static final String TAG = "pressure-DataHandler";
    private static final int CH_NUM = 4;

    public static final int NONE = 0;
    public static final int UNPRESSED = 1;
    public static final int PRESSING = 2;

    public static final int unPressWinSize = 80;
    public static final int pressingWinSize = 120;
    /**
     * Frames kept from each phase before trimming; after cutData removes 10 rows from each end, 20
     * rows are averaged.
     */
    public static final int unPressRealWinSize = 40;
    public static final int pressingRealWinSize = 40;

    private int collectDataType = NONE;
    private int ch = 0;
    private LinkedList<short[]> unPressRawDataList = new LinkedList<>();
    private LinkedList<short[]> pressRawDataList = new LinkedList<>();

    public void reset() {
        collectDataType = NONE;
        unPressRawDataList.clear();
        pressRawDataList.clear();
    }

    public void setCollectDataType(int type) {
        Log.i(TAG, "collectDataType = " + type);
        collectDataType = type;
    }

    public void setChannel(int channel) {
        ch = channel;
    }

    public void collectData(SensorEvent sensorEvent) {
        short[] data = sensorEvent.getRawData();
        switch (collectDataType) {
            case UNPRESSED:
                unPressRawDataList.offerLast(data);
                // Adding before trimming keeps at most unPressWinSize frames, always the newest
                // ones.
                if (unPressRawDataList.size() > unPressWinSize) {
                    unPressRawDataList.pollFirst();
                }
                break;
            case PRESSING:
                // The size is checked before adding, so the list stops at pressingWinSize + 1 =
                // 121 frames, and later pressing frames are dropped rather than replacing older
                // ones.
                if (pressRawDataList.size() <= pressingWinSize) {
                    pressRawDataList.offerLast(data);
                }
                break;
            default:
                break;
        }
    }

    public CalibrateOutput getCalibrateOutput(short stdGrams, int channel) {
        CalibrateOutput calibrateOutput = new CalibrateOutput();
        calibrateOutput.setStdGrams(stdGrams);
        calibrateOutput.setChannel(channel);
        // With 80 unpressed and 121 pressing frames both checks pass; with 79 unpressed frames the
        // output carries only grams, channel and error 0, and both lists stay as they are.
        if (unPressRawDataList.size() < unPressWinSize) {
            Log.i(TAG, "unpress data not enough, " + unPressRawDataList.size() + " < " + unPressWinSize);
            calibrateOutput.setErrCode(0);
            return calibrateOutput;
        } else if (pressRawDataList.size() < pressingWinSize) {
            Log.i(TAG, "press data not enough, " + pressRawDataList.size() + " < " + pressingWinSize);
            calibrateOutput.setErrCode(1);
            return calibrateOutput;
        }

        short[] unPressAvg = null;
        short[] pressAvg = null;
        // Both trim helpers return true at this point because the sizes were checked above.
        boolean unPressGetFrames = getFrontKeyFrames(unPressRawDataList);
        if (unPressGetFrames) {
            short[][] unPressRawData = list2Array(unPressRawDataList);
            // Unpressed rows are sorted by the requested channel's column; pressing rows are
            // sorted the same way.
            sort(unPressRawData, new int[]{channel});
            unPressRawData = cutData(unPressRawData, 10);
            unPressAvg = cutDataAvg(unPressRawData);

            calibrateOutput.setUnPressDataArray(unPressRawData);
            calibrateOutput.setUnPressDataAvg(unPressAvg);
        }

        boolean pressGetFrames = getRearKeyFrames(pressRawDataList);
        if (pressGetFrames) {
            short[][] pressingRawData = list2Array(pressRawDataList);
            sort(pressingRawData, new int[]{channel});
            pressingRawData = cutData(pressingRawData, 10);
            pressAvg = cutDataAvg(pressingRawData);

            calibrateOutput.setPressDataArray(pressingRawData);
            calibrateOutput.setPressDataAvg(pressAvg);
        }

        if (unPressAvg != null && pressAvg != null) {
            // Difference is taken per column as pressing minus unpressed; averages of 1000 and
            // 1250 give 250.
            calibrateOutput.setDiff(getDiff(unPressAvg, pressAvg));
        }

        // After this, a second call without new data reports error 0.
        unPressRawDataList.clear();
        pressRawDataList.clear();
        return calibrateOutput;
    }

    /**
     * Trims an unpressed list in place to its first unPressRealWinSize frames, so 80 frames lose
     * their last 40; returns false and leaves the list untouched when fewer than unPressWinSize
     * frames are held.
     */
    private boolean getFrontKeyFrames(LinkedList<short[]> list) {
        int count = list.size();

        if (count >= unPressWinSize) {
            count -= unPressRealWinSize;
            while (count-- > 0) {
                list.removeLast();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Trims a pressing list in place to its last pressingRealWinSize frames, so 121 frames lose
     * their first 81; returns false and leaves the list untouched when fewer than pressingWinSize
     * frames are held.
     */
    private boolean getRearKeyFrames(LinkedList<short[]> list) {
        int count = list.size();

        if (count >= pressingWinSize) {
            count -= pressingRealWinSize;
            while (count-- > 0) {
                list.removeFirst();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Copies row references only, so the array rows are the same short arrays that the list holds.
     */
    private short[][] list2Array(LinkedList<short[]> list) {
        int size = list.size();

        short[][] buf = new short[size][];
        for (int i = 0; i < size; i++) {
            buf[i] = list.get(i);
        }
        return buf;
    }

    private short[] getAvg(short[][] data) {
        int n = data.length;
        int m = data[0].length;

        long tmp;
        short[] avg = new short[m];
        for (int j = 0; j < m; j++) {
            tmp = 0;
            for (int i = 0; i < n; i++) {
                tmp += data[i][j];
            }
            avg[j] = (short) (tmp / n);
        }
        return avg;
    }

    /**
     * Drops gap rows from each end of sorted data and needs at least 2 * gap rows; from 40 rows
     * with gap 10, rows 10 to 29 remain. The rows that Array.newInstance allocates are overwritten
     * by arraycopy with the original row references.
     */
    private short[][] cutData(short[][] data, int gap) {
        int n = data.length - gap * 2;
        int m = data[0].length;

        short[][] out = (short[][]) Array.newInstance(short.class, n, m);
        System.arraycopy(data, gap, out, 0, out.length);
        return out;
    }

    /**
     * Orders rows ascending by each column in idx in turn, with later columns breaking ties; rows
     * that compare equal keep their order because Arrays.sort on objects is stable.
     */
    private void sort(short[][] data, int[] idx) {
        Arrays.sort(data, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                short[] m = (short[]) o1;
                short[] n = (short[]) o2;
                for (int i = 0; i < idx.length; i++) {
                    int ii = idx[i];
                    if (m[ii] > n[ii]) {
                        return 1;
                    } else if (m[ii] < n[ii]) {
                        return -1;
                    } else {
                        continue;
                    }
                }
                return 0;
            }
        });
    }

    private short[][] getCurGroupData(short[][] data) {
        short[][] pressDataGroups = new short[data.length][1];

        for (int i = 0; i < data.length; i++) {
            pressDataGroups[i][0] = data[i][0];
        }
        return pressDataGroups;
    }

    /**
     * Sums each column in a long and divides as an integer, truncating toward zero, so 101 and 102
     * average to 101.
     */
    private short[] cutDataAvg(short[][] data) {
        int m = data[0].length;

        short[] avgData = new short[m];

        for (int j = 0; j < m; j++) {
            long sum = 0;
            for (short[] datum : data) {
                sum += datum[j];
            }
            avgData[j] = (short) (sum / data.length);
        }
        return avgData;
    }

    /**
     * press must be at least as long as unPress; each difference is narrowed to short, so a result
     * outside the short range wraps around.
     */
    private short[] getDiff(short[] unPress, short[] press) {
        int size = unPress.length;
        short[] diff = new short[size];

        for (int i = 0; i < size; i++) {
            diff[i] = (short) (press[i] - unPress[i]);
        }
        return diff;
    }
}
