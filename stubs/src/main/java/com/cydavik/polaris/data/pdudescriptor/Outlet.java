// Stand-in for the Polaris host's plug-in API: an outlet of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OutletType;

public class Outlet {
	private int m_ordinal;
	private String m_label;
	private String m_name;
	private OutletType m_type;
	private OutletSensors m_sensors;

	public int getOrdinal() { return m_ordinal; }
	public void setOrdinal(int value) { m_ordinal = value; }
	public String getLabel() { return m_label; }
	public void setLabel(String value) { m_label = value; }
	public String getName() { return m_name; }
	public void setName(String value) { m_name = value; }
	public OutletType getType() { return m_type; }
	public void setType(OutletType value) { m_type = value; }
	public OutletSensors getSensors() { return m_sensors; }
	public void setSensors(OutletSensors value) { m_sensors = value; }
}
