/*
 * Stand-in for the standard id SDK's shared context holder (obfuscated outside SDK,
 * s_a.s_a.s_a.s_e); here one static instance with a plain holder.
 */
package s_a.s_a.s_a.s_e;

import s_a.s_a.s_a.s_c.ContextHolder;

public class Holders {
    public static final Holders instance = new Holders();

    public final ContextHolder holder = new ContextHolder();

    private Holders() {
    }
}
