/*
 * Pairs a job's retry count with whether handling succeeded; both fields are mutable through
 * setters, with no range or validation checks.
 */
package com.oplus.os;

/**
 * @Description:处理结果的实体类
 *
 */
public class JobResult {
    private int reTryTimes;
    private boolean handleResult;

    /**
     * Leaves the count at 0 and the flag at false until the setters run.
     */
    public JobResult() {

    }

    public JobResult(int reTryTimes, boolean handleResult) {
        this.reTryTimes = reTryTimes;
        this.handleResult = handleResult;
    }

    @Override
    public String toString() {
        // For example, new JobResult(3, true) prints JobResult{reTryTimes=3, handleResult=true}.
        return "JobResult{" +
                "reTryTimes=" + reTryTimes +
                ", handleResult=" + handleResult +
                '}';
    }

    public int getReTryTimes() {
        return reTryTimes;
    }

    public boolean isHandleResult() {
        return handleResult;
    }

    public void setHandleResult(boolean handleResult) {
        this.handleResult = handleResult;
    }

    public void setReTryTimes(int mReTryTimes) {
        this.reTryTimes = mReTryTimes;
    }
}
