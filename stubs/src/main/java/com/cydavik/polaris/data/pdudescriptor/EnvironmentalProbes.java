// Stand-in for the Polaris host's plug-in API: the environmental probes of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentalProbes {
	private final List<EnvironmentalProbe> m_items = new ArrayList<EnvironmentalProbe>();

	public List<EnvironmentalProbe> getEnvironmentalProbe() { return m_items; }
	public void addEnvironmentalProbe(EnvironmentalProbe item) { m_items.add(item); }
	public EnvironmentalProbe getEnvironmentalProbe(int index) { return index >= 0 && index < m_items.size() ? m_items.get(index) : null; }
}
