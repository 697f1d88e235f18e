/*
 * Lists the outcomes a record can hold; UNKNOWN also covers unreadable stored results.
 */
package com.oplus.engineermode.core.sdk.testrecord.constants;

/**
 * 测试项测试结果枚举
 */
public enum TestResult {
    PENDING,
    PASS,
    FAIL,
    IGNORED,
    NOT_SUPPORT,
    UNKNOWN
}
