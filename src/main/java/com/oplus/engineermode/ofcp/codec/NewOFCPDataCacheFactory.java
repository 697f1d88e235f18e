/*
 * Keeps one process-wide reset flag in a lazily created singleton; getInstance is synchronized on
 * the class, so concurrent first calls share one instance.
 */
package com.oplus.engineermode.ofcp.codec;

/**
 * Singleton holding the NewOFCP reset flag.
 */
public class NewOFCPDataCacheFactory {
    private static NewOFCPDataCacheFactory mNewOFCPDataCacheFactory;

    /**
     * Starts false in each new process.
     */
    private boolean reset = false;

    private NewOFCPDataCacheFactory() {

    }

    public static synchronized NewOFCPDataCacheFactory getInstance() {
        if (mNewOFCPDataCacheFactory == null) {
            mNewOFCPDataCacheFactory = new NewOFCPDataCacheFactory();
        }
        return mNewOFCPDataCacheFactory;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
