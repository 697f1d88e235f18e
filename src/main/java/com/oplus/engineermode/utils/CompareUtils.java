/*
 * Tests whether a number lies in an interval written as text, such as "[10,20)", where '(' or '['
 * opens the lower bound exclusively or inclusively and ')' or ']' closes the upper bound the same
 * way. The int and float overloads repeat the same steps: validate the brackets, split the inner
 * text on the comma, parse both bounds, then compare. Any malformed string yields false rather
 * than an exception.
 */
package com.oplus.engineermode.utils;

import android.text.TextUtils;

/**
 * Utils
 */
public class CompareUtils {
    private static final String TAG = "CompareUtils";
    private static final boolean DEBUG = false;

    private static final char BIGGER_CHAR = '(';
    private static final char SMALLER_CHAR = ')';
    private static final char BIGGER_AND_EQUAL_CHAR = '[';
    private static final char SMALLER_AND_EQUAL_CHAR = ']';

    /**
     * Verify is in range
     *
     * @param rang  rang string
     * @param value int value
     * @return the result of verify
     */
    public static boolean isInRange(String rang, int value) {
        boolean result = false;
        // isEmpty is tested first, so charAt is never called on an empty string; the string must
        // also contain a comma and have a recognised bracket at each end.
        boolean valid = !TextUtils.isEmpty(rang) && rang.contains(",") && (BIGGER_CHAR == rang.charAt(0)
                || BIGGER_AND_EQUAL_CHAR == rang.charAt(0)) && (SMALLER_CHAR == rang.charAt(rang.length() - 1)
                || SMALLER_AND_EQUAL_CHAR == rang.charAt(rang.length() - 1));
        if (!valid) {
            Log.e(TAG, "invalid range string");
            return false;
        }
        // Exactly two parts are required: "[1,2,3]" gives three and returns false, and "[5,]"
        // gives one because split drops trailing empty strings.
        String[] subRangs = rang.substring(1, rang.length() - 1).split(",");
        if (subRangs.length == 2) {
            result = true;
            int[] number = new int[2];
            try {
                for (int i = 0; i < subRangs.length; i++) {
                    // Integer.parseInt does not trim, so "[1, 2]" fails on " 2" and the result is
                    // false; "[,5]" fails on the empty first part.
                    number[i] = Integer.parseInt(subRangs[i]);
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException caught, " + e);
                result = false;
            }
            if (result) {
                // bigger
                result &= BIGGER_CHAR == rang.charAt(0) ? (value > number[0]) : (value >= number[0]);
                // smaller
                result &= SMALLER_CHAR == rang.charAt(rang.length() - 1)
                        ? (value < number[1]) : (value <= number[1]);
            }
        }
        return result;
    }

    /**
     * Verify is in range
     *
     * @param rang  rang string
     * @param value float value
     * @return the result of verify
     */
    public static boolean isInRange(String rang, float value) {
        boolean result = false;
        boolean valid = !TextUtils.isEmpty(rang) && rang.contains(",") && (BIGGER_CHAR == rang.charAt(0)
                || BIGGER_AND_EQUAL_CHAR == rang.charAt(0)) && (SMALLER_CHAR == rang.charAt(rang.length() - 1)
                || SMALLER_AND_EQUAL_CHAR == rang.charAt(rang.length() - 1));
        if (!valid) {
            Log.e(TAG, "invalid range string");
            return false;
        }
        String[] subRangs = rang.substring(1, rang.length() - 1).split(",");
        if (subRangs.length == 2) {
            result = true;
            float[] number = new float[2];
            try {
                for (int i = 0; i < subRangs.length; i++) {
                    // Float.parseFloat trims surrounding whitespace, so unlike the int overload
                    // "[1.5, 2.5]" parses.
                    number[i] = Float.parseFloat(subRangs[i]);
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException caught, " + e);
                result = false;
            }
            if (result) {
                // bigger
                result &= BIGGER_CHAR == rang.charAt(0) ? (value > number[0]) : (value >= number[0]);
                // smaller
                result &= SMALLER_CHAR == rang.charAt(rang.length() - 1)
                        ? (value < number[1]) : (value <= number[1]);
            }
        }
        return result;
    }

}
