// Stand-in for the Polaris host's plug-in API: the meters of an environmental probe.
package com.cydavik.polaris.data.pdudescriptor;

public class EnvironmentalProbeMeters {
	private TemperatureMeter m_temperatureMeter;
	private HumidityMeter m_humidityMeter;

	public TemperatureMeter getTemperatureMeter() { return m_temperatureMeter; }
	public void setTemperatureMeter(TemperatureMeter value) { m_temperatureMeter = value; }
	public HumidityMeter getHumidityMeter() { return m_humidityMeter; }
	public void setHumidityMeter(HumidityMeter value) { m_humidityMeter = value; }
}
