// Stand-in for the Polaris host's plug-in API: lets polls of one proxy address run one at a time.
package com.cydavik.polaris.plugins.pdu.api;

public class ProxyPluginPollThrottler {
	public void startPoll(String ipAddress) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}

	public void endPoll(String ipAddress) {
		throw new UnsupportedOperationException("not in the stand-in yet");
	}
}
