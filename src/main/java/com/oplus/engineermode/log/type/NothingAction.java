/*
 * Opts out of typed log packing; all other hooks keep LogAction defaults.
 */
package com.oplus.engineermode.log.type;

import com.oplus.engineermode.log.LogType;

/**
 * 无日志采集，开启不需要采集该类型的日志，可以重写进行修改
 */
public class NothingAction implements LogType.LogAction {
    @Override
    public boolean needTypedLog() {
        return false;
    }
}
