// Stand-in for the Polaris host's plug-in API: gives the plug-in the host's PduDescriptorFactory.
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {
	public static PduDescriptorFactory getInstance() {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
