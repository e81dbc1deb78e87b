// Stand-in for the Polaris host's plug-in API: the sensors of an outlet.
package com.cydavik.polaris.data.pdudescriptor;

public class OutletSensors {
	private SwitchStateSensor m_switchStateSensor;

	public SwitchStateSensor getSwitchStateSensor() { return m_switchStateSensor; }
	public void setSwitchStateSensor(SwitchStateSensor value) { m_switchStateSensor = value; }
}
