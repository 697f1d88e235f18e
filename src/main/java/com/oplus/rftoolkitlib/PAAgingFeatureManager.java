/*
 * Records which PA aging features are switched on for the XML element the parser is positioned at,
 * and answers membership queries about them. A null parser yields an empty set.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.HashSet;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class PAAgingFeatureManager {

  private static final String LOG_TAG = "PAAgingFeatureManager";
  private final HashSet<PAAgingFeature> mFeatures = new HashSet();

  public boolean isdefined(PAAgingFeature feature) {
    return mFeatures.contains(feature);
  }

  public static boolean needBypassTestMode(WizardMode mode) {
        return mode == WizardMode.Diagnostic
                || mode == WizardMode.CustomService
                || mode == WizardMode.CLSS
                || mode == WizardMode.RSETEST;
    }

  public String show() {
    StringBuilder features = new StringBuilder();
    // Walks the features in enum declaration order and puts a comma and a space after each one.
    // The result is empty when no feature is set.
    for (PAAgingFeature rfToolkitFeature : PAAgingFeature.values()) {
      if (mFeatures.contains(rfToolkitFeature)) {
        features.append(rfToolkitFeature + ", ");
      }
    }
    return features.toString();
  }

  public PAAgingFeatureManager(XmlPullParser par) {
    if (par != null) {
      for (PAAgingFeature item : PAAgingFeature.values()) {
        // Each feature is looked up as an attribute named after its enum name in lower case. Only
        // a value equal to true, ignoring case, enables it; any other value or a missing attribute
        // leaves it off.
        String value = par.getAttributeValue(null, item.toString().toLowerCase(Locale.getDefault()));
        if (value != null && !value.isEmpty()) {
          if (value.toLowerCase(Locale.getDefault()).equals("true")) {
            mFeatures.add(item);
          }
        }
      }
    }
  }
}
