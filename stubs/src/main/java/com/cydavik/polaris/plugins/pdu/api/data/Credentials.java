// Stand-in for the Polaris host's plug-in API: an SNMP community account. The community is the
// user name, and the agent's UDP port travels with it.
package com.cydavik.polaris.plugins.pdu.api.data;

public class Credentials {
	private final String m_userName;
	private final int m_port;

	public Credentials(String userName) {
		this(userName, 161);
	}

	public Credentials(String userName, int port) {
		m_userName = userName;
		m_port = port;
	}

	public String getUserName() {
		return m_userName;
	}

	public int getPort() {
		return m_port;
	}
}
