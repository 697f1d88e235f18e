package com.oplus.stdid.sdk;

import s_a.s_a.s_a.s_c.ContextHolder;

/**
 * Holds the application context the SDK was initialized with.
 */
final class ContextRegistry {
    static final ContextRegistry instance = new ContextRegistry();

    final ContextHolder holder = new ContextHolder();

    private ContextRegistry() {
    }
}
