/*
 * Answers the plugin framework's capability queries for MRV PDUs. Every feature returns a fixed
 * answer except outlet power control, which looks up the PDU's model name through the identity
 * factory. It then checks that name against a static list that the constructor fills. Outlet
 * renaming is the only other feature reported as supported.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;

import java.util.ArrayList;
import java.util.List;

public class Capabilities implements IPduCapabilities
{
	private static final String LOG4J_CATEGORY = "Polaris.MRV.Plugin";

	//  These are the models of MRV intelligent pdus that support outlet power control.
	private static final List<String> s_modelsWhichSupportOutletPowerControl = new ArrayList<String>();

	/**
	 * Each construction appends the three known model names to the shared static list. The
	 * MRV-Default name that Discovery.getModel gives unrecognised model ids is never added, so
	 * those PDUs are refused power control.
	 */
	public Capabilities() {
		s_modelsWhichSupportOutletPowerControl.add(Discovery.MODEL_NAME_LX_5250);
		s_modelsWhichSupportOutletPowerControl.add(Discovery.MODEL_NAME_LX_5150);
		s_modelsWhichSupportOutletPowerControl.add(Discovery.MODEL_NAME_LX_4800);
	}

	@Override
	public boolean supportsSingleSignOn(Identity pdu)
	{
		return false;
	}

	@Override
	public boolean supportsFirmwareUpgrades(Identity pdu)
	{
		return false;
	}

	@Override
	public boolean supportsBulkConfiguration(Identity pdu)
	{
		return false;
	}

	@Override
	public boolean supportsOutletPowerControl(Identity pdu)
	{
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(getClass());

		try
		{
			//	This will verify that the MRV PDU model is one which supports outlet power control.
			boolean support = true;
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ipAddress = identityFactory.getIpAddress(pdu);
			String model = identityFactory.getModelName(pdu);
			// A missing model name is only logged: support stays true, so the PDU is still
			// reported as able to switch outlets.
			if (model == null)
			{
				log.error("Failed to retrieve model name for PDU at "+ipAddress);
			}
			else if (!Capabilities.s_modelsWhichSupportOutletPowerControl.contains(model))
			{
				if (log.isDebugEnabled())
				{
					log.debug("supportsOutletPowerControl: model "+model+" does NOT support outlet power control.");
				}
				support = false;
			}
			// Example: a PDU discovered as LX-4800 returns true, and one discovered as MRV-Default
			// returns false.
			return support;
		}
		finally
		{
			// Popped in finally so the prefix is removed on every return and on any exception from
			// the factory calls.
			ThreadLogger.popPrefix();
		}
	}

	@Override
	public boolean supportsOutletRenaming(Identity pdu)
	{
		return true;
	}

	@Override
	public boolean supportsReadingsOnlyPoll(Identity pduIdentity)
	{
		return false;
	}

	@Override
	public boolean supportsDataLogging(Identity pduIdentity)
	{
		return false;
	}

	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity pduIdentity) throws PluginApiPersistenceException
	{
		return false;
	}

	@Override
	public boolean supportsAdminCredentialCheck(Identity pduIdentity) throws PluginApiPersistenceException
	{
		return false;
	}

	@Override
	public boolean supportsInletLevelCurrentAndVoltage(Identity pduIdentity) throws PluginApiPersistenceException
	{
		return false;
	}
}
