/*
 * Holds combo test cases for the modes and duration that the parent constructor parses, and
 * expands them into PA combo test cases. generate concatenates what each added combo generates, in
 * the order the combos were added, and returns an empty list when none were added. toString lists
 * the duration, the modes and each combo.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ModeComboTestCase extends ModeTestCase {

	private List<ComboTestCase> comboCases = new ArrayList<ComboTestCase>();

	public ModeComboTestCase(String mode, String dur, XmlPullParser par) {
		super(mode, dur, par);
	}

	public void add(ComboTestCase ctc) {
		this.comboCases.add(ctc);
	}

	public List<ComboPATestCase> generate() {
		List<ComboPATestCase> cases = new ArrayList<ComboPATestCase>();
		for (ComboTestCase ctc : comboCases) {
			cases.addAll(ctc.generate());
		}
		return cases;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("{ModeComboTestCase: ");
		builder.append("dur = " + this.duration + ", ");
		List<String> mode = new ArrayList<String>();
		for (WizardMode m : modes) {
			mode.add(m.toString());
		}
		builder.append("mode=" + String.join(", ", mode));
		List<String> combos = new ArrayList<String>();
		builder.append(", [ ");
		for (ComboTestCase ctc : comboCases) {
			combos.add(ctc.toString());
		}
		builder.append(String.join(", ", combos));
		builder.append("]}");
		return builder.toString();
	}
}
