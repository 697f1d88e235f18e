/*
 * Stand-in for the standard id SDK's utilities (obfuscated outside SDK, s_a.s_a.s_a.s_e); here the
 * context is kept in a plain field, a package counts when the package manager knows it, and hidden
 * strings are returned as given: none is decoded.
 */
package s_a.s_a.s_a.s_e;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    private static Context sContext;

    private Utils() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /** Whether the package is installed. */
    public static boolean checkPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Readies the id app connection for a request; there is no id app here. */
    public static void prepare(Context context) {
    }

    public static String decode(String text) {
        return text;
    }
}
