/*
 * Holds a list of wizard modes and a version text, both left null by the constructor for
 * subclasses or same-package code to set; a null list counts as empty.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.List;

public class GeneralModeNode {
    protected List<WizardMode> modes;
    protected String version;

    public GeneralModeNode() {
    }

    public boolean isContainsMode(WizardMode mode) {
        // False for a null or empty list.
        return (modes != null && !modes.isEmpty()) ? modes.contains(mode) : false;
    }

    public boolean isEmptyMode() {
        if (modes != null) {
            return modes.isEmpty();
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("{" + "version = " + version + ", ");
        // An empty list prints the same as a null one.
        if (modes != null && modes.size() > 0) {
            build.append("mode = " + modes.toString() + "}");
        } else {
            build.append("modes = null, ");
        }
        return build.toString();
    }
}
