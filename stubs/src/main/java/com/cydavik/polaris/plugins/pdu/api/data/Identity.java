// Stand-in for the Polaris host's plug-in API: a PDU the host holds, known by its handle.
package com.cydavik.polaris.plugins.pdu.api.data;

public class Identity {
	private final long m_pduHandle;

	public Identity(long pduHandle) {
		m_pduHandle = pduHandle;
	}

	public long getPduHandle() {
		return m_pduHandle;
	}

	@Override
	public String toString() {
		return "PDU#" + m_pduHandle;
	}
}
