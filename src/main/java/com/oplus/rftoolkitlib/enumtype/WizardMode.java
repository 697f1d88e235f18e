/*
 * Wizard task types, looked up by position or by exact name.
 */
package com.oplus.rftoolkitlib.enumtype;

/**
 * Enum of Wizard task types.
 */
public enum WizardMode {
    CustomService,
    QtTest,
    Expert,
    Factory,
    Diagnostic,
    NPT,
    CLSS,
    RSETEST,
    Unknown;

    public static WizardMode getEnum(int order) {
        WizardMode[] modeValues = WizardMode.values();
        // order indexes declaration order, so 0 gives CustomService and 8 gives Unknown; any other
        // value throws.
        return modeValues[order];
    }

    public static WizardMode getEnum(String str) {
        try {
            // After trimming, the name must match the case exactly: "Expert" works, but "expert"
            // gives Unknown.
            return Enum.valueOf(WizardMode.class, str.trim());
        } catch (IllegalArgumentException ignored) {
        }
        return Unknown;
    }
}
