// Stand-in for the Polaris host's plug-in API: reads SNMP traps.
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.smi.VariableBinding;

public final class SnmpTrapUtils {
	private SnmpTrapUtils() {
	}

	public static String getSnmpV2TrapIdentifier(VariableBinding[] varbinds) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
