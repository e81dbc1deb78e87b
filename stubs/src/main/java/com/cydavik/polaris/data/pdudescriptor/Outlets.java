// Stand-in for the Polaris host's plug-in API: the outlets of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Outlets {
	private final List<Outlet> m_items = new ArrayList<Outlet>();

	public List<Outlet> getOutlet() { return m_items; }
	public void addOutlet(Outlet item) { m_items.add(item); }
	public Outlet getOutlet(int index) { return index >= 0 && index < m_items.size() ? m_items.get(index) : null; }
	public int getOutletCount() { return m_items.size(); }
}
