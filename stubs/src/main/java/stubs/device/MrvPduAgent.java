// Stand-in for the device: an MRV console server with MRV PDUs on its ports, as an SNMP agent on a
// UDP port of 127.0.0.1. It answers SNMPv1 and v2c GET, GETNEXT, GETBULK and SET for one community
// from a sorted map of OID to value, read from a plain-text data file (one "OID type value" a line;
// types i integer, s string, o OID, t time ticks). A SET of an outlet's control state switches its
// status; a SET of an outlet's name stores it; any other SET is refused.
//   java stubs.device.MrvPduAgent PORT COMMUNITY DATAFILE    (port 0 picks a free one)
package stubs.device;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class MrvPduAgent implements CommandResponder {
	private static final OID OUTLET_NAME = new OID("1.3.6.1.4.1.33.100.2.7.1.3");
	private static final OID OUTLET_STATUS = new OID("1.3.6.1.4.1.33.100.2.7.1.4");
	private static final OID OUTLET_CONTROL_STATE = new OID("1.3.6.1.4.1.33.100.2.7.1.5");

	private final TreeMap<OID, Variable> m_mib = new TreeMap<OID, Variable>();
	private final OctetString m_community;
	private final DefaultUdpTransportMapping m_transport;
	private final Snmp m_snmp;

	public MrvPduAgent(int port, String community, Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			String[] fields = line.trim().split("\\s+", 3);
			if (!fields[0].isEmpty() && !fields[0].startsWith("#")) {
				m_mib.put(new OID(fields[0]), parse(fields[1], fields.length > 2 ? fields[2] : ""));
			}
		}
		m_community = new OctetString(community);
		m_transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port));
		m_snmp = new Snmp(m_transport);
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	public static void main(String[] args) throws Exception {
		MrvPduAgent agent = new MrvPduAgent(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
		System.out.println("MRV PDU agent listening on 127.0.0.1/" + agent.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return m_transport.getListenAddress().getPort();
	}

	public void close() throws IOException {
		m_snmp.close();
	}

	private static Variable parse(String type, String value) {
		switch (type) {
		case "i": return new Integer32(Integer.parseInt(value));
		case "s": return new OctetString(value);
		case "o": return new OID(value);
		case "t": return new TimeTicks(Long.parseLong(value));
		default: throw new IllegalArgumentException("unknown type " + type);
		}
	}

	@Override
	public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		int type = request == null ? 0 : request.getType();
		// A wrong community, a trap or a report gets no answer.
		if (!m_community.equals(new OctetString(event.getSecurityName()))
				|| (type != PDU.GET && type != PDU.GETNEXT && type != PDU.GETBULK && type != PDU.SET)) {
			return;
		}
		PDU response = answer(request, event.getMessageProcessingModel() == MessageProcessingModel.MPv1);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("MRV PDU agent: failed to answer: " + e.getMessage());
		}
		event.setProcessed(true);
	}

	private PDU answer(PDU request, boolean v1) {
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		if (request.getType() == PDU.SET) {
			return set(request, response, v1);
		}
		if (request.getType() == PDU.GETBULK) {
			// A GETBULK request carries its non-repeaters and max-repetitions where the error
			// status and index go; clear() drops the request ID.
			response.clear();
			response.setRequestID(request.getRequestID());
			response.setErrorStatus(PDU.noError);
			response.setErrorIndex(0);
			int nonRepeaters = Math.max(0, Math.min(request.getNonRepeaters(), request.size()));
			OID[] last = new OID[request.size()];
			for (int i = 0; i < request.size(); i++) {
				last[i] = request.get(i).getOid();
				if (i < nonRepeaters) {
					response.add(next(last[i]));
				}
			}
			boolean more = true;
			for (int r = 0; more && r < request.getMaxRepetitions(); r++) {
				more = false;
				for (int i = nonRepeaters; i < request.size(); i++) {
					VariableBinding vb = next(last[i]);
					response.add(vb);
					last[i] = vb.getOid();
					more |= !vb.isException();
				}
			}
			return response;
		}
		for (int i = 0; i < request.size(); i++) {
			OID oid = request.get(i).getOid();
			VariableBinding vb;
			if (request.getType() == PDU.GET) {
				Variable value = m_mib.get(oid);
				// A missing OID always gets noSuchInstance here, even when no object type exists
				// under it, where an SNMPv2 agent would answer noSuchObject instead.
				vb = new VariableBinding(oid, value == null ? Null.noSuchInstance : value);
			} else {
				vb = next(oid);
			}
			if (v1 && vb.isException()) {
				return error(request, PDU.noSuchName, i);
			}
			response.set(i, vb);
		}
		return response;
	}

	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> entry = m_mib.higherEntry(oid);
		return entry == null ? new VariableBinding(oid, Null.endOfMibView)
				: new VariableBinding(entry.getKey(), entry.getValue());
	}

	private PDU set(PDU request, PDU response, boolean v1) {
		for (int i = 0; i < request.size(); i++) {
			VariableBinding vb = request.get(i);
			Variable held = m_mib.get(vb.getOid());
			int status = PDU.noError;
			if (held == null) {
				status = v1 ? PDU.noSuchName : PDU.noCreation;
			} else if (!vb.getOid().startsWith(OUTLET_NAME) && !vb.getOid().startsWith(OUTLET_CONTROL_STATE)) {
				status = v1 ? PDU.noSuchName : PDU.notWritable;
			} else if (held.getSyntax() != vb.getVariable().getSyntax()) {
				status = v1 ? PDU.badValue : PDU.wrongType;
			} else if (vb.getOid().startsWith(OUTLET_CONTROL_STATE) && outletStatus(vb.getVariable().toInt()) == 0) {
				status = v1 ? PDU.badValue : PDU.wrongValue;
			}
			if (status != PDU.noError) {
				return error(request, status, i);
			}
		}
		for (VariableBinding vb : request.getVariableBindings()) {
			m_mib.put(vb.getOid(), vb.getVariable());
			if (vb.getOid().startsWith(OUTLET_CONTROL_STATE)) {
				OID statusOid = new OID(vb.getOid());
				statusOid.set(OUTLET_STATUS.size() - 1, OUTLET_STATUS.last());
				m_mib.put(statusOid, new Integer32(outletStatus(vb.getVariable().toInt())));
			}
		}
		return response;
	}

	/** The status an outlet takes for a control request: on (2) and cycle (4) end on (1), off (3) off (2). */
	private static int outletStatus(int controlRequest) {
		switch (controlRequest) {
		case 2: case 4: return 1;
		case 3: return 2;
		default: return 0;
		}
	}

	private static PDU error(PDU request, int errorStatus, int index) {
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(errorStatus);
		response.setErrorIndex(index + 1);
		return response;
	}
}
