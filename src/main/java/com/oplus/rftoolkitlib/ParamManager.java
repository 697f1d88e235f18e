/*
 * Loads RF test parameters from three XML sources (a bundled asset, a file under odm/etc/rftoolkit
 * and one under sdcard/rftoolkit) into lists of ParamModeNode trees, and fills a PATestCase's
 * parameters from them. Each loader runs parse, which builds mode nodes holding RAT,
 * GeneralConfig, Band and Channel entries, and stores the result in that loader's own list. A
 * loader that fails leaves its list as it was. populateParam looks up each parameter name in the
 * user list first, then the project list, then the default list, and findParam chooses among the
 * matching nodes of one list. getInstance calls tryLoad once, when the singleton is created.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParamManager extends CommonCfgManager {
    private final static String LOG_TAG = "ParamManager";
    static final boolean VDB = false;

    // lists for all parameters
    private List<ParamModeNode> defaultParam = new ArrayList<>();
    /**
     * Filled by loadProjects and consulted second by populateParam.
     */
    private List<ParamModeNode> projectParams = new ArrayList<>();
    /**
     * Filled by loadUser and consulted first, so its matches override both the project and the
     * default values.
     */
    private List<ParamModeNode> userParam = new ArrayList<>();


    // XML items
    static final String RFTOOLKIT_TAG    = "RFTOOLKIT";
    /**
     * parse compares tag names with equalsIgnoreCase, so letter case in the XML does not matter.
     */
    static final String GENERALMODE_TAG  = "GeneralMode";
    static final String RAT_TAG      = "RAT";
    static final String GENERAL_TAG  = "GeneralConfig";
    static final String BAND_TAG   = "Band";
    static final String TEMPMODE_TAG = "TempMode";
    static final String CHANNEL_TAG  = "Channel";
    /**
     * A default element applies to the open Band if there is one, otherwise to the open
     * GeneralConfig.
     */
    static final String DEFAULT_TAG  = "default";

    private static ParamManager sInstance = null;

    private ParamManager(Context cxt) {
        super(cxt, LOG_TAG);
    }

    /**
     * The first call creates the instance and loads through tryLoad. Later calls return it
     * unchanged and ignore cxt.
     */
    public static ParamManager getInstance(Context cxt) {
        if (sInstance == null) {
            sInstance = new ParamManager(cxt);
            sInstance.tryLoad();
        }
        return sInstance;
    }

    /**
     * Walks the XML as a stream of pull events and keeps one open element of each kind (mode, rat,
     * general, band) in locals. A child is attached to its parent only when the child's end tag
     * arrives, so parents must enclose their children. RAT entries collect in rats_temp until the
     * enclosing GeneralMode closes, or the RFTOOLKIT root for a file without a version, and are
     * then copied into the mode node. Any parser or I/O error is rethrown as a RuntimeException.
     */
    private List<ParamModeNode> parse(InputStream in) {
        List<ParamModeNode> modes = new ArrayList<>();
        List<RatSepcParam> rats_temp = new ArrayList<RatSepcParam>();
        XmlPullParser parser;
        // Stays null until an RFTOOLKIT tag carries a version attribute, and is reset to null at
        // the RFTOOLKIT end tag.
        String version = null;

        try {
            parser = Xml.newPullParser();
            // turn off namespace processing
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the pull parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            RatSepcParam rat = null;
            GeneralParam general = null;
            BandSepcParam band = null;
            ParamModeNode mode = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String n = parser.getName();
                        if (n.equalsIgnoreCase(RFTOOLKIT_TAG)) {
                            version = parser.getAttributeValue(null, "version");
                            Log.d(LOG_TAG, "xml version = " + version);
                        } else if (n.equalsIgnoreCase(GENERALMODE_TAG) || version == null) {
                            if (mode == null) { //first to handle mode
                                String str = parser.getAttributeValue(null, "mode");
                                mode = new ParamModeNode(str);
                                Log.d(LOG_TAG, "xml m" + "odes = " + str);
                            }
                        }
                        // This chain is separate from the one above, so a GeneralMode tag also
                        // reaches it and matches nothing.
                        if (n.equalsIgnoreCase(RAT_TAG)) {
                            String str = parser.getAttributeValue(null, "name");
                            rat = new RatSepcParam(str);
                        } else if (rat != null) {
                            if (n.equalsIgnoreCase(GENERAL_TAG)) {
                                String str = parser.getAttributeValue(null, "name");
                                general = new GeneralParam(str);
                            } else if (band != null) {
                                if (n.equalsIgnoreCase(DEFAULT_TAG)){
                                    // nextText leaves the parser on this element's end tag, and
                                    // the loop's next() then steps past it. The end tags of
                                    // default, TempMode and Channel therefore never reach the
                                    // END_TAG case.
                                    String value = parser.nextText().trim();
                                    band.setDefault(value);
                                } else if (n.equalsIgnoreCase(CHANNEL_TAG)) {
                                    String type = parser.getAttributeValue(null, "type");
                                    // A Channel without a type is logged and not added; its text
                                    // is later seen as an ignored TEXT event.
                                    if (type == null || type.isEmpty()) {
                                        Log.e(LOG_TAG, "unexpected Channel tag" );
                                    } else {
                                        ChannelSpecParam channel = new ChannelSpecParam(type);
                                        String value = parser.nextText().trim();
                                        channel.setDefault(value);
                                        band.add(channel);
                                    }
                                }
                            } else if (general != null) {
                                if (n.equalsIgnoreCase(TEMPMODE_TAG)) {
                                    String value = parser.nextText().trim();
                                    general.addTempMode(value);
                                } else if ( n.equalsIgnoreCase(DEFAULT_TAG)){
                                    String value = parser.nextText().trim();
                                    general.setDefault(value);
                                } else if (n.equalsIgnoreCase(BAND_TAG)) {
                                    String bandnum  = parser.getAttributeValue(null, "number");
                                    String bandtech = parser.getAttributeValue(null, "type");
                                    String supportEndc = parser.getAttributeValue(null, "endc");
                                    band = new BandSepcParam(bandtech, bandnum,supportEndc);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        n = parser.getName();
                        if (n.equalsIgnoreCase(RFTOOLKIT_TAG)) {
                            // A mode is still open here only when no GeneralMode end tag closed
                            // it, as in a file without a version. Its version is then stored as
                            // null.
                            if (mode != null) {
                                mode.addVersion(null);
                                mode.addRatParam(rats_temp);
                                modes.add(mode);
                            }
                            version = null;
                        } else if ( n.equalsIgnoreCase(GENERALMODE_TAG) && mode != null) {
                            // Each GeneralMode end produces one node. addAll copies the RATs
                            // gathered since the previous node into the node's own list, so
                            // clearing rats_temp afterwards does not empty the node.
                            mode.addVersion(version);
                            mode.addRatParam(rats_temp);
                            modes.add(mode);
                            mode = null;
                            rats_temp.clear();
                        } else if (n.equalsIgnoreCase(RAT_TAG) && rat != null) {
                            rats_temp.add(rat);
                            rat = null;
                        } else if (n.equalsIgnoreCase(GENERAL_TAG) && general != null) {
                            if (rat != null) {
                                rat.add(general);
                                general = null;
                            }
                        } else if (n.equalsIgnoreCase(BAND_TAG) && band!= null) {
                            if (general != null) {
                                general.add(band);
                                band = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return modes;
    }

    @Override
    protected boolean loadDefault() {
        Log.d(LOG_TAG, "load default parameters ...");
        try {
            // Errors here are caught below, so defaultParam keeps its earlier contents and the
            // method still returns true.
            InputStream in = mCtxt.getAssets().open("rftoolkit_default_param.xml");
            try {
                defaultParam = parse(in);
            } finally {
                // Closing in finally releases the stream even when parse throws, and the exception
                // then reaches the outer catch.
                in.close();
            }
            RftoolkitLog.dbg(LOG_TAG, "Loaded  rftoolkit_default_param.xml -> ");
            for (ParamModeNode node : defaultParam) {
                RftoolkitLog.dbg(LOG_TAG, node.paramToString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            // Both paths return true, so the return value does not show whether the load
            // succeeded.
            return true;
        }
        return true;
    }

    @Override
    protected boolean loadProjects() {
        File file = new File("odm" + File.separator + "etc" + File.separator + "rftoolkit" + File.separator
                + "proj_param.xml");
        try {
            // If the file is missing or unreadable, the exception goes to the catch. projectParams
            // then keeps its previous value, an empty list unless an earlier load succeeded.
            InputStream in = new FileInputStream(file);
            try {
                projectParams = parse(in);
            } finally {
                in.close();
            }
            for (ParamModeNode node : projectParams) {
                RftoolkitLog.dbg(LOG_TAG, node.paramToString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            return true;
        }
        return true;
    }

    @Override
    protected boolean loadUser() {
        File file = new File("sdcard" + File.separator + "rftoolkit" + File.separator + "user_param.xml");
        try {
            // Same failure handling as the project file: userParam keeps its previous value when
            // the sdcard file cannot be read or parsed.
            InputStream in = new FileInputStream(file);
            try {
                userParam = parse(in);
            } finally {
                in.close();
            }
            for (ParamModeNode node : userParam) {
                RftoolkitLog.dbg(LOG_TAG, node.paramToString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            return true;
        }
        return true;
    }

    /**
     * The result comes from the last node with modes that gives one. The last node without modes
     * that gives one is used only when none of those does.
     */
    private CommonParam findParam (List<ParamModeNode> list,
                                    String param,
                                    Band band,
                                    ChannelType ct,
                                    boolean defaultOnly,
                                    WizardMode mode,
                                    TemperatureMode tempmode,
                                    boolean splited) {
        // Example: for the list [A with modes, B without modes, C with modes], where only A and B
        // return a value, paramValues ends as A's result and is returned. If only B matched, B's
        // result would be returned instead.
        CommonParam paramValues = null;
        CommonParam paramValuesEmpty = null;

        for (ParamModeNode node : list) {
            CommonParam found = node.findParam(param,band, ct,defaultOnly,mode,tempmode, splited);
            if (found != null && !(node.isEmptyMode())) {
                paramValues = found;
            } else if (found != null) {
                paramValuesEmpty = found;
            }
        }

        return (paramValues != null? paramValues:paramValuesEmpty);
    }

    /**
     * For each name in PATestCase.PARAM_NAMES, the first list with a match wins: user, then
     * project, then default. Only the default lookup passes defaultOnly as true. For a name found
     * in no list, the miss is logged and setParam is not called.
     */
    public void populateParam(PATestCase c, TemperatureMode tmode, WizardMode mode, boolean splited) {
        CommonParam param = null;

        for (String name : PATestCase.PARAM_NAMES) {
            param = findParam(userParam, name, c.getBand(), c.getChanType(),false,mode, tmode, splited);
            if (param == null) {
                param = findParam(projectParams, name, c.getBand(), c.getChanType(),false,mode, tmode, splited);
                if (param == null) {
                    param = findParam(defaultParam, name, c.getBand(), c.getChanType(),true,mode, tmode, splited);
                }
            } else {
                // Only a match from the user list is logged.
                Log.d(LOG_TAG, "match user param :" + name + " = " + param.getDefault() + " for case=" + c);
            }
            if (param != null) {
                c.setParam(name, param);
            } else {
                Log.d(LOG_TAG, "do not match param(" + name + ") for :" + c);
            }
        }
    }

}
