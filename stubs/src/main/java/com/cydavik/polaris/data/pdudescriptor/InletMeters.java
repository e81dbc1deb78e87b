// Stand-in for the Polaris host's plug-in API: the meters of an inlet.
package com.cydavik.polaris.data.pdudescriptor;

public class InletMeters {
	private ActivePowerMeter m_activePowerMeter;
	private ApparentPowerMeter m_apparentPowerMeter;
	private PowerFactorMeter m_powerFactorMeter;

	public ActivePowerMeter getActivePowerMeter() { return m_activePowerMeter; }
	public void setActivePowerMeter(ActivePowerMeter value) { m_activePowerMeter = value; }
	public ApparentPowerMeter getApparentPowerMeter() { return m_apparentPowerMeter; }
	public void setApparentPowerMeter(ApparentPowerMeter value) { m_apparentPowerMeter = value; }
	public PowerFactorMeter getPowerFactorMeter() { return m_powerFactorMeter; }
	public void setPowerFactorMeter(PowerFactorMeter value) { m_powerFactorMeter = value; }
}
