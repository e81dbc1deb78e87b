// Stand-in for the Polaris host's plug-in API: gives the plug-in the host's AccountFactory.
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractAccountFactory implements AccountFactory {
	public static AccountFactory getInstance() {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
