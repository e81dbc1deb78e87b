// Stand-in for the Polaris host's plug-in API: the accounts the host holds for its PDUs.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface AccountFactory {
	enum AccountType { SNMP, SNMPV3 }

	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;
}
