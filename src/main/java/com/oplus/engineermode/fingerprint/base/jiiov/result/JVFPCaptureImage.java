/*
 * Result holding only the image names returned by a capture command, reported as a three-column
 * CSV block with the names joined by ';'.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class JVFPCaptureImage extends JVFPBaseResult {
    @SerializedName("images")
    public String[] imageNameArray;

    @Override
    public String serializeToReport() {
        String imageNames = mergeString(imageNameArray);
        return "command_id,return_value,images\n"
                + String.format(Locale.US, "%d,%d,%s", commandId, retCode, imageNames) + "\n";
    }
}
