// Stand-in for the Polaris host's plug-in API: what a PDU plug-in says a discovered PDU supports.
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduCapabilities {
	boolean supportsSingleSignOn(Identity pdu);
	boolean supportsFirmwareUpgrades(Identity pdu);
	boolean supportsBulkConfiguration(Identity pdu);
	boolean supportsOutletPowerControl(Identity pdu);
	boolean supportsOutletRenaming(Identity pdu);
	boolean supportsReadingsOnlyPoll(Identity pdu);
	boolean supportsDataLogging(Identity pdu);
	boolean supportsEnvironmentalSensorRenaming(Identity pdu) throws PluginApiPersistenceException;
	boolean supportsAdminCredentialCheck(Identity pdu) throws PluginApiPersistenceException;
	boolean supportsInletLevelCurrentAndVoltage(Identity pdu) throws PluginApiPersistenceException;
}
