/*
 * Reads the supported_ofcp_command XML resource and groups each command element's value attribute
 * under its model attribute. The result is the map CommandCheckManager matches input against.
 */
package com.oplus.engineermode.ofcp.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandConfigParser {
    private static final String TAG = "CommandConfigParser";
    private static final String COMMAND = "command";
    private static final String COMMAND_MODEL = "model";
    private static final String COMMAND_VALUE = "value";
    public Map<String, Set<String>> getSupportedCommand(Context context) {
        Map<String, Set<String>> result = new HashMap<>();
        // A null context gives an empty map, which makes every check refuse.
        if (context == null) {
            return result;
        }
        try (XmlResourceParser xrp = context.getResources().getXml(R.xml.supported_ofcp_command)) {
            // next() runs on every pass, including non-command tags, so the loop always advances
            // toward END_DOCUMENT.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().equals(COMMAND)) {
                        String commandName = xrp.getAttributeValue(null, COMMAND_VALUE);
                        String commandModel = xrp.getAttributeValue(null, COMMAND_MODEL);
                        result.computeIfAbsent(commandModel, k -> new HashSet<>()).add(commandName);
                    }
                }
                xrp.next();
            }
        } catch (Exception e) {
            Log.d(TAG, "get Supported Command failed: " + e.getMessage());
        }

        return result;
    }

}
