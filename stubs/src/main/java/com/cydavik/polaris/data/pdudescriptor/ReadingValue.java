// Stand-in for the Polaris host's plug-in API: one reading of a meter.
package com.cydavik.polaris.data.pdudescriptor;

public class ReadingValue {
	private double m_value;

	public double getValue() { return m_value; }
	public void setValue(double value) { m_value = value; }
}
