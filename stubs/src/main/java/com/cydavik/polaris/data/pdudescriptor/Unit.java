// Stand-in for the Polaris host's plug-in API: the unit of the PDU descriptor.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

public class Unit {
	private String m_name;
	private String m_manufacturer;
	private String m_model;
	private boolean m_isDefaultModel;
	private String m_firmwareRevision;
	private String m_contact;
	private String m_location;
	private String m_description;
	private String m_ipAddress;
	private Integer m_proxyIndex;
	private OperationalStatusTypes m_operationalStatus;
	private PhaseType m_phase;

	public String getName() { return m_name; }
	public void setName(String value) { m_name = value; }
	public String getManufacturer() { return m_manufacturer; }
	public void setManufacturer(String value) { m_manufacturer = value; }
	public String getModel() { return m_model; }
	public void setModel(String value) { m_model = value; }
	public boolean isIsDefaultModel() { return m_isDefaultModel; }
	public void setIsDefaultModel(boolean value) { m_isDefaultModel = value; }
	public String getFirmwareRevision() { return m_firmwareRevision; }
	public void setFirmwareRevision(String value) { m_firmwareRevision = value; }
	public String getContact() { return m_contact; }
	public void setContact(String value) { m_contact = value; }
	public String getLocation() { return m_location; }
	public void setLocation(String value) { m_location = value; }
	public String getDescription() { return m_description; }
	public void setDescription(String value) { m_description = value; }
	public String getIpAddress() { return m_ipAddress; }
	public void setIpAddress(String value) { m_ipAddress = value; }
	public Integer getProxyIndex() { return m_proxyIndex; }
	public void setProxyIndex(Integer value) { m_proxyIndex = value; }
	public OperationalStatusTypes getOperationalStatus() { return m_operationalStatus; }
	public void setOperationalStatus(OperationalStatusTypes value) { m_operationalStatus = value; }
	public PhaseType getPhase() { return m_phase; }
	public void setPhase(PhaseType value) { m_phase = value; }
}
