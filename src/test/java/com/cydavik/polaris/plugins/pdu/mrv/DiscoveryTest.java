/*
 * Runs Discovery against the agent started by the base class. It checks that a known sysObjectID
 * is accepted and a foreign one refused, that proxy index 1 is discovered as LX-5150 and index 2
 * as MRV-Default, and how failures are reported. It also checks that Capabilities decide from the
 * model name stored on the identity.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.junit.Test;

/** Recognising, discovering and describing MRV PDUs. */
public class DiscoveryTest extends AgentTestBase {
	private static final String SYS_OBJECT_ID = "1.3.6.1.4.1.33.100.1.2.1.4";
	private final Discovery m_discovery = new Discovery();

	@Test
	public void recognisesMrvAgentsBySysObjectId() {
		assertTrue(m_discovery.requiresSnmpProtocol());
		assertTrue(m_discovery.supportsSystemObjectId(SYS_OBJECT_ID));
		assertFalse(m_discovery.supportsSystemObjectId("1.3.6.1.4.1.9.1.1"));
	}

	@Test
	public void discoversTheModelBehindEachPort() {
		// Both ports are discovered with the same sysObjectID, so the model name depends on the
		// proxy index, not on that ID.
		DiscoverResults known = m_discovery.discover(pdu(ADDRESS, 1, COMMUNITY), SYS_OBJECT_ID);
		assertEquals(DiscoverStatusEnum.Success, known.getStatus());
		assertTrue(known.isSupported());
		assertEquals("LX-5150", known.getModelName());
		assertEquals(OperationalStatusTypes.OK, known.getOperationalStatus());
		assertEquals("MRV-Default", m_discovery.discover(pdu(ADDRESS, 2, COMMUNITY), SYS_OBJECT_ID).getModelName());
	}

	@Test
	public void discoveryFailsWithoutAPduAnAnswerOrAnAccount() {
		// Proxy indexes 0 and 3 and an agent that ignores the community all give Failed with
		// NOCONTACT. Only a PDU with no account gives Failed_NoCredentials with NOAUTH. Every
		// failure is reported as unsupported.
		assertFailed(DiscoverStatusEnum.Failed, OperationalStatusTypes.NOCONTACT, pdu(ADDRESS, 0, COMMUNITY));
		assertFailed(DiscoverStatusEnum.Failed, OperationalStatusTypes.NOCONTACT, pdu(ADDRESS, 3, COMMUNITY));
		assertFailed(DiscoverStatusEnum.Failed, OperationalStatusTypes.NOCONTACT, silentPdu());
		assertFailed(DiscoverStatusEnum.Failed_NoCredentials, OperationalStatusTypes.NOAUTH, pduWithoutAccount());
	}

	private void assertFailed(DiscoverStatusEnum status, OperationalStatusTypes operationalStatus, Identity pdu) {
		DiscoverResults results = m_discovery.discover(pdu, SYS_OBJECT_ID);
		assertEquals(status, results.getStatus());
		assertFalse(results.isSupported());
		assertEquals(operationalStatus, results.getOperationalStatus());
	}

	@Test
	public void powerControlIsSupportedByTheLxModelsOnly() {
		Identity lx = pdu(ADDRESS, 1, COMMUNITY);
		Identity other = pdu(ADDRESS, 2, COMMUNITY);
		// The model names are set directly, so this test does not depend on discover having run
		// first.
		AbstractIdentityFactory.getInstance().setModelName(lx, "LX-5150");
		AbstractIdentityFactory.getInstance().setModelName(other, "MRV-Default");
		Capabilities capabilities = new Capabilities();
		assertTrue(capabilities.supportsOutletPowerControl(lx));
		assertFalse(capabilities.supportsOutletPowerControl(other));
		assertTrue(capabilities.supportsOutletRenaming(other));
	}
}
