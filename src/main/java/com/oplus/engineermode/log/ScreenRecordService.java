package com.oplus.engineermode.log;

public class ScreenRecordService {
    /**
     * Intent extra key. ScreenRecordUtils sends one of the two values below under it.
     */
    public static final String KEY_FOR_OPERATION = "operation";
    public static final String VALUE_FOR_START_RECORD = "start_record";
    public static final String VALUE_FOR_STOP_RECORD = "stop_record";
}
