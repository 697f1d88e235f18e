/*
 * Stand-in for the standard id SDK's helper state (obfuscated outside SDK, s_a.s_a.s_a.s_c): the
 * chosen helper mode ("OP_APP" or "MCS_APP") and the ids held; here plain fields.
 */
package s_a.s_a.s_a.s_c;

import java.util.HashMap;

public class ModeState {
    public String mode = "";
    public final HashMap<String, String> ids = new HashMap<>();

    public ModeState() {
    }
}
