// Stand-in for the Polaris host's plug-in API: an event the host records for a PDU.
package com.cydavik.polaris.data.db.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {
	private Date m_createdAt;
	private String m_trapOid;
	private long m_pduId;
	private int m_source;
	private int m_eventConfigId;
	private final List<EventParam> m_eventParams = new ArrayList<EventParam>();

	public Date getCreatedAt() { return m_createdAt; }
	public void setCreatedAt(Date createdAt) { m_createdAt = createdAt; }
	public String getTrapOid() { return m_trapOid; }
	public void setTrapOid(String trapOid) { m_trapOid = trapOid; }
	public long getPduId() { return m_pduId; }
	public void setPduId(long pduId) { m_pduId = pduId; }
	public int getSource() { return m_source; }
	public void setSource(int source) { m_source = source; }
	public int getEventConfigId() { return m_eventConfigId; }
	public void setEventConfigId(int eventConfigId) { m_eventConfigId = eventConfigId; }
	public List<EventParam> getEventParams() { return m_eventParams; }
	public void addEventParam(EventParam param) { m_eventParams.add(param); }
}
