package com.oplus.engineermode.aftersale.manualtest;

import com.oplus.engineermode.entrance.ProductTestFragmentCompat;

/**
 * After-sale product tab: the product test list of the main screen.
 */
public class ASProductTestSecondScreenFragment extends ProductTestFragmentCompat {
}
