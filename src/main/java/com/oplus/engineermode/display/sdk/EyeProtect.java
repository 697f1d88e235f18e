/*
 * Reads and writes three on/off eye-protect flags (the main switch, the fixed-time schedule and
 * the sunset-to-sunrise schedule), stored as the integers 0 and 1. Every read and the two schedule
 * writes go straight to Settings.System. The main switch is written through systemTable instead,
 * which turns the int into a string and sends it with ContentResolver.call to the
 * com.oplus.eyeprotect provider, tagged with the resolver's user id. Base supplies the typed
 * put/get conversions, and its System and Secure subclasses each choose their own pair of provider
 * method names.
 */
package com.oplus.engineermode.display.sdk;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;

/**
 * Eye protect related functions.
 */
public class EyeProtect {
    /**
     * Reads compare against SWITCH_ON only, so any stored value other than 1 (for example 2) reads
     * as off.
     */
    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;
    private static final String EYEPROTECT_FIX_TIME_STATE = "fix_time_state";

    private static final String EYEPROTECT_SUNSET_TO_SUNRISE_ENABLE
                                    = "color_eye_protect_sunset_to_sunrise";
    private static final String EYE_PROTECT_ENABLE = "oplus_customize_eye_protect_enable";

    private static final String TAG = "EyeProtect";
    /**
     * Shared static instances; each builds its own NameValueTable holding its put/get method names
     * when it is created.
     */
    private static final Secure secureTable = new Secure();
    private static final System systemTable = new System();

    /**
     * Check eye protect mode setting is ON or OFF.
     *
     * @param cr context ContentResolver
     * @return true if eye protect is ON, false if eye protect is OFF
     */
    public static boolean isEyeProtectEnabled(ContentResolver cr) {
        int state = SWITCH_OFF;
        // A missing key yields SWITCH_OFF, so an unset flag reports false.
        state = Settings.System.getInt(cr, EYE_PROTECT_ENABLE, SWITCH_OFF);
        return state == SWITCH_ON;
    }

    /**
     * Set eye protect mode setting ON or OFF.
     *
     * @param cr context ContentResolver
     * @param state eye protect mode setting to set
     */
    public static void setEyeProtectEnable(ContentResolver cr, boolean state) {
        Log.i(TAG, "setEyeProtectEnable enable = " + state);
        // Path: putInt, then putIntForUser with cr.getUserId(), which sends "1" or "0" as a string
        // to NameValueTable.putStringForUser and on to the provider call, not through
        // Settings.System.putInt.
        systemTable.putInt(cr, EYE_PROTECT_ENABLE, state ? SWITCH_ON : SWITCH_OFF);
    }

    /**
     * Check FixedTimeSettings mode setting is ON or OFF.
     *
     * @param cr context ContentResolver
     * @return true if FixedTimeSettings mode is ON, false if FixedTimeSettings mode is OFF
     */
    public static boolean isFixedTimeSettingsEnabled(ContentResolver cr) {
        int state = SWITCH_OFF;
        state = Settings.System.getInt(cr, EYEPROTECT_FIX_TIME_STATE, SWITCH_OFF);
        return state == SWITCH_ON;
    }

    /**
     * Set eye protect FixedTime mode setting ON or OFF.
     *
     * @param cr context ContentResolver
     * @param state FixedTime mode setting to set
     */
    public static void setEyeProtectFixTimeState(ContentResolver cr, boolean state) {
        Log.i(TAG, "setEyeProtectFixTimeState enable = " + state);
        // Maps true to 1 and false to 0 in the same key that isFixedTimeSettingsEnabled reads.
        if (state) {
            Settings.System.putInt(cr, EYEPROTECT_FIX_TIME_STATE, SWITCH_ON);
        } else {
            Settings.System.putInt(cr, EYEPROTECT_FIX_TIME_STATE, SWITCH_OFF);
        }
    }

    /**
     * Check SunsetToSunrise mode setting is ON or OFF.
     *
     * @param cr context ContentResolver
     * @return true if SunsetToSunrise mode is ON, false if SunsetToSunrise mode is OFF
     */
    public static boolean isSunsetToSunriseSettingsEnabled(ContentResolver cr) {
        int state = SWITCH_OFF;
        // Same default as the other reads: an absent key counts as off.
        state = Settings.System.getInt(cr, EYEPROTECT_SUNSET_TO_SUNRISE_ENABLE, SWITCH_OFF);
        return state == SWITCH_ON;
    }

    /**
     * Set eye protect SunsetToSunrise mode setting ON or OFF.
     *
     * @param cr context ContentResolver
     * @param state SunsetToSunrise mode setting to set
     */
    public static void setEyeProtectSunsetToSunriseState(ContentResolver cr, boolean state) {
        Log.i(TAG, "setEyeProtectSunsetToSunriseState enable = " + state);
        // Writes directly to system settings, the store that isSunsetToSunriseSettingsEnabled
        // reads.
        if (state) {
            Settings.System.putInt(cr, EYEPROTECT_SUNSET_TO_SUNRISE_ENABLE, SWITCH_ON);
        } else {
            Settings.System.putInt(cr, EYEPROTECT_SUNSET_TO_SUNRISE_ENABLE, SWITCH_OFF);
        }
    }


    /**
     * Sends a key/value request to the com.oplus.eyeprotect provider through ContentResolver.call.
     * The method name is fixed per instance, and the value and user id travel in the extras
     * Bundle.
     */
    private static class NameValueTable {
        private static final String VALUE = "value";
        private static final String USER_ID = "user_id";
        private static final String AUTHORITY = "com.oplus.eyeprotect";

        private String mCallSetCommand;
        private String mCallGetCommand;

        NameValueTable(String callSetCommand, String callGetCommand) {
            mCallSetCommand = callSetCommand;
            mCallGetCommand = callGetCommand;
        }

        /**
         * The value always travels as a string, so callers convert typed values before reaching
         * here.
         */
        public void putStringForUser(ContentResolver resolver, String key, String value, int userId) {
            Bundle args = new Bundle();
            args.putString(VALUE, value);
            args.putInt(USER_ID, userId);
            try {
                resolver.call(AUTHORITY, mCallSetCommand, key, args);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        public String getStringForUser(ContentResolver resolver, String key, int userId) {
            Bundle args = new Bundle();
            args.putInt(USER_ID, userId);
            try {
                Bundle rb = resolver.call(AUTHORITY, mCallGetCommand, key, args);
                // A null reply Bundle, or one without a "value" entry, gives null, which the typed
                // getters in Base turn into their default.
                return rb != null ? rb.getString(VALUE) : null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // On failure the result is null, the same as an absent key, so callers fall back
                // to their default value.
                return null;
            }
        }
    }

    /**
     * Sends values through the provider's system put/get methods, while getUriFor gives the
     * matching Settings.System URI for observers.
     */
    private static final class System extends Base {
        private static final String METHOD_PUT_SYSTEM = "eyeprotect_PUT_system";
        private static final String METHOD_GET_SYSTEM = "eyeprotect_GET_system";

        private NameValueTable mNameValueTable;

        {
            // The instance initializer runs before any method can be called, so mNameValueTable is
            // never null when a put or get delegates to it.
            mNameValueTable = new NameValueTable(METHOD_PUT_SYSTEM, METHOD_GET_SYSTEM);
        }

        public Uri getUriFor(String name) {
            return Settings.System.getUriFor(name);
        }

        @Override
        public void putStringForUser(ContentResolver cr, String name, String value, int userId) {
            mNameValueTable.putStringForUser(cr, name, value, userId);
        }

        @Override
        public String getStringForUser(ContentResolver cr, String name, int userId) {
            return mNameValueTable.getStringForUser(cr, name, userId);
        }
    }

    /**
     * Mirrors System but uses the secure method names and Settings.Secure URIs.
     */
    private static final class Secure extends Base {
        private static final String METHOD_PUT_SECURE = "eyeprotect_PUT_secure";
        private static final String METHOD_GET_SECURE = "eyeprotect_GET_secure";

        private NameValueTable mNameValueTable;

        {
            mNameValueTable = new NameValueTable(METHOD_PUT_SECURE, METHOD_GET_SECURE);
        }

        public Uri getUriFor(String name) {
            return Settings.Secure.getUriFor(name);
        }

        @Override
        public void putStringForUser(ContentResolver cr, String name, String value, int userId) {
            mNameValueTable.putStringForUser(cr, name, value, userId);
        }

        @Override
        public String getStringForUser(ContentResolver cr, String name, int userId) {
            return mNameValueTable.getStringForUser(cr, name, userId);
        }
    }


    /**
     * Keeps every typed value as its string form. Each variant without a user id fills one in from
     * cr.getUserId(), then calls the matching ForUser method.
     */
    abstract static class Base {
        public void putInt(ContentResolver cr, String name, int value) {
            putIntForUser(cr, name, value, cr.getUserId());
        }

        public void putFloat(ContentResolver cr, String name, float value) {
            putFloatForUser(cr, name, value, cr.getUserId());
        }

        public void putLong(ContentResolver cr, String name, long value) {
            putLongForUser(cr, name, value, cr.getUserId());
        }

        public void putString(ContentResolver cr, String name, String value) {
            putStringForUser(cr, name, value, cr.getUserId());
        }

        public void putIntForUser(ContentResolver cr, String name, int value, int userId) {
            // For example, 1 becomes "1". Float and long values follow the same String.valueOf
            // conversion.
            putStringForUser(cr, name, String.valueOf(value), userId);
        }

        public void putFloatForUser(ContentResolver cr, String name, float value, int userId) {
            putStringForUser(cr, name, String.valueOf(value), userId);
        }

        public void putLongForUser(ContentResolver cr, String name, long value, int userId) {
            putStringForUser(cr, name, String.valueOf(value), userId);
        }

        /**
         * Package-private hook, overridden as public in System and Secure; it decides where the
         * string is actually stored.
         */
        abstract void putStringForUser(ContentResolver cr, String name, String value, int userId);

        public int getInt(ContentResolver cr, String name, int defaultValue) {
            return getIntForUser(cr, name, defaultValue, cr.getUserId());
        }

        public float getFloat(ContentResolver cr, String name, float defaultValue) {
            return getFloatForUser(cr, name, defaultValue, cr.getUserId());
        }

        public long getLong(ContentResolver cr, String name, long defaultValue) {
            return getLongForUser(cr, name, defaultValue, cr.getUserId());
        }

        public String getString(ContentResolver cr, String name) {
            return getStringForUser(cr, name, cr.getUserId());
        }

        public int getIntForUser(ContentResolver cr, String name, int defaultValue, int userId) {
            String valString = getStringForUser(cr, name, userId);
            // Null (absent or failed read) gives defaultValue, so "1" becomes 1. A non-numeric
            // string throws NumberFormatException, which this method does not catch.
            return valString != null ? Integer.parseInt(valString) : defaultValue;
        }

        public float getFloatForUser(ContentResolver cr, String name, float defaultValue, int userId) {
            String valString = getStringForUser(cr, name, userId);
            // Same null-to-default rule as getIntForUser. For example, "0.5" parses to 0.5f.
            return valString != null ? Float.parseFloat(valString) : defaultValue;
        }

        public long getLongForUser(ContentResolver cr, String name, long defaultValue, int userId) {
            String valString = getStringForUser(cr, name, userId);
            // Same rule for long values. Text outside the long range throws NumberFormatException.
            return valString != null ? Long.parseLong(valString) : defaultValue;
        }

        /**
         * Returns null when no value is available, which all three typed getters treat as a signal
         * to use their default.
         */
        abstract String getStringForUser(ContentResolver cr, String name, int userId);
    }
}
