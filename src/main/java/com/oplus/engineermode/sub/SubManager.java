/*
 * Relays a single result string from whoever produces it to at most one registered listener,
 * through a lazily created process-wide instance.
 */
package com.oplus.engineermode.sub;

public class SubManager {
    private ResultListener resultListener;

    public static SubManager getInstance() {
        return SubManagerHolder.subManager;
    }

    public void notifySubResult(String result) {
        if (resultListener != null) {
            resultListener.notifyResult(result);
        }
    }

    /**
     * Registering replaces any earlier listener, and results sent while none is set are dropped
     * rather than queued.
     */
    public void registerSubListener(ResultListener listener) {
        resultListener = listener;
    }

    public void unregisterSubListener() {
        resultListener = null;
    }

    /**
     * Result listener
     */
    public interface ResultListener {
        /**
         * Result reported.
         *
         * @param result test result
         */
        void notifyResult(String result);
    }

    private static class SubManagerHolder {
        public static SubManager subManager = new SubManager();
    }
}
