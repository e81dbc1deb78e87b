/*
 * Switches one outlet of an MRV PDU off, on or through a power cycle over SNMP, then reads the
 * outlet back to confirm the result. doOutletStateChange resolves the identity's proxy index and
 * IP address and validates the outlet id. It fetches SNMPv3 credentials, or else plain SNMP ones,
 * and maps the requested state to an MrvDataCollector request code. It sends that code once, then
 * reuses the same collector for the verification reads. Failures reach the caller as
 * IllegalArgumentException, PluginApiPersistenceException or PluginApiActionException.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.core.IPduPowerControl;

import java.net.UnknownHostException;

public class PowerControl implements IPduPowerControl 
{
    /**
     * Same log category as MetaData, pushed as the thread log prefix for each call.
     */
    private static final String LOG4J_CATEGORY = "Polaris.MRV.Plugin";
	/**
	 * 15000 ms. This limit is checked only after a read that is not ON, so a cycle request can run
	 * somewhat past 15 s before it fails. With quick reads, checks fall near 0, 3, 6, 9, 12 and 15
	 * s, and the first non-ON read after 15000 ms have passed throws.
	 */
	private static final long MAX_CYCLE_OPERATION_WAIT = 1000 * 15;

	@Override
    public void doOutletStateChange(final Identity identity, int id, int outletState) 
    throws PluginApiPersistenceException, PluginApiActionException 
    {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		// The proxy index is resolved once and used both for the set and for every verification
		// read.
		final int proxyPort = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
    	try {
	        ThreadLogger log = ThreadLogger.getLogger(this.getClass());
	
	        if (log.isDebugEnabled()) 
	        {
	            log.debug("doOutletStateChange: identity=" + identity + ", outletId=" + id + ", requestedState=" + outletState);
	        }
	        
	        // Extract some info from the identity
	        String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);
	        // A null address stops the call before any credentials lookup or SNMP traffic.
	        if (ipAddress == null) {
	            throw new IllegalArgumentException("Failed to retrieve IP address of target PDU");
	        }
	
	        // Do some quick validation
	        if ((id <= 0) || (id >= 100)) {
	            // Same 1 to 99 range as outlet naming. The id is later used as index id-1 into the
	            // outlet table, so id 1 maps to index 0.
	            throw new IllegalArgumentException("Specified outlet id (" + id + ") is not supported");
	        }
	        
	        // Retrieve relevant SNMP credentials
	        AccountFactory accountFactory = AbstractAccountFactory.getInstance();
	        Credentials credentials = null;
	        try
	        {
	            // SNMPv3 is tried first. The plain SNMP lookup runs only when the v3 lookup
	            // returns null, not when it throws.
	            credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
	            
	            if (null == credentials)
	            {
	                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);   
	            }
	        }
	        catch(PluginApiPersistenceException e)
	        {
	            log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", e);
	            // The error is logged with its stack trace, then rethrown with the same message
	            // and the original as its cause.
	            throw new PluginApiPersistenceException(e.getMessage(), e);
	        }
	   
	        // Reached when neither credential type is stored for this identity.
	        if (credentials == null) {
	            log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve credentials");
	            throw new PluginApiPersistenceException("Failed to retrieve credentials for " + ipAddress);
	        }
	        
	        log.info("doOutletStateChange: successfully retrieved credentials for system " + identity.toString());
	        
	        // Translate the Polaris outlet state into the target specific state
	        int MrvRequestedOutletState = 0;
	        
	        // Maps Polaris states to device codes: 0 (off) becomes 3, 1 (on) becomes 2, and 2
	        // (cycle) becomes 4. Any other value is refused before anything is sent.
	        switch(outletState)
	        {
	            case 0:
	                MrvRequestedOutletState = MrvDataCollector.REQ_OUTLET_OFF;
	                break;
	                
	            case 1:
	                MrvRequestedOutletState = MrvDataCollector.REQ_OUTLET_ON;
	                break;
	                
	            case 2:
	                MrvRequestedOutletState = MrvDataCollector.REQ_OUTLET_CYCLE;
	                break;

	            // An unsupported state such as 3 is refused here. That happens after credentials
	            // were fetched but before anything is sent to the PDU.
	            default:
	                throw new IllegalArgumentException("Specified outlet state (" + outletState + ") is not supported");
	        }
	        
	        // One collector serves both the set request and all the reads in the verification loop
	        // below.
	        MrvDataCollector collector = new MrvDataCollector();
	        try {
	        	// The request is sent only once; only the read-back is repeated, and only for a
	        	// cycle.
	        	collector.setOutletState(ipAddress, credentials, proxyPort,
	        			id, MrvRequestedOutletState);

        		if (log.isDebugEnabled()) {
        			log.debug("doOutletStateChange: power state change succeeded!");
        		}
	        }
	        catch(UnknownHostException e)
	        {
	            log.error("Outlet power state change failed, reason: " + e.getLocalizedMessage());
	            // Both failure kinds become PluginApiActionException with the original as its
	            // cause. Verification is skipped because the method exits here.
	            throw new PluginApiActionException(e.getLocalizedMessage(), e);
	        }
	        catch(SnmpProtocolException inner)
	        {
	            log.error("Outlet power state change failed, reason: " + inner.getLocalizedMessage());
	            throw new PluginApiActionException(inner.getLocalizedMessage(), inner);
	        }
	        
	
	        // Query the power state again and compare it with what we asked for
	        if (log.isDebugEnabled()) 
	        {
	            log.debug("requestPowerStateChange: verifying new outlet state...");  
	        }
	        
	        // Verification loop. For off and on, the first read decides: a mismatch throws at
	        // once. For cycle, the state is re-read every 3 seconds until it is ON, the wait
	        // limit passes or the thread is interrupted.
	        long startMillis = System.currentTimeMillis();
	        boolean done = false;
	        while(!done)
	        {
	            if (log.isDebugEnabled()) 
	            {
	                log.debug("doOutletStateChange: retrieving outlet state from target via SNMP...");  
	            }
	            
	            // The initial unknown value is always overwritten below, so the switch only ever
	            // sees ON or OFF.
	            int MrvOutletState = MrvDataCollector.OUTLET_STATE_UNKNOWN;
	            // The whole outlet table is read on each pass, not just the requested outlet.
	            Outlets outlets = collector.getOutlets(ipAddress, credentials, proxyPort);
	            // A null or empty table ends verification with a persistence error, even partway
	            // through a cycle wait.
	            if(null == outlets || outlets.getOutletCount() == 0)
	            {
	                throw new PluginApiPersistenceException("Failed to retrieve outlet information for " + ipAddress);
	            }
	            
	            // subtract 1 because the outlets start from 0 (array index) but IDs start from 1
	            Outlet outlet = outlets.getOutlet(id-1);
	    
	            // Translate outlet state code into the Polaris enum style
	            SwitchStateSensor sensor = outlet.getSensors().getSwitchStateSensor();
	            // Only CLOSED counts as ON. Every other sensor state is treated as OFF.
	            if (sensor.getState() == SensorStateType.CLOSED) 
	            {
	                MrvOutletState = MrvDataCollector.OUTLET_STATE_IMMEDIATE_ON;
	            }
	            else
	            {
	                MrvOutletState = MrvDataCollector.OUTLET_STATE_IMMEDIATE_OFF;
	            }
	            
	            if (log.isDebugEnabled()) 
	            {
	                log.debug("doOutletStateChange: current state for outlet " + id + ": " + 
	                         (MrvOutletState==MrvDataCollector.OUTLET_STATE_IMMEDIATE_ON ? "ON" : "OFF")) ;  
	            }
	            
	            // Perform additional validation based upon the type of operation that was requested
	            switch(outletState)
	            {
	                case 0:         // Switch off
	                    if (log.isDebugEnabled()) 
	                    {
	                        log.debug("doOutletStateChange: requested state OFF...");    
	                    }
	                    
	                    if (MrvOutletState != MrvDataCollector.OUTLET_STATE_IMMEDIATE_OFF) 
	                    {
	                        log.error("doOutletStateChange: Outlet " + id + " state is " + MrvOutletState + ", but should be " + MrvDataCollector.OUTLET_STATE_IMMEDIATE_OFF ); 
	                        // The SnmpProtocolException is created only to act as the cause; its
	                        // message key becomes the action exception's message.
	                        Exception inner = new SnmpProtocolException("SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED");
	                        throw new PluginApiActionException(inner.getMessage(), inner);
	                    }
	                    else
	                    {
	                    	done = true; // fine
	                    }
	                    
	                    break;
	                    
	                case 1:         // Switch on
	                    if (log.isDebugEnabled()) 
	                    {
	                        log.debug("doOutletStateChange: requested state ON...");    
	                    }
	                    
	                    if (MrvOutletState != MrvDataCollector.OUTLET_STATE_IMMEDIATE_ON) 
	                    {
	                        log.error("doOutletStateChange: Outlet " + id + " state is " + MrvOutletState + ", but should be " + MrvDataCollector.OUTLET_STATE_IMMEDIATE_ON ); 
	                        Exception inner = new SnmpProtocolException("SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED");
	                        throw new PluginApiActionException(inner.getMessage(), inner);
	                    }
	                    else 
	                    {
	                    	done = true; // fine
	                    }
	                    
	                    break;
	                    
	                case 2:         // Cycle
	                    if (log.isDebugEnabled()) 
	                    {
	                        log.debug("doOutletStateChange: requested state CYCLE...");    
	                    }
	                    
	                    // The first read that shows ON ends the loop, whether or not an OFF phase
	                    // was ever seen before it.
	                    if (MrvOutletState != MrvDataCollector.OUTLET_STATE_IMMEDIATE_ON) 
	                    {
	                        if (log.isDebugEnabled()) 
	                        {
	                            log.debug("doOutletStateChange: outlet is not yet ON, checking if we can wait any longer...");    
	                        }
	                        
	                        // Elapsed time is measured from just before the first verification
	                        // read, not from when the set request was sent.
	                        if (System.currentTimeMillis() - startMillis > MAX_CYCLE_OPERATION_WAIT) 
	                        {
	                            log.error("doOutletStateChange: Outlet " + id + " state is " + MrvOutletState + ", but should be " + MrvDataCollector.OUTLET_STATE_IMMEDIATE_ON + " following cycle operation." ); 
	                            Exception inner = new SnmpProtocolException("SNMP_ERROR_POWER_CONTROL_STATE_VALIDATION_FAILED");
	                            throw new PluginApiActionException(inner.getMessage(), inner);
	                        }
	                        
	                        try
	                        {
	                            if (log.isDebugEnabled()) 
	                            {
	                                log.debug("doOutletStateChange: sleeping for 3 seconds before rechecking outlet state...");    
	                            }
	                            
	                            // If the thread is interrupted, its interrupt flag is restored and
	                            // verification ends with an action exception.
	                            Thread.sleep(3000); // wait another 3 seconds
	                        }
	                        catch(InterruptedException e)
	                        {
	                            Thread.currentThread().interrupt();
	                            throw new PluginApiActionException(e.getLocalizedMessage(), e);
	                        }
	                    }
	                    else 
	                    {
		                    if (log.isDebugEnabled()) 
		                    {
		                        log.debug("doOutletStateChange: outlet is ON, looks like we're done...");    
		                    }
		                    
		                    // The cycle counts as confirmed, and the method returns normally.
		                    done = true;
	                    }
	                    
	                    break;
	            }
	        }
    	}
    	finally {
    		// Pops the prefix pushed at entry, on a normal return and on every exception thrown
    		// inside the try.
    		ThreadLogger.popPrefix();
    	}
    }
}
