// Stand-in for the Polaris host's plug-in API: words SNMP error statuses.
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.PDU;

public final class SnmpErrorUtils {
	private SnmpErrorUtils() {
	}

	public static String getPduErrorMessage(int errorStatus) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public static String getSnmpv3ReportErrorMessage(PDU report) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
