// Stand-in for the Polaris host's plug-in API: the base of an SNMP plug-in's bundle activator. It
// opens the plug-in's SNMP session on a UDP transport and closes it again.
package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;
import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public abstract class AbstractSnmpActivator implements BundleActivator {
	private static volatile AbstractSnmpActivator s_instance;
	private SnmpSessionManager m_sessionManager;

	/** The started activator, or null when none is started. */
	public static AbstractSnmpActivator getInstance() {
		return s_instance;
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_sessionManager;
	}

	protected void activateSnmp() throws IOException {
		Snmp session = new Snmp(new DefaultUdpTransportMapping());
		session.listen();
		m_sessionManager = new SnmpSessionManager(session);
		s_instance = this;
	}

	protected void deactivateSnmp() throws IOException {
		if (s_instance == this) {
			s_instance = null;
		}
		if (m_sessionManager != null) {
			m_sessionManager.getSnmpSession().close();
			m_sessionManager = null;
		}
	}
}
