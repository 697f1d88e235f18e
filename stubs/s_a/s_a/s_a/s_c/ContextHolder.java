/*
 * Stand-in for the standard id SDK's context holder (obfuscated outside SDK, s_a.s_a.s_a.s_c);
 * here a plain holder of the application context.
 */
package s_a.s_a.s_a.s_c;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder() {
    }
}
