// Stand-in for the Polaris host's plug-in API: what a poll found.
package com.cydavik.polaris.plugins.pdu.api.data;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;

public class PollResults {
	private PollStatusEnum m_pollStatus;
	private PduDescriptor m_pduDescriptor;

	public PollStatusEnum getPollStatus() { return m_pollStatus; }
	public void setPollStatus(PollStatusEnum pollStatus) { m_pollStatus = pollStatus; }
	public PduDescriptor getPduDescriptor() { return m_pduDescriptor; }
	public void setPduDescriptor(PduDescriptor pduDescriptor) { m_pduDescriptor = pduDescriptor; }
}
