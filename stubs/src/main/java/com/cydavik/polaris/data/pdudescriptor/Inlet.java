// Stand-in for the Polaris host's plug-in API: an inlet of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.InletType;

public class Inlet {
	private int m_ordinal;
	private String m_label;
	private InletType m_type;
	private InletMeters m_meters;
	private InletPoles m_poles;

	public int getOrdinal() { return m_ordinal; }
	public void setOrdinal(int value) { m_ordinal = value; }
	public String getLabel() { return m_label; }
	public void setLabel(String value) { m_label = value; }
	public InletType getType() { return m_type; }
	public void setType(InletType value) { m_type = value; }
	public InletMeters getMeters() { return m_meters; }
	public void setMeters(InletMeters value) { m_meters = value; }
	public InletPoles getPoles() { return m_poles; }
	public void setPoles(InletPoles value) { m_poles = value; }
}
