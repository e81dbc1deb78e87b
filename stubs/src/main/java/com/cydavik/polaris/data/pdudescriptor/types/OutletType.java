// Stand-in for the Polaris host's plug-in API: the kind of an outlet.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum OutletType { UNKNOWN }
