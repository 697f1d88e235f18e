package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

/**
 * state is one of the DeviceSelfTestBase SELF_TEST_RESULT_* codes.
 */
public interface DeviceSelfTestCallback {
    /**
     * Call back when device self test item detect done.
     *
     * @param state detect done result.
     */
    void detectDone(int state);

    /**
     * Call back when device self test item update info.
     *
     * @param info detect info.
     */
    void detectInfoUpdated(String info);
}
