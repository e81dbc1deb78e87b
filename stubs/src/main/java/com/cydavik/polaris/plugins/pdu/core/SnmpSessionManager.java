// Stand-in for the Polaris host's plug-in API: holds the SNMP session a plug-in's activator opened.
package com.cydavik.polaris.plugins.pdu.core;

import org.snmp4j.Snmp;

public class SnmpSessionManager {
	private final Snmp m_session;

	public SnmpSessionManager(Snmp session) {
		m_session = session;
	}

	public Snmp getSnmpSession() {
		return m_session;
	}
}
