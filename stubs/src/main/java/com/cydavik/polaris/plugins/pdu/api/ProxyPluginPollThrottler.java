// Stand-in for the Polaris host's plug-in API: polls of one proxy address run one at a time.
package com.cydavik.polaris.plugins.pdu.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class ProxyPluginPollThrottler {
	private final Map<String, Semaphore> m_polls = new ConcurrentHashMap<String, Semaphore>();

	/** Waits until no other poll of the address runs. */
	public void startPoll(String ipAddress) {
		m_polls.computeIfAbsent(ipAddress, address -> new Semaphore(1)).acquireUninterruptibly();
	}

	/** Lets the next poll of the address run; a null address is ignored. */
	public void endPoll(String ipAddress) {
		Semaphore poll = ipAddress == null ? null : m_polls.get(ipAddress);
		if (poll != null) {
			poll.release();
		}
	}
}
