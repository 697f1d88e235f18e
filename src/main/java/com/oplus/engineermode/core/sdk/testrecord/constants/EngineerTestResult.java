/*
 * Defines test-item constants whose index must lie between 128 and 255 and whose name is at most
 * 200 characters, and finds a constant by index or by name with a linear scan.
 */
package com.oplus.engineermode.core.sdk.testrecord.constants;

/**
 * 工程化测试项枚举
 */
public enum EngineerTestResult {
    // **********************SAMPLE************************
    SAMPLE(128),
    ;
    private static final int ENGINEER_TEST_RESULT_BASE = 128;
    private static final int ENGINEER_TEST_RESULT_END = 255;

    private static final int TEST_RESULT_NAME_LENGTH_MAX = 200;
    private final int mIndex;

    /**
     * Runs once per constant while the enum class initializes, so an index such as 127 or 256
     * throws here and the first use of the enum fails with an error instead of yielding a
     * constant.
     */
    EngineerTestResult(int index) {
        mIndex = index;
        if (name().length() > TEST_RESULT_NAME_LENGTH_MAX
                || getIndex() > ENGINEER_TEST_RESULT_END
                || getIndex() < ENGINEER_TEST_RESULT_BASE) {
            throw new RuntimeException("invalid test result");
        }
    }

    public static boolean isContains(int index) {
        for (EngineerTestResult result : EngineerTestResult.values()) {
            if (result.getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    public static boolean isContains(String resultName) {
        for (EngineerTestResult result : EngineerTestResult.values()) {
            if (result.name().equals(resultName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first constant in declaration order whose index matches, or null when none does,
     * e.g. get(129) while only SAMPLE is declared.
     */
    public static EngineerTestResult get(int index) {
        for (EngineerTestResult result : EngineerTestResult.values()) {
            if (result.getIndex() == index) {
                return result;
            }
        }
        return null;
    }

    public int getIndex() {
        return mIndex;
    }
}
