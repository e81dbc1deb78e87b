// Stand-in for the Polaris host's plug-in API: builds parts of a PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor.utils;

import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;

public final class PduDescriptorHelper {
	private PduDescriptorHelper() {
	}

	/** Pole n on line Ln, labelled Ln (n from 1 to 3). */
	public static InletPole createInletPole(int line) {
		return createInletPole(line, PoleLabel.valueOf("L" + line), LineIdentifiers.valueOf("L" + line));
	}

	public static InletPole createInletPole(int ordinal, PoleLabel label, LineIdentifiers line) {
		InletPole pole = new InletPole();
		pole.setOrdinal(ordinal);
		pole.setLabel(label);
		pole.setLine(line);
		return pole;
	}
}
