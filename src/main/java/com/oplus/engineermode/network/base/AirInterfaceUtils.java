/*
 * Queries a board-specific RF status through EngineerHidlHelper and turns the reply into an int
 * array: on MTK boards it asks for the SWTP status, otherwise for the Qualcomm RF cable status.
 * Both callbacks store the reply, with newlines turned into commas, in one shared static string,
 * which the parsing step then splits.
 */
package com.oplus.engineermode.network.base;

import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class AirInterfaceUtils {
    private static final String TAG = "AirInterfaceUtils";
    public static final int AIR_INTERFACE_PASS = 1;
    private static String airinterfacestatus = null;

    public static int[] getAirInterfaceTestResult() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            EngineerHidlHelper.getMtkSwtpStatusStatus((resultCode, status)-> {
                try {
                    airinterfacestatus = status;
                    airinterfacestatus = status.replace('\n',',');
                    Log.i(TAG,"airinterfacestatus = " + airinterfacestatus);
                } catch (NumberFormatException e) {
                    Log.i(TAG,e.getMessage());
                }
            });
        } else {
            EngineerHidlHelper.getQcRfCableStatus((resultCode, status)-> {
                try {
                    airinterfacestatus = status;
                    airinterfacestatus = status.replace('\n',',');
                    Log.i(TAG,"airinterfacestatus = " + airinterfacestatus);
                } catch (NumberFormatException e) {
                    Log.i(TAG,e.getMessage());
                }
            });
        }
        // Reads the shared field as it stands after the request; a null or empty value yields null
        // rather than an empty array.
        if (TextUtils.isEmpty(airinterfacestatus)) return null;
        String[] results = airinterfacestatus.split(",");
        int[] resultints = new int[results.length];
        // For "1\n0\n1" the field holds "1,0,1" and the result is {1, 0, 1}; an entry that does
        // not parse, such as "x", is logged and left at 0.
        for (int i = 0; i < results.length; i++) {
            try {
                resultints[i] = Integer.parseInt(results[i].trim());
            } catch (NumberFormatException e) {
                Log.i(TAG,e.getMessage());
            }
        }
        return resultints;
    }
}
