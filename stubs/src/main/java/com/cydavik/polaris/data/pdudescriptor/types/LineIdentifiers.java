// Stand-in for the Polaris host's plug-in API: the line an inlet pole carries.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum LineIdentifiers { L1, L2, L3, NEUTRAL, GND }
