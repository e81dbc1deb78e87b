// Stand-in for the Polaris host's plug-in API: the label of an inlet pole.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum PoleLabel { L1, L2, L3, GND }
