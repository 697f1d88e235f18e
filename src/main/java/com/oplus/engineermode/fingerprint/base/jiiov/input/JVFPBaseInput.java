/*
 * Turns any subclass instance into JSON by handing its fields to a new Gson instance.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.input;

import com.google.gson.Gson;

public class JVFPBaseInput {
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
