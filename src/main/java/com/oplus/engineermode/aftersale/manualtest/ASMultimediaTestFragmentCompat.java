package com.oplus.engineermode.aftersale.manualtest;

import com.oplus.engineermode.entrance.MultimediaTestFragmentCompat;

/**
 * After-sale multimedia tab: the multimedia test list of the main screen.
 */
public class ASMultimediaTestFragmentCompat extends MultimediaTestFragmentCompat {
}
