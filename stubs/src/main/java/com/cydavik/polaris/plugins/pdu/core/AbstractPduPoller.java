// Stand-in for the Polaris host's plug-in API: the base of a PDU plug-in's poller.
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

public abstract class AbstractPduPoller {
	public abstract PollResults doPoll(Identity identity);

	public abstract PollResults doReadingsOnlyPoll(Identity identity);

	public abstract PduDescriptor getStaticPduDescriptor(String modelName);

	public abstract PduDescriptor getDynamicPduDescriptor(String modelName, Identity identity);
}
