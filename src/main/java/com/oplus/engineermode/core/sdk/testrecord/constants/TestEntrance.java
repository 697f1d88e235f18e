package com.oplus.engineermode.core.sdk.testrecord.constants;

/**
 * 测试项入口枚举
 */
public enum TestEntrance {
    /**
     * TestRecord stores name(), so renaming changes serialized entrance strings.
     */
    MANUAL_TEST, // 手动测试
    MODEL_TEST, // 流程测试
    MMI_TEST, // MMI 测试
    SHELL_COMMAND, // shell命令启动
    AFTER_SALE_MANUAL_TEST // 售后手动测试
}
