package com.oplus.engineermode.fmradio.base.mtk;

import android.os.Bundle;

/**
 * Listener of FmService: each event comes as a bundle whose "callback_flag" names it.
 */
public interface FmListener {
    int MSGID_SWITCH_ANTENNA = 4;
    int MSGID_POWERUP_FINISHED = 9;
    int MSGID_FM_EXIT = 11;
    int MSGID_TUNE_FINISHED = 15;

    String CALLBACK_FLAG = "callback_flag";
    String KEY_IS_TUNE = "key_is_tune";
    String KEY_TUNE_TO_STATION = "key_tune_to_station";

    void onCallBack(Bundle bundle);
}
