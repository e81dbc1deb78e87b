/*
 * Decides whether an SNMP-reachable system is an MRV PDU and, if so, which model.
 * supportsSystemObjectId accepts any sysObjectID under the MRV prefix. discover fetches SNMPv3 or
 * SNMP credentials, checks the proxy index, reads discovery values through MrvDataCollector and
 * classifies them with isMrv and getModel. Failures before a classification return NOAUTH or
 * NOCONTACT, while a device that answers but is not MRV keeps OK.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;

import java.util.Map;

public class Discovery extends AbstractPduDiscovery
{
	private static final String LOG4J_CATEGORY = "Polaris.MRV.Plugin";

	/**
	 * Model ids as read from the productModel value. getModel turns them into the names below,
	 * which Capabilities also uses for its power-control list.
	 */
	static final String MODEL_ID_LX_5150  = "1";
	static final String MODEL_ID_LX_4800  = "2";
	static final String MODEL_ID_LX_5250  = "3";
	static final String MODEL_NAME_LX_5150  = "LX-5150";
	static final String MODEL_NAME_LX_4800  = "LX-4800";
	static final String MODEL_NAME_LX_5250  = "LX-5250";
	static final String MODEL_NAME_DEFAULT  = "MRV-Default";

	// MRV System OID prefix is .1.3.6.1.4.1.33.100.1.2.1
	private static final String MRV_SYSTEM_OID_PREFIX = "1.3.6.1.4.1.33.100.1.2.1";

	@Override
	public boolean requiresSnmpProtocol() {
		return true;
	}

	@Override
	public boolean supportsSystemObjectId(String sysObjectId)
	{
		// This is a plain string prefix test, so the prefix itself or any longer text starting
		// with it, for example 1.3.6.1.4.1.33.100.1.2.1.5, is accepted.
		if (sysObjectId.startsWith(MRV_SYSTEM_OID_PREFIX))
		{
			return true;
		}
		return false;
	}

	@Override
	public DiscoverResults discover(Identity identity, String sysObjectId)
	{
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(getClass());

			//	For each PDU, the identity is passed in to start the process.
			if (log.isInfoEnabled()) {
				log.info("discover: " + Discovery.class.getName()
						+ ".discover() for target " + identity.toString()
						+ " : " + AbstractIdentityFactory.getInstance().getIpAddress(identity));
			}

			//	All operations over SNMP require a credentials object to operate.
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			Credentials deviceCredentials = null;
			try {
				// SNMPv3 credentials are preferred, and only when none are stored does the lookup
				// fall back to the SNMP account type.
				deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
				if (deviceCredentials == null)
				{
					if (log.isDebugEnabled()) {
						log.debug("discover: Failed to find SNMPv3 credentials for " + identity + " falling back to SNMPv1");
					}

					deviceCredentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);

					// Credentials without a user name are treated as absent, so they end in the
					// no-credentials result below and are never sent to the agent.
					if ( ( deviceCredentials == null ) || ( deviceCredentials.getUserName() == null ) ) {
						log.warn("The SNMPv1 credentials were null");
						deviceCredentials = null;
					}
				}

				if ( deviceCredentials == null ) {
					log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials");

					return new DiscoverResults(DiscoverStatusEnum.Failed_NoCredentials, false, null,
							OperationalStatusTypes.NOAUTH);
				}
				else
				{
					log.info("discover: successfully retrieved SNMP credentials for system " + identity.toString());
				}
			} catch (PluginApiPersistenceException e) {
				// A persistence failure while loading credentials gets the same
				// Failed_NoCredentials and NOAUTH result as having none.
				log.error("PersistenceException while attempting to perform discovery of system " + identity.toString(), e);

				return new DiscoverResults(DiscoverStatusEnum.Failed_NoCredentials, false, null,
						OperationalStatusTypes.NOAUTH);
			}

			String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);
			Integer proxyId = AbstractIdentityFactory.getInstance().getProxyIndex(identity);

			// The proxy index is passed on to the data collector. A null value or one below 1,
			// such as 0, ends discovery with NOCONTACT before any SNMP request is made.
			if ( ( proxyId == null ) || ( proxyId < 1 ) ) {
				log.warn ("discover: proxy identifier is not available or is less than 1, can't be an MRV PDU...");
				return new DiscoverResults(DiscoverStatusEnum.Failed, false, null,
						OperationalStatusTypes.NOCONTACT);
			}

			if (log.isDebugEnabled()) {
				log.debug("discover: querying PDU with IP " + ipAddress + " at proxyId " + proxyId);
			}

			//	Read the discovery objects from the agent using the device credentials.
			MrvDataCollector collector = new MrvDataCollector();

			Map<String, String> values = collector.getDiscoveryInfo(ipAddress, deviceCredentials, proxyId);
			
			// A null or empty map means nothing usable came back, and it is reported as no
			// contact.
			if (values == null || values.isEmpty()) {
				return new DiscoverResults(DiscoverStatusEnum.Failed, false, null,
						OperationalStatusTypes.NOCONTACT);
			}

			// The sysObjectID read back from the device is checked again here, independent of the
			// one passed into discover.
			if (isMrv(values))
			{
				log.info("discover: Found a MRV Device at IP address "+ipAddress);

				String modelName = getModel(values);
				// Without a productModel value the device is treated as unreachable. Any value
				// that is present yields some model name.
				if(modelName == null) {
					log.info("discover:  Model Name not found, this likely indicates that the proxied PDU is not available.");
					return new DiscoverResults(DiscoverStatusEnum.Failed, false, null,
							OperationalStatusTypes.NOCONTACT);
				}

				log.info("discover: Retrieved model name=" + modelName);

				return new DiscoverResults(DiscoverStatusEnum.Success, true, modelName,
						OperationalStatusTypes.OK);
			} else {
				log.warn("discover: Manufacturer id unavailable, unable to classify system.");

				// A device that answered but is not MRV fails discovery while its operational
				// status stays OK.
				return new DiscoverResults(DiscoverStatusEnum.Failed, false, null,
						OperationalStatusTypes.OK);
			}

		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Expects the collector to store the system object id under the key sysobjectID, spelled in
	 * that exact case. A missing key or a value outside the MRV prefix gives false.
	 */
	private boolean isMrv(Map<String, String> values) {
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		if (log.isDebugEnabled()) {
			log.debug("isMrv: Map values: ");
			for (String key : values.keySet()) {
				log.debug("          " + key + "=" + values.get(key));
			}
		}

		if (values.containsKey("sysobjectID")) {
			String retrievedSysObjId = values.get("sysobjectID");
			if (retrievedSysObjId.startsWith(MRV_SYSTEM_OID_PREFIX)) {
				return true;
			}
		}
		return false;		
	}

	private String getModel(Map<String, String> values) {
		
		// Example: productModel 2 returns LX-4800, while 7 returns MRV-Default.
		String value = values.get("productModel");
		if(value == null) {
			return null;
		}
		
		//Unrecognised model ids map to the default model name
		if(value.equals(MODEL_ID_LX_5150)) {
			return MODEL_NAME_LX_5150;
		}
		if(value.equals(MODEL_ID_LX_4800)) {
			return MODEL_NAME_LX_4800;
		}
		if(value.equals(MODEL_ID_LX_5250)) {
			return MODEL_NAME_LX_5250;
		}

		return MODEL_NAME_DEFAULT;
	}
}
