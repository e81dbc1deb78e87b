// Stand-in for the Polaris host's plug-in API: words SNMP error statuses.
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.PDU;
import org.snmp4j.smi.AbstractVariable;

public final class SnmpErrorUtils {
	private SnmpErrorUtils() {
	}

	public static String getPduErrorMessage(int errorStatus) {
		return "SNMP error " + errorStatus + ": " + PDU.toErrorStatusText(errorStatus);
	}

	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		return "SNMP exception value: " + AbstractVariable.getSyntaxString(syntax);
	}

	public static String getSnmpv3ReportErrorMessage(PDU report) {
		return "SNMP report: " + (report.size() > 0 ? report.get(0).getOid() : "empty");
	}
}
