// Stand-in for the Polaris host's plug-in API: the host's static PDU descriptors, cached as XML by
// model name; each read parses the cached XML into a new descriptor with the JDK's parser. Only the
// unit's manufacturer, model and default-model flag are read from the XML.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {
	private static final AbstractPduDescriptorFactory s_instance = new AbstractPduDescriptorFactory() {
	};

	private final Map<String, byte[]> m_cache = new ConcurrentHashMap<String, byte[]>();

	public static AbstractPduDescriptorFactory getInstance() {
		return s_instance;
	}

	@Override
	public PduDescriptor getCachedStaticPduDescriptor(String modelName) {
		byte[] xml = m_cache.get(modelName);
		return xml == null ? null : parse(modelName, xml);
	}

	/** Caches the XML under the model name and answers its descriptor, or null when it cannot be read. */
	@Override
	public PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream stream) {
		try (InputStream in = stream) {
			byte[] xml = in.readAllBytes();
			PduDescriptor descriptor = parse(modelName, xml);
			if (descriptor != null) {
				m_cache.put(modelName, xml);
			}
			return descriptor;
		} catch (IOException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to read the PDU descriptor of " + modelName, e);
			return null;
		}
	}

	/** Three phases for poles on L1, L2 and L3, one for poles on fewer lines, null for none. */
	@Override
	public PhaseType determinePhaseTypeFromInletInfo(PduDescriptor descriptor) {
		Set<LineIdentifiers> lines = EnumSet.noneOf(LineIdentifiers.class);
		if (descriptor.getInlets() != null) {
			for (Inlet inlet : descriptor.getInlets().getInlet()) {
				if (inlet.getPoles() != null) {
					for (InletPole pole : inlet.getPoles().getPole()) {
						lines.add(pole.getLine());
					}
				}
			}
		}
		lines.retainAll(EnumSet.of(LineIdentifiers.L1, LineIdentifiers.L2, LineIdentifiers.L3));
		return lines.isEmpty() ? null : lines.size() == 3 ? PhaseType.THREE_PHASE : PhaseType.SINGLE_PHASE;
	}

	private PduDescriptor parse(String modelName, byte[] xml) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getDocumentElement();
			Unit unit = new Unit();
			unit.setManufacturer(text(root, "manufacturer"));
			unit.setModel(text(root, "model"));
			unit.setIsDefaultModel(Boolean.parseBoolean(text(root, "isDefaultModel")));
			PduDescriptor descriptor = new PduDescriptor();
			descriptor.setUnit(unit);
			return descriptor;
		} catch (IOException | ParserConfigurationException | SAXException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to parse the PDU descriptor of " + modelName, e);
			return null;
		}
	}

	private static String text(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
