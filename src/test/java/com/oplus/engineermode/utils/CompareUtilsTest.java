/*
 * Pins down CompareUtils.isInRange: a square bracket includes its bound, a round one excludes it,
 * and an interval string it cannot read matches no value.
 */
package com.oplus.engineermode.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The range rule that charge and aging specs are checked with.
 */
@RunWith(RobolectricTestRunner.class)
public class CompareUtilsTest {

    @Test
    public void boundsFollowTheBrackets() {
        assertTrue(CompareUtils.isInRange("[0,100)", 0));
        assertFalse(CompareUtils.isInRange("[0,100)", 100));
        assertFalse(CompareUtils.isInRange("(0,100]", 0));
        assertTrue(CompareUtils.isInRange("(0,100]", 100));
        assertTrue(CompareUtils.isInRange("(1.5,2.5]", 2.5f));
        assertFalse(CompareUtils.isInRange("(1.5,2.5]", 1.5f));
    }

    @Test
    public void malformedRangesMatchNothing() {
        assertFalse(CompareUtils.isInRange("", 1));
        assertFalse(CompareUtils.isInRange("0,100", 1));
        assertFalse(CompareUtils.isInRange("[1,]", 1));
        assertFalse(CompareUtils.isInRange("[a,2]", 1));
        // With a space after the comma the int overload returns false while the float overload
        // accepts 1f, so the two overloads read such a string differently.
        assertFalse(CompareUtils.isInRange("[0, 100)", 1));
        assertTrue(CompareUtils.isInRange("[0, 100)", 1f));
    }
}
