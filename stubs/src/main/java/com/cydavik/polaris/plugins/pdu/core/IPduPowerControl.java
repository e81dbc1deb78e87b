// Stand-in for the Polaris host's plug-in API: outlet power control. outletState is 0 off, 1 on,
// 2 cycle.
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduPowerControl {
	void doOutletStateChange(Identity identity, int outletId, int outletState)
			throws PluginApiPersistenceException, PluginApiActionException;
}
