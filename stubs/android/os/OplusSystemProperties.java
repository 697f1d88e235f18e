/*
 * Stand-in for the phone's vendor system property reader (android.os.OplusSystemProperties); here
 * it reads the same property store as android.os.SystemProperties.
 */
package android.os;

public class OplusSystemProperties {
    private OplusSystemProperties() {
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
