/*
 * Rebuilds a remote exception from its class name and message, so callers can rethrow it as its
 * own type through maybeRethrow.
 */
package com.oplus.epona;

import com.oplus.epona.utils.Logger;

import java.lang.reflect.Constructor;

/* package */
@SuppressWarnings("all")
final class ParcelableException extends RuntimeException {
    private static final String TAG = "ParcelableException";

    private ParcelableException(Throwable cause) {
        super(cause);
    }

    static ParcelableException create(ExceptionInfo e) {
        final String name = e.getName();
        final String message = e.getMessage();
        try {
            Class<?> t = Class.forName(name);
            // A class is used only if it is a Throwable with a public (String) constructor.
            // Otherwise the cause falls back, for example, from name "a.B" and message "m" to
            // RuntimeException("a.B: m").
            if (Throwable.class.isAssignableFrom(t)) {
                Constructor<?> ctor = t.getConstructor(String.class);
                return new ParcelableException((Throwable) ctor.newInstance(message));
            }
        } catch (ReflectiveOperationException ex) {
            Logger.e(TAG, ex.toString());
        }

        return new ParcelableException(new RuntimeException(name + ": " + message));
    }

    <T extends Throwable> void maybeRethrow(Class<T> exception) throws T {
        // Throws the cause only when it is T or a subclass of T; otherwise it returns, so the
        // caller can test another type.
        if (exception.isAssignableFrom(getCause().getClass())) {
            throw (T) getCause();
        }
    }
}
