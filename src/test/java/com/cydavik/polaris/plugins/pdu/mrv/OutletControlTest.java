/*
 * Switches and renames outlets of the port-1 PDU through PowerControl and MetaData. It then reads
 * the outlet table back from the agent to check what the device now holds. It also checks which
 * bad inputs fail, and with which exception.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import org.junit.Test;
import org.snmp4j.smi.OID;

/** Switching and renaming the outlets of the PDU behind port 1. */
public class OutletControlTest extends AgentTestBase {
	private static final String OUTLET_TABLE = "1.3.6.1.4.1.33.100.2.7.1.";

	/** What the device holds in a column of the outlet table for an outlet of port 1. */
	private static String device(int column, int outletId) throws Exception {
		// The row index is port 1 followed by the outlet id; for example, device(4, 2) reads
		// OUTLET_TABLE + "4.1.2".
		OID oid = new OID(OUTLET_TABLE + column + ".1." + outletId);
		return new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession())
				.getOidValue(ADDRESS, new Credentials(COMMUNITY, s_agent.getPort()), oid, oid.size()).toString();
	}

	@Test
	public void switchesAnOutletOffOnAndCycles() throws Exception {
		Identity pdu = pdu(ADDRESS, 1, COMMUNITY);
		PowerControl control = new PowerControl();
		// After off, column 4 of outlet 2 reads "2"; after on, it reads "1". A cycle of outlet 4
		// leaves it reading "1".
		control.doOutletStateChange(pdu, 2, 0);
		assertEquals("2", device(4, 2));
		control.doOutletStateChange(pdu, 2, 1);
		assertEquals("1", device(4, 2));
		control.doOutletStateChange(pdu, 4, 2);
		assertEquals("1", device(4, 4));
	}

	@Test
	public void refusesOutletIdsOutOfRangePdusWithoutAnAccountAndWhatTheDeviceRefuses() {
		Identity pdu = pdu(ADDRESS, 1, COMMUNITY);
		// Outlet ids 0 and 100 and state 5 are refused with IllegalArgumentException before
		// anything is sent. Outlet 7 gets past that check and then fails as a
		// PluginApiActionException.
		assertThrows(PluginApiActionException.class, () -> new PowerControl().doOutletStateChange(pdu, 7, 0));
		assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(pdu, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(pdu, 100, 1));
		assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(pdu, 1, 5));
		assertThrows(IllegalArgumentException.class, () -> new MetaData().setOutletName(pdu, 100, "x"));
		// A PDU without an account fails with PluginApiPersistenceException for both switching and
		// renaming.
		assertThrows(PluginApiPersistenceException.class,
				() -> new PowerControl().doOutletStateChange(pduWithoutAccount(), 1, 1));
		assertThrows(PluginApiPersistenceException.class, () -> new MetaData().setOutletName(pduWithoutAccount(), 1, "x"));
	}

	@Test
	public void renamesAnOutletTheDeviceHolds() throws Exception {
		Identity pdu = pdu(ADDRESS, 1, COMMUNITY);
		assertTrue(new MetaData().setOutletName(pdu, 3, "db-primary"));
		assertEquals("db-primary", device(3, 3));
		// Outlet 50 is within the accepted range, unlike 100, so the device's refusal comes back
		// as false rather than as an exception.
		assertFalse(new MetaData().setOutletName(pdu, 50, "no-such-outlet"));
	}
}
