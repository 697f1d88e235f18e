/*
 * Stand-in for the phone's key event manager (android.os.OplusKeyEventManager), which lets an app
 * take chosen keys away from the system and receive them itself; here the registrations are kept
 * in a map, and a key pressed on the device (onKeyEvent) reaches the observers that intercept its
 * code; on an idle device none is pressed.
 */
package android.os;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class OplusKeyEventManager {
    private static OplusKeyEventManager sInstance;

    /** Observer to the key codes it intercepts, one entry per registration. */
    private final Map<OnKeyEventObserver, Map<Integer, Integer>> mInterceptors = new HashMap<>();

    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }

    public static synchronized OplusKeyEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new OplusKeyEventManager();
        }
        return sInstance;
    }

    public synchronized boolean registerKeyEventInterceptor(Context context, String caller,
            OnKeyEventObserver observer, Map<Integer, Integer> configs) {
        if (observer == null || configs == null || configs.isEmpty()) {
            return false;
        }
        mInterceptors.put(observer, new HashMap<>(configs));
        return true;
    }

    public synchronized boolean unregisterKeyEventInterceptor(Context context, String caller,
            OnKeyEventObserver observer) {
        return mInterceptors.remove(observer) != null;
    }

    /** A key pressed on the device: the observers intercepting its code receive it. */
    public void onKeyEvent(KeyEvent event) {
        Map<OnKeyEventObserver, Map<Integer, Integer>> interceptors;
        synchronized (this) {
            interceptors = new HashMap<>(mInterceptors);
        }
        for (Map.Entry<OnKeyEventObserver, Map<Integer, Integer>> entry : interceptors.entrySet()) {
            if (entry.getValue().containsKey(event.getKeyCode())) {
                entry.getKey().onKeyEvent(event);
            }
        }
    }
}
