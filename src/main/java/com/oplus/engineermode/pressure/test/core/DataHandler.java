/*
 * Collects per-channel sensor frames into an unpressed buffer and a pressing buffer, and turns
 * them into one TestOutput with trimmed averages and their difference. The caller picks the buffer
 * with setCollectDataType and the channel with setChannel, feeds frames through collectData, then
 * calls getTestOutput once enough frames have arrived. The unpressed buffer is a sliding window of
 * the newest 80 frames, while the pressing buffer stops accepting frames once full. getTestOutput
 * keeps 40 frames from each buffer, sorts them by the selected channel, drops the 10 lowest and 10
 * highest, averages each channel and subtracts unpressed from pressed. Both buffers are emptied
 * after a complete result, but not after an early error return.
 */
package com.oplus.engineermode.pressure.test.core;

import com.oplus.engineermode.pressure.test.event.SensorEvent;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

public class DataHandler {
    private static final int CH_NUM = 4;

    /**
     * Collection modes for setCollectDataType; under NONE, or any other value, collectData
     * discards every frame.
     */
    public static final int NONE = 0;
    public static final int UNPRESSED = 1;
    public static final int PRESSING = 2;
    /**
     * Frames kept from each buffer before trimming; 40 rows minus 10 from each end leaves 20 rows
     * to average.
     */
    public static final int pressingRealWinSize = 40;
    public static final int pressingWinSize = 120;
    public static final int unPressWinSize = 80;
    /**
     * Must stay above 20, because cutData removes 20 rows and cutDataAvg reads row 0 of what
     * remains; a value of 80 or more keeps the whole unpressed window.
     */
    public int unPressRealWinSize = 40;
    private int collectDataType = NONE;
    private int ch = 0;

    private LinkedList<short[]> unPressRawDataList = new LinkedList<>();
    private LinkedList<short[]> pressRawDataList = new LinkedList<>();

    public void reset() {
        collectDataType = NONE;
        pressRawDataList.clear();
        unPressRawDataList.clear();
    }

    public void setCollectDataType(int types) {
        collectDataType = types;
    }

    /**
     * pos indexes into each frame, so it must lie within the frame length (0 to 3 for frames built
     * by EventFactory) or the sort throws.
     */
    public void setChannel(int pos) {
        ch = pos;
    }

    public void collectData(SensorEvent event) {
        short[] mRawData = event.getRawData();

        switch (collectDataType) {
            case UNPRESSED:
                unPressRawDataList.offerLast(mRawData);
                // Sliding window: the 81st frame pushes out the oldest one, so the list always
                // holds the newest 80.
                if (unPressRawDataList.size() > unPressWinSize) {
                    unPressRawDataList.pollFirst();
                }
                break;
            case PRESSING:
                // The size check runs before the add, so the list grows to at most 121 frames and
                // ignores later ones until it is cleared.
                if (pressRawDataList.size() <= pressingWinSize) {
                    pressRawDataList.offerLast(mRawData);
                }
                break;
            case NONE:
                break;
            default:
                break;
        }
    }

    public TestOutput getTestOutput(short stdGrams) {
        TestOutput mTestOutput = new TestOutput();

        mTestOutput.setStdGrams(stdGrams);
        mTestOutput.setChannel(ch);

        // errCode 0 and 1 tell which buffer is short, and the buffers are left intact so
        // collection can continue; a complete result keeps TestOutput's default errCode of -1.
        if (unPressRawDataList.size() < unPressWinSize) {
            mTestOutput.setErrCode(0);
            return mTestOutput;
        }

        if (pressRawDataList.size() < pressingWinSize) {
            mTestOutput.setErrCode(1);
            return mTestOutput;
        }

        short[] unPressDataAvg = null;
        short[] pressDataAvg = null;
        // Once both size checks have passed, both key-frame calls return true, so both averages
        // and diff are always set past this point.
        if (getFrontKeyFrames(unPressRawDataList)) {
            short[][] unPressRawData = list2Array(unPressRawDataList);
            // sort by the selected channel
            sort(unPressRawData, new int[]{ch});
            // Of 40 sorted frames, rows 10 to 29 remain, so 20 rows feed the average.
            unPressRawData = cutData(unPressRawData, 10);
            unPressDataAvg = cutDataAvg(unPressRawData);
            mTestOutput.setUnPressDataArray(unPressRawData);
            mTestOutput.setUnPressDataAvg(unPressDataAvg);
        }

        if (getRearKeyFrames(pressRawDataList)) {
            short[][] pressRawData = list2Array(pressRawDataList);
            // sort by the selected channel
            sort(pressRawData, new int[]{ch});
            pressRawData = cutData(pressRawData, 10);
            pressDataAvg = cutDataAvg(pressRawData);
            mTestOutput.setPressDataArray(pressRawData);
            mTestOutput.setPressDataAvg(pressDataAvg);
        }

        if (unPressDataAvg != null && pressDataAvg != null) {
            short[] diff = getDiff(unPressDataAvg, pressDataAvg);
            mTestOutput.setDiff(diff);
        }

        // Only reached on a complete result; collectDataType is unchanged, so new frames keep
        // arriving into the emptied buffers.
        pressRawDataList.clear();
        unPressRawDataList.clear();
        return mTestOutput;
    }

    // keeps the oldest unPressRealWinSize frames
    private boolean getFrontKeyFrames(LinkedList<short[]> queue) {
        int size = queue.size();
        if (size >= unPressWinSize) {
            // Trims the queue in place; with the usual 80 frames, 40 are removed from the tail,
            // which leaves the first 40 received.
            int cap = size - unPressRealWinSize;
            while (cap-- > 0) {
                queue.removeLast();
            }
            return true;
        } else {
            return false;
        }
    }

    // keeps the newest pressingRealWinSize frames
    private boolean getRearKeyFrames(LinkedList<short[]> queue) {
        int size = queue.size();
        if (size >= pressingWinSize) {
            // With 121 frames, 81 are removed from the head, which leaves the last 40 received.
            int cap = size - pressingRealWinSize;
            while (cap-- > 0) {
                queue.removeFirst();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The rows are the frame arrays themselves, not copies.
     */
    private short[][] list2Array(LinkedList<short[]> queue) {
        int queueSize = queue.size();
        short[][] array = new short[queueSize][];
        for (int i = 0; i < queueSize; i++) {
            array[i] = queue.get(i);
        }
        return array;
    }

    /**
     * Per-column mean over all rows; the long sum avoids short overflow and the division truncates
     * toward zero, so 3, 4 and 4 average to 3.
     */
    private short[] getAvg(short[][] dataMatrix) {
        int M = dataMatrix.length;
        int N = dataMatrix[0].length;
        short[] ret = new short[N];

        for (int i = 0; i < N; i++) {
            long sum = 0;
            for (int j = 0; j < M; j++) {
                sum += dataMatrix[j][i];
            }
            ret[i] = (short) (sum / M);
        }
        return ret;
    }

    // drops cap rows from each end
    private short[][] cutData(short[][] data, int cap) {
        // arraycopy replaces the freshly allocated rows with the input's row references, so the
        // result shares frames with data; data needs more than 2 * cap rows.
        int M = data.length - cap * 2;
        int N = data[0].length;
        short[][] ret = new short[M][N];
        System.arraycopy(data, cap, ret, 0, ret.length);
        return ret;
    }

    /**
     * Orders rows ascending by the channels in items, checked in turn; Arrays.sort on objects is
     * stable, so equal rows keep their arrival order.
     */
    private void sort(short[][] rawData, int[] items) {
        Arrays.sort(rawData, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                short[] h1 = (short[]) o1;
                short[] h2 = (short[]) o2;
                for (int item : items) {
                    if (h1[item] > h2[item]) {
                        return 1;
                    } else if (h1[item] < h2[item]) {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Copies column 0 of each row into a matrix with one column.
     */
    private short[][] getCurGroupData(short[][] data) {
        short[][] curGroupData = new short[data.length][1];
        for (int i = 0; i < data.length; i++) {
            curGroupData[i][0] = data[i][0];
        }
        return curGroupData;
    }

    /**
     * Uses the same truncating per-column mean as getAvg; an empty matrix throws at dataMatrix[0].
     */
    private short[] cutDataAvg(short[][] dataMatrix) {
        int N = dataMatrix[0].length;
        short[] ret = new short[N];

        for (int i = 0; i < N; i++) {
            long sum = 0;
            for (short[] shorts : dataMatrix) {
                sum += shorts[i];
            }
            ret[i] = (short) (sum / dataMatrix.length);
        }
        return ret;
    }

    /**
     * Pressed minus unpressed per channel, cast to short: 350 and 100 give 250, while a difference
     * beyond the short range wraps.
     */
    private short[] getDiff(short[] raw, short[] pressRaw) {
        int N = raw.length;
        short[] ret = new short[N];
        for (int i = 0; i < N; i++) {
            ret[i] = (short) (pressRaw[i] - raw[i]);
        }
        return ret;
    }
}
