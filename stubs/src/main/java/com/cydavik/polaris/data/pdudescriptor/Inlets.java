// Stand-in for the Polaris host's plug-in API: the inlets of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Inlets {
	private final List<Inlet> m_items = new ArrayList<Inlet>();

	public List<Inlet> getInlet() { return m_items; }
	public void addInlet(Inlet item) { m_items.add(item); }
}
