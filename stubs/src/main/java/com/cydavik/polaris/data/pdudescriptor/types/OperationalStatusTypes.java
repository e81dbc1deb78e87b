// Stand-in for the Polaris host's plug-in API: the state the host shows for a PDU.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum OperationalStatusTypes { OK, NOAUTH, NOCONTACT, LOSTCOMM, UNKNOWN }
