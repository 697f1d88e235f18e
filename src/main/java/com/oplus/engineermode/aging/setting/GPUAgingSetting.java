/*
 * Reads and writes the two GPU aging options, an OpenGL ES version and an object amount, in a JSON
 * settings object that the caller owns. Each getter returns a default taken from a fixed list of
 * choices when the object is null or has no readable value for the key. Each index getter maps the
 * value it gets back to its position in that list. The update methods change the passed object in
 * place and return it. The class is reached through one lazily built shared instance, which
 * declares no instance fields.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPUAgingSetting extends AgingItemSetting {
    private static final String TAG_GPU_AGING = "gpu_aging";
    private static final String TAG_GPU_AGING_OPEN_GL_ES_VERSION = "gpu_aging_open_gl_version";
    private static final String TAG_GPU_AGING_OBJECT_AMOUNT = "gpu_aging_object_amount";

    /**
     * The list of version choices. getOpenGlESVersionList returns this shared list itself, not a
     * copy, so a caller that edits it changes every later default and index lookup.
     */
    private static final List<Integer> OPEN_GL_ES_VERSION_LIST = new ArrayList<>(Arrays.asList(
            2, 3
    ));

    /**
     * The list of object amount choices. getObjectAmountList hands it out the same way as the
     * version list, with the same sharing.
     */
    private static final List<Integer> OBJECT_AMOUNT_LIST = new ArrayList<>(Arrays.asList(
            500, 1000, 1500, 2000, 2500, 3000
    ));

    /**
     * Default positions in the lists above: index 0 gives version 2, and index 1 gives 1000
     * objects. Each must stay below its list's size, or the default lookups throw
     * IndexOutOfBoundsException.
     */
    private static final int DEFAULT_OPEN_GL_ES_VERSION_INDEX = 0;
    private static final int DEFAULT_OBJECT_AMOUNT_INDEX = 1;

    private static final boolean DEBUG = true;
    private static final String TAG = "GPUAgingSetting";

    private static GPUAgingSetting sGPUAgingSetting;

    private GPUAgingSetting() {

    }
    /**
     * Builds the single instance on first use. The method is synchronized so that two threads
     * calling it at once cannot each build one.
     */
    public static synchronized GPUAgingSetting getInstance() {
        if (sGPUAgingSetting == null) {
            sGPUAgingSetting = new GPUAgingSetting();
        }
        return sGPUAgingSetting;
    }

    public int getDefaultOpenGlESVersionIndex() {
        return DEFAULT_OPEN_GL_ES_VERSION_INDEX;
    }

    public List<Integer> getOpenGlESVersionList() {
        return OPEN_GL_ES_VERSION_LIST;
    }

    /**
     * getInt throws JSONException when the key is missing or its value cannot be read as a number.
     * That case falls through to the default, so a null object or a missing key gives list entry
     * 0, which is version 2.
     */
    public int getOpenGLESVersion(JSONObject agingSetting) {
        if (agingSetting != null) {
            try {
                return agingSetting.getInt(TAG_GPU_AGING_OPEN_GL_ES_VERSION);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return getOpenGlESVersionList().get(getDefaultOpenGlESVersionIndex());
    }

    /**
     * indexOf returns -1 instead of throwing when the version is not one of the choices. A stored
     * 4 gives -1, while a missing key gives 0 by way of the default version 2.
     */
    public int getOpenGlESVersionIndex(JSONObject agingSetting) {
        int version = getOpenGLESVersion(agingSetting);
        try {
            return getOpenGlESVersionList().indexOf(version);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return getDefaultOpenGlESVersionIndex();
    }

    /**
     * Edits the caller's object in place and returns that same object. A null object comes back as
     * null with nothing written. The version is stored as given, without any check against the
     * choice list.
     */
    public JSONObject updateGPUAgingOpenGLESVersion(JSONObject jsonObject, int version) {
        if(jsonObject != null) {
            try {
                jsonObject.put(TAG_GPU_AGING_OPEN_GL_ES_VERSION, version);
            } catch (JSONException je) {
                Log.e(TAG, je.getMessage());
            }
        }
        return jsonObject;
    }

    public int getDefaultObjectAmountIndex() {
        return DEFAULT_OBJECT_AMOUNT_INDEX;
    }

    public List<Integer> getObjectAmountList() {
        return OBJECT_AMOUNT_LIST;
    }

    /**
     * Uses the same fallback as getOpenGLESVersion: with no readable amount, the result is list
     * entry 1, which is 1000.
     */
    public int getObjectAmount(JSONObject agingSetting) {
        if (agingSetting != null) {
            try {
                return agingSetting.getInt(TAG_GPU_AGING_OBJECT_AMOUNT);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return getObjectAmountList().get(getDefaultObjectAmountIndex());
    }

    /**
     * A stored amount outside the list, such as 750, gets -1 from indexOf, not the default index.
     */
    public int getObjectAmountIndex(JSONObject agingSetting) {
        int amount = getObjectAmount(agingSetting);
        try {
            return getObjectAmountList().indexOf(amount);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return getDefaultObjectAmountIndex();
    }

    /**
     * Writes in place and returns the same object, with no check of the amount against the list.
     */
    public JSONObject updateObjectAmount(JSONObject jsonObject, int amount) {
        if(jsonObject != null) {
            try {
                jsonObject.put(TAG_GPU_AGING_OBJECT_AMOUNT, amount);
            } catch (JSONException je) {
                Log.e(TAG, je.getMessage());
            }
        }
        return jsonObject;
    }

    @Override
    public String getAgingItemName() {
        return TAG_GPU_AGING;
    }

}
