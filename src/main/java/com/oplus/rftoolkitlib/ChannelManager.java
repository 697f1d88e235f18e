/*
 * Loads ARFCN lists per band and wizard mode from three XML sources, a bundled asset, a project
 * file and a user file, into separate maps keyed by ChannelModeNode. All three go through the same
 * parse, which tracks the enclosing version, mode, RAT and Band tags while streaming.
 * populateChannel then fills a PATestCase from the user map first, then the project map, then the
 * default map, stopping at the first source that reports a match.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ChannelManager extends CommonCfgManager {

    private static final String RFTOOLKIT_TAG = "RFTOOLKIT";
    private static final String GENERALMODE_TAG = "GeneralMode";
    private static final String RAT_TAG = "RAT";
    private static final String BAND_TAG = "Band";
    private static final String CHANNEL_TAG = "Channel";

    private static ChannelManager instance;
    /**
     * One map per source; each key holds the channels listed under its Band tag, in document
     * order.
     */
    private HashMap<ChannelModeNode, List<ARFCN>> defaultChan;
    private HashMap<ChannelModeNode, List<ARFCN>> projectChan;
    private HashMap<ChannelModeNode, List<ARFCN>> userChan;

    private static final String LOG_TAG = "ChannelManager";

    private static final boolean VDB = false;

    /**
     * Builds the shared instance and runs the inherited tryLoad on it before the first caller
     * receives it; later calls return the same object.
     */
    public static ChannelManager getInstance(Context ctx) {
        if (instance != null)
            return instance;

        instance = new ChannelManager(ctx);
        instance.tryLoad();
        return instance;
    }

    private ChannelManager(Context ctx) {
        super(ctx, LOG_TAG);
        defaultChan = new HashMap<ChannelModeNode, List<ARFCN>>();
        projectChan = new HashMap<ChannelModeNode, List<ARFCN>>();
        userChan = new HashMap<ChannelModeNode, List<ARFCN>>();
    }

    /**
     * Only IOException is caught here; malformed XML surfaces as the RuntimeException thrown by
     * parse.
     */
    @Override
    protected boolean loadDefault() {
        try {
            Log.d(LOG_TAG, "load default channels ...");
            InputStream ins = mCtxt.getAssets().open("rftoolkit_default_chan.xml");
            parse(ins, defaultChan);
            ins.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return false;
        }
        return true;
    }

    /**
     * A missing or unreadable file logs the error and returns false; try-with-resources closes the
     * stream either way.
     */
    @Override
    protected boolean loadProjects() {
        File fs = new File("odm" + File.separator + "etc" + File.separator + "rftoolkit" + File.separator
                + "proj_chan.xml");
        try (InputStream ins = new FileInputStream(fs)) {
            parse(ins, projectChan);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return false;
        }
        return true;
    }

    @Override
    protected boolean loadUser() {
        File fs = new File("sdcard" + File.separator + "rftoolkit" + File.separator + "user_chan.xml");
        try (InputStream ins = new FileInputStream(fs)) {
            parse(ins, userChan);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return false;
        }
        return true;
    }

    /**
     * Keeps the current version, mode, RAT and band as state, so each Channel is attached to the
     * innermost open Band. Band tags are ignored while rat is UNKNOWN, and Channel tags also when
     * no Band is open.
     */
    private void parse(InputStream ins, HashMap<ChannelModeNode, List<ARFCN>> target) {
        RadioTech rat = RadioTech.UNKNOWN;
        ChannelModeNode currentBand = null;
        String xmlVerionValue = null;
        String generalModeValue = null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(ins, null);

            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp
                    .next()) {
                String tagValue;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagValue = xpp.getName();
                        if (tagValue.equalsIgnoreCase(RFTOOLKIT_TAG)) {
                            xmlVerionValue = xpp.getAttributeValue(null, "version");
                            Log.d(LOG_TAG, "xml version = " + xmlVerionValue);
                        } else if (tagValue.equalsIgnoreCase(GENERALMODE_TAG)) {
                            generalModeValue = xpp.getAttributeValue(null, "mode");
                            Log.d(LOG_TAG, "xml modes = " + generalModeValue);
                        } else if (tagValue.equalsIgnoreCase(RAT_TAG)) {
                            rat = RadioTech.getEnumFromString(xpp.getAttributeValue(null, "name"));
                        } else if (rat != RadioTech.UNKNOWN && tagValue.equalsIgnoreCase(BAND_TAG)) {
                            String number = xpp.getAttributeValue(null, "number");
                            // The node captures the mode and version in force now, so a Band
                            // outside GeneralMode gets no wizard modes. If an equal node is
                            // already a key, its existing list is kept and extended.
                            currentBand = new ChannelModeNode(new Band(rat, number), generalModeValue, xmlVerionValue);
                            if (!target.containsKey(currentBand))
                                target.put(currentBand, new ArrayList<ARFCN>());
                        } else if (rat != RadioTech.UNKNOWN && currentBand != null
                                && tagValue.equalsIgnoreCase(CHANNEL_TAG)) {
                            String type = xpp.getAttributeValue(null, "type");
                            // nextText reads the value and moves the parser onto the Channel end
                            // tag, so that END_TAG never reaches the switch below.
                            String value = xpp.nextText().trim();
                            if (type == null || type.trim().isEmpty()) {
                                Log.e(LOG_TAG, "unexpected Channel tag");
                                break;
                            }
                            if (value == null || value.trim().isEmpty()) {
                                Log.e(LOG_TAG, "unexpected ARFCN");
                                break;
                            }
                            ARFCN chan = new ARFCN(currentBand.getBand(), type, value);
                            target.get(currentBand).add(chan);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagValue = xpp.getName();
                        // Each end tag resets what its start tag set, so a Band after a closed RAT
                        // is ignored until the next RAT tag.
                        if (tagValue.equalsIgnoreCase(RFTOOLKIT_TAG)) {
                            xmlVerionValue = null;
                        } else if (tagValue.equalsIgnoreCase(GENERALMODE_TAG)) {
                            generalModeValue = null;
                        } else if (tagValue.equalsIgnoreCase(RAT_TAG)) {
                            rat = RadioTech.UNKNOWN;
                        } else if (tagValue.equalsIgnoreCase(BAND_TAG)) {
                            currentBand = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any parse failure is rethrown unchecked and so passes through the load methods'
            // IOException catches.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true at the first node that finds a channel and has modes. A match from a node whose
     * isEmptyMode() holds only sets isEmpty and the scan goes on, so a later mode-specific match
     * can overwrite the channel already set; HashMap order is unspecified, so which node is
     * visited first is not fixed.
     */
    private boolean populateChannelPriv(PATestCase ptc, HashMap<ChannelModeNode, List<ARFCN>> target, WizardMode mode) {
        boolean isEmpty = false;
        if (target != null) {
            for (Map.Entry<ChannelModeNode, List<ARFCN>> elem : target.entrySet()) {
                if (elem.getKey().findChannel(ptc, elem.getValue(), mode)) {
                    if (elem.getKey().isEmptyMode()) {
                        isEmpty = true;
                        continue;
                    }
                    return true;
                }
            }
        }
        return isEmpty;
    }

    /**
     * A source that returns true stops the search, even when its only match came from a node
     * without modes.
     */
    public boolean populateChannel(PATestCase ptc, WizardMode mode) {
        if (populateChannelPriv(ptc, userChan, mode)) {
            Log.d(LOG_TAG, "match user channel for " + ptc.getBand() + " " + ptc.getChanType());
            return true;
        } else if (populateChannelPriv(ptc, projectChan, mode)) {
            Log.d(LOG_TAG,
                    "match project channel for " + ptc.getBand() + " " + ptc.getChanType());
            return true;
        } else if (populateChannelPriv(ptc, defaultChan, mode)) {
            return true;
        }
        return false;
    }
}
