// Stand-in for the Polaris host's plug-in API: the meters of an inlet pole.
package com.cydavik.polaris.data.pdudescriptor;

public class InletPoleMeters {
	private CurrentMeter m_currentMeter;

	public CurrentMeter getCurrentMeter() { return m_currentMeter; }
	public void setCurrentMeter(CurrentMeter value) { m_currentMeter = value; }
}
