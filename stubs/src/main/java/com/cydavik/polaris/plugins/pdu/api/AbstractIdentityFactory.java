// Stand-in for the Polaris host's plug-in API: the PDUs the host holds, each known by its address
// and the console-server port (proxy index) it sits behind, with the model discovery named.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractIdentityFactory implements IdentityFactory {
	private static final AbstractIdentityFactory s_instance = new AbstractIdentityFactory() {
	};

	private static final class HeldPdu {
		private final String m_ipAddress;
		private final int m_proxyIndex;
		private String m_modelName;

		private HeldPdu(String ipAddress, int proxyIndex) {
			m_ipAddress = ipAddress;
			m_proxyIndex = proxyIndex;
		}
	}

	private final Map<String, Identity> m_identities = new HashMap<String, Identity>();
	private final Map<Long, HeldPdu> m_pdus = new HashMap<Long, HeldPdu>();

	public static AbstractIdentityFactory getInstance() {
		return s_instance;
	}

	@Override
	public synchronized Identity getIdentity(String ipAddress, int proxyIndex) {
		String key = ipAddress + "#" + proxyIndex;
		Identity identity = m_identities.get(key);
		if (identity == null) {
			identity = new Identity(m_identities.size() + 1);
			m_identities.put(key, identity);
			m_pdus.put(identity.getPduHandle(), new HeldPdu(ipAddress, proxyIndex));
		}
		return identity;
	}

	@Override
	public synchronized String getIpAddress(Identity identity) {
		return held(identity).m_ipAddress;
	}

	@Override
	public synchronized Integer getProxyIndex(Identity identity) {
		return held(identity).m_proxyIndex;
	}

	@Override
	public synchronized String getModelName(Identity identity) {
		return held(identity).m_modelName;
	}

	public synchronized void setModelName(Identity identity, String modelName) {
		held(identity).m_modelName = modelName;
	}

	private HeldPdu held(Identity identity) {
		HeldPdu pdu = m_pdus.get(identity.getPduHandle());
		if (pdu == null) {
			throw new IllegalArgumentException("The host holds no " + identity);
		}
		return pdu;
	}
}
