// Stand-in for the Polaris host's plug-in API: SNMP requests to a PDU's agent over the plug-in's
// session. The agent's UDP port travels in the credentials and the community is their user name.
package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants.RequestType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpUtils {
	private final Snmp m_session;

	public SnmpUtils(Snmp session) {
		m_session = session;
	}

	/** An SNMPv2c community target for the address and the credentials' port. */
	public static Target<?> credentialsToTarget(Snmp session, Credentials credentials, String ipAddress) {
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
				new UdpAddress(ipAddress + "/" + credentials.getPort()), new OctetString(credentials.getUserName()));
		target.setVersion(SnmpConstants.version2c);
		return target;
	}

	public static void setTargetTimeoutAndRetries(Target<?> target, RequestType type) {
		// A write is not repeated: a second cycle request would cycle the outlet again.
		target.setTimeout(type == RequestType.SNMP_WRITE ? 3000 : 1000);
		target.setRetries(type == RequestType.SNMP_WRITE ? 0 : 1);
	}

	public static TableUtils getTableWalker(Snmp session) {
		return new TableUtils(session, new DefaultPDUFactory());
	}

	/** The variable of the first binding under oid, or null when none is. */
	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID oid) {
		for (VariableBinding vb : varbinds) {
			if (vb.getOid().startsWith(oid)) {
				return vb.getVariable();
			}
		}
		return null;
	}

	/** Values by the name of the mapping entry whose OID is a prefix of the returned OID. */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType, boolean skipExceptions) throws SnmpProtocolException {
		List<VariableBinding> request = new ArrayList<VariableBinding>();
		for (VariableBinding vb : varbinds) {
			request.add(new VariableBinding(vb.getOid()));
		}
		Map<String, String> values = new HashMap<String, String>();
		try {
			store(send(ipAddress, credentials, pduType, RequestType.SNMP_READ, request), names, values, skipExceptions);
		} catch (UnknownHostException e) {
			throw new SnmpProtocolException("Unknown host " + ipAddress);
		}
		return values;
	}

	/** Reads the given row of each column into values; a failed request adds nothing. */
	public void collectTabularDataSpecificRow(String ipAddress, Credentials credentials, OID[] columns, int row,
			Map<VariableBinding, String> names, Map<String, String> values, boolean skipExceptions) {
		List<VariableBinding> request = new ArrayList<VariableBinding>();
		for (OID column : columns) {
			request.add(new VariableBinding(new OID(column).append(row)));
		}
		try {
			store(send(ipAddress, credentials, PDU.GET, RequestType.SNMP_READ, request), names, values, skipExceptions);
		} catch (SnmpProtocolException | UnknownHostException e) {
			ThreadLogger.getLogger(SnmpUtils.class).warn("Failed to read row " + row + " from " + ipAddress + ": " + e.getMessage());
		}
	}

	/** Each row of the columns, walked as a table; a failed walk ends the list. */
	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columns) {
		List<VariableBinding[]> rows = new ArrayList<VariableBinding[]>();
		try {
			for (TableEvent event : getTableWalker(m_session).getTable(target(ipAddress, credentials, RequestType.SNMP_READ),
					columns, null, null)) {
				if (event.isError()) {
					ThreadLogger.getLogger(SnmpUtils.class).warn("Table walk of " + ipAddress + " failed: " + event.getErrorMessage());
				} else {
					rows.add(event.getColumns());
				}
			}
		} catch (UnknownHostException e) {
			ThreadLogger.getLogger(SnmpUtils.class).warn("Unknown host " + ipAddress);
		}
		return rows;
	}

	/** Sets one value; a refusal, an error or a time-out ends in SnmpProtocolException. */
	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable value)
			throws SnmpProtocolException, UnknownHostException {
		List<VariableBinding> request = new ArrayList<VariableBinding>();
		request.add(new VariableBinding(oid, value));
		send(ipAddress, credentials, PDU.SET, RequestType.SNMP_WRITE, request);
	}

	/** The value at oid, or null when the agent holds none or answers for an OID whose first matchLength sub-ids differ. */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int matchLength)
			throws SnmpProtocolException, UnknownHostException {
		List<VariableBinding> request = new ArrayList<VariableBinding>();
		request.add(new VariableBinding(oid));
		VariableBinding vb = send(ipAddress, credentials, PDU.GET, RequestType.SNMP_READ, request).get(0);
		return vb.isException() || vb.getOid().leftMostCompare(matchLength, oid) != 0 ? null : vb.getVariable();
	}

	private List<? extends VariableBinding> send(String ipAddress, Credentials credentials, int pduType,
			RequestType type, List<VariableBinding> varbinds) throws SnmpProtocolException, UnknownHostException {
		Target<?> target = target(ipAddress, credentials, type);
		PDU request = DefaultPDUFactory.createPDU(target, pduType);
		request.addAll(varbinds);
		ResponseEvent<?> event;
		try {
			event = m_session.send(request, target);
		} catch (IOException e) {
			throw new SnmpProtocolException(e.getMessage());
		}
		PDU response = event.getResponse();
		if (event.getError() != null) {
			throw new SnmpProtocolException(event.getError().getMessage());
		} else if (response == null) {
			throw new SnmpProtocolException("SNMP_ERROR_TIMEOUT");
		} else if (response.getType() == PDU.REPORT) {
			throw new SnmpProtocolException(SnmpErrorUtils.getSnmpv3ReportErrorMessage(response));
		} else if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpProtocolException(SnmpErrorUtils.getPduErrorMessage(response.getErrorStatus()));
		}
		return response.getVariableBindings();
	}

	private Target<?> target(String ipAddress, Credentials credentials, RequestType type) throws UnknownHostException {
		InetAddress.getByName(ipAddress);
		Target<?> target = credentialsToTarget(m_session, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, type);
		return target;
	}

	private static void store(List<? extends VariableBinding> varbinds, Map<VariableBinding, String> names,
			Map<String, String> values, boolean skipExceptions) {
		for (VariableBinding vb : varbinds) {
			if (vb.isException() && skipExceptions) {
				continue;
			}
			String name = null;
			int length = 0;
			for (Map.Entry<VariableBinding, String> entry : names.entrySet()) {
				OID oid = entry.getKey().getOid();
				if (vb.getOid().startsWith(oid) && oid.size() > length) {
					name = entry.getValue();
					length = oid.size();
				}
			}
			if (name != null) {
				values.put(name, vb.getVariable().toString());
			}
		}
	}
}
