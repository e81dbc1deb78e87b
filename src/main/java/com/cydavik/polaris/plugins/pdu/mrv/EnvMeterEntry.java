/*
 * Holds one environmental sensor reading gathered by EnvMeterTableCollector: an ordinal, an
 * identifier, a temperature with its unit, a humidity value and the collection time. Every numeric
 * field starts at -1. The sensor and unit checks compare against that starting value or the unit
 * codes, so a field never set reads as absent.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import java.util.Date;

class EnvMeterEntry 
{
    int m_envMonitorIndex = -1;
    int m_tempUnits = -1;
    /**
     * These are the codes compared against the temperature-unit column. Any other code leaves
     * m_tempUnits at -1, so neither isFahrenheit nor isCelsius is true.
     */
    static int FAHRENHEIT = 2;
    static int CELSIUS = 1;
    int m_ordinal = -1;
    String m_sensorId = null;
    String m_sensorName = null;
    double m_temp = -1;
    double m_humidity = -1;
    Date m_readingTime = null;

    public EnvMeterEntry() 
    {}

    public void setEnvMonitorIndex(int envMonitorIndex)
    {
        m_envMonitorIndex = envMonitorIndex;
    }
    
    public boolean isFahrenheit()
    {
        if ( m_tempUnits == FAHRENHEIT )
            return true;
        return false;        
    }
    
    public boolean isCelsius()
    {
        if ( m_tempUnits == CELSIUS )
            return true;
        return false;
    }
    
    public boolean isTempSensor()
    {
        if ( m_temp != -1 )
            return true;
        return false;
    }

    public boolean isHumiditySensor()
    {
        if ( m_humidity != -1 )
            return true;
        return false;
    }
    
    public void setOrdinal(int i)
    {
        m_ordinal = i;
    }

    public void setCelsiusTempUnit()
    {
        m_tempUnits = CELSIUS;
    }
    
    public void setFahrenheitTempUnit()
    {
        m_tempUnits = FAHRENHEIT;
    }

    public void setIdentifier(String str)
    {
        m_sensorId = str;
    }

    public void setName(String str)
    {
        m_sensorName = str;
    }

    public void setTemp(double v)
    {
        m_temp = v;
    }

    public void setHumidity(double h)
    {
        m_humidity = h;
    }

    public int getOrdinal()
    {
        return m_ordinal;
    }
    
    public String getIdentifier()
    {
        return m_sensorId;
    }

    public String getName()
    {
        return m_sensorName;
    }

    public double getTemp()
    {
        return m_temp;
    }

    public double getHumidity()
    {
        return m_humidity;
    }
    
    public void setReadingTime(Date date)
    {
        m_readingTime = date;
    }
    
    public Date getReadingTime()
    {
        return m_readingTime;
    }
}
