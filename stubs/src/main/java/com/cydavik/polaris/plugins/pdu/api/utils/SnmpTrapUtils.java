// Stand-in for the Polaris host's plug-in API: reads SNMP traps.
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;

public final class SnmpTrapUtils {
	private SnmpTrapUtils() {
	}

	/** The value of snmpTrapOID.0 in a v2c trap's bindings. */
	public static String getSnmpV2TrapIdentifier(VariableBinding[] varbinds) {
		for (VariableBinding vb : varbinds) {
			if (vb.getOid().equals(SnmpConstants.snmpTrapOID)) {
				return vb.getVariable().toString();
			}
		}
		throw new IllegalStateException("The trap has no snmpTrapOID.0 binding");
	}
}
