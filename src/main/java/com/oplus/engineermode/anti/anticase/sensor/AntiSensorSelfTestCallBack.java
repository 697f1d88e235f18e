package com.oplus.engineermode.anti.anticase.sensor;

/**
 * Reports of one sensor self test task: progress text, then its result code
 * (SensorAntiCase.SELF_TEST_RESULT_*).
 */
public interface AntiSensorSelfTestCallBack {
    void detectInfo(String info);

    void detectDone(int result);
}
