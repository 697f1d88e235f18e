/*
 * Carries a single path read from the JSON key path; with no setter or constructor, only Gson
 * fills it.
 */
package com.oplus.engineermode.ofcp.data;

import com.google.gson.annotations.SerializedName;

public class FileParas {
    public String getPath() {
        return mPath;
    }

    @SerializedName("path")
    private String mPath;
}
