/*
 * Membership is tested by serializing the set itself to JSON, then parsing each top-level property
 * value as an MMICommandItem and comparing its index or key. Gson serializes the runtime class, so
 * fields a subclass declares also become entries. The two bound fields here are strings, not
 * objects; parsing them as items throws, and both loops log and skip them. Nothing is cached, so
 * every call re-serializes and re-parses the whole set.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.utils.Log;

import java.util.Map.Entry;
import java.util.Set;

/**
 * MMICommandSet describes a set of commands and checks, through its Gson form, whether a command
 * belongs to it.
 */
public class MMICommandSet {
    private static final String TAG = "MMICommandSet";

    /**
     * Kept as raw strings; neither isContain treats them as a numeric range, so membership depends
     * only on item entries.
     */
    @SerializedName("COMMAND_BEGINNING")
    public String mCommandCommandBeginning;
    @SerializedName("COMMAND_MAX")
    public String mCommandCommandMax;

    /**
     * Is contains command.
     *
     * @param commandIndex The command index needs to be checked for in the command set.
     * @return Check results.
     */
    public boolean isContain(int commandIndex) {
        // Pretty-printed whitespace is harmless here because the text is parsed straight back into
        // a tree.
        JsonElement root = JsonParser.parseString(toGson());
        if (root != null) {
            try {
                JsonObject object = root.getAsJsonObject();
                if (object != null) {
                    Set<Entry<String, JsonElement>> set = object.entrySet();
                    for (Entry<String, JsonElement> entry : set) {
                        JsonElement element = entry.getValue();
                        if (element != null) {
                            try {
                                // An object that lacks command_index parses to an item with index
                                // -1. For example, {"command_key":"A","command_index":"400001"}
                                // matches commandIndex 0x400001.
                                MMICommandItem item = new Gson().fromJson(
                                        element,
                                        MMICommandItem.class);
                                // Returns on the first match, so duplicate indexes across entries
                                // do not matter.
                                if (item != null && item.getCommandIndex() == commandIndex) {
                                    return true;
                                }
                            } catch (JsonSyntaxException e) {
                                Log.i(TAG, e.getMessage());
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Is contains command.
     *
     * @param commandKey The command key needs to be checked for in the command set.
     * @return Check results.
     */
    public boolean isContain(String commandKey) {
        // A null key skips the loop and returns false.
        JsonElement root = JsonParser.parseString(toGson());
        if (root != null && commandKey != null) {
            try {
                JsonObject object = root.getAsJsonObject();
                if (object != null) {
                    Set<Entry<String, JsonElement>> set = object.entrySet();
                    for (Entry<String, JsonElement> entry : set) {
                        // Both must agree: the property name and the item's own command_key. A
                        // field serialized as "FOO" that holds command_key "BAR" matches neither
                        // "FOO" nor "BAR".
                        if (commandKey.equals(entry.getKey())) {
                            JsonElement element = entry.getValue();
                            if (element != null) {
                                try {
                                    MMICommandItem item = new Gson().fromJson(
                                            element, MMICommandItem.class);
                                    if (item != null && commandKey.equals(item.getCommandKey())) {
                                        return true;
                                    }
                                } catch (JsonSyntaxException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MMICommandSet{"
                + "mCommandCommandBeginning='" + mCommandCommandBeginning + '\''
                + ", mCommandCommandMax='" + mCommandCommandMax + '\''
                + '}';
    }

    /**
     * Return important information in Gson format.
     *
     * @return Gson format String
     */
    public String toGson() {
        // The default Gson settings leave null fields out, so unset bounds or items produce no
        // entry to check.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

}
