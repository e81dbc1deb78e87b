/*
 * Builds SNMP v1 and v2c traps by hand and checks how Trap turns them into events. The event's PDU
 * comes from the trap's port binding, its config id from the trap number, and its parameters from
 * the sensor binding. Unsupported traps, informs and traps missing a trap OID or port binding give
 * null. No agent or account is needed.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConstants.Name;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** MRV temperature and humidity traps become events for the PDU behind the trap's port. */
public class TrapTest {
	private static final String ADDRESS = AgentTestBase.ADDRESS;

	/**
	 * These identities have no account, since converting a trap reads only the PDU passed in.
	 */
	private static Identity pdu(int proxyIndex) {
		return AbstractIdentityFactory.getInstance().getIdentity(ADDRESS, proxyIndex);
	}

	private static PDU trap(PDU trap, int port, String sensorColumn, int value) {
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.33.100.2.2.1.1." + port), new Integer32(port)));
		trap.add(new VariableBinding(new OID(sensorColumn + "." + port + ".1"), new Integer32(value)));
		return trap;
	}

	private static PDUv1 v1Trap(int specificTrap) {
		PDUv1 trap = new PDUv1();
		trap.setType(PDU.V1TRAP);
		trap.setEnterprise(new OID("1.3.6.1.4.1.33.100"));
		trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		trap.setSpecificTrap(specificTrap);
		return trap;
	}

	/**
	 * A TreeMap sorts the keys, so the string compared below does not depend on the order of the
	 * event's parameters.
	 */
	private static Map<String, String> params(Event event) {
		Map<String, String> params = new TreeMap<String, String>();
		for (EventParam param : event.getEventParams()) {
			params.put(param.getParamKey(), param.getParamValue());
		}
		return params;
	}

	@Test
	public void v1TemperatureTrapBecomesAnOverTemperatureEvent() throws Exception {
		// The trap is handed to pdu(1), but its port binding says 2, so the event belongs to
		// pdu(2). The trap OID is the enterprise OID followed by the specific trap number, 2.
		Event event = new Trap().trapToEvent(pdu(1), trap(v1Trap(2), 2, "1.3.6.1.4.1.33.100.2.4.1.3", 31));
		assertEquals(Name.envOverTemperatureCritical.getConfigId(), event.getEventConfigId());
		assertEquals("1.3.6.1.4.1.33.100.2", event.getTrapOid());
		assertEquals(pdu(2).getPduHandle(), event.getPduId());
		assertEquals("{externalSensorNumber=2, temperature=31}", params(event).toString());
	}

	@Test
	public void v2cHumidityTrapBecomesAnUnderHumidityClearEvent() throws Exception {
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		// A v2c trap names its trap in the snmpTrapOID binding; this one is expected to map to
		// envUnderHumidityCriticalClear.
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.33.100.0.9")));
		Event event = new Trap().trapToEvent(pdu(1), trap(trap, 1, "1.3.6.1.4.1.33.100.2.5.1.3", 20));
		assertEquals(Name.envUnderHumidityCriticalClear.getConfigId(), event.getEventConfigId());
		assertEquals(pdu(1).getPduHandle(), event.getPduId());
		assertEquals("{externalSensorNumber=1, humidity=20}", params(event).toString());
	}

	@Test
	public void unsupportedTrapsAndInformsAreDiscarded() throws Exception {
		// Specific trap 12 is not supported, and an INFORM is dropped even with valid bindings.
		assertNull(new Trap().trapToEvent(pdu(1), trap(v1Trap(12), 1, "1.3.6.1.4.1.33.100.2.4.1.3", 31)));
		PDU inform = trap(new PDU(), 1, "1.3.6.1.4.1.33.100.2.4.1.3", 31);
		inform.setType(PDU.INFORM);
		assertNull(new Trap().trapToEvent(pdu(1), inform));
		// A TRAP with port and sensor bindings but no snmpTrapOID binding is dropped.
		PDU noTrapOid = trap(new PDU(), 1, "1.3.6.1.4.1.33.100.2.4.1.3", 31);
		noTrapOid.setType(PDU.TRAP);
		assertNull(new Trap().trapToEvent(pdu(1), noTrapOid));
		// Traps without a port-index binding: a generic v1 trap (cold start) and a v2c one.
		PDUv1 coldStart = v1Trap(0);
		coldStart.setGenericTrap(PDUv1.COLDSTART);
		assertNull(new Trap().trapToEvent(pdu(1), coldStart));
		PDU noPort = new PDU();
		noPort.setType(PDU.TRAP);
		noPort.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.33.100.0.2")));
		assertNull(new Trap().trapToEvent(pdu(1), noPort));
	}
}
