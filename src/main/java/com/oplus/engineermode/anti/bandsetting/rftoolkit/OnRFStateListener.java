/*
 * Callback that receives the bound RF test service once initialization finishes, together with its
 * technology list, per-technology band lists and per-band antenna lists.
 */
package com.oplus.engineermode.anti.bandsetting.rftoolkit;

import com.oplus.engineernetwork.rf.rftoolkit.IPATestService;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnRFStateListener {
    void onInitCompleted(IPATestService service, ArrayList<Tech> techList,
                         HashMap<Tech, ArrayList<Integer>> bandCapability,
                         HashMap<Band, ArrayList<Integer>> antennaConfig);
}
