// Stand-in for the Polaris host's plug-in API: the SNMP community accounts the host holds per PDU.
// It holds no SNMPv3 accounts, so asking for one answers null.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractAccountFactory implements AccountFactory {
	private static final AbstractAccountFactory s_instance = new AbstractAccountFactory() {
	};

	private final Map<Long, Credentials> m_snmpAccounts = new ConcurrentHashMap<Long, Credentials>();

	public static AbstractAccountFactory getInstance() {
		return s_instance;
	}

	@Override
	public Credentials getCredentials(AccountType type, Identity identity) {
		return type == AccountType.SNMP ? m_snmpAccounts.get(identity.getPduHandle()) : null;
	}

	public void setSnmpCredentials(Identity identity, Credentials credentials) {
		m_snmpAccounts.put(identity.getPduHandle(), credentials);
	}
}
