// Stand-in for the Polaris host's plug-in API: builds parts of a PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor.utils;

import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;

public final class PduDescriptorHelper {
	private PduDescriptorHelper() {
	}

	public static InletPole createInletPole(int line) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public static InletPole createInletPole(int ordinal, PoleLabel label, LineIdentifiers line) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
