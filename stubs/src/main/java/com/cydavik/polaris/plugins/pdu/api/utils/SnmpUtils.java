// Stand-in for the Polaris host's plug-in API: SNMP requests to a PDU's agent over the plug-in's session.
package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants.RequestType;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.TableUtils;

public class SnmpUtils {
	private final Snmp m_session;

	public SnmpUtils(Snmp session) {
		m_session = session;
	}

	public static Target<?> credentialsToTarget(Snmp session, Credentials credentials, String ipAddress) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public static void setTargetTimeoutAndRetries(Target<?> target, RequestType type) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public static TableUtils getTableWalker(Snmp session) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID oid) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType, boolean skipExceptions) throws SnmpProtocolException {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public void collectTabularDataSpecificRow(String ipAddress, Credentials credentials, OID[] columns, int row,
			Map<VariableBinding, String> names, Map<String, String> values, boolean skipExceptions) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columns) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable value)
			throws SnmpProtocolException, UnknownHostException {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int matchLength)
			throws SnmpProtocolException, UnknownHostException {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
