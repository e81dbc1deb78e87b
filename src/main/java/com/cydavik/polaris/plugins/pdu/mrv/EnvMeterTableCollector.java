/*
 * Reads the MRV humidity and temperature sensor tables for one proxied PDU over SNMP and turns
 * each returned row into an EnvMeterEntry. The constructor takes an SNMP session from the
 * activator's session manager and wraps it in SnmpUtils. collect walks one column set per table
 * and merges the rows. It then sorts each variable binding into its entry by matching the
 * binding's OID against the column OIDs.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

class EnvMeterTableCollector {
    /**
     * These are the column OIDs under the MRV enterprise subtree. The humidity table has
     * identifier and value columns, and the temperature table has identifier, value and unit
     * columns.
     */
    private static final OID HumiditySensorIdOID = new OID(new int[] {1,3,6,1,4,1,33,100,2,5,1,2});
    private static final OID HumiditySensorValueOID = new OID(new int[] {1,3,6,1,4,1,33,100,2,5,1,3});
    private static final OID TempSensorIdOID = new OID(new int[] {1,3,6,1,4,1,33,100,2,4,1,2});
    private static final OID TempSensorValueOID = new OID(new int[] {1,3,6,1,4,1,33,100,2,4,1,3});
    private static final OID TempSensorUnitOID = new OID(new int[] {1,3,6,1,4,1,33,100,2,4,1,4});

    private Snmp m_snmpSession = null;
    private SnmpUtils m_snmpUtils = null;

    public EnvMeterTableCollector() {
        m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
        m_snmpUtils = new SnmpUtils(m_snmpSession);
    }
    
    /**
     * Reads the proxy port's rows of the humidity and temperature tables and returns one entry per
     * row, humidity rows first. Returns an empty list when no rows come back.
     */
    public List<EnvMeterEntry> collect(String ipAddress, Credentials credentials, int proxyIndex ) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        List<EnvMeterEntry> envMeters = new ArrayList<EnvMeterEntry>();

        // Appending the proxy index narrows each walk to that PDU's rows; for example, proxy 3
        // walks the humidity identifier column as ...2,5,1,2,3. Returned OIDs still start with the
        // bare column OID, which the matching below relies on.
        OID instHumiditySensorIdOID = new OID(HumiditySensorIdOID).append(proxyIndex);
        OID instHumiditySensorValueOID = new OID(HumiditySensorValueOID).append(proxyIndex);
        OID instTempSensorIdOID = new OID(TempSensorIdOID).append(proxyIndex);
        OID instTempSensorValueOID = new OID(TempSensorValueOID).append(proxyIndex);
        OID instTempSensorUnitOID = new OID(TempSensorUnitOID).append(proxyIndex);

        OID[] columnOidsHumiditySensors = new OID[] {
            instHumiditySensorIdOID,
            instHumiditySensorValueOID
        };
        OID[] columnOidsTempSensors = new OID[] {
            instTempSensorIdOID,
            instTempSensorValueOID,
            instTempSensorUnitOID
        };

        // The two tables are walked separately, so a humidity row carries no unit or temperature
        // binding and keeps those fields at -1.
        List<VariableBinding[]> vbRows = m_snmpUtils.collectTabularDataAllRows(ipAddress, credentials, columnOidsHumiditySensors);
        List<VariableBinding[]> vbRowsTempSensors = m_snmpUtils.collectTabularDataAllRows(ipAddress, credentials, columnOidsTempSensors);

        // Humidity rows come first in the merged list, which fixes the order of the ordinals.
        vbRows.addAll(vbRowsTempSensors);
        // One timestamp is shared by every entry from this call.
        Date collectionTime = new Date(System.currentTimeMillis());
        
        log.info("collect: TempMeter Rows retrieved: " + vbRows.size());
        if (vbRows.size() > 0) {
            if (log.isDebugEnabled())
                log.debug("collect: creating EnvMeter objects:  Number of Rows: " + vbRows.size());

            // Ordinals are assigned sequentially, humidity rows first, then temperature rows
            int meterIndex = 1;
            for(Iterator<VariableBinding[]> iter = vbRows.iterator(); iter.hasNext(); ) {
                VariableBinding[] varBinds = iter.next();
                // The entry is added before its bindings are read, so a row whose bindings are all
                // skipped still yields an entry with only its ordinal and reading time set.
                EnvMeterEntry envMeter = new EnvMeterEntry();
                envMeter.setReadingTime(collectionTime);
                envMeters.add(envMeter);
                
                envMeter.setOrdinal(meterIndex);
                for(VariableBinding varbind: varBinds) {
					// Null, exception-state, OID-less or value-less bindings are skipped one by
					// one, and the rest of the row is still processed.
					if (varbind == null)
					{
						log.info("collect: skipping NULL varbind...");
						continue;
					}
					else if (varbind.isException())
					{
						log.info("collect: skipping varbind in EXCEPTION state...");
						continue;
					}
					else if (varbind.getOid() == null)
					{
						log.error("collect: variable binding missing oid!!!");
						continue;
					}
					else if (varbind.getVariable() == null)
					{
						log.error("collect: variable binding for oid " + varbind.getOid() + " missing variable!!!");
						continue;
					}
					else
					{
	                    if (log.isDebugEnabled()) {
	                        log.debug("varbind: " + varbind.toString() );
	                    }
	
	                    // The identifier columns of both tables fill the same identifier field.
	                    // Which table a row came from only shows in whether temperature or
	                    // humidity was set.
	                    if ( (varbind.getOid().startsWith(HumiditySensorIdOID) ) 
	                         || (varbind.getOid().startsWith(TempSensorIdOID)  ) 
	                        )
	                        {
	                        //It is a Temp or Humidity Sensor
	                        envMeter.setIdentifier( varbind.getVariable().toString() );
	                        if (log.isDebugEnabled()) {
	                            log.debug("collect: identifier=" + envMeter.getIdentifier());
	                        }
	                    } else if ( varbind.getOid().startsWith(TempSensorUnitOID))
	                    {
	                        // A unit code other than the two known ones is logged and leaves the
	                        // unit unset, so the reading is later passed through unconverted.
	                        int tempUnit = varbind.getVariable().toInt();
	                        if ( tempUnit == EnvMeterEntry.FAHRENHEIT ) 
	                            envMeter.setFahrenheitTempUnit();
	                        else if ( tempUnit == EnvMeterEntry.CELSIUS )
	                            envMeter.setCelsiusTempUnit();
	                        else 
	                            log.error("Unknown Temp Unit = " + tempUnit);
	                    } else if ( varbind.getOid().startsWith(TempSensorValueOID))
	                    {
	                        // The value is stored as the integer read from the agent, with no
	                        // scaling here.
	                        envMeter.setTemp(varbind.getVariable().toInt());
	                        if (log.isDebugEnabled()) {
	                            log.debug("collect: TempValue =" + envMeter.getTemp());
	                        }
	                    } else if ( varbind.getOid().startsWith(HumiditySensorValueOID) )
	                    {
	                        envMeter.setHumidity(varbind.getVariable().toInt());
	                        if (log.isDebugEnabled()) {
	                        	log.debug("collect: Humidity Value =" + envMeter.getHumidity());
	                        }
	                    } else if (log.isDebugEnabled()) {
	                        log.debug("unknown object identifier " + varbind.toString());
	                    }
	                }
                }
                // The ordinal advances once per row, even for rows whose bindings were all
                // skipped. For example, two humidity rows and one temperature row get ordinals 1,
                // 2 and 3.
                meterIndex++;
            }
        }
        return envMeters;
    }
}
