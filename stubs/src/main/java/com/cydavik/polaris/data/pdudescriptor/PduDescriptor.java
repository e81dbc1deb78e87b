// Stand-in for the Polaris host's plug-in API: what the host knows of a PDU: its unit, inlets, outlets and probes.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.Date;

public class PduDescriptor {
	private Unit m_unit;
	private Inlets m_inlets;
	private Outlets m_outlets;
	private EnvironmentalProbes m_environmentalProbes;
	private Date m_pollTime;

	public Unit getUnit() { return m_unit; }
	public void setUnit(Unit value) { m_unit = value; }
	public Inlets getInlets() { return m_inlets; }
	public void setInlets(Inlets value) { m_inlets = value; }
	public Outlets getOutlets() { return m_outlets; }
	public void setOutlets(Outlets value) { m_outlets = value; }
	public EnvironmentalProbes getEnvironmentalProbes() { return m_environmentalProbes; }
	public void setEnvironmentalProbes(EnvironmentalProbes value) { m_environmentalProbes = value; }
	public Date getPollTime() { return m_pollTime; }
	public void setPollTime(Date value) { m_pollTime = value; }
}
