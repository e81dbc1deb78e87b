/*
 * Renames one outlet on an MRV PDU over SNMP. It checks the outlet id and resolves the PDU's IP
 * address and proxy index from the identity. It then looks up SNMP credentials, preferring SNMPv3,
 * and hands the set to a new MrvDataCollector. SNMP errors and host-resolution errors are rethrown
 * as PluginApiActionException. The thread log prefix pushed at entry is popped in the finally
 * block.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

import java.net.UnknownHostException;

public class MetaData extends AbstractSnmpMetaData {
	/**
	 * Tag pushed as the thread log prefix for the length of each call, so every message logged
	 * inside is grouped under it; PowerControl uses the same value.
	 */
	private static final String LOG4J_CATEGORY = "Polaris.MRV.Plugin";

	public MetaData() {
		// The SNMP session comes from the Activator singleton, so the plugin must be activated
		// before a MetaData is built.
		super(new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()), LOG4J_CATEGORY);
	}

	/**
	 * Sets the name of an outlet on the PDU described by the given identity.
	 * 
	 * @param identity
	 * @param outletId (id starts from 1)
	 * @param newName
	 * @throws PluginApiActionException 
	 * @throws PluginApiPersistenceException 
	 */
	@Override
	public boolean setOutletName(final Identity identity, int outletId, 
			String newName) throws PluginApiPersistenceException, PluginApiActionException {
		// Pushed just before the try so that the finally block pops it exactly once per call,
		// whether the method returns or throws.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		
		try {
			if (log.isDebugEnabled())
				log.debug("setOutletName: identity={0}, outletId={1}, newName={2}", 
						new Object[]{ identity, outletId, newName });

			// Do some quick validation
			if ((outletId <= 0) || (outletId >= 100)) {
				// Accepts ids 1 to 99; for example 0 or 100 fails here. The
				// IllegalArgumentException is not caught below, so it reaches the caller
				// unwrapped, after the prefix has been popped.
				throw new IllegalArgumentException("Specified outlet id (" + outletId + ") is not supported");
			}

			// Extract some info from the identity
            IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            final String ipAddress = identityFactory.getIpAddress(identity);
            // The proxy index is passed to the collector together with the IP address, so both
            // must come from the same identity.
            final int proxyPort = identityFactory.getProxyIndex(identity);
			log.info("setOutletName: resolved IP address {0} port {1} from identity", new Object[] { ipAddress, proxyPort });
			        
	        // Retrieve relevant SNMP credentials
	        AccountFactory accountFactory = AbstractAccountFactory.getInstance();
	        // SNMPv3 is preferred, and plain SNMP is tried only when no v3 credentials exist. A
	        // PluginApiPersistenceException thrown by either lookup is not caught and reaches the
	        // caller as is.
	        Credentials credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
	        if (credentials == null) {
	            credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
	    		
				if (credentials == null) {
					log.error("Failed to set outlet name of pdu {0}, reason: Failed to retrieve SNMP credentials", 
							new Object[] { ipAddress });
	    	        
					throw new PluginApiPersistenceException("Unable to retrieve SNMP credentials");
				}
			}

            // Execute the set operation
			MrvDataCollector updater = new MrvDataCollector();
			// The collector's boolean is returned unchanged, so a false from the device side is
			// not turned into an exception here.
			return updater.setOutletName(ipAddress, credentials, proxyPort,
					outletId, newName);
        } 
        catch(SnmpProtocolException e)
        {
        	// Translate to common exception type and pass it up
			log.error("Set outlet name request failed, reason: {0}", new Object[] { e.getLocalizedMessage() });
			// The SNMP error is kept as the cause, so its detail survives the change of exception
			// type.
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
        }
        catch(UnknownHostException e)
        {
        	// Translate to common exception type and pass it up
			log.error("Set outlet name request failed, reason: {0}", new Object[] { e.getLocalizedMessage() });
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
        }
		finally {
			ThreadLogger.popPrefix();	
		}
		
	}
}
