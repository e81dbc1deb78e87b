// Stand-in for the Polaris host's plug-in API: the poles of an inlet of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class InletPoles {
	private final List<InletPole> m_items = new ArrayList<InletPole>();

	public List<InletPole> getPole() { return m_items; }
	public void addPole(InletPole item) { m_items.add(item); }
}
