/*
 * Process-wide relay for command replies. init creates the single instance, a consumer registers a
 * callback on it, and feedback forwards each message to that callback. sLock guards all static
 * state. deinit clears both the instance and the callback, so getInstance returns null until init
 * runs again, while init alone keeps any callback already registered.
 */
package com.oplus.engineermode.assistant;

public class LocalCommandFeedback {

    private static final String TAG = "LocalCommandFeedback";
    private static final Object sLock = new Object();

    private static LocalCommandFeedback sInstance;
    private static CommandCallback sCommandCallback;

    private LocalCommandFeedback() {

    }

    public static void init() {
        synchronized (sLock) {
            sInstance = new LocalCommandFeedback();
        }
    }

    public static void deinit() {
        synchronized (sLock) {
            sInstance = null;
            sCommandCallback = null;
        }
    }

    public static LocalCommandFeedback getInstance() {
        synchronized (sLock) {
            return sInstance;
        }
    }

    /**
     * The callback is static, so registering through any instance replaces it for the whole
     * process.
     */
    public void registerCommandFeedback(CommandCallback commandCallback) {
        synchronized (sLock) {
            sCommandCallback = commandCallback;
        }
    }

    /**
     * Returns false when no callback is registered; the callback runs while sLock is held.
     */
    public boolean feedback(String message) {
        boolean sendSuccess = false;
        synchronized (sLock) {
            if (sCommandCallback != null) {
                sCommandCallback.onCommandHandled(message);
                sendSuccess = true;
            }
        }
        return sendSuccess;
    }

    public interface CommandCallback {
        void onCommandHandled(String result);
    }
}
