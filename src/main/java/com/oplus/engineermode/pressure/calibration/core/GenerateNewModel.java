/*
 * Reshapes the built-in reference table model_params to fit measured channel data and returns the
 * result as a new template. generateModel scales each measured column so its largest value is
 * 1024, the peak height every table column has, and finds each table column's peak row with
 * findPeakPos. findPos then sorts every table row into before the first peak, past the last peak,
 * or between two neighbouring peaks. Each case gets its own correction, applied column by column
 * into a fresh output array.
 */
package com.oplus.engineermode.pressure.calibration.core;

import android.util.Log;

import java.util.Arrays;

/**
 * 根据参考模型和实测各通道峰值数据，生成新的模板
 * */
public class GenerateNewModel {

    private static GenerateNewModel instance = new GenerateNewModel();

    public static GenerateNewModel getInstance() {
        return instance;
    }

    /**
     * One row per position and one column per channel; each column peaks at exactly 1024, at rows
     * 8, 21, 37, 63 and 73 for columns 0 to 4, so findPos sees ascending peaks.
     */
    public static final double[][] model_params = new double[][]{
            {661, 186, -46, -31, -26},
            {723, 221, -48, -34, -30},
            {795, 271, -46, -30, -24},
            {851, 304, -43, -33, -33},
            {907, 338, -33, -34, -33},
            {952, 386, -26, -32, -31},
            {989, 442, -18, -32, -27},
            {1008, 496, -9, -33, -37},
            {1024, 544, 6, -33, -34},
            {1022, 592, 23, -32, -34},
            {1016, 650, 46, -33, -39},
            {988, 709, 66, -33, -39},
            {959, 758, 88, -32, -44},
            {917, 797, 115, -33, -42},
            {872, 842, 145, -33, -34},
            {811, 887, 180, -30, -36},
            {751, 927, 214, -29, -37},
            {686, 962, 252, -25, -40},
            {622, 991, 295, -21, -31},
            {552, 1006, 339, -18, -34},
            {484, 1018, 383, -15, -34},
            {414, 1024, 435, -9, -32},
            {350, 1023, 483, -3, -35},
            {285, 1007, 532, 1, -31},
            {225, 984, 588, 6, -32},
            {174, 962, 640, 17, -28},
            {124, 930, 692, 29, -25},
            {77, 883, 746, 38, -18},
            {28, 837, 797, 48, -17},
            {-9, 791, 846, 61, -14},
            {-44, 734, 888, 75, -11},
            {-69, 681, 926, 93, -1},
            {-92, 634, 956, 112, 3},
            {-122, 575, 976, 131, 5},
            {-138, 517, 1000, 157, 18},
            {-148, 467, 1018, 181, 27},
            {-167, 417, 1023, 204, 29},
            {-184, 372, 1024, 232, 38},
            {-193, 326, 1017, 264, 51},
            {-200, 280, 1005, 296, 63},
            {-204, 239, 990, 328, 75},
            {-207, 208, 968, 365, 102},
            {-209, 178, 943, 405, 121},
            {-215, 143, 909, 440, 133},
            {-215, 118, 879, 478, 155},
            {-216, 93, 844, 518, 170},
            {-215, 73, 807, 562, 199},
            {-215, 50, 767, 601, 222},
            {-215, 29, 726, 638, 241},
            {-210, 11, 685, 679, 267},
            {-205, -4, 644, 720, 299},
            {-207, -20, 603, 758, 323},
            {-209, -37, 554, 794, 358},
            {-208, -51, 514, 831, 388},
            {-208, -60, 477, 863, 418},
            {-200, -73, 437, 894, 458},
            {-199, -82, 400, 927, 496},
            {-190, -89, 359, 953, 533},
            {-179, -93, 322, 977, 579},
            {-182, -102, 292, 1000, 618},
            {-185, -110, 261, 1012, 657},
            {-175, -111, 225, 1019, 697},
            {-178, -114, 196, 1023, 737},
            {-170, -118, 166, 1024, 779},
            {-159, -116, 147, 1015, 829},
            {-162, -118, 126, 1003, 858},
            {-158, -120, 103, 986, 898},
            {-145, -115, 85, 963, 952},
            {-150, -116, 67, 933, 961},
            {-142, -118, 53, 897, 990},
            {-142, -117, 33, 858, 1012},
            {-138, -114, 18, 822, 1021},
            {-137, -115, 7, 776, 1023},
            {-125, -112, -2, 729, 1024},
            {-133, -107, -5, 682, 1012},
            {-123, -106, -18, 634, 992},
            {-119, -106, -22, 586, 968},
            {-108, -102, -30, 538, 939},
            {-103, -99, -27, 494, 902},
            {-109, -102, -31, 444, 858},
            {-100, -90, -31, 401, 810},
            {-106, -93, -42, 355, 762},
    };

    private GenerateNewModel() {
    }

    /**
     * Needs ascending peak rows: returns -1 before the first, -2 at or past the last, else i with
     * peak i <= x < peak i+1; with peaks 8, 21, 37, 63, 73, row 30 gives 1 and row 73 gives -2.
     */
    private int findPos(int x, int[] peakChannelPos) {
        if (x < peakChannelPos[0]) {
            return -1;   //小于第一个峰位置
        } else if (x >= peakChannelPos[peakChannelPos.length - 1]) {
            return -2;   //超过右边界
        }

        for (int i = 0; i < peakChannelPos.length - 1; i++) {
            if (x >= peakChannelPos[i] && x < (peakChannelPos[i + 1])) {
                return i;
            }
        }

        return -3;
    }

    /**
     * Row k of the normalized input stands for the measured values at the k-th peak, so updateData
     * needs at least five rows and five columns for this table; the peak rows of the output come
     * out equal to those measurements.
     */
    public double[][] generateModel(short[][] updateData) {
        short[][] t0 = normalize(updateData);
        Log.i("GenerateNewModel", "generateModel: " + Arrays.deepToString(updateData) + "," + Arrays.deepToString(t0));
        double[][] params = model_params;

        double[][] output = new double[params.length][params[0].length];
        int[] peakChannelPos = findPeakPos(model_params);

        // 对每列进行运算
        for (int col = 0; col < params[0].length; col++) {
            for (int row = 0; row < params.length; row++) {
                int pos = findPos(row, peakChannelPos);

                // Rows outside the peaks keep the table's shape, shifted by the
                // measured-minus-table offset at the nearest end peak: column 0, row 0 with
                // t0[0][0]=1000 gives 661 + 1000 - 1024 = 637. Rows given -3 stay 0.0.
                if (pos == -3) {
                    continue;
                } else if (pos == -1) {
                    // 如果pos=-1,说明当前的row小于第一个峰值的位置
                    output[row][col] = params[row][col] + t0[0][col] - params[peakChannelPos[0]][col];
                } else if (pos == -2) {
                    //超出最后右边的峰值
                    output[row][col] = params[row][col] + t0[params[0].length - 1][col]
                            - params[peakChannelPos[peakChannelPos.length - 1]][col];
                } else {
                    //处于某两个峰之间，使用两条直线式的公式
                    double y1 = params[peakChannelPos[pos]][col];
                    double y2 = params[peakChannelPos[pos + 1]][col];
                    double t0_existing = t0[pos][col];
                    double t0_new = t0[pos + 1][col];
                    double target_val = params[row][col];
                    double y_diff = y1 - y2;

                    // With near-equal peak values the division below would blow up, so the two end
                    // offsets are blended by row distance instead; at the left peak this gives
                    // exactly t0_existing.
                    if (Math.abs(y_diff) <= 5) {
                        output[row][col] = target_val + ((t0_existing - y1) * (peakChannelPos[pos + 1] - row)
                                + (t0_new - y2) * (row - peakChannelPos[pos])) / (peakChannelPos[pos + 1] - peakChannelPos[pos]);

                    } else {
                        // Linear map in value space sending y1 to t0_existing and y2 to t0_new;
                        // e.g. column 0 between rows 8 and 21 has y1=1024, y2=414, and with
                        // t0_existing=1024, t0_new=400, row 10 (table 1016) gives (409600 - 423936
                        // + 624*1016)/610 ≈ 1015.8.
                        output[row][col] = (y1 * t0_new - y2 * t0_existing + (t0_existing - t0_new) * target_val) / y_diff;
                    }
                }
            }
        }
        return output;
    }

    //归一化
    private short[][] normalize(short[][] updateData) {
        short[][] normalize = new short[updateData.length][updateData[0].length];

        // Each column is scaled on its own; the cast truncates toward zero, so 333 in a column
        // whose maximum is 1000 becomes 340.99, stored as 340.
        for (int col = 0; col < updateData[0].length; col++) {
            short max = updateData[0][col];
            // 寻找这一列数据的最大值
            for (int row = 0; row < updateData.length; row++) {
                if (updateData[row][col] > max) {
                    max = updateData[row][col];
                }
            }

            //按这一列的最大值缩放到1024
            for (int row = 0; row < updateData.length; row++) {
                double rate = 1024.0 / max;
                normalize[row][col] = ((short) (updateData[row][col] * rate));
            }
        }
        return normalize;
    }


    /**
     * Returns, per column, the first row holding its largest value; strict > keeps the earliest
     * row on ties.
     */
    private int[] findPeakPos(double[][] matrix) {
        int[] peaks = new int[matrix[0].length];

        for (int col = 0; col < matrix[0].length; col++) {
            int pos = 0;
            double max = Integer.MIN_VALUE;

            for (int row = 0; row < matrix.length; row++) {
                if (matrix[row][col] > max) {
                    max = matrix[row][col];
                    pos = row;
                }
            }
            peaks[col] = pos;
        }
        return peaks;
    }

}
