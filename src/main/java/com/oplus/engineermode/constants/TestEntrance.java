package com.oplus.engineermode.constants;

/**
 * Unlike ReserveTestResult, these constants have no explicit index; only their name and order
 * identify them.
 */
public enum TestEntrance {
    /**
     * manual test item launch
     */
    MANUAL_TEST,
    /**
     * model test item launch
     */
    MODEL_TEST,
    /**
     * diagnostics service launch
     */
    MMI_TEST,
    SHELL_COMMAND,
    /**
     * after sale package launch
     */
    AFTER_SALE_MANUAL_TEST
}
