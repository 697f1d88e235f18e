/*
 * Groups configuration entries for one radio technology and answers lookups by entry name. The
 * technology is parsed from a string at construction, and add appends entries in order. query
 * walks that list twice: first matching on band, channel type and temperature, then falling back
 * to a lookup keyed by the boolean b.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;

import java.util.ArrayList;
import java.util.List;

public class RatSepcParam {

    private RadioTech       tech;
    private List<GeneralParam> params;

    public RatSepcParam(String s){
        tech = RadioTech.getEnumFromString(s);
        params = new ArrayList<GeneralParam>();
    }

    /**
     * The first pass tries every entry whose name matches case-insensitively and keeps the first
     * non-null result. The second pass runs only if that fails, and it asks just the first
     * same-named entry using b. When flag is true, a null answer there is replaced by the entry
     * itself. Null is returned when no name matches.
     */
    public CommonParam query( String name , Band band, ChannelType channelType,boolean flag, TemperatureMode temperature, boolean b){

        CommonParam commonParam=null;
        for (GeneralParam generalParam : params) {
            if(generalParam.getName().equalsIgnoreCase(name)){
                commonParam = generalParam.query(band,channelType,temperature);
                if(commonParam !=null) break;
            }
        }
        if(commonParam ==null){
            for (GeneralParam mparam : params) {
                if(mparam.getName().equalsIgnoreCase(name)){
                    commonParam = mparam.query(band,channelType,b);
                    if(commonParam == null && flag){
                        commonParam=mparam;
                    }
                    break;
                }
            }
        }
        return commonParam;
    }

    public void add(GeneralParam param){
        params.add(param);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ RatSepcParam  name=" + this.tech + ", ");

        for (GeneralParam param : params) {
            sb.append(param.toString());
            sb.append(", ");
        }
        sb.append("}");
        return sb.toString();
    }

    public List<GeneralParam> getParams() {
        return params;
    }

    public RadioTech getTech() {
        return tech;
    }
}
