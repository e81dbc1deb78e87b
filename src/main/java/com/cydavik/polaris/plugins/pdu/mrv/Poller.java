/*
 * Polls an MRV power distribution unit over SNMP and returns a PollResults holding a PduDescriptor
 * filled with the unit's live readings. doPoll resolves the model, credentials and proxy index,
 * then uses MrvDataCollector to fetch system values and outlets. It builds the descriptor's
 * structure with getDynamicPduDescriptor, starting from a static XML template that
 * getStaticPduDescriptor loads and caches. populatePduDescriptor then writes the readings into
 * that structure. Every public entry point pushes a logging prefix and pops it in a finally block,
 * and doPoll brackets its work with startPoll/endPoll on a throttler shared by all instances.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.PowerFactorMeter;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.OutletType;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory.AccountType;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.ProxyPluginPollThrottler;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Poller extends AbstractPduPoller {

	/**
	 * Pushed as the ThreadLogger prefix on entry to each public method and popped in its finally
	 * block, so log lines from nested calls carry the plug-in category.
	 */
	private final static String LOG4J_CATEGORY = "Polaris.MRV.Plugin";
	/**
	 * Resource name tried when no descriptor XML exists for the requested model; the descriptor
	 * loaded from it is still cached and labelled under the requested model name.
	 */
	public static final String PDU_DEFAULT_MODEL_NAME = "MRV-Default";

	/**
	 * Static, so one throttler is shared by every Poller instance; doPoll calls startPoll and
	 * endPoll with the same IP address around each poll.
	 */
	private static final ProxyPluginPollThrottler s_throttler = new ProxyPluginPollThrottler();

	/**
	 * Used to decide whether a load value can become a pole. Double.parseDouble accepts forms such
	 * as "12.5", "1e3", "NaN" and text padded with spaces. A null input throws
	 * NullPointerException, not NumberFormatException, so callers check for null before calling
	 * this.
	 */
	public static boolean isNumber(String input) {
		try {
			Double.parseDouble(input);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Runs a full poll in a fixed order: model name, credentials, proxy index, system values,
	 * outlets, descriptor structure, then readings. Each failure returns early with its own
	 * status. The finally block ends the throttled poll and pops the log prefix on every path,
	 * early returns included.
	 */
	@Override
	public PollResults doPoll(final Identity identity) {

		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		PollResults pollResults = new PollResults();
		pollResults.setPollStatus(PollStatusEnum.Unknown);

		// Declared outside the try so the finally block can pass it to endPoll.
		String ipAddress = null;

		try {
			final IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			final AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			ipAddress = identityFactory.getIpAddress(identity);

			// The throttler's startPoll follows this log line; it is paired with endPoll in the
			// finally block below.
			log.info("doPoll: " + Poller.class.getName() + ".doPoll() for target " + identity.toString() + " : "
					+ ipAddress);

			// Start polling
			s_throttler.startPoll(ipAddress);

			// Get model for this PDU
			String modelName = identityFactory.getModelName(identity);
			// A missing model name fails the poll before any credentials are fetched, and no
			// descriptor is attached.
			if (modelName == null) {
				log.error("Failed to perform poll of system " + identity.toString() + " reason: Unable to retrieve model name");
				pollResults.setPollStatus(PollStatusEnum.Failed);
				return pollResults;
			}

			Credentials credentials = null;
			// try getting SNMPv3 credentials, then SNMP credentials
			try {
				// SNMPv3 credentials take precedence; plain SNMP credentials are looked up only
				// when no v3 credentials are returned.
				credentials = accountFactory.getCredentials(AccountType.SNMPV3, identity);
				if (credentials == null) {
					credentials = accountFactory.getCredentials(AccountType.SNMP, identity);
				}
			} catch (PluginApiPersistenceException e) {
				// A persistence error is logged and then handled like missing credentials by the
				// null check that follows.
				log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountType.SNMP
						+ " credentials", e);
			}

			// fail the poll without credentials
			if (credentials == null) {
				log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve credentials");
				pollResults.setPollStatus(PollStatusEnum.Failed_NoCredentials);
				return pollResults;
			}
			if (log.isInfoEnabled()) {
				log.info("doPoll: successfully retrieved credentials for system " + identity.toString());
			}

			// Starting Auto Collection of Polling Information including Outlet
			// information
			MrvDataCollector collector = new MrvDataCollector();

			// A proxy index must be present and at least 1. Otherwise the poll is marked Failed
			// but still carries the static template, marked UNKNOWN, so the caller has a
			// descriptor for the model.
			Integer proxyIndex = identityFactory.getProxyIndex(identity);
			if (proxyIndex == null || proxyIndex < 1) {
				log.error("Unable to proceed with poll of " + ipAddress + ", reason: missing or invalid proxy id");
				pollResults.setPollStatus(PollStatusEnum.Failed);
				PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
				pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.UNKNOWN);
				pollResults.setPduDescriptor(pduDescriptor);
				return pollResults;
			}

			Map<String, String> collectedSystemInfo = collector.getPollingInfo(ipAddress, credentials, proxyIndex);
			// An empty SNMP response counts as a completed poll with status Success. The attached
			// static template is marked LOSTCOMM to report that the unit did not answer, and it
			// carries the IP address and proxy index.
			if (collectedSystemInfo == null || collectedSystemInfo.size() == 0) {
				log.error("Failed to receive values from polling " + ipAddress
						+ " reason: No values returned for SNMP request");
				pollResults.setPollStatus(PollStatusEnum.Success);
				PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
				pduDescriptor.getUnit().setIpAddress(ipAddress);
				pduDescriptor.getUnit().setProxyIndex(proxyIndex);
				pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
				pollResults.setPduDescriptor(pduDescriptor);
				return pollResults;
			}

			Outlets collectedOutlets = collector.getOutlets(ipAddress, credentials, proxyIndex);
			// Outlet data is optional. A null or empty result lets the descriptor be built from
			// inlet data alone.
			if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
				log.warn("Failed to retrieve outlet info from " + ipAddress
						+ ", proceeding with populating PDU descriptor");
			}

			// The values already collected are passed in, so the four-argument overload does not
			// query system info again. It fetches outlets again only when this collection came
			// back null or empty.
			PduDescriptor pduDescriptor = getDynamicPduDescriptor(modelName, identity, collectedSystemInfo,
					collectedOutlets);
			if (pduDescriptor == null) {
				log.error("Failed to perform poll of system " + identity.toString() + " reason: Failed to retrieve system's PduDescriptor");
				pollResults.setPollStatus(PollStatusEnum.Failed);
				return pollResults;
			}
			if (log.isInfoEnabled()) {
				log.info("doPoll: Have base PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer()
						+ ", model: " + pduDescriptor.getUnit().getModel());
			}
			// The template carries no addressing, so the IP address and proxy index are set on the
			// unit here, after the descriptor is built.
			pduDescriptor.getUnit().setIpAddress(ipAddress);
			pduDescriptor.getUnit().setProxyIndex(proxyIndex);

			// Structure is now fixed; this writes live readings, names and states into the meters
			// and sensors created above.
			populatePduDescriptor(identity, pduDescriptor, collectedSystemInfo, collectedOutlets, credentials);
			log.info("doPoll: Populated PDU Desciptor - Model " + pduDescriptor.getUnit().getModel());
			log.info("doPoll: Populated PDU Desciptor - Firmware " + pduDescriptor.getUnit().getFirmwareRevision());

			// The descriptor and Success status are set only after population succeeds; an
			// exception thrown before this point propagates without a result.
			pollResults.setPduDescriptor(pduDescriptor);
			pollResults.setPollStatus(PollStatusEnum.Success);
			log.info("Poll of PDU at " + ipAddress + " completed successfully.");
		} finally {
			// Finish polling
			s_throttler.endPoll(ipAddress);
			ThreadLogger.popPrefix();
		}

		return pollResults;
	}

	@Override
	public PollResults doReadingsOnlyPoll(Identity identity) {
		// Readings-only polls are not supported: this logs an error and returns null instead of a
		// PollResults.
		ThreadLogger.getLogger(Poller.class).error("Plugin does not support 'readings-only' polls");
		return null;
	}


	/**
	 * This method is helper method for getDynamicPduDescriptor below that
	 * constructs the statically defined PDU descriptor for the unit.
	 * 
	 * It first checks to see if the descriptor is in the cache. If it is, then
	 * cached descriptor is returned. Otherwise it looks for the pdu descriptor
	 * in the plug-in. If it is found, then it reads the stream and puts the
	 * descriptor in the cache and returns it.
	 * 
	 * If none of the above happen, then null is returned.
	 * 
	 * @param modelName
	 * @return the static pdu descriptor for this pdu
	 */
	@Override
	public PduDescriptor getStaticPduDescriptor(String modelName) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			final PduDescriptorFactory descriptorFactory = AbstractPduDescriptorFactory.getInstance();
			// check the cache first
			PduDescriptor descriptor = descriptorFactory.getCachedStaticPduDescriptor(modelName);
			if (descriptor == null) {
				// Looks up the model's XML on the class path under pduDescriptors/ and falls back
				// to the default model's XML.
				InputStream inputStream = this
						.getClass()
						.getClassLoader()
						.getResourceAsStream("pduDescriptors/" + modelName + ".xml");
				if (null == inputStream) {
					log.info("Plugin does not contain a PDU descriptor XML document for model " + modelName
							+ ", checking for default descriptor");
					inputStream = this.getClass().getClassLoader()
							.getResourceAsStream("pduDescriptors/" + PDU_DEFAULT_MODEL_NAME + ".xml");
					if (null == inputStream) {
						log.error("Plugin does not contain a PDU descriptor XML document for model "
								+ PDU_DEFAULT_MODEL_NAME);
					} else {
						log.warn("Using default PDU descriptor for PDU model " + modelName);
					}
				}

				if (null != inputStream) {
					// The factory parses the stream and caches the result under the requested
					// model name, even when the default XML was read. Later calls for that model
					// then hit the cache.
					descriptor = AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(
							modelName, inputStream);
				}
			}

			// A descriptor flagged as the default model is relabelled with the requested model
			// name so the unit reports the real model rather than the fallback one.
			if (descriptor != null && descriptor.getUnit().isIsDefaultModel()) {
				descriptor.getUnit().setModel(modelName);
			}

			return descriptor;

		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * This function creates the dynamic PDU Descriptor populated with the
	 * collected inlet information from the PDU
	 * 
	 * @param modelName
	 * @param identity
	 * @return PduDescriptor
	 */
	@Override
	public PduDescriptor getDynamicPduDescriptor(String modelName, Identity identity) {
		// Same flow as the four-argument overload, but it always collects system info and outlets
		// itself and adds no environment meters.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: model name: " + modelName);
			}

			// get the static PDU descriptor
			final PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
			if (pduDescriptor == null) {
				log.error("Failed to unmarshall static PDU descriptor XML file for model: " + modelName);
				return null;
			}
			log.info("doPoll: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer()
					+ ", model: " + pduDescriptor.getUnit().getModel());

			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
			}

			// Only default-model templates are rebuilt from live data; a model with its own XML is
			// returned as defined.
			if (!pduDescriptor.getUnit().isIsDefaultModel()) {
				return pduDescriptor;
			}

			AccountFactory factory = AbstractAccountFactory.getInstance();

			// check if we can get credentials for the system
			Credentials credentials = null;
			try {
				// try getting SNMPv3 credentials
				credentials = factory.getCredentials(AccountType.SNMPV3, identity);
				if (credentials == null) {
					credentials = factory.getCredentials(AccountType.SNMP, identity);
				}
			} catch (PluginApiPersistenceException e) {
				log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountType.SNMP
						+ " credentials", e);
			}

			// Only a template failure or missing credentials return null; the later failures below
			// return the unmodified template instead.
			if (credentials == null) {
				log.error("Failed to retrieve credentials.");
				return null;
			}
			if (log.isInfoEnabled()) {
				log.info("getDynamicPduDescriptor: successfully retrieved credentials for system " + identity.toString());
			}

			final String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);
			final Integer proxyId = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
			// An invalid proxy identifier leaves the template as loaded rather than failing.
			if (proxyId == null || proxyId < 1) {
				log.error("getDynamicPduDescriptor: Invalid or missing proxy identifier.");
				return pduDescriptor;
			}

			MrvDataCollector collector = new MrvDataCollector();
			Map<String, String> collectedSystemInfo = collector.getPollingInfo(ipAddress, credentials, proxyId);
			if (collectedSystemInfo == null || collectedSystemInfo.size() == 0) {
				log.error("getDynamicPduDescriptor: Failed to retreive descriptor information");
				return pduDescriptor;
			}
			if (log.isInfoEnabled()) {
				log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: "
						+ pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());

				if (log.isDebugEnabled()) {
					log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
				}
			}

			// Outlet Info
			Outlets collectedOutlets = collector.getOutlets(ipAddress, credentials, proxyId);
			if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
				log.warn("Failed to retrieve outlet info from " + ipAddress
						+ ", proceeding with dynamic PDU descriptor generation...");
			}

			// add inlet information to dynamic PDU descriptor
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
			}
			// Replaces the template's inlets with a single inlet built from the collected load and
			// power values.
			addInletsToDynamicPduDescriptor(pduDescriptor, collectedSystemInfo);
			
			// add outlet information to dynamic PDU descriptor
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
			}
			addOutletsToDynamicPduDescriptor(pduDescriptor, collectedOutlets);

			// determine phase of the PDU from the collected information
			if (pduDescriptor.getUnit().getPhase() == null) {
				// The phase is derived from the inlet poles only when the template does not
				// already set one.
				pduDescriptor.getUnit().setPhase(
						AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
			}

			return pduDescriptor;
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Builds the descriptor structure for default-model units, reusing system info and outlets
	 * already collected by doPoll. It fetches either of them over SNMP only when the argument is
	 * null or empty. Unlike the two-argument overload, it also adds environment meter entries. For
	 * a model with its own XML the template is returned unchanged, and the passed data is ignored.
	 */
	public PduDescriptor getDynamicPduDescriptor(String modelName, Identity identity,
			Map<String, String> collectedSystemInfo, Outlets collectedOutlets) {

		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			final ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: model name: " + modelName);
			}

			// get the static PDU descriptor
			final PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
			if (pduDescriptor == null) {
				log.error("Failed to unmarshall static PDU descriptor XML file for model: " + modelName);
				return null;
			}
			log.info("doPoll: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer()
					+ ", model: " + pduDescriptor.getUnit().getModel());

			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
			}

			if (!pduDescriptor.getUnit().isIsDefaultModel()) {
				return pduDescriptor;
			}

			AccountFactory factory = AbstractAccountFactory.getInstance();

			// check if we can get credentials for the system
			Credentials credentials = null;
			try {
				// try getting SNMPv3 credentials
				credentials = factory.getCredentials(AccountType.SNMPV3, identity);
				if (credentials == null) {
					credentials = factory.getCredentials(AccountType.SNMP, identity);
				}
			} catch (PluginApiPersistenceException e) {
				log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountType.SNMP
						+ " credentials", e);
			}

			if (credentials == null) {
				log.error("Failed to retrieve credentials.");
				return null;
			}
			if (log.isInfoEnabled()) {
				log.info("getDynamicPduDescriptor: successfully retrieved credentials for system " + identity.toString());
			}

			final String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);
			final Integer proxyId = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
			if (proxyId == null || proxyId < 1) {
				log.error("getDynamicPduDescriptor: Invalid or missing proxy identifier.");
				return pduDescriptor;
			}

			MrvDataCollector collector = new MrvDataCollector();
			// Reuses the caller's values when present, so a poll from doPoll issues no second
			// system-info request.
			if (collectedSystemInfo == null || collectedSystemInfo.size() == 0) {
				collectedSystemInfo = collector.getPollingInfo(ipAddress, credentials, proxyId);
			}
			if (collectedSystemInfo == null || collectedSystemInfo.size() == 0) {
				log.error("getDynamicPduDescriptor: Failed to retreive descriptor information");
				return pduDescriptor;
			}
			if (log.isInfoEnabled()) {
				log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: "
						+ pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());

				if (log.isDebugEnabled()) {
					log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
				}
			}

			// Outlet Info
			if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
				// Outlets are fetched again only when none were passed in. If this also yields
				// nothing, the template's own outlets remain.
				collectedOutlets = collector.getOutlets(ipAddress, credentials, proxyId);
				if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
					log.warn("Failed to retrieve outlet info from " + ipAddress
							+ ", proceeding with dynamic PDU descriptor generation...");
				}
			}

			// add inlet information to dynamic PDU descriptor
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
			}
			addInletsToDynamicPduDescriptor(pduDescriptor, collectedSystemInfo);
			
			// add outlet information to dynamic PDU descriptor
			if (log.isDebugEnabled()) {
				log.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
			}
			addOutletsToDynamicPduDescriptor(pduDescriptor, collectedOutlets);

			EnvMeterTableCollector envMeterTableCollector = new EnvMeterTableCollector();

			// Environment meters are collected here to add their structure to the descriptor;
			// populatePduDescriptor collects them again for readings.
			List<EnvMeterEntry> envMeters = envMeterTableCollector.collect(ipAddress, credentials, proxyId);
			if (envMeters == null || envMeters.size() == 0) {
				log.warn("Failed to retrieve Env Meters " + ipAddress);
			}

			EnvMeterUtil envMeterUtil = new EnvMeterUtil();
			envMeterUtil.addEnvMeters(pduDescriptor, envMeters);

			// determine phase of the PDU from the collected information
			if (pduDescriptor.getUnit().getPhase() == null) {
				pduDescriptor.getUnit().setPhase(
						AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
			}

			return pduDescriptor;
		} finally {
			ThreadLogger.popPrefix();
		}

	}


	/**
	 * Writes the polled values into a descriptor whose structure is already built. It stamps the
	 * poll time and sets the status to OK, then fills the unit identity fields from the sysName,
	 * sysContact, sysLocation, sysDescr and firmwareVersion entries. Inlet readings, outlet states
	 * and environment meter values follow. A key missing from the map yields a null field value.
	 */
	private void populatePduDescriptor(final Identity identity, final PduDescriptor pduDescriptor,
			final Map<String, String> collectedSystemInfo, final Outlets collectedOutlets, Credentials credentials) {

		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		// UnitData & InletData
		if (log.isInfoEnabled()) {
			log.info("MRV polled value map: " + collectedSystemInfo);
		}

		// set the poll time
		pduDescriptor.setPollTime(new Date());

		// The status is set to OK before readings are filled; this path is reached only after
		// system info was returned.
		pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.OK);

		// Unit values
		Integer proxyIndex = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
		// The proxy index is appended so units behind the same address get distinct names; sysName
		// "rack-pdu" with proxy index 3 becomes "rack-pdu_3".
		if (proxyIndex != null) {
			pduDescriptor.getUnit().setName(collectedSystemInfo.get("sysName") + "_" + proxyIndex.toString());
		} else {
			pduDescriptor.getUnit().setName(collectedSystemInfo.get("sysName"));
		}
		pduDescriptor.getUnit().setContact(collectedSystemInfo.get("sysContact"));
		pduDescriptor.getUnit().setLocation(collectedSystemInfo.get("sysLocation"));
		pduDescriptor.getUnit().setDescription(collectedSystemInfo.get("sysDescr"));
		pduDescriptor.getUnit().setFirmwareRevision(collectedSystemInfo.get("firmwareVersion"));

		populateInletInfo(collectedSystemInfo, pduDescriptor);

		populateOutletInfo(collectedOutlets, pduDescriptor);


    // Env Meter Info
    String ipAddress = AbstractIdentityFactory.getInstance().getIpAddress(identity);

    EnvMeterTableCollector envMeterTableCollector = new EnvMeterTableCollector();
    
    // A separate environment meter collection for this poll, made with the same credentials and
    // proxy index as the main poll.
    List<EnvMeterEntry> envMeters = envMeterTableCollector.collect(ipAddress, credentials, proxyIndex);
    if (envMeters == null || envMeters.size() == 0) {
      log.warn("Failed to retrieve Env Meters " + ipAddress);
    }
    
    EnvMeterUtil envMeterUtil = new EnvMeterUtil();
    // Writes the collected environment values into the meters that the descriptor build added.
    envMeterUtil.populateEnvMeterInfo(pduDescriptor, envMeters);
	}

	/**
	 * Copies names and switch states from collected outlets into the descriptor's outlets. It
	 * returns without changes when the descriptor has no outlets or nothing was collected. A
	 * descriptor sensor with no collected counterpart is marked unavailable rather than left
	 * stale.
	 */
	private static void populateOutletInfo(final Outlets collectedOutlets,
			final PduDescriptor pduDescriptor) {

		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled()) {
			log.debug("populateOutletInfo: populating outlet info...");
		}
		

		// check if there are any outlets
		Outlets definedOutlets = pduDescriptor.getOutlets();
		if (definedOutlets == null) {
			if (log.isDebugEnabled()) {
				log.debug("populateOutletInfo: PDU descriptor does not contain any outlets to be populated...");
			}
			return;
		}

		// nothing was collected, so there is nothing to populate
		if (collectedOutlets == null) {
			log.warn("populateOutletInfo: No collected outlet info, skipping...");
			return;
		}
		
		// populate the outlet info based on the collected info
		for (Outlet descriptorOutlet : definedOutlets.getOutlet()) {
			if (log.isDebugEnabled()) {
				log.debug("populateOutletInfo: processing descriptor outlet " + descriptorOutlet.getOrdinal());
			}

			// find the outlet that was collected
			Outlet collectedOutlet = collectedOutlets.getOutlet(descriptorOutlet.getOrdinal() - 1);
			if (collectedOutlet == null) {
				log.warn("Unable to find matching collected outlet for descriptor outlet "
						+ descriptorOutlet.getOrdinal());
				continue;
			}
			
			// set the name
			descriptorOutlet.setName(collectedOutlet.getName());
			
			// check that the descriptor contains values to be filled in
			OutletSensors definedSensors = descriptorOutlet.getSensors();
			// With no switch state sensor in the descriptor, there is nothing to fill and the
			// collected sensor data is ignored.
			if (definedSensors == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No outlet sensors defined for outlet, skipping...");
				}
				continue;
			}
			SwitchStateSensor definedSensor = definedSensors.getSwitchStateSensor();
			if (definedSensor == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No switch state sensor defined for outlet, skipping...");
				}
				continue;
			}
			
			// check that the collected descriptor contains a value
			OutletSensors collectedSensors = collectedOutlet.getSensors();
			if (collectedSensors == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No outlet sensors collected for outlet, setting to not available...");
				}
				// The descriptor defines a sensor but the unit reported none, so it is flagged
				// unavailable instead of keeping a previous state.
				definedSensor.setAvailable(false);
				continue;
			}
			SwitchStateSensor collectedSensor = collectedSensors.getSwitchStateSensor();
			if (collectedSensor == null) {
				if (log.isDebugEnabled()) {
					log.debug("populateOutletInfo: No switch state sensor collected for outlet, setting to not available...");
				}
				definedSensor.setAvailable(false);
				continue;
			}
			
			// populate the descriptor
			definedSensor.setState(collectedSensor.getState());
		}
	}

	/**
	 * Fills inlet meters from the collected value map and expects the descriptor's inlets to be
	 * non-null. The power factor meter gets a fixed reading, and each phase pole's current meter
	 * gets the matching rPDULoadStatusLoad value. Neutral and ground poles are left untouched.
	 */
	private static void populateInletInfo(
			final Map<String, String> collectedSystemInfo, final PduDescriptor pduDescriptor) {

		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled()) {
			log.debug("populateInletInfo: populating inlet info...");		
		}

		
		// UnitData & InletData
		for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
			// Inlet meters
			InletMeters meters = inlet.getMeters();
			if (meters != null) {
				// Power Factor Meter (PDU level)
				PowerFactorMeter pFMeter = meters.getPowerFactorMeter();
				if (pFMeter != null) {
					// The power factor reading is always 1.0; no collected value is parsed into
					// it.
					double powerFactor = 1.0;
					String unitCurrent;
					try {
						// Availability follows only whether the rPDUIdentUnitCurrent key is
						// present, not its value.
						unitCurrent = collectedSystemInfo.get("rPDUIdentUnitCurrent");
						if(unitCurrent != null){
							pFMeter.setAvailable(true);
						}else {
							pFMeter.setAvailable(false);
						}
					} catch (NumberFormatException nfe) {
						log.warn("Invalid number in PowerFactor, setting default value=1.0");
					}
					// The 1.0 reading is appended whether or not the meter was marked available.
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(powerFactor);
					pFMeter.addReadingValues(rValue);
				}
			}
			
			//now update the poles
			if (inlet.getPoles() != null) {
				// Poles
				for (InletPole inletPole : inlet.getPoles().getPole()) {
					// pole level current reading
					Double current = null;
					// Lines map to keys one to one: L1 to rPDULoadStatusLoadOne, L2 to
					// rPDULoadStatusLoadTwo, L3 to rPDULoadStatusLoadThree.
					if (inletPole.getLine().equals(LineIdentifiers.L1)) {
						//RMS Current Reading
						String value = collectedSystemInfo.get("rPDULoadStatusLoadOne");
						if(value!=null){
							try {
								current = Double.parseDouble(value);
							}catch(NumberFormatException nfe){
								log.warn("L1 current value is not a number.  value='"+value+"'. Skipping.");
								// An unparsable value skips this pole entirely, so its meter keeps
								// its prior availability and gets no reading.
								continue;
							}
						}
					} else if (inletPole.getLine().equals(LineIdentifiers.L2)) {
						String value = collectedSystemInfo.get("rPDULoadStatusLoadTwo");
						if(value!=null){
							try {
								current = Double.parseDouble(value);
							}catch(NumberFormatException nfe){
								log.warn("L1 current value is not a number.  value='"+value+"'. Skipping.");
								continue;
							}
						}
					} else if (inletPole.getLine().equals(LineIdentifiers.L3)) {
						String value = collectedSystemInfo.get("rPDULoadStatusLoadThree");
						if(value!=null){
							try {
								current = Double.parseDouble(value);
							}catch(NumberFormatException nfe){
								log.warn("L1 current value is not a number.  value='"+value+"'. Skipping.");
								continue;
							}
						}
					} else if (inletPole.getLine().equals(LineIdentifiers.NEUTRAL) || inletPole.getLine().equals(LineIdentifiers.GND)) {
						// Neutral and ground poles have no current value in the map and are
						// skipped.
						continue;
					} else {
						log.warn("Unexpected PDU line identifier, skipping line: " + inletPole.getLine());
						continue;
					}

					InletPoleMeters inletPoleMeters = inletPole.getMeters();
					if (inletPoleMeters != null) {
						CurrentMeter currentMeter = inletPoleMeters.getCurrentMeter();
						if (currentMeter != null) {
							// A pole whose key is absent reaches here with current still null, so
							// its meter is marked unavailable.
							if (current != null) {
								if (log.isDebugEnabled()) {
									log.debug("populateInletInfo: Found Meter.. Setting Current to " + (current / 10.0) + " Amps");
								}
								currentMeter.setAvailable(true);
								
								ReadingValue rValue = new ReadingValue();
								// The parsed value is stored unchanged as the reading.
								rValue.setValue(current);
								currentMeter.addReadingValues(rValue);
							} else {
								currentMeter.setAvailable(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This function adds the collected inlet information to the PDU descriptor
	 * constructed from the static PDU descriptor for the device.
	 * 
	 * @param pduDescriptor
	 * @param collectedSystemInfo
	 */
	private void addInletsToDynamicPduDescriptor(final PduDescriptor pduDescriptor,
			final Map<String, String> collectedSystemInfo) {

		// Builds one inlet, ordinal 1 labelled I1, from the collected map and replaces any inlets
		// in the descriptor. Poles are created only for load values that are present and numeric.
		// A ground pole is appended last.
		Inlets inlets = new Inlets();
		
		Inlet inlet = new Inlet();
		inlet.setOrdinal(1);
		inlet.setLabel("I1");
		inlet.setType(InletType.UNKNOWN);
		InletPoles poles = new InletPoles();
		
		// Active power, apparent power and power factor meters are created together when any one
		// of the three power keys is present, each with two decimal digits.
		if(collectedSystemInfo.get("rPDUIdentDevicePowerFactor")!=null || collectedSystemInfo.get("rPDUIdentDevicePowerWatts")!=null || collectedSystemInfo.get("rPDUIdentDevicePowerVA")!=null ){
			InletMeters iMeters = new InletMeters();
			ActivePowerMeter aMeter = new ActivePowerMeter();
			aMeter.setDecimalDigits(2);

			ApparentPowerMeter apMeter = new ApparentPowerMeter();
			apMeter.setDecimalDigits(2);

			PowerFactorMeter pfMeter = new PowerFactorMeter();
			pfMeter.setDecimalDigits(2);

			iMeters.setActivePowerMeter(aMeter);
			iMeters.setApparentPowerMeter(apMeter);
			iMeters.setPowerFactorMeter(pfMeter);
			inlet.setMeters(iMeters);
		}
	
		// circuitNode counts the phase poles created, plus one, and numbers the ground pole. With
		// LoadOne and LoadTwo numeric and LoadThree absent, it goes 1, 2, 3, giving poles 1 and 2
		// and a ground pole 3. With all three numeric the ground pole is 4; with none it is 1.
		int circuitNode = 1;
		if(collectedSystemInfo.get("rPDULoadStatusLoadOne")!=null && isNumber(collectedSystemInfo.get("rPDULoadStatusLoadOne"))){
			InletPole pole = PduDescriptorHelper.createInletPole(1);
			circuitNode++;
			
			InletPoleMeters meters = new InletPoleMeters();
			// current meter is always available for a pole
			final CurrentMeter cMeter = new CurrentMeter();
			cMeter.setDecimalDigits(2);
			meters.setCurrentMeter(cMeter);
			pole.setMeters(meters);
			poles.addPole(pole);
		}

		if(collectedSystemInfo.get("rPDULoadStatusLoadTwo")!=null && isNumber(collectedSystemInfo.get("rPDULoadStatusLoadTwo"))){
			InletPole pole = PduDescriptorHelper.createInletPole(2);
			circuitNode++;
			
			InletPoleMeters meters = new InletPoleMeters();
			// current meter is always available for a pole
			final CurrentMeter cMeter = new CurrentMeter();
			cMeter.setDecimalDigits(2);
			meters.setCurrentMeter(cMeter);
			pole.setMeters(meters);
			poles.addPole(pole);
		}

		if(collectedSystemInfo.get("rPDULoadStatusLoadThree")!=null && isNumber(collectedSystemInfo.get("rPDULoadStatusLoadThree"))){
			InletPole pole = PduDescriptorHelper.createInletPole(3);
			circuitNode++;
			InletPoleMeters meters = new InletPoleMeters();
			// current meter is always available for a pole
			final CurrentMeter cMeter = new CurrentMeter();
			cMeter.setDecimalDigits(2);
			meters.setCurrentMeter(cMeter);
			pole.setMeters(meters);
			poles.addPole(pole);
		}

		// Add GND pole
		InletPole pole = PduDescriptorHelper.createInletPole(circuitNode, PoleLabel.GND, LineIdentifiers.NEUTRAL);
		// The ground pole is added even when no phase pole was created, so the inlet always has at
		// least one pole.
		poles.addPole(pole);
		
		//done with the poles, add them to the inlet
		inlet.setPoles(poles);

		// finally add the updated inlet
		inlets.addInlet(inlet);
		// Any inlets from the static template are discarded in favour of this one.
		pduDescriptor.setInlets(inlets);
		
	}
	
	/**
	 * This function adds the collected outlet information to the PDU descriptor
	 * constructed from the static PDU descriptor for the device.
	 * 
	 * @param pduDescriptor
	 * @param collectedOutlets
	 */
	private void addOutletsToDynamicPduDescriptor(final PduDescriptor pduDescriptor, final Outlets collectedOutlets) {
		
		// Rebuilds the descriptor's outlets from the collected ones, copying ordinal, label and
		// name and setting the type to UNKNOWN. Switch state sensors are created empty and receive
		// their state later in populateOutletInfo.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		// check if there is anything to do
		if ((collectedOutlets == null) || (collectedOutlets.getOutletCount() == 0)) {
			// With nothing collected, the template's outlets are left in place rather than
			// cleared.
			log.info("addOutletsToDynamicPduDescriptor: No collected outlet info to add, skipping...");
			return;			
		}

		
		Outlets outlets = new Outlets();
		for (Outlet collectedOutlet : collectedOutlets.getOutlet()) {
			
			// initialize newOutlet Object
			Outlet outlet = new Outlet();
			// The collected ordinal is kept, because populateOutletInfo later uses ordinal minus
			// one to find the collected outlet again.
			outlet.setOrdinal(collectedOutlet.getOrdinal());
			outlet.setLabel(collectedOutlet.getLabel());
			outlet.setType(OutletType.UNKNOWN);
			outlet.setName(collectedOutlet.getName());

			// if switch state sensor is defined
			if ((collectedOutlet.getSensors() != null) && (collectedOutlet.getSensors().getSwitchStateSensor() != null)) {
				// initialize switch state sensor
				final OutletSensors sensors = new OutletSensors();
				// An empty sensor is created only where the unit reported one, so outlets without
				// switching get no sensor.
				SwitchStateSensor sensor = new SwitchStateSensor();
				sensors.setSwitchStateSensor(sensor);
				outlet.setSensors(sensors);

			}
			outlets.addOutlet(outlet);
		}
		// Replaces the template's outlets entirely.
		pduDescriptor.setOutlets(outlets);
	}

}
