// Stand-in for the Polaris host's plug-in API: an environmental probe of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

public class EnvironmentalProbe {
	private int m_ordinal;
	private String m_name;
	private String m_label;
	private EnvironmentalProbeMeters m_meters;

	public int getOrdinal() { return m_ordinal; }
	public void setOrdinal(int value) { m_ordinal = value; }
	public String getName() { return m_name; }
	public void setName(String value) { m_name = value; }
	public String getLabel() { return m_label; }
	public void setLabel(String value) { m_label = value; }
	public EnvironmentalProbeMeters getMeters() { return m_meters; }
	public void setMeters(EnvironmentalProbeMeters value) { m_meters = value; }
}
