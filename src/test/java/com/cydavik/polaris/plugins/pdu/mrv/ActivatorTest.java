/*
 * Checks that start publishes the activator through getInstance and leaves every transport of its
 * SNMP session listening. It then checks that stop clears the instance and stops those same
 * transports. Both calls get a null argument.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;

/** The host starts and stops the bundle through its activator. */
public class ActivatorTest {
	@Test
	public void startOpensTheSnmpSessionAndStopClosesIt() throws Exception {
		Activator activator = new Activator();
		activator.start(null);
		assertSame(activator, Activator.getInstance());
		Snmp session = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		for (TransportMapping<?> transport : session.getMessageDispatcher().getTransportMappings()) {
			assertTrue(transport.isListening());
		}
		activator.stop(null);
		assertNull(Activator.getInstance());
		for (TransportMapping<?> transport : session.getMessageDispatcher().getTransportMappings()) {
			assertFalse(transport.isListening());
		}
	}
}
