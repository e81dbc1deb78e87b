package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.net.InetAddress;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.device.MrvPduAgent;

/** Starts the MRV PDU agent stand-in on a free port and the plug-in as the host starts it. */
public abstract class AgentTestBase {
	protected static final String ADDRESS = InetAddress.getLoopbackAddress().getHostAddress();
	protected static final String COMMUNITY = "public";
	protected static MrvPduAgent s_agent;
	private static Activator s_activator;

	@BeforeClass
	public static void startAgentAndPlugin() throws Exception {
		// Port 0 lets the system pick a free port; getPort gives the one actually bound.
		s_agent = new MrvPduAgent(0, COMMUNITY, Paths.get("stubs/mrv-pdu.txt"));
		s_activator = new Activator();
		// The plug-in is stopped before the agent closes, the reverse of the start order.
		s_activator.start(null);
	}

	@AfterClass
	public static void stopAgentAndPlugin() throws Exception {
		s_activator.stop(null);
		s_agent.close();
	}

	/** The PDU the host holds for the address and port, with an account for the community unless it is null. */
	protected static Identity pdu(String address, int proxyIndex, String community) {
		Identity identity = AbstractIdentityFactory.getInstance().getIdentity(address, proxyIndex);
		if (community != null) {
			// The account carries the agent's actual port, so every PDU in these tests reaches the
			// same agent.
			AbstractAccountFactory.getInstance().setSnmpCredentials(identity, new Credentials(community, s_agent.getPort()));
		}
		return identity;
	}

	/** A PDU whose agent never answers: the agent ignores a wrong community. */
	protected static Identity silentPdu() {
		// The agent's port is right but the community is not, so requests go unanswered and time
		// out.
		return pdu("localhost", 1, "wrong-community");
	}

	/** A PDU the host holds no account for. */
	protected static Identity pduWithoutAccount() {
		// This relies on no test setting an account for proxy index 7.
		return pdu(ADDRESS, 7, null);
	}
}
