/*
 * Turns the options of an engineer shell command into an Intent. It pulls each option from the
 * shell, then pulls that option's key and value arguments in order and stores them as typed
 * extras. Parsing ends, and the Intent is returned, once the shell reports no further option.
 */
package com.oplus.engineermode.assistant;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Reads options until getNextOption returns null. Each recognised option uses exactly its own
     * arguments, key first and then value, so the command line must give them in that order, and
     * an option with no case here adds nothing. Example: -e name x --ei count 0x10 gives the
     * extras name="x" and count=16.
     */
    public static Intent parseCommandArgs(EngineerShellCommand shell) {
        Intent intent = new Intent();
        while (true) {
            String opt = shell.getNextOption();
            if (opt == null) {
                return intent;
            }
            // Reset to true for each option, so an earlier --ez false never carries over; only the
            // --ez case reads it.
            boolean boolValue = true;
            switch (opt) {
                case "-e":
                case "--es":
                    intent.putExtra(shell.getNextArgRequired(), shell.getNextArgRequired());
                    break;
                case "-p":
                    intent.setPackage(shell.getNextArgRequired());
                    break;
                case "--ecn":
                    String key = shell.getNextArgRequired();
                    String value = shell.getNextArgRequired();
                    // unflattenFromString expects package/class, such as com.example/.Main, and
                    // returns null when there is no slash; that case is thrown as an error rather
                    // than stored.
                    ComponentName cn = ComponentName.unflattenFromString(value);
                    if (cn != null) {
                        intent.putExtra(key, cn);
                        break;
                    } else {
                        throw new IllegalArgumentException("Bad component name: " + value);
                    }
                case "--ei":
                    // Integer.decode accepts decimal, 0x or # hex and leading-0 octal, so 0x10 and
                    // 16 both store 16; text that fails throws NumberFormatException out of this
                    // method.
                    intent.putExtra(shell.getNextArgRequired(), Integer.decode(shell.getNextArgRequired()));
                    break;
                case "--el":
                    String longKey = shell.getNextArgRequired();
                    String longValue = shell.getNextArgRequired();
                    // Unlike --ei, a bad long is only logged and no extra is put for the key;
                    // Long.parseLong also takes no hex prefix.
                    try {
                        intent.putExtra(longKey, Long.parseLong(longValue));
                        break;
                    } catch (NumberFormatException e) {
                        Log.d(TAG, e.getMessage());
                        break;
                    }
                case "--ela":
                    String longArrayKey = shell.getNextArgRequired();
                    // Parts are split on commas with no trimming, so "1, 2" fails on " 2".
                    String[] longArrayParts = shell.getNextArgRequired().split(",");
                    long[] longArray = new long[longArrayParts.length];
                    for (int i = 0; i < longArrayParts.length; i++) {
                        try {
                            // A part that fails to parse is logged and its slot stays 0, so 1,x,3
                            // stores {1, 0, 3}.
                            longArray[i] = Long.parseLong(longArrayParts[i]);
                        } catch (NumberFormatException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                    intent.putExtra(longArrayKey, longArray);
                    break;
                case "--eial":
                    String intListKey = shell.getNextArgRequired();
                    String[] intListParts = shell.getNextArgRequired().split(",");
                    ArrayList<Integer> intList = new ArrayList<>(intListParts.length);
                    for (String part : intListParts) {
                        // One bad element throws NumberFormatException out of the method, unlike
                        // the long list below.
                        intList.add(Integer.decode(part));
                    }
                    intent.putExtra(intListKey, intList);
                    break;
                case "--elal":
                    String longListKey = shell.getNextArgRequired();
                    String[] longListParts = shell.getNextArgRequired().split(",");
                    ArrayList<Long> longList = new ArrayList<>(longListParts.length);
                    for (String part : longListParts) {
                        try {
                            // Bad parts are logged and skipped, so the list can be shorter than
                            // the input: 1,x,3 stores [1, 3].
                            longList.add(Long.parseLong(part));
                        } catch (NumberFormatException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                    intent.putExtra(longListKey, longList);
                    break;
                case "--eu":
                    // Uri.parse does no validation, so any text is stored as a Uri.
                    intent.putExtra(shell.getNextArgRequired(), Uri.parse(shell.getNextArgRequired()));
                    break;
                case "--eia":
                    String intArrayKey = shell.getNextArgRequired();
                    String[] intArrayParts = shell.getNextArgRequired().split(",");
                    int[] intArray = new int[intArrayParts.length];
                    for (int i = 0; i < intArrayParts.length; i++) {
                        // Same decoding as --eial: one bad part throws, and no extra is stored for
                        // the key.
                        intArray[i] = Integer.decode(intArrayParts[i]).intValue();
                    }
                    intent.putExtra(intArrayKey, intArray);
                    break;
                case "--ef":
                    String floatKey = shell.getNextArgRequired();
                    String floatValue = shell.getNextArgRequired();
                    // A bad float is logged and the key is left unset.
                    try {
                        intent.putExtra(floatKey, Float.parseFloat(floatValue));
                        break;
                    } catch (NumberFormatException e) {
                        Log.d(TAG, e.getMessage());
                        break;
                    }
                case "--ez":
                    String boolKey = shell.getNextArgRequired();
                    String boolText = shell.getNextArgRequired().toLowerCase(Locale.US);
                    // The text is lowercased first, so TRUE and T count as true and FALSE or F as
                    // false. Anything else must decode as an integer, where nonzero means true, so
                    // 0 gives false and 0x2 gives true, while text such as yes ends in
                    // IllegalArgumentException.
                    if (!"true".equals(boolText) && !"t".equals(boolText)) {
                        if ("false".equals(boolText) || "f".equals(boolText)) {
                            boolValue = false;
                        } else {
                            try {
                                boolValue = Integer.decode(boolText).intValue() != 0;
                            } catch (NumberFormatException e) {
                                throw new IllegalArgumentException("Invalid boolean value: " + boolText);
                            }
                        }
                    }
                    intent.putExtra(boolKey, boolValue);
                    break;
                case "--esn":
                    // Takes only a key and stores an explicit null String under it.
                    intent.putExtra(shell.getNextArgRequired(), (String) null);
                    break;
            }
        }
    }
}
