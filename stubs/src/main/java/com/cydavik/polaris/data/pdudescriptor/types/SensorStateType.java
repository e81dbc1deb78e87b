// Stand-in for the Polaris host's plug-in API: the state of a switch sensor: CLOSED while an outlet has power.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum SensorStateType { OPEN, CLOSED }
