// Stand-in for the Polaris host's plug-in API: the host's PDU descriptors.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.InputStream;

public interface PduDescriptorFactory {
	PduDescriptor getCachedStaticPduDescriptor(String modelName);

	PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream xml);

	PhaseType determinePhaseTypeFromInletInfo(PduDescriptor descriptor);
}
