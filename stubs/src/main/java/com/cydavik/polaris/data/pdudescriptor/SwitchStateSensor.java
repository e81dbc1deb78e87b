// Stand-in for the Polaris host's plug-in API: an outlet's on/off sensor.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;

public class SwitchStateSensor {
	private boolean m_available;
	private PossibleStates m_possibleStates;
	private SensorStateType m_state;

	public boolean isAvailable() { return m_available; }
	public void setAvailable(boolean value) { m_available = value; }
	public PossibleStates getPossibleStates() { return m_possibleStates; }
	public void setPossibleStates(PossibleStates value) { m_possibleStates = value; }
	public SensorStateType getState() { return m_state; }
	public void setState(SensorStateType value) { m_state = value; }
}
