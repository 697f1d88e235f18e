/*
 * Static helpers for the pressure module's sample buffers. They slice a LinkedList of short rows
 * into a 2D array, sort each column, average a range of rows or of one row, and format arrays and
 * joins as text. The shorter list2Array overloads call the five-argument form with all rows and
 * the first row's width. getAvg on a matrix likewise defaults to all rows. Nothing holds state,
 * and the mm/px pair converts with one constant factor.
 */
package com.oplus.engineermode.pressure;

import android.util.DisplayMetrics;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

public class Utils {
    /**
     * Swaps from both ends toward the middle in place. With an odd length the middle element stays
     * put, so {1,2,3} becomes {3,2,1} after a single swap.
     */
    public static void reverse(short[] a) {
        for (int i = 0; i < a.length / 2; i ++)  {
            short temp = a[i];
            a[i] = a[a.length  - 1 - i];
            a[a.length  - 1 - i] = temp;
        }
    }

    public static short[][] list2Array(LinkedList<short[]> list) {
        // The width comes from the first row, so an empty list throws NoSuchElementException from
        // getFirst.
        return list2Array(list, 0, list.size(), 0, list.getFirst().length);
    }

    public static short[][] list2Array(LinkedList<short[]> list, int startRow, int endRow) {
        return list2Array(list, startRow, endRow, 0, list.getFirst().length);
    }

    public static short[][] list2Array(LinkedList<short[]> list,
                                       int startRow, int endRow,
                                       int startColumn, int endColumn) {
        // The result is (endRow-startRow) by (endColumn-startColumn). A negative size throws
        // NegativeArraySizeException from Array.newInstance.
        short[][] arrays = (short[][]) Array.newInstance(short.class, endRow - startRow, endColumn - startColumn);
        // Copying the list into an array once lets each row be read by index instead of walking
        // the linked list.
        short[][] listArray = list.toArray(new short[list.size()][]);

        if (endColumn - startColumn >= 0) {
            for (int i = 0; i < endRow - startRow; i++) {
                // Row startRow+i, columns startColumn to endColumn-1, lands in row i from column
                // 0. For example, rows 2..5 and columns 1..3 give a 3x2 result.
                System.arraycopy(listArray[startRow + i], startColumn, arrays[i], 0, endColumn - startColumn);
            }
        }
        return arrays;
    }

    /**
     * Each column is sorted ascending on its own, in place, so a row's values no longer stay
     * together. The width comes from row 0, so every row needs at least that many entries.
     */
    public static void sort(short[][] array) {
        for (int i = 0; i < array[0].length; i++) {
            short[] colItems = new short[array.length];
            for (int j = 0; j < array.length; j++) {
                colItems[j] = array[j][i];
            }
            java.util.Arrays.sort(colItems);
            for (int j = 0; j < array.length; j++) {
                array[j][i] = colItems[j];
            }
        }
    }

    /**
     * The sum goes into a long so many shorts cannot overflow, then the result truncates toward
     * zero: {1,2,2} over 0..3 gives 5/3 = 1. An empty range (start == end) divides a long by zero
     * and throws ArithmeticException.
     */
    public static short getAvg(short[] data, int start, int end) {
        long sum = 0;
        for (int i = start; i < end; i++) {
            sum += (long) data[i];
        }

        return (short) (sum / (end - start));
    }

    public static double[] getAvg(short[][] data) {
        return getAvg(data, 0, data.length);
    }

    /**
     * Gives the per-column mean of rows start to end-1, with the width taken from row 0. An empty
     * range gives NaN in every column (0.0/0) rather than throwing.
     */
    public static double[] getAvg(short[][] data, int start, int end) {
        double[] avg = new double[data[0].length];
        for (int i = start; i < end; i++) {
            for (int j = 0; j < data[0].length; j++) {
                avg[j] += data[i][j];
            }
        }
        for (int i = 0; i < avg.length; i++) {
            avg[i] /= (end - start);
        }

        return avg;
    }

    /**
     * Every row, the last one included, is followed by ", ", so {{1},{2}} gives "[[1], [2], ]".
     */
    public static String arraysToString(short[][] data) {
        if (data == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            builder.append(Arrays.toString(data[i])).append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    public static String arraysToString(short[] data) {
        if (data == null) {
            return "null";
        }
        return Arrays.toString(data);
    }

    public static String arraysToString(double[] data, String format) {
        if (data == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            // Locale.ENGLISH keeps '.' as the decimal point whatever the device locale.
            builder.append(String.format(Locale.ENGLISH, format, data[i]));
            if (i != data.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public static String arraysToString(float[] data, String format) {
        if (data == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            builder.append(String.format(Locale.ENGLISH, format, data[i]));
            if (i != data.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public static String arraysToString(float[] data, String format, int multiple) {
        if (data == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < data.length; i++) {
            // Each value is scaled before formatting, so 0.5 with multiple 10 and "%.1f" prints
            // 5.0.
            builder.append(String.format(Locale.ENGLISH, format, data[i] * multiple));
            if (i != data.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * The separator goes only between elements, and an empty array gives an empty string.
     */
    public static String strJoin(String strJoin, String[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            builder.append(array[i]);
            if (i != array.length - 1) {
                builder.append(strJoin);
            }
        }
        return builder.toString();
    }

    public static String strJoin(String strJoin, int[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            builder.append(array[i]);
            if (i != array.length - 1) {
                builder.append(strJoin);
            }
        }
        return builder.toString();
    }

    // Fixed pixels-per-millimetre factor; the display metrics are not used
    public static float mm2px(float mm, DisplayMetrics dm) {
        return mm * 15.649452F;
    }

    public static float px2mm(float px, DisplayMetrics dm) {
        // Divides by the same factor mm2px multiplies by, so px2mm(mm2px(x)) returns x up to float
        // rounding.
        return px / 15.649452F;
    }
}
