/*
 * Maps EnvMeterEntry lists onto the environmental probe section of a PduDescriptor in two steps.
 * addEnvMeters builds one probe per entry, with a temperature meter, a humidity meter or both
 * according to the readings the entry holds, and replaces the descriptor's probe set.
 * populateEnvMeterInfo walks entries and probes together by index and appends the current readings
 * to the matching meters. It returns early when the descriptor has no probes, so the probe set
 * must exist first.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.HumidityMeter;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;

import java.util.List;

class EnvMeterUtil {

    public void addEnvMeters (PduDescriptor pduDescriptor, List<EnvMeterEntry> envMeterEntries) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        // Null inputs are ignored, and an empty list leaves any existing probe set untouched.
        if ( (envMeterEntries == null) || (pduDescriptor == null) )
        {
            return;
        }
        
        if ( envMeterEntries.size() > 0 ) {
            
            if (log.isDebugEnabled())
                log.debug("envMeterEntries Number = " + envMeterEntries.size());
            
            EnvironmentalProbes probes = new EnvironmentalProbes();
            
            for (EnvMeterEntry envMeterEntry : envMeterEntries)
            {
               EnvironmentalProbeMeters envProbeMeter = new EnvironmentalProbeMeters();
               // An entry with neither reading still gets a probe, whose meters element holds no
               // meter.
               if (envMeterEntry.isTempSensor())
               {
                   TemperatureMeter temperatureMeter = new TemperatureMeter();
                   // One decimal digit matches the single-decimal truncation applied to Fahrenheit
                   // readings in populateEnvMeterInfo.
                   temperatureMeter.setDecimalDigits(1);
                   envProbeMeter.setTemperatureMeter(temperatureMeter);
                   if (log.isDebugEnabled())
                       log.debug("Added Temp EnvMeterEntry" );
               }
               
               if (envMeterEntry.isHumiditySensor())
                {
                    HumidityMeter humidityMeter = new HumidityMeter();
                    humidityMeter.setDecimalDigits(1);
                    envProbeMeter.setHumidityMeter(humidityMeter);
                    if (log.isDebugEnabled())
                        log.debug("Added Humidity EnvMeterEntry" );
                }
               
               EnvironmentalProbe envProbe = new EnvironmentalProbe();
               envProbe.setOrdinal(envMeterEntry.getOrdinal());
               // Here the probe name is the entry's name and the label is its identifier.
               // populateEnvMeterInfo later overwrites the name with the identifier.
               envProbe.setName(envMeterEntry.getName());
               envProbe.setLabel(envMeterEntry.getIdentifier());
               envProbe.setMeters(envProbeMeter);
               probes.addEnvironmentalProbe(envProbe);
            }
            pduDescriptor.setEnvironmentalProbes(probes);
        }
    }
    
    public void populateEnvMeterInfo(PduDescriptor pduDescriptor, List<EnvMeterEntry> meterEntries)
    {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        if (log.isDebugEnabled())
            log.debug("populateEnvMeterInfo: meterEntries.size=" + meterEntries.size());
        EnvironmentalProbes probes = pduDescriptor.getEnvironmentalProbes();
        if (probes == null)
        {
            if (log.isDebugEnabled())
                log.debug("populateEnvMeterInfo: pdu descriptor contains no EnvironmentalProbe elements, returning.");
            return;
        }
        
        // Probe i is paired with entry i, which relies on the entries being in the same order as
        // when addEnvMeters built the probes.
        int probeIndex = 0;
        for(EnvMeterEntry envMeterEntry : meterEntries) 
        {
            EnvironmentalProbe probe = probes.getEnvironmentalProbe(probeIndex);
            probe.setOrdinal(envMeterEntry.getOrdinal());
            probe.setName(envMeterEntry.getIdentifier());
            if (log.isDebugEnabled())
                log.debug("Probe Name " + probe.getName()); 
            EnvironmentalProbeMeters envMeters = probe.getMeters();
            HumidityMeter humidityMeter = envMeters.getHumidityMeter();
            // A reading is added only when the probe has that meter and the entry holds that
            // reading, so a humidity-only probe never receives a temperature value.
            if ( (humidityMeter != null ) && envMeterEntry.isHumiditySensor() ) 
            {
                if (log.isDebugEnabled())
                    log.debug("Populating Humidity Meter"); 
                ReadingValue rValue = new ReadingValue();
                rValue.setValue(envMeterEntry.getHumidity());
                humidityMeter.addReadingValues(rValue);
                humidityMeter.setAvailable(true);
                
            }
            TemperatureMeter tempMeter = envMeters.getTemperatureMeter();
            if ( (tempMeter != null ) && envMeterEntry.isTempSensor() ) 
            {
                if (log.isDebugEnabled())
                    log.debug("Populating Temp Meter"); 
                if (envMeterEntry.isFahrenheit())
                {
                    // Fahrenheit readings are converted to Celsius in double arithmetic; for
                    // example, 77 gives (77 - 32) * 5/9 = 25.0.
                    double temp = (envMeterEntry.getTemp() - 32) * 5/9;
                    
                    // Truncate to a single decimal
    				int singleDecVal = (int)(temp * 10);
    				temp = singleDecVal / 10.0;
                    ReadingValue rValue = new ReadingValue();
                    rValue.setValue(temp);
                    tempMeter.addReadingValues(rValue);
                }
                else
                {
                    // Celsius and unknown-unit readings are stored as read, without conversion.
                    ReadingValue rValue = new ReadingValue();
                    rValue.setValue(envMeterEntry.getTemp());
                    tempMeter.addReadingValues(rValue);
                }
                // Because availability is set only in this branch, a meter that received no
                // reading stays unmarked.
                tempMeter.setAvailable(true);
            }
               
            probeIndex++;
        }
    }
}
