// Stand-in for the Polaris host's plug-in API: a pole of an inlet.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;

public class InletPole {
	private int m_ordinal;
	private PoleLabel m_label;
	private LineIdentifiers m_line;
	private InletPoleMeters m_meters;

	public int getOrdinal() { return m_ordinal; }
	public void setOrdinal(int value) { m_ordinal = value; }
	public PoleLabel getLabel() { return m_label; }
	public void setLabel(PoleLabel value) { m_label = value; }
	public LineIdentifiers getLine() { return m_line; }
	public void setLine(LineIdentifiers value) { m_line = value; }
	public InletPoleMeters getMeters() { return m_meters; }
	public void setMeters(InletPoleMeters value) { m_meters = value; }
}
