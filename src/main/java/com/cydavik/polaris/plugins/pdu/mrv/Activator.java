/*
 * Registers the MRV PDU plugin's SNMP support when the OSGi bundle starts and removes it when the
 * bundle stops. Each step is logged under a per-thread log prefix that is pushed before the work
 * and popped after it.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractSnmpActivator
{
	private static final String LOG4J_CATEGORY = "Polaris.MRV.Plugin";

	@Override
	public void start(BundleContext context) throws Exception
	{
		// The category prefix tags every message this thread logs until the matching pop.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger.getLogger(getClass()).info("MRV Plugin Activating");

		// The prefix pushed at the start is popped in the finally, also when activateSnmp throws.
		try {
			activateSnmp();

			ThreadLogger.getLogger(getClass()).info("MRV Plugin Activated");
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger.getLogger(getClass()).info("MRV Plugin Deactivating");

		deactivateSnmp();

		ThreadLogger.getLogger(getClass()).info("MRV Plugin Deactivated");
		ThreadLogger.popPrefix();
	}
}
