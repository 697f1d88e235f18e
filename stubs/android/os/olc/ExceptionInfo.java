/*
 * Stand-in for the phone's log collection request (android.os.olc.ExceptionInfo), the record of an
 * exception passed to OlcManager to have logs captured; here a plain holder of its fields.
 */
package android.os.olc;

public class ExceptionInfo {
    private int mId;
    private long mTime;
    private int mExceptionType;
    private int mExceptionLevel;
    private long mAtomicLogs;
    private String mLogParmas;

    public ExceptionInfo() {
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    public void setExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }

    public void setExceptionLevel(int exceptionLevel) {
        mExceptionLevel = exceptionLevel;
    }

    /** A bit set of the logs to capture. */
    public void setAtomicLogs(long atomicLogs) {
        mAtomicLogs = atomicLogs;
    }

    public void setLogParmas(String logParmas) {
        mLogParmas = logParmas;
    }

    public int getId() {
        return mId;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

    public int getExceptionLevel() {
        return mExceptionLevel;
    }

    public long getAtomicLogs() {
        return mAtomicLogs;
    }

    public String getLogParmas() {
        return mLogParmas;
    }
}
