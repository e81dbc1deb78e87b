// Stand-in for the Polaris host's plug-in API: the base of an SNMP plug-in's meta-data writer.
package com.cydavik.polaris.plugins.utils;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

public abstract class AbstractSnmpMetaData {
	protected final SnmpUtils m_snmpUtils;
	protected final String m_logCategory;

	protected AbstractSnmpMetaData(SnmpUtils snmpUtils, String logCategory) {
		m_snmpUtils = snmpUtils;
		m_logCategory = logCategory;
	}

	public abstract boolean setOutletName(Identity identity, int outletId, String newName)
			throws PluginApiPersistenceException, PluginApiActionException;
}
