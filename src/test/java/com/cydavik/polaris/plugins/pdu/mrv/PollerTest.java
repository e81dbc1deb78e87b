/*
 * Polls the port-1 PDU of the agent as an LX-5150 and checks the unit, the first inlet pole, the
 * four outlets and the two probes in the descriptor it builds. It then checks the failure cases:
 * no model, no account, proxy index 0 and an agent that does not answer. A Poller subclass with a
 * descriptor of its own shows how a pole the device reports no current for is left. The last test
 * covers the default descriptor returned for any model name and the one built from what the port-2
 * PDU reports.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

import java.util.List;

import org.junit.Test;

/** Polling a PDU and building its descriptor. */
public class PollerTest extends AgentTestBase {
	private final Poller m_poller = new Poller();

	/**
	 * Stores the model name on the identity the factory gives back, as discovery would, because
	 * doPoll needs it.
	 */
	private static Identity withModel(Identity pdu, String modelName) {
		AbstractIdentityFactory.getInstance().setModelName(pdu, modelName);
		return pdu;
	}

	/**
	 * Fails the test unless the meter is available, then gives its first reading.
	 */
	private static double reading(Meter meter) {
		assertTrue(meter.isAvailable());
		return meter.getReadingValues().get(0).getValue();
	}

	@Test
	public void pollReadsTheUnitPolesOutletsAndProbes() {
		Identity pdu = withModel(pdu(ADDRESS, 1, COMMUNITY), "LX-5150");
		PollResults results = m_poller.doPoll(pdu);
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		PduDescriptor descriptor = results.getPduDescriptor();
		Unit unit = descriptor.getUnit();
		assertEquals("lab-lx1_1", unit.getName());
		assertEquals("LX-5150", unit.getModel());
		assertEquals("5.3.2", unit.getFirmwareRevision());
		assertEquals("noc@example.net", unit.getContact());
		assertEquals("Row 3 Rack 12", unit.getLocation());
		assertEquals(OperationalStatusTypes.OK, unit.getOperationalStatus());
		assertEquals(PhaseType.SINGLE_PHASE, unit.getPhase());

		// The first pole of the first inlet is line L1 with a current of 6.0.
		InletPole l1 = descriptor.getInlets().getInlet().get(0).getPoles().getPole().get(0);
		assertEquals(LineIdentifiers.L1, l1.getLine());
		assertEquals(6.0, reading(l1.getMeters().getCurrentMeter()), 0);

		// Outlet 1 (web-1) is switched on (CLOSED) and outlet 4 (spare) is off (OPEN).
		List<Outlet> outlets = descriptor.getOutlets().getOutlet();
		assertEquals(4, outlets.size());
		assertEquals("web-1", outlets.get(0).getName());
		assertEquals(SensorStateType.CLOSED, outlets.get(0).getSensors().getSwitchStateSensor().getState());
		assertEquals("spare", outlets.get(3).getName());
		assertEquals(SensorStateType.OPEN, outlets.get(3).getSensors().getSwitchStateSensor().getState());

		// Only port 1's probes, humidity rows first; 77 Fahrenheit is reported as 25.0 Celsius.
		List<EnvironmentalProbe> probes = descriptor.getEnvironmentalProbes().getEnvironmentalProbe();
		assertEquals(2, probes.size());
		assertEquals(45.0, reading(probes.get(0).getMeters().getHumidityMeter()), 0);
		assertEquals("T1", probes.get(1).getName());
		assertEquals(25.0, reading(probes.get(1).getMeters().getTemperatureMeter()), 0);

		// A readings-only poll gives null for this PDU.
		assertNull(m_poller.doReadingsOnlyPoll(pdu));
	}

	@Test
	public void aPoleTheDeviceReportsNoCurrentForGetsNoReading() {
		// A model with a descriptor of its own, with poles on L1 and L2; port 1 reports the L1 current alone.
		Poller poller = new Poller() {
			@Override
			public PduDescriptor getStaticPduDescriptor(String modelName) {
				PduDescriptor descriptor = super.getStaticPduDescriptor(modelName);
				// Marked as not the default model, so the two poles built here are kept as the
				// model's own rather than taken from a default.
				descriptor.getUnit().setIsDefaultModel(false);
				InletPoles poles = new InletPoles();
				for (int line = 1; line <= 2; line++) {
					InletPole pole = PduDescriptorHelper.createInletPole(line);
					pole.setMeters(new InletPoleMeters());
					pole.getMeters().setCurrentMeter(new CurrentMeter());
					poles.addPole(pole);
				}
				descriptor.setInlets(new Inlets());
				descriptor.getInlets().addInlet(new Inlet());
				descriptor.getInlets().getInlet().get(0).setPoles(poles);
				return descriptor;
			}
		};
		PduDescriptor descriptor = poller.doPoll(withModel(pdu(ADDRESS, 1, COMMUNITY), "LX-5150")).getPduDescriptor();
		List<InletPole> poles = descriptor.getInlets().getInlet().get(0).getPoles().getPole();
		assertEquals(6.0, reading(poles.get(0).getMeters().getCurrentMeter()), 0);
		// The L2 pole keeps its meter, but the meter is not available, since port 1 reports only
		// the L1 current.
		assertFalse(poles.get(1).getMeters().getCurrentMeter().isAvailable());
	}

	@Test
	public void pollFailsWithoutAModelAnAccountOrAProxyIndex() {
		// Proxy index 5 with no model name fails outright.
		assertEquals(PollStatusEnum.Failed, m_poller.doPoll(pdu(ADDRESS, 5, COMMUNITY)).getPollStatus());
		assertEquals(PollStatusEnum.Failed_NoCredentials,
				m_poller.doPoll(withModel(pduWithoutAccount(), "LX-5150")).getPollStatus());
		// Proxy index 0 fails too but still returns a descriptor, whose unit's status is UNKNOWN.
		PollResults noProxy = m_poller.doPoll(withModel(pdu(ADDRESS, 0, COMMUNITY), "LX-5150"));
		assertEquals(PollStatusEnum.Failed, noProxy.getPollStatus());
		assertEquals(OperationalStatusTypes.UNKNOWN, noProxy.getPduDescriptor().getUnit().getOperationalStatus());
	}

	@Test
	public void pollOfAnAgentThatDoesNotAnswerGivesALostUnit() {
		// An agent that never answers still gives Success. The unit is LOSTCOMM and carries the
		// identity's address and proxy index.
		PollResults results = m_poller.doPoll(withModel(silentPdu(), "LX-5150"));
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		Unit unit = results.getPduDescriptor().getUnit();
		assertEquals(OperationalStatusTypes.LOSTCOMM, unit.getOperationalStatus());
		assertEquals("localhost", unit.getIpAddress());
		assertEquals(Integer.valueOf(1), unit.getProxyIndex());
	}

	@Test
	public void descriptorOfAModelIsTheDefaultBuiltFromLiveData() {
		// A static descriptor is the MRV default for any model name given, here LX-4800.
		Unit unit = m_poller.getStaticPduDescriptor("LX-4800").getUnit();
		assertEquals("MRV", unit.getManufacturer());
		assertEquals("LX-4800", unit.getModel());
		assertTrue(unit.isIsDefaultModel());

		// The port-2 PDU is built as three-phase, with four poles ending in L3 and NEUTRAL, and
		// its outlet at index 1 is named switch-b.
		PduDescriptor dynamic = m_poller.getDynamicPduDescriptor("MRV-Default", pdu(ADDRESS, 2, COMMUNITY));
		List<InletPole> poles = dynamic.getInlets().getInlet().get(0).getPoles().getPole();
		assertEquals(LineIdentifiers.L3, poles.get(2).getLine());
		assertEquals(LineIdentifiers.NEUTRAL, poles.get(3).getLine());
		assertEquals(PhaseType.THREE_PHASE, dynamic.getUnit().getPhase());
		assertEquals("switch-b", dynamic.getOutlets().getOutlet(1).getName());
	}
}
