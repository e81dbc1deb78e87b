// Stand-in for the Polaris host's plug-in API: gives the plug-in the host's IdentityFactory.
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractIdentityFactory implements IdentityFactory {
	public static IdentityFactory getInstance() {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
