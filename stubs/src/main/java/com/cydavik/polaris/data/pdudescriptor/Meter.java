// Stand-in for the Polaris host's plug-in API: the base of the descriptor's meters: its readings and whether it has any.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Meter {
	private int m_decimalDigits;
	private boolean m_available;
	private final List<ReadingValue> m_readingValues = new ArrayList<ReadingValue>();

	public int getDecimalDigits() { return m_decimalDigits; }
	public void setDecimalDigits(int decimalDigits) { m_decimalDigits = decimalDigits; }
	public boolean isAvailable() { return m_available; }
	public void setAvailable(boolean available) { m_available = available; }
	public List<ReadingValue> getReadingValues() { return m_readingValues; }
	public void addReadingValues(ReadingValue value) { m_readingValues.add(value); }
}
