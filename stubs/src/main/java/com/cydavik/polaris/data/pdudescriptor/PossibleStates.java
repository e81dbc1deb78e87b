// Stand-in for the Polaris host's plug-in API: the states a switch sensor can take of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class PossibleStates {
	private final List<String> m_items = new ArrayList<String>();

	public List<String> getPossibleState() { return m_items; }
	public void addPossibleState(String item) { m_items.add(item); }
}
