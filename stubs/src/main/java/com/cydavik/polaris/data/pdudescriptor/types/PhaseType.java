// Stand-in for the Polaris host's plug-in API: the phase of a PDU.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum PhaseType { SINGLE_PHASE, THREE_PHASE }
