/*
 * Tests whether a number lies in an interval written as a string such as "[10,20)": '(' excludes
 * the lower bound and '[' includes it, ')' excludes the upper bound and ']' includes it. The int
 * and float overloads share the same checks and differ only in how the bounds are parsed. Any
 * malformed string gives false instead of throwing.
 */
package com.oplus.engineermode.core.sdk.utils;

import android.text.TextUtils;

public class CompareUtils {
    private static final String TAG = "CompareUtils";
    private static final boolean DEBUG = false;
    private static final char SMALLER_CHAR = ')';
    private static final char BIGGER_CHAR = '(';
    private static final char SMALLER_AND_EQUAL_CHAR = ']';
    private static final char BIGGER_AND_EQUAL_CHAR = '[';

    /** Check whether the integer is within the given range.
     *
     * @param rangeStr The integer range)
     * @param testCase The integer you want to check
     * @return true if testCase is within the given range, false otherwise.
     */
    public static boolean isInRange(String rangeStr, int testCase) {
        // Rejects strings that are empty, lack a comma, or do not start with '(' or '[' and end
        // with ')' or ']'.
        if (TextUtils.isEmpty(rangeStr) || !rangeStr.contains(",")
                || ((BIGGER_CHAR !=  rangeStr.charAt(0)) && (BIGGER_AND_EQUAL_CHAR != rangeStr.charAt(0)))
                || ((SMALLER_CHAR != rangeStr.charAt(rangeStr.length() - 1))
                && (SMALLER_AND_EQUAL_CHAR != rangeStr.charAt(rangeStr.length() - 1)))) {
            Log.e(TAG, "invalid range string");
            return false;
        }

        boolean result = true;
        // Strips the brackets and splits on commas, so "[1,5)" gives "1" and "5"; "[1,2,3]" gives
        // three parts and fails, and "[1,]" gives one part because split drops trailing empty
        // strings.
        String rangeArray[] = rangeStr.substring(1, rangeStr.length() - 1).split(",");
        if (rangeArray.length != 2) {
            result = false;
        } else {
            int min = 0;
            int max = 0;
            try {
                // Integer.parseInt does not trim, so "[1, 5]" fails on " 5" and returns false; an
                // empty part such as in "[,5]" also fails here.
                min = Integer.parseInt(rangeArray[0]);
                max = Integer.parseInt(rangeArray[1]);
            } catch (NumberFormatException e) {
                result = false;

                Log.i(TAG, "NumberFormatException caught, " + e);
            }

            if (result) {
                // Example: for "(10,20]", 10 fails because 10 > 10 is false, while 20 passes since
                // 20 > 10 and 20 <= 20; if min exceeds max, no value passes.
                result &= (BIGGER_CHAR == rangeStr.charAt(0)) ? testCase > min : testCase >= min;
                result &= (SMALLER_CHAR == rangeStr.charAt(rangeStr.length() - 1))
                        ? testCase < max : testCase <= max;
            }
        }

        if (DEBUG) {
            Log.i(TAG, "isInRange() " + result + ":" + rangeStr + "," + testCase);
        }

        return result;
    }

    /**
     * Check whether the float is within the given range.
     *
     * @param rangeStr The float range)
     * @param testCase The float you want to check
     * @return true if testCase is within the given range, false otherwise.
     */
    public static boolean isInRange(String rangeStr, float testCase) {
        if (TextUtils.isEmpty(rangeStr) || !rangeStr.contains(",")
                || ((BIGGER_CHAR != rangeStr.charAt(0)) && (BIGGER_AND_EQUAL_CHAR != rangeStr.charAt(0)))
                || ((SMALLER_CHAR != rangeStr.charAt(rangeStr.length() - 1))
                && (SMALLER_AND_EQUAL_CHAR != rangeStr.charAt(rangeStr.length() - 1)))) {
            Log.e(TAG, "invalid range string");
            return false;
        }

        boolean result = true;
        String[] rangeArray = rangeStr.substring(1, rangeStr.length() - 1).split(",");
        if (rangeArray.length != 2) {
            result = false;
        } else {
            float min = 0;
            float max = 0;
            try {
                // Unlike the int version, Float.parseFloat ignores surrounding spaces, so "[1, 5]"
                // parses here; a "NaN" bound makes every comparison false.
                min = Float.parseFloat(rangeArray[0]);
                max = Float.parseFloat(rangeArray[1]);
            } catch (NumberFormatException e) {
                result = false;

                Log.i(TAG, "NumberFormatException caught, " + e);
            }

            if (result) {
                // Example: for "[0.5,1.5)", 0.5 passes since 0.5 >= 0.5 and 0.5 < 1.5, while 1.5
                // fails the strict upper check.
                result &= (BIGGER_CHAR == rangeStr.charAt(0)) ? testCase > min : testCase >= min;
                result &= (SMALLER_CHAR == rangeStr.charAt(rangeStr.length() - 1))
                        ? testCase < max : testCase <= max;
            }
        }

        if (DEBUG) {
            Log.i(TAG, "isInRange() " + result + ":" + rangeStr + "," + testCase);
        }

        return result;
    }
}
