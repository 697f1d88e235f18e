/*
 * Stand-in for the standard id SDK's mode registry (obfuscated outside SDK, s_a.s_a.s_a.s_e); here
 * one static instance with a plain state.
 */
package s_a.s_a.s_a.s_e;

import s_a.s_a.s_a.s_c.ModeState;

public class ModeRegistry {
    public static final ModeRegistry instance = new ModeRegistry();

    public final ModeState state = new ModeState();

    private ModeRegistry() {
    }
}
