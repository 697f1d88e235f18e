/*
 * Integer codes for multimedia tests, offsets 1 to 9 from 0x300000, which places them inside the
 * 0x300000 to 0x3FFFFF multimedia range. Slot 1 shows an external image, and slots 2 to 9 are
 * start/stop pairs for two receivers and two speakers. For example,
 * FM_AT_MUSIC_SPEAKER_L2_PLAY_STOP is 0x300009.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

public class MultimediaCommands {

    private static final int MULTIMEDIA_COMMAND_BEGINNING = 0x300000;
    private static final int MULTIMEDIA_COMMAND_MAX = 0x3FFFFF;

    //----------------------Speaker and receiver------------------
    /*
     * show external image
     */
    public static final int FM_AT_SHOW_EXTERNAL_IMAGE = MULTIMEDIA_COMMAND_BEGINNING + 1;
    /**
     * Play the sound from receiver 1.
     */
    public static final int FM_AT_MUSIC_RECEICVER1_PLAY_START = MULTIMEDIA_COMMAND_BEGINNING + 2;
    /**
     * Stop playing the sound from receiver 1.
     */
    public static final int FM_AT_MUSIC_RECEICVER1_PLAY_STOP = MULTIMEDIA_COMMAND_BEGINNING + 3;
    /**
     * Receiver 2 pair; as with receiver 1, the stop code is one above its start.
     */
    public static final int FM_AT_MUSIC_RECEICVER2_PLAY_START = MULTIMEDIA_COMMAND_BEGINNING + 4;
    public static final int FM_AT_MUSIC_RECEICVER2_PLAY_STOP = MULTIMEDIA_COMMAND_BEGINNING + 5;

    /**
     * Speaker L1 and L2 pairs continue the sequence at 6 to 9, and each stop is again one above
     * its start.
     */
    public static final int FM_AT_MUSIC_SPEAKER_L1_PLAY_START = MULTIMEDIA_COMMAND_BEGINNING + 6;
    public static final int FM_AT_MUSIC_SPEAKER_L1_PLAY_STOP = MULTIMEDIA_COMMAND_BEGINNING + 7;
    public static final int FM_AT_MUSIC_SPEAKER_L2_PLAY_START = MULTIMEDIA_COMMAND_BEGINNING + 8;
    public static final int FM_AT_MUSIC_SPEAKER_L2_PLAY_STOP = MULTIMEDIA_COMMAND_BEGINNING + 9;
    //--------------------------------------------------------------

}
