// Stand-in for the Polaris host's plug-in API: a meter of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

public class ActivePowerMeter extends Meter {
}
