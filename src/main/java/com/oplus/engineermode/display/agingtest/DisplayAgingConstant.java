/*
 * Holds the display aging picture sequence twice, as an ArrayList and as an int array, with the
 * same eleven drawable IDs in the same order. DisplayAging indexes the array and uses the list
 * only for its size in a log line.
 */
package com.oplus.engineermode.display.agingtest;

import com.oplus.engineermode.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DisplayAgingConstant {

    public static final ArrayList<Integer> DISPLAY_PICTURE_LIST = new ArrayList<>(Arrays.asList(
            R.drawable.display_red, R.drawable.display_green, R.drawable.display_blue,
            R.drawable.display_black, R.drawable.display_line1, R.drawable.display_line2,
            R.drawable.display_pointer1, R.drawable.display_pointer2,
            R.drawable.display_black, R.drawable.display_black, R.drawable.display_black));
    /**
     * The cycle runs through solid colours, then line and pointer patterns, then three black
     * entries.
     */
    public static final int[] DISPLAY_PICTURE_LIST_ID = {
            R.drawable.display_red, R.drawable.display_green, R.drawable.display_blue,
            R.drawable.display_black, R.drawable.display_line1, R.drawable.display_line2,
            R.drawable.display_pointer1, R.drawable.display_pointer2,
            R.drawable.display_black, R.drawable.display_black, R.drawable.display_black};
}
