// Example host: does the Polaris host's part for one MRV PDU and no more. It starts the bundle's
// activator, registers the PDU and its community account with the host stand-in, checks the agent's
// sysObjectID, discovers the PDU and keeps its model, runs one command, and stops the activator.
//   java -cp "target/classes:$(cat target/classpath.txt)" examples/MrvPluginHost.java \
//       ADDRESS AGENT_PORT COMMUNITY PROXY_INDEX discover|poll|on N|off N|cycle N|rename N NAME|traps PORT
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConstants.Name;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.mrv.Activator;
import com.cydavik.polaris.plugins.pdu.mrv.Capabilities;
import com.cydavik.polaris.plugins.pdu.mrv.Discovery;
import com.cydavik.polaris.plugins.pdu.mrv.MetaData;
import com.cydavik.polaris.plugins.pdu.mrv.Poller;
import com.cydavik.polaris.plugins.pdu.mrv.PowerControl;
import com.cydavik.polaris.plugins.pdu.mrv.Trap;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class MrvPluginHost {
	public static void main(String[] args) throws Exception {
		// The plug-in's warnings and errors are printed; its progress messages are not.
		Logger.getLogger("").setLevel(Level.WARNING);
		// The activator must be started before run. run takes its SNMP session from
		// Activator.getInstance(), which start sets and stop clears. start and stop are given null
		// as their argument, as the tests also do.
		Activator activator = new Activator();
		activator.start(null);
		// System.exit below runs shutdown hooks, so the activator is stopped on every exit path,
		// including Ctrl-C while traps are being listened for. A failure to stop is only printed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				activator.stop(null);
			} catch (Exception e) {
				System.err.println("Failed to stop the plug-in: " + e);
			}
		}));
		// The exit status is 0 only when run returns true. A false result or any exception gives
		// 1, for example a missing argument or a number that does not parse.
		int status;
		try {
			status = run(args) ? 0 : 1;
		} catch (Exception e) {
			System.out.println("Error: " + e);
			status = 1;
		}
		System.exit(status);
	}

	/**
	 * The arguments are address, agent port, community, proxy index, command, then the command's
	 * own arguments. The PDU is registered, checked and discovered before any command runs, so
	 * even an unknown command name costs one discovery.
	 */
	private static boolean run(String[] args) throws Exception {
		String address = args[0];
		// Credentials take the community first and the port second, the reverse of the
		// command-line order.
		Credentials credentials = new Credentials(args[2], Integer.parseInt(args[1]));
		AbstractIdentityFactory identities = AbstractIdentityFactory.getInstance();
		Identity pdu = identities.getIdentity(address, Integer.parseInt(args[3]));
		// Without this account, discovery reports Failed_NoCredentials and outlet commands throw
		// PluginApiPersistenceException.
		AbstractAccountFactory.getInstance().setSnmpCredentials(pdu, credentials);

		Snmp session = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		OID sysObjectIdOid = new OID("1.3.6.1.2.1.1.2.0");
		// sysObjectID is read straight from the agent with the same credentials, passing the OID's
		// length in sub-identifiers (9 here) as the last argument. An agent that does not answer
		// gives null, which fails the check below and ends with status 1.
		Variable sysObjectId = new SnmpUtils(session).getOidValue(address, credentials, sysObjectIdOid, sysObjectIdOid.size());
		Discovery discovery = new Discovery();
		boolean mrv = sysObjectId != null && discovery.supportsSystemObjectId(sysObjectId.toString());
		System.out.println("sysObjectID " + sysObjectId + (mrv ? ": an MRV agent" : ": not an MRV agent"));
		if (!mrv) {
			return false;
		}
		DiscoverResults found = discovery.discover(pdu, sysObjectId.toString());
		System.out.println("Discovery: " + found.getStatus() + ", model " + found.getModelName()
				+ ", operational status " + found.getOperationalStatus());
		if (found.getStatus() != DiscoverStatusEnum.Success) {
			return false;
		}
		// The model name is kept on the identity because Capabilities and Poller read it from
		// there. A poll of a PDU with no model name fails.
		identities.setModelName(pdu, found.getModelName());

		switch (args[4]) {
		case "discover":
			Capabilities capabilities = new Capabilities();
			System.out.println("Outlet power control: " + capabilities.supportsOutletPowerControl(pdu));
			System.out.println("Outlet renaming: " + capabilities.supportsOutletRenaming(pdu));
			return true;
		case "poll":
			return poll(pdu);
		case "off":
		case "on":
		case "cycle":
			int outlet = Integer.parseInt(args[5]);
			// off, on and cycle are sent as 0, 1 and 2. An outlet number outside the range
			// PowerControl accepts throws IllegalArgumentException, which main reports as an
			// error.
			new PowerControl().doOutletStateChange(pdu, outlet, args[4].equals("off") ? 0 : args[4].equals("on") ? 1 : 2);
			// A cycle is reported as on, since the outlet ends switched on after one.
			System.out.println("Outlet " + outlet + ": " + args[4] + " done, and the PDU reports it " + (args[4].equals("off") ? "off" : "on"));
			return true;
		case "rename":
			// setOutletName gives false when the device does not take the name, for example for an
			// outlet number it does not have, and that false becomes status 1.
			boolean renamed = new MetaData().setOutletName(pdu, Integer.parseInt(args[5]), args[6]);
			System.out.println("Outlet " + args[5] + (renamed ? " is now named " + args[6] : ": the PDU did not take the name " + args[6]));
			return renamed;
		case "traps":
			// listenForTraps only ends by an exception or by the JVM shutting down.
			listenForTraps(pdu, Integer.parseInt(args[5]));
			return true;
		default:
			throw new IllegalArgumentException("Unknown command " + args[4]);
		}
	}

	/**
	 * Prints the descriptor the poll built and succeeds only if the poll status is Success and the
	 * unit is OK. An agent that does not answer still polls as Success, but with a LOSTCOMM unit,
	 * so it gives false.
	 */
	private static boolean poll(Identity pdu) {
		PollResults results = new Poller().doPoll(pdu);
		PduDescriptor descriptor = results.getPduDescriptor();
		System.out.println("Poll: " + results.getPollStatus());
		if (descriptor == null) {
			return false;
		}
		Unit unit = descriptor.getUnit();
		System.out.println("Unit " + unit.getName() + ": " + unit.getManufacturer() + " " + unit.getModel()
				+ ", firmware " + unit.getFirmwareRevision() + ", " + unit.getOperationalStatus() + ", " + unit.getPhase()
				+ ", contact " + unit.getContact() + ", location " + unit.getLocation());
		if (descriptor.getInlets() != null) {
			// Only the first inlet's poles are printed; get(0) needs at least one inlet once the
			// inlets element exists.
			for (InletPole pole : descriptor.getInlets().getInlet().get(0).getPoles().getPole()) {
				System.out.println("Pole " + pole.getOrdinal() + " " + pole.getLine() + ": "
						+ (pole.getMeters() == null ? "no meter" : reading(pole.getMeters().getCurrentMeter()) + " current"));
			}
		}
		if (descriptor.getOutlets() != null) {
			for (Outlet outlet : descriptor.getOutlets().getOutlet()) {
				// A CLOSED switch sensor means the outlet is on and OPEN means off; any other
				// state prints unknown.
				SensorStateType state = outlet.getSensors().getSwitchStateSensor().getState();
				System.out.println("Outlet " + outlet.getOrdinal() + " " + outlet.getName() + ": "
						+ (state == SensorStateType.CLOSED ? "on" : state == SensorStateType.OPEN ? "off" : "unknown"));
			}
		}
		if (descriptor.getEnvironmentalProbes() != null) {
			for (EnvironmentalProbe probe : descriptor.getEnvironmentalProbes().getEnvironmentalProbe()) {
				// A probe with no temperature meter is taken to be a humidity probe.
				Meter temperature = probe.getMeters().getTemperatureMeter();
				System.out.println("Probe " + probe.getName() + ": " + (temperature != null ? reading(temperature) + " C"
						: reading(probe.getMeters().getHumidityMeter()) + " % humidity"));
			}
		}
		return results.getPollStatus() == PollStatusEnum.Success && unit.getOperationalStatus() == OperationalStatusTypes.OK;
	}

	/**
	 * Gives the first reading value, for example 6.0 for a pole current, or "no" when the meter is
	 * not available.
	 */
	private static String reading(Meter meter) {
		return meter.isAvailable() ? String.valueOf(meter.getReadingValues().get(0).getValue()) : "no";
	}

	private static void listenForTraps(Identity pdu, int port) throws Exception {
		Snmp listener = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port)));
		Trap trap = new Trap();
		// Every received PDU is converted against the same identity. The event's PDU id is taken
		// from the trap's port binding, so traps for other ports are still attributed to their own
		// PDU.
		listener.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
				print(trap, pdu, event.getPDU());
			}
		});
		listener.listen();
		System.out.println("Listening for traps on 127.0.0.1/" + port + " (Ctrl-C stops)");
		// Joining the current thread blocks until the JVM ends. The listener is never closed here;
		// the shutdown hook stops the activator.
		Thread.currentThread().join();
	}

	private static void print(Trap trap, Identity pdu, PDU received) {
		try {
			Event converted = trap.trapToEvent(pdu, received);
			// trapToEvent gives null for unsupported trap numbers, for informs and for traps
			// without a trap OID or a port binding.
			if (converted == null) {
				System.out.println("Trap discarded: " + received);
				return;
			}
			String name = "event config " + converted.getEventConfigId();
			// The event's config id is compared with every Name; when none matches, the numeric
			// fallback name set above is printed.
			for (Name candidate : Name.values()) {
				if (candidate.getConfigId() == converted.getEventConfigId()) {
					name = candidate.name();
				}
			}
			StringBuilder params = new StringBuilder();
			for (EventParam param : converted.getEventParams()) {
				params.append(' ').append(param.getParamKey()).append('=').append(param.getParamValue());
			}
			System.out.println("Event " + name + " for PDU " + converted.getPduId() + ", trap " + converted.getTrapOid() + ":" + params);
		} catch (Exception e) {
			System.out.println("Error: the trap could not be turned into an event: " + e);
		}
	}
}
