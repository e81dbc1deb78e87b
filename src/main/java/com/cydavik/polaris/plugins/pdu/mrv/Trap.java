/*
 * Turns SNMP trap PDUs into Event objects and returns null for any trap it discards. trapToEvent
 * routes v1 traps to convertV1Trap and v2c/v3 traps to convertV2Trap; informs and other PDU types
 * give null. Each converter derives a small trap index, fills the fields shared by all events, and
 * ties the event to the identity found from the sender's IP address plus the port index that
 * proxyIndexOf reads from the varbinds. One of eight decode methods then sets the event config id
 * and copies the varbinds listed in a static OID-to-ParamKey map into event params. The two maps
 * are filled once in the static initializer and are only read after that.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants.Name;
import com.cydavik.polaris.data.db.event.EventConstants.ParamKey;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpTrapUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduTrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Converts SNMP traps to Polaris events.
 */
public class Trap implements IPduTrap {
    
    /**
     * Pushed as the logging prefix when trapToEvent starts and popped in its finally block, so
     * every log line written during one conversion carries it.
     */
    private static final String LOG4J_CATEGORY     = "Polaris.MRV.Plugin";
    
    // The more specific trap codes.
    private static final int PDU_TEMP_HIGH_ALARM_RAISED     =  2;
    /**
     * Codes 2 through 9 are compared with the v1 specific-trap number and with the last arc of the
     * v2 trap OID; any other value makes both converters return null.
     */
    private static final int PDU_TEMP_HIGH_ALARM_CLEARED    =  3;
    private static final int PDU_TEMP_LOW_ALARM_RAISED      =  4;
    private static final int PDU_TEMP_LOW_ALARM_CLEARED     =  5;
    private static final int PDU_HUMIDITY_HIGH_ALARM_RAISED =  6;
    private static final int PDU_HUMIDITY_HIGH_ALARM_CLEARED=  7;
    private static final int PDU_HUMIDITY_LOW_ALARM_RAISED  =  8;
    private static final int PDU_HUMIDITY_LOW_ALARM_CLEARED = 9;

    
    /**
     * proxyIndexOf matches this OID as a prefix, so a binding whose OID is this one plus an
     * instance suffix still supplies the port index.
     */
    private static final OID OID_PORT_INDEX =       new OID(new int[] { 1, 3, 6, 1, 4, 1, 33, 100,  2,  2,  1,  1 });
    private static final OID OID_TEMP_VALUE =       new OID(new int[] { 1, 3, 6, 1, 4, 1, 33, 100,  2,  4,  1,  3 });
    private static final OID OID_HUMIDITY_VALUE =   new OID(new int[] { 1, 3, 6, 1, 4, 1, 33, 100,  2,  5,  1,  3 });

    
    
    // Trap to Event Param mapping for the various trap types.
    private static final Map<OID, ParamKey> s_oidToParamMapV1 = new HashMap<OID, ParamKey>();
    /**
     * Both maps hold the same three entries. The decode methods use the V1 map for PDUv1 instances
     * and the V2 map for everything else, so changing only one map changes only that SNMP version.
     * They are HashMaps, so the order of the resulting params is not fixed.
     */
    private static final Map<OID, ParamKey> s_oidToParamMapV2 = new HashMap<OID, ParamKey>();

    static {        
    	// Params used for v1 traps.
        s_oidToParamMapV1.put(OID_PORT_INDEX,       ParamKey.externalSensorNumber);
        s_oidToParamMapV1.put(OID_TEMP_VALUE,       ParamKey.temperature);
        s_oidToParamMapV1.put(OID_HUMIDITY_VALUE,   ParamKey.humidity);
        // Params used for v2c & v3 traps.
        s_oidToParamMapV2.put(OID_PORT_INDEX,       ParamKey.externalSensorNumber);
        s_oidToParamMapV2.put(OID_TEMP_VALUE,       ParamKey.temperature);
        s_oidToParamMapV2.put(OID_HUMIDITY_VALUE,   ParamKey.humidity);
    }
    
    /**
     * The prefix is popped in finally, so it is removed even when a converter throws, for example
     * the IllegalArgumentException from convertV1Trap. INFORM and unknown types leave event null,
     * and the caller gets null just as for a discarded trap.
     */
    @Override
    public Event trapToEvent(Identity identity, PDU snmpPdu) throws PluginApiPersistenceException,
            PluginApiActionException {
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        Event event = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("trapToEvent: converting trap from  pdu id " + identity.getPduHandle());
            }
            switch (snmpPdu.getType()) {
                case PDU.V1TRAP :
                	log.info("Received Trap and invoking convertV1Trap");
                    event = convertV1Trap(identity, snmpPdu);
                    break;
                case PDU.TRAP :
                    log.info("Received Trap and invoking convertV2Trap");
                    event = convertV2Trap(identity, snmpPdu);
                    break;
                case PDU.INFORM :
                    log.info("trapToEvent: SNMPv2c/v3 informs not currently supported, discarding...");
                    break;
                default :
                    log.info("trapToEvent: Invalid PDU type received (type=" + snmpPdu.getType() + "), discarding.");
                    break;
            }
        } finally {
            ThreadLogger.popPrefix();
        }
        return event;
    }

    /**
     * Returns false for every config passed in; eventConfig is not read.
     */
    @Override
    public boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(EventConfig eventConfig) {
        return false;
    }
    
    private Event convertV1Trap(Identity identity, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        if (log.isDebugEnabled()) {
            log.debug("convertV1Trap: entering...");
        }

        // A PDU reporting type V1TRAP that is not a PDUv1 instance ends here with an exception,
        // which trapToEvent does not catch.
        if (!(snmpPdu instanceof PDUv1)) {
            throw new IllegalArgumentException("Only PDUv1 SNMP PDU's supported.");
        }

        PDUv1 snmpV1Pdu = (PDUv1) snmpPdu;
        OID enterpriseOID = snmpV1Pdu.getEnterprise();
        int genericTrap = snmpV1Pdu.getGenericTrap();
        int specificTrap = snmpV1Pdu.getSpecificTrap();
        // The generic trap number is only logged; the choice of decoder below depends on
        // specificTrap alone.
        if (log.isDebugEnabled()) {
        	log.debug("convertV1Trap: enterprise=" + enterpriseOID + ", generic=" + genericTrap + ", specifc=" + specificTrap);
        }

        String trapOidString = enterpriseOID.toString() + "." + specificTrap;
        log.info("TrapOIDString: " + trapOidString);

        // Only the sender's IP address is taken from the incoming identity; the identity the event
        // is stored under is looked up again below from that address and the port index.
        IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
        String ipAddress = identityFactory.getIpAddress(identity);
        
        // Set fields common to all events.
        Event event = new Event();
        event.setCreatedAt(new Date());
        event.setTrapOid(trapOidString);
        // A trap without a non-empty, decimal port-index varbind is discarded with a null event.
        Integer proxyIndex = proxyIndexOf(snmpPdu);
        if (proxyIndex == null) {
            return null;
        }
        
        // The event gets the handle of this port-level identity, not the handle of the identity
        // passed to trapToEvent.
        Identity newIdentity = identityFactory.getIdentity(ipAddress, proxyIndex);
        event.setPduId(newIdentity.getPduHandle());
        event.setSource(1);

        // Set fields specific to the certain event type
        switch (specificTrap) {
        // Each case hands over the event with its common fields already set; the decoder adds the
        // config id and params and returns the same object.
        case PDU_TEMP_HIGH_ALARM_RAISED :
            event = decodePduTempHighAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_TEMP_HIGH_ALARM_CLEARED :
            event = decodePduTempHighAlarmClearedTrap(event, snmpPdu);
            break;            
        case PDU_TEMP_LOW_ALARM_RAISED :
            event = decodePduTempLowAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_TEMP_LOW_ALARM_CLEARED :
            event = decodePduTempLowAlarmClearedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_HIGH_ALARM_RAISED :
            event = decodePduHumidityHighAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_HIGH_ALARM_CLEARED :
            event = decodePduHumidityHighAlarmClearedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_LOW_ALARM_RAISED :
            event = decodePduHumidityLowAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_LOW_ALARM_CLEARED : 
            event = decodePduHumidityLowAlarmClearedTrap(event, snmpPdu);
            break;
        default :
            log.info("Unsupported trap index (" + specificTrap + ") encountered, discarding...");
            // Discards the partly built event; nothing has been stored yet, so returning null
            // loses nothing.
            return null;       	
        }

        return event;
    }

    private Event convertV2Trap(Identity identity, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        if (log.isDebugEnabled()) {
            log.debug("convertV2Trap: entering...");
        }

        String trapOidString = null;
        try {
            // The trap identifier is read from the varbind array, not from a PDU field. Only
            // IllegalStateException is caught here; anything else the helper throws goes up
            // through trapToEvent.
            trapOidString = SnmpTrapUtils.getSnmpV2TrapIdentifier(snmpPdu.toArray());
        } catch (IllegalStateException e) {
            log.error("Failed to get SNMP V2 trap identifier from var bind array, reason: "
                    + e.getMessage() + ", discarding...");
            return null;
        }

        // removeLast strips the final arc from trapOid and returns it, so "1.2.3.0.4" gives
        // trapIndex 4. trapOidString is left unchanged, and the stored trap OID still ends in the
        // index.
        OID trapOid = new OID(trapOidString);
        int trapIndex = trapOid.removeLast();

        if (log.isDebugEnabled()) {
            log.debug("convertV2Trap: trapIndex=" + trapIndex);
        }

        IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
        String ipAddress = identityFactory.getIpAddress(identity);
        
        // Set fields common to all events.
        Event event = new Event();
        event.setCreatedAt(new Date());
        event.setTrapOid(trapOidString);
        // Fields common to every event are filled before the type switch, so even a trap whose
        // index turns out to be unsupported still needs a port-index binding and an identity
        // lookup first.
        // As in the v1 path, a trap without a non-empty, decimal port-index varbind is discarded.
        Integer proxyIndex = proxyIndexOf(snmpPdu);
        if (proxyIndex == null) {
            return null;
        }
        
        // As in the v1 path, the event is attributed to the identity for the sender's IP address
        // and the trap's port index.
        Identity newIdentity = identityFactory.getIdentity(ipAddress, proxyIndex);
        event.setPduId(newIdentity.getPduHandle());
        event.setSource(1);


        // The same eight codes as the v1 switch. Here they are matched against the last OID arc,
        // so a code change must be made in both switches.
        switch (trapIndex) {
        case PDU_TEMP_HIGH_ALARM_RAISED :
            event = decodePduTempHighAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_TEMP_HIGH_ALARM_CLEARED :
            event = decodePduTempHighAlarmClearedTrap(event, snmpPdu);
            break;            
        case PDU_TEMP_LOW_ALARM_RAISED :
            event = decodePduTempLowAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_TEMP_LOW_ALARM_CLEARED :
            event = decodePduTempLowAlarmClearedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_HIGH_ALARM_RAISED :
            event = decodePduHumidityHighAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_HIGH_ALARM_CLEARED :
            event = decodePduHumidityHighAlarmClearedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_LOW_ALARM_RAISED :
            event = decodePduHumidityLowAlarmRaisedTrap(event, snmpPdu);
            break;
        case PDU_HUMIDITY_LOW_ALARM_CLEARED : 
            event = decodePduHumidityLowAlarmClearedTrap(event, snmpPdu);
            break;
        default :
            log.info("Unsupported trap index (" + trapIndex + ") encountered, discarding...");
            // The event built above is dropped, and trapToEvent returns null for this trap.
            return null;     
        }
        
        if (log.isDebugEnabled()) {
        	log.debug("convertV2Trap: finished...returning event");
        }

        return event;
    }

    /**
     * The port index a trap carries under OID_PORT_INDEX, or null when it carries no non-empty,
     * decimal one.
     */
    private Integer proxyIndexOf(PDU snmpPdu) {
        // The loop does not stop at the first match: if several bindings fall under
        // OID_PORT_INDEX, the last one with a non-empty value wins. Null and empty values are
        // skipped, so they never replace an earlier match.
        String proxyIdVbStr = null; 
        for (VariableBinding vb : snmpPdu.toArray()) {
        	if(vb.getOid().startsWith(OID_PORT_INDEX) && 
        	   vb.getVariable()!=null && 
        	   vb.getVariable().toString().length()>0){
        		proxyIdVbStr = vb.getVariable().toString();
        	}
        }

        try {
            // A missing binding becomes "" so that it fails parsing just like a non-numeric one.
            // The value is trimmed first, so " 3 " gives 3. A value beyond int range such as
            // "99999999999" also throws NumberFormatException and gives null, while "-1" parses to
            // -1.
            return Integer.parseInt(proxyIdVbStr == null ? "" : proxyIdVbStr.trim());
        } catch (NumberFormatException e) {
            ThreadLogger.getLogger(getClass()).info("Trap without a numeric port index (" + proxyIdVbStr + ") encountered, discarding...");
            return null;
        }
    }

    // Handle 'irTempHighTholdAlarmRaised' trap
    private Event decodePduTempHighAlarmRaisedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // The SNMP version is taken from the PDU's class rather than from its type code: only a
        // PDUv1 instance counts as version 1, and every other PDU uses the V2 map.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempHighAlarmRaisedTrap: processing snmpv" + snmpVersion + " 'irTempHighTholdAlarmRaised' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempHighAlarmRaisedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envOverTemperatureCritical.getConfigId());

        // Each map key present with a non-empty value becomes one param. A trap that carries none
        // of them still produces an event, just with no params from this step.
        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        // The params are added to the event that the converter passed in, after its common fields
        // and this method's config id are set.
        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }

    // Handle 'irTempHighTholdAlarmCleared' trap
    private Event decodePduTempHighAlarmClearedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps as the high-temperature raised decoder; only the config id set below differs.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempHighAlarmClearedTrap: processing snmpv" + snmpVersion + " 'irTempHighTholdAlarmCleared' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempHighAlarmClearedTrap: iterating over varbinds...");
        }

        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envOverTemperatureCriticalClear.getConfigId());

        // The params are read from the same maps as for the raised trap, so a clear event carries
        // the same keys whenever the trap includes those bindings.
        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }

    // Handle 'irTempLowTholdAlarmRaised' trap
    private Event decodePduTempLowAlarmRaisedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps as the other temperature decoders, with the under-temperature config id.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempLowAlarmRaisedTrap: processing snmpv" + snmpVersion + " 'irTempLowTholdAlarmRaised' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempLowAlarmRaisedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envUnderTemperatureCritical.getConfigId());

        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }

    // Handle 'irTempLowTholdAlarmCleared' trap
    private Event decodePduTempLowAlarmClearedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps again; this is the clear counterpart of the low-temperature raised decoder.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempLowAlarmClearedTrap: processing snmpv" + snmpVersion + " 'irTempLowTholdAlarmCleared' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduTempLowAlarmClearedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envUnderTemperatureCriticalClear.getConfigId());

        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }

    // Handle 'irHumidityHighTholdAlarmRaised' trap
    private Event decodePduHumidityHighAlarmRaisedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps as the temperature decoders. The maps are shared by all eight decoders, so a
        // humidity event also gets a temperature param if the trap carries that binding.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityHighAlarmRaisedTrap: processing snmpv" + snmpVersion + " 'irHumidityHighTholdAlarmRaised' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityHighAlarmRaisedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envOverHumidityCritical.getConfigId());

        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }

    // Handle 'irHumidityHighTholdAlarmCleared' trap
    private Event decodePduHumidityHighAlarmClearedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps, with the over-humidity clear config id.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityHighAlarmClearedTrap: processing snmpv" + snmpVersion + " 'irHumidityHighTholdAlarmCleared' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityHighAlarmClearedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envOverHumidityCriticalClear.getConfigId());

        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }


    // Handle 'irHumidityLowTholdAlarmRaised' trap
    private Event decodePduHumidityLowAlarmRaisedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps, with the under-humidity config id.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityLowAlarmRaisedTrap: processing snmpv" + snmpVersion + " 'irHumidityLowTholdAlarmRaised' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityLowAlarmRaisedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envUnderHumidityCritical.getConfigId());

        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }


    // Handle 'irHumidityLowTholdAlarmCleared' trap
    private Event decodePduHumidityLowAlarmClearedTrap(Event event, PDU snmpPdu) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        // Same steps, with the under-humidity clear config id; this is the last of the eight codes
        // the converters accept.
        int snmpVersion = 2;
        if (snmpPdu instanceof PDUv1) {
            snmpVersion = 1;
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityLowAlarmClearedTrap: processing snmpv" + snmpVersion + " 'irHumidityLowTholdAlarmCleared' trap...");
        }

        if (log.isDebugEnabled()) {
        	log.debug("decodePduHumidityLowAlarmClearedTrap: iterating over varbinds...");
        }
        // Set the config ID appropriately for this event.
        event.setEventConfigId(Name.envUnderHumidityCriticalClear.getConfigId());

        List<EventParam> params = null;
        if (snmpVersion == 1) {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
        } else {
            params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV2);
        }

        for (EventParam param : params) {
            event.addEventParam(param);
        }
        
        return event;
    }

    /*
     * Maps SNMP variable bindings to event parameters using the
     * provided map and returns the resulting list of event parameters.
     */
    private static List<EventParam> varBindsToEventParams(VariableBinding[] varbinds,
            Map<OID, ParamKey> oidToParamMap) {
        // Returns a new list, empty when no key matches, so callers can loop over it without a
        // null check.
        List<EventParam> params = new ArrayList<EventParam>();

        // Visits the map keys rather than the varbinds. Bindings whose OID is not a key are
        // ignored, and each key yields at most one param.
        for (OID oid : oidToParamMap.keySet()) {
            Variable variable = SnmpUtils.getVariableFromArray(varbinds, oid);
            // A missing variable and one whose text is empty are both skipped. For example, a
            // binding for OID_TEMP_VALUE whose value prints as "27" becomes a param keyed by
            // ParamKey.temperature's string form with value "27".
            if (variable != null && variable.toString().length() > 0) {
                EventParam param = new EventParam();
                param.setParamKey(oidToParamMap.get(oid).toString());
                param.setParamValue(variable.toString());
                params.add(param);
            }
        }

        return params;
    }
    
}
