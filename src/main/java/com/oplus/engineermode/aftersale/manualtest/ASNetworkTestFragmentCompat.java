package com.oplus.engineermode.aftersale.manualtest;

import com.oplus.engineermode.entrance.NetworkTestFragmentCompat;

/**
 * After-sale network tab: the network test list of the main screen.
 */
public class ASNetworkTestFragmentCompat extends NetworkTestFragmentCompat {
}
