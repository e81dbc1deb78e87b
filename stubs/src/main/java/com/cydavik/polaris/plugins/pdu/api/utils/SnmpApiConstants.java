// Stand-in for the Polaris host's plug-in API: the kinds of SNMP request, which set a target's time-out and retries.
package com.cydavik.polaris.plugins.pdu.api.utils;

public final class SnmpApiConstants {
	public enum RequestType { SNMP_READ, SNMP_WRITE }

	private SnmpApiConstants() {
	}
}
