// Stand-in for the Polaris host's plug-in API: the PDUs the host holds.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IdentityFactory {
	String getIpAddress(Identity identity);

	Integer getProxyIndex(Identity identity);

	String getModelName(Identity identity);

	/** The PDU held for the address and proxy index, registered anew when none is. */
	Identity getIdentity(String ipAddress, int proxyIndex);
}
