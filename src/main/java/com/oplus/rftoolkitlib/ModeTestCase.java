/*
 * Describes a test case bound to one or more wizard modes, read from a comma-separated mode
 * string, from a duration string and from the attributes of the element the parser currently
 * points at. It owns per-radio-tech cases, which query looks up, and the PA aging feature flags,
 * which are read once in the constructor.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModeTestCase extends CommonTestCase {

	public List<RatTestCase> ratCases = new ArrayList<RatTestCase>();
	public List<WizardMode> modes = new ArrayList<WizardMode>();
	public int duration;
	private PAAgingFeatureManager fMgr;

	public ModeTestCase(String mode, String dur, XmlPullParser par) {
		super(par, null);
		if (mode != null && !mode.isEmpty()) {
			// Items go to WizardMode.getEnum exactly as split, without trimming, so "a, b" passes
			// " b".
			for (String item : mode.split(",")) {
				modes.add(WizardMode.getEnum(item));
			}
		}
		this.duration = 0;
		if (dur != null && !dur.isEmpty()) {
			try {
				// A duration that does not parse as an int leaves duration at 0.
				this.duration = Integer.parseInt(dur);
			} catch (Exception e) {
				;
			}
		}

		fMgr = new PAAgingFeatureManager(par);
	}

	public boolean modeEqual(WizardMode md) {
		for (WizardMode m : modes) {
			if (m.equals(md)) {
				return true;
			}
		}
		return false;
	}

	public RatTestCase query(RadioTech tech) {
		for (RatTestCase rtc : ratCases) {
			// Returns the first case with that tech, or null when none was added.
			if (rtc.tech == tech) {
				return rtc;
			}
		}
		return null;
	}

	public void add(RatTestCase rtc) {
		this.ratCases.add(rtc);
	}

	public boolean featureDefined(PAAgingFeature feature) {
		return this.fMgr.isdefined(feature);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("{ModeTestCase: ");
		builder.append(super.toString());
		builder.append("dur = " + this.duration + ", ");
		builder.append(this.fMgr.show());
		List<String> mode = new ArrayList<String>();
		for (WizardMode m : modes) {
			mode.add(m.toString());
		}
		builder.append("mode=" + String.join(", ", mode));
		List<String> ratCase = new ArrayList<String>();
		builder.append(", [ ");
		for (RatTestCase rtc : ratCases) {
			ratCase.add(rtc.toString());
		}
		builder.append(String.join(", ", ratCase));
		builder.append("]}");
		return builder.toString();
	}
}
