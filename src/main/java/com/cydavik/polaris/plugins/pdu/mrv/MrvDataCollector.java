/*
 * Reads identity, load and outlet data from an MRV power distribution unit over SNMP and writes
 * outlet names and control states back, all through one snmp4j session obtained when the collector
 * is built. Discovery and polling first fetch scalar system objects, then add per-port table
 * columns into the same result map, translating each object into a string key through a static
 * varbind-to-key table. getOutlets first asks getOutletCount for the size of the outlet table,
 * then walks the index, name and status columns for rows 1 to that count and builds Outlet
 * objects. setOutletState sends an asynchronous SET and blocks on a local monitor until the
 * listener records an outcome or the timeout budget runs out, sharing the error message and
 * response flag fields with that listener; setOutletName sets, pauses, reads back and compares.
 */
package com.cydavik.polaris.plugins.pdu.mrv;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PossibleStates;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Holds no per-device state beyond the error message and response flag used during setOutletState;
 * address, credentials and port come with each call.
 */
class MrvDataCollector
{
    // discovery
    static final String KEY_MRV_PRODUCT_MODEL = "productModel";

    // polling
    static final String KEY_MRV_FIRMWARE_VERSION = "firmwareVersion";

    // add for Mrv System Stuffs
    static final String KEY_MIB2_SYSTEM_OBJECT_ID = "sysobjectID";
    static final String KEY_MIB2_SYSTEM_NAME = "sysName";
    static final String KEY_MIB2_SYSTEM_DESC = "sysDescr";
    static final String KEY_MIB2_SYSTEM_CONTACT = "sysContact";
    static final String KEY_MIB2_SYSTEM_LOCATION = "sysLocation";

    // active power
    static final String KEY_ACTIVE_POWER = "rPDUIdentDevicePowerWatts";

    // apparent power
    static final String KEY_APPARENT_POWER = "rPDUIdentDevicePowerVA";

    // power factor
    static final String KEY_POWER_FACTOR = "rPDUIdentDevicePowerFactor";

    // !TBD Remove unwanted keys
    static final String KEY_MRV_UNIT_CURRENT = "rPDUIdentUnitCurrent"; // here "unit" == "pdu"
    /**
     * The three phase keys receive the L1, L2 and L3 current columns read in getPollingInfo,
     * through the mapping built below.
     */
    static final String KEY_PHASE_1_STATUS_LOAD = "rPDULoadStatusLoadOne";
    static final String KEY_PHASE_2_STATUS_LOAD = "rPDULoadStatusLoadTwo";
    static final String KEY_PHASE_3_STATUS_LOAD = "rPDULoadStatusLoadThree";

    // outlet
    static final String KEY_OUTLET_CONTROL_INDEX = "OutletControlIndex";
    static final String KEY_OUTLET_CONTROL_NAME = "OutletControlName";
    /**
     * getOutletCount looks the outlet total up only under this key, so it must stay the string
     * mapped to VB_NUM_OUTLETS.
     */
    static final String KEY_NUM_OUTLETS = "keyNumOutlets";
    static final String KEY_OUTLET_STATUS = "OutletStatus";
    static final String KEY_OUTLET_CONTROL_STATE = "OutletControlState";

    // discovery
    private static final VariableBinding VB_SYS_OBJECT_ID = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,2}));

    // polling
    private static final VariableBinding VB_SYS_OBJECT_NAME = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,5}));
    private static final VariableBinding VB_SYS_OBJECT_DESC = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,1}));
    private static final VariableBinding VB_SYS_OBJECT_CONTACT = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,4}));
    private static final VariableBinding VB_SYS_OBJECT_LOCATION = new VariableBinding(new OID(new int[] {1,3,6,1,2,1,1,6}));

    /**
     * Enterprise OIDs here carry no instance suffix: the firmware scalar is fetched with GETNEXT,
     * and table columns get the port, and for outlet columns also the outlet number, appended
     * before use.
     */
    private static final VariableBinding VB_MRV_FIRMWARE_VERSION = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,1,1,4}));
    private static final VariableBinding VB_MRV_PRODUCT_MODEL = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,6,1,1}));
    private static final VariableBinding VB_MRV_UNIT_CURRENT = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,6,1,2}));
    private static final VariableBinding VB_MRV_L1_CURRENT = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,6,1,5}));
    private static final VariableBinding VB_MRV_L2_CURRENT = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,6,1,6}));
    private static final VariableBinding VB_MRV_L3_CURRENT = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,6,1,7}));

    // outlet
    private static final VariableBinding VB_OUTLET_CONTROL_INDEX = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,7,1,2}));
    private static final VariableBinding VB_OUTLET_CONTROL_NAME = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,7,1,3}));
    private static final VariableBinding VB_NUM_OUTLETS = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,6,1,4}));
    private static final VariableBinding VB_OUTLET_STATUS = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,7,1,4}));
    private static final VariableBinding VB_OUTLET_CONTROL_STATE = new VariableBinding(new OID(new int[] {1,3,6,1,4,1,33,100,2,7,1,5}));

    /**
     * Values of the outlet status column as read in getOutlets: 1 sets the switch sensor to
     * CLOSED, 2 to OPEN, and 0 is the default meaning no status was read, so no switch sensor is
     * attached.
     */
    static final int OUTLET_STATE_UNKNOWN = 0;
    static final int OUTLET_STATE_IMMEDIATE_ON = 1;
    static final int OUTLET_STATE_IMMEDIATE_OFF = 2;

    /**
     * Integer codes for the outlet control state column; setOutletState writes its requestedState
     * unchanged as an Integer32 and does not check it against these values.
     */
    static final int REQ_OUTLET_ON = 2;
    static final int REQ_OUTLET_OFF = 3;
    static final int REQ_OUTLET_CYCLE = 4;

    /**
     * Outcome of the latest setOutletState call, null meaning success; written by the response
     * listener, by the timeout and exception paths, and read once the wait ends.
     */
    private String m_errorMessage = null;
    /**
     * Cleared just before the SET is sent and set to true by the listener; the waiting thread
     * checks it under the local monitor to tell a reply from a timeout.
     */
    private boolean m_responseReceived = false;

    /**
     * Keyed by the static VariableBinding objects themselves; values are the string keys under
     * which results are read back, e.g. VB_NUM_OUTLETS to KEY_NUM_OUTLETS.
     */
    private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();

    /**
     * Runs after the varbind constants and the map above are initialized, because static
     * initializers execute in textual order; moving this block earlier would hit a null map or
     * insert null keys.
     */
    static
    {
        loadOidToNameMapping();
    }

    /**
     * statically maintain mapping between OId and key names
     */
    private static void loadOidToNameMapping()
    {
        // Sixteen entries, one for each VariableBinding constant declared above.
        s_varbindToNameMapping.put(VB_SYS_OBJECT_ID, KEY_MIB2_SYSTEM_OBJECT_ID);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_NAME, KEY_MIB2_SYSTEM_NAME);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_DESC, KEY_MIB2_SYSTEM_DESC);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_CONTACT, KEY_MIB2_SYSTEM_CONTACT);
        s_varbindToNameMapping.put(VB_SYS_OBJECT_LOCATION, KEY_MIB2_SYSTEM_LOCATION);
        s_varbindToNameMapping.put(VB_MRV_FIRMWARE_VERSION, KEY_MRV_FIRMWARE_VERSION);
        s_varbindToNameMapping.put(VB_MRV_PRODUCT_MODEL, KEY_MRV_PRODUCT_MODEL);
        s_varbindToNameMapping.put(VB_MRV_UNIT_CURRENT, KEY_MRV_UNIT_CURRENT);
        s_varbindToNameMapping.put(VB_MRV_L1_CURRENT, KEY_PHASE_1_STATUS_LOAD);
        s_varbindToNameMapping.put(VB_MRV_L2_CURRENT, KEY_PHASE_2_STATUS_LOAD);
        s_varbindToNameMapping.put(VB_MRV_L3_CURRENT, KEY_PHASE_3_STATUS_LOAD);
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_INDEX, KEY_OUTLET_CONTROL_INDEX);
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_NAME, KEY_OUTLET_CONTROL_NAME);
        s_varbindToNameMapping.put(VB_NUM_OUTLETS, KEY_NUM_OUTLETS);
        s_varbindToNameMapping.put(VB_OUTLET_STATUS, KEY_OUTLET_STATUS);
        s_varbindToNameMapping.put(VB_OUTLET_CONTROL_STATE, KEY_OUTLET_CONTROL_STATE);
    }

    /**
     * default constructor
     */
    public MrvDataCollector()
    {
        // Takes the shared session from the plugin's Activator; getOutlets checks for a null
        // session and returns null in that case.
        m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
        // The helper wraps the same session, so the scalar, row, set and get helpers, the direct
        // table walk and the asynchronous SET all share one transport.
        m_snmpUtils = new SnmpUtils(m_snmpSession);
    }

    /**
     * get discovery info for a pdu with given target address and credentials
     * @param ipAddress
     * @param credentials
     */
    Map<String, String> getDiscoveryInfo(String ipAddress, Credentials credentials, int port)
    {
        // sysObjectID is listed without its .0 instance, so the GETNEXT below returns the next
        // instance after it, sysObjectID.0.
        VariableBinding[] varbinds = {
                VB_SYS_OBJECT_ID
        };

        Map<String,String> values = null;


        // If the MIB-2 read fails, the product model row is still attempted, so such a device can
        // still yield productModel.
        try
        {
            // collect SNMPv2-MIB info
            values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping,
                    PDU.GETNEXT, true);
        }
        catch (SnmpProtocolException e)
        {
            // simply create empty values so we can proceed
            values = new HashMap<String, String>();
        }

        // The model column is read for the row chosen by port, and the same map is passed in to
        // receive it; that map is returned even if neither step produced entries.
        OID[] columnOids = {
                VB_MRV_PRODUCT_MODEL.getOid()
        };

        // collect MRV model info
        m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, port,
                s_varbindToNameMapping, values, true);

        return values;
    }

    /**
     * gets the number of outlets inside a PDU
     * @param ipAddress
     * @param credentials
     * @return -1 if cannot be determined
     */
    int getOutletCount(String ipAddress, Credentials credentials, int port)
    {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        // Stays -1 unless a value parses; every failure path returns -1, which getOutlets treats
        // as a reason to return null.
        int numOutlets = -1;

        // using normal SNMP read request, read sysNumOutlets setting
        OID targetPDUNumOutlets = new OID(VB_NUM_OUTLETS.getOid());
        // Appending the port turns the column into an exact instance, so a plain GET is used
        // rather than GETNEXT; e.g. port 1 reads 1.3.6.1.4.1.33.100.2.6.1.4.1.
        targetPDUNumOutlets.append(port);

        VariableBinding[] varbinds = {new VariableBinding(targetPDUNumOutlets)};
        Map<String,String> values = null;

        // collect number of outlets
        try
        {
            values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping,
                    PDU.GET, true);
        }
        catch (SnmpProtocolException e)
        {
            log.warn("getOutletCount: Failed to retrieve number of outlets, reason: " + e.getMessage());
            return -1;
        }

        // An absent key is treated the same as a protocol failure.
        if (values.get(KEY_NUM_OUTLETS) == null)
        {
            log.warn("getOutletCount: Failed to retrieve number of outlets");
            return -1;
        }

        try
        {
            // A non-numeric string fails parsing and yields -1; zero or negative counts pass
            // through unchanged, and a device reporting -1 cannot be told apart from a failure.
            numOutlets = Integer.parseInt(values.get(KEY_NUM_OUTLETS));
        }
        catch (NumberFormatException e)
        {
            log.warn("getOutletCount: NumberFormatException while determining number of outlets");
            return -1;
        }


        return numOutlets;
    }

    /**
     * get polling info for a pdu with given target address and credentials
     * @param ipAddress
     * @param credentials
     * @return collected values
     */
    Map<String, String> getPollingInfo(String ipAddress, Credentials credentials, int port)
    {
        // GETNEXT on each base OID returns the next instance after it, e.g. 1.3.6.1.2.1.1.5 yields
        // sysName.0.
        VariableBinding[] varbinds = {
                VB_SYS_OBJECT_NAME,
                VB_SYS_OBJECT_DESC,
                VB_SYS_OBJECT_CONTACT,
                VB_SYS_OBJECT_LOCATION,
                VB_MRV_FIRMWARE_VERSION
        };

        Map<String,String> values = null;


        // On SnmpProtocolException the system and firmware fields are simply missing from the
        // result, while the model and current columns below are still collected.
        try
        {
            // collect SNMPv2-MIB info
            values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping,
                    PDU.GETNEXT, true);
        }
        catch (SnmpProtocolException e)
        {
            // simply create empty values so we can proceed
            values = new HashMap<String, String>();
        }

        // Each column is copied with new OID(...), so the static constants' OIDs are not the
        // objects handed to the row helper.
        OID targetMrvProductModelOid = new OID(VB_MRV_PRODUCT_MODEL.getOid());
        OID targetMrvUnitCurrentOid = new OID(VB_MRV_UNIT_CURRENT.getOid());
        OID targetMrvL1CurrentOid = new OID(VB_MRV_L1_CURRENT.getOid());
        OID targetMrvL2CurrentOid = new OID(VB_MRV_L2_CURRENT.getOid());
        OID targetMrvL3CurrentOid = new OID(VB_MRV_L3_CURRENT.getOid());

        // Five columns of the same row, chosen by port: product model, whole-unit current and the
        // three phase currents, stored under the keys from the static mapping.
        OID[] columnOids = {
                targetMrvProductModelOid,
                targetMrvUnitCurrentOid,
                targetMrvL1CurrentOid,
                targetMrvL2CurrentOid,
                targetMrvL3CurrentOid
        };

        // collect MRV model info
        m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, port,
                s_varbindToNameMapping, values, true);

        // The map may be empty if both steps failed, so callers must tolerate any key being
        // missing.
        return values;
    }

    /**
     * retrieve a partial list of outlets containing the following info:
     *
     *      1. outlet number
     *      2. outlet name
     *      3. outlet state
     *
     * @param ipAddress
     * @param credentials
     * @param port
     * @return list of outlet or null if unable to retrieve
     */
    Outlets getOutlets(String ipAddress, Credentials credentials, int port)
    {
        // Raw list from TableUtils.getTable; elements are inspected one by one and anything other
        // than a TableEvent is ignored.
        List<?> results;

        ThreadLogger log = ThreadLogger.getLogger(getClass());

        // Returning null here, like a failed outlet count, tells the caller nothing could be read,
        // whereas an empty Outlets means the walk ran.
        if (m_snmpSession == null)
        {
            log.fatal("SNMP session not available!!!");
            return null;
        }

        if (log.isDebugEnabled())
            log.debug("getOutlets: collecting outlet info for " + ipAddress);

        Outlets outlets = new Outlets();

        // obtain target
        Target target = SnmpUtils.credentialsToTarget(m_snmpSession, credentials, ipAddress);

        // check if this target requires a v1 override when v2 is the default
        if (target.getVersion() == SnmpConstants.version2c)
        {
            if (log.isDebugEnabled())
                log.debug("getOutlets: override v2 w/ v1 flag is enabled, switching SNMP version from SNMPv2 to SNMPv1");

            // Any SNMPv2c target is walked as SNMPv1, while v1 and v3 targets keep their version;
            // the change applies only to this Target object used for the walk.
            target.setVersion(SnmpConstants.version1);
        }

        SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);

        // get outlet count so we careate proper sized lower and uppper bounds
        int numOutlets = getOutletCount(ipAddress, credentials, port);
        // The count is needed first because it becomes the walk's upper index bound; a count
        // failure aborts before any table request.
        if (numOutlets == -1)
        {
            log.info("getOutlets: Failed to Get Number of Outlets");
            return null;
        }

        // TableUtils treats the lower bound as exclusive and the upper as inclusive, so {0} and
        // {numOutlets} select row indexes 1 through the count; with 8 outlets the walk returns
        // rows 1 to 8, and a count of 0 leaves no row in range.
        OID lower = new OID(new int[] {0});
        OID upper = new OID(new int[] {numOutlets});

        // OID for outlet control index
        OID targetPDUOutletIndex = new OID(VB_OUTLET_CONTROL_INDEX.getOid());
        // The port is appended to each of the three columns so the index left after it is the
        // outlet number, the same column.port.outlet layout that setOutletState and setOutletName
        // address.
        targetPDUOutletIndex.append(port);

        // OID for outlet control name
        OID targetPDUOutletName = new OID(VB_OUTLET_CONTROL_NAME.getOid());
        targetPDUOutletName.append(port);

        // OID for outlet status, expected values: on(1), off(2)
        OID targetPDUOutletStatus = new OID(VB_OUTLET_STATUS.getOid());
        targetPDUOutletStatus.append(port);

        TableUtils walker = SnmpUtils.getTableWalker(m_snmpSession);
        // One synchronous walk yields one TableEvent per row; the loop below matches columns by
        // OID prefix rather than by position, so reordering this array would not change the
        // result.
        results = walker.getTable(target, new OID[] {targetPDUOutletIndex, targetPDUOutletName, targetPDUOutletStatus}, lower, upper);


        // check for valid results
        if (results != null && results.size() > 0)
        {
            if (log.isDebugEnabled())
                log.debug("getOutlets: results from getTable() are not null, results.size()=" + results.size());

            // Counts only TableEvent elements and is used just to number rows in log output.
            int tableEventCount = 0;
            Iterator<?> iterator = results.iterator();
            while (iterator.hasNext())
            {
                Object obj = iterator.next();
                // results are returned as plain Objects
                if (obj instanceof TableEvent)
                {
                    tableEventCount++;
                    TableEvent event = (TableEvent)obj;
                    // Failed events are logged and skipped, so one bad row does not discard rows
                    // that succeeded.
                    if (event.getStatus() == SnmpConstants.SNMP_ERROR_SUCCESS)
                    {
                        VariableBinding[] varBinds = event.getColumns();
                        // A successful event without columns produces no outlet.
                        if (varBinds == null)
                        {
                            log.warn("No VariableBindings received for Table query");
                            continue;
                        }

                        if (log.isDebugEnabled())
                            log.debug("getOutlets: TableEvent " + tableEventCount + " has " + varBinds.length + " variable bindings");

                        // Per-row defaults: index -1 means the row is dropped, a null name leaves
                        // the Outlet's name unset, and state 0 means no switch sensor.
                        int outletIndex = -1;
                        String outletName = null;
                        int outletState = OUTLET_STATE_UNKNOWN;

                        // Columns missing from a row come back null, and exception values such as
                        // noSuchInstance are skipped, so each field keeps its default unless a
                        // usable value arrives.
                        for (VariableBinding vb : varBinds)
                        {
                            // did I get NULL varbind?
                            if (vb == null)
                            {
                                log.info("getOutlets: skipping NULL varbind...");
                                continue;
                            }

                            // did I get varbind in exception state?
                            if (vb.isException())
                            {
                                log.info("getOutlets: skipping varbind in EXCEPTION state...");
                                continue;
                            }

                            // did I get oid corresponding to varbind?
                            if (vb.getOid() == null)
                            {
                                log.error("getOutlets: variable binding missing oid!!!");
                                continue;
                            }

                            // did I get variable corresponding to varbind?
                            if (vb.getVariable() == null)
                            {
                                log.error("getOutlets: variable binding for oid " + vb.getOid() + " missing variable!!!");
                                continue;
                            }

                            // The branches below compare against the base column OIDs without the
                            // port suffix; this works because index, name and status end in 2, 3
                            // and 4, so none is a prefix of another.
                            if (log.isDebugEnabled())
                                log.debug("getOutlets: processing varbind: " + vb.getOid());

                            // can I get outlet index from variable binding?
                            if (vb.getOid().startsWith(VB_OUTLET_CONTROL_INDEX.getOid()))
                            {
                                Variable variable = vb.getVariable();
                                if (variable != null)
                                {
                                    // toInt on the index column gives the outlet number later used
                                    // as ordinal and label.
                                    outletIndex = variable.toInt();
                                    if (log.isDebugEnabled())
                                        log.debug("getOutlets: outlet index=" + outletIndex);
                                }
                            }
                            // can I get outlet name from variable binding?
                            else if (vb.getOid().startsWith(VB_OUTLET_CONTROL_NAME.getOid()))
                            {
                                Variable variable = vb.getVariable();
                                // An empty name string is ignored, so an unnamed outlet gets no
                                // name rather than an empty one.
                                if (variable != null && variable.toString() != null && variable.toString().length() > 0)
                                {
                                    outletName = variable.toString();
                                    if (log.isDebugEnabled())
                                        log.debug("getOutlets: outlet name=" + outletName);
                                }
                            }
                            // can I get outlet state from varbind?
                            else if (vb.getOid().startsWith(VB_OUTLET_STATUS.getOid()))
                            {
                                // note, OutletStatus can have values of on(1), off(2))
                                Variable variable = vb.getVariable();
                                if (variable != null)
                                {
                                    // Any value is stored as read; only 1 and 2 are turned into a
                                    // sensor state below.
                                    outletState = variable.toInt();
                                    if (log.isDebugEnabled())
                                        log.debug("getOutlets: outlet state=" + outletState);
                                }
                            }
                        }

                        if (log.isDebugEnabled())
                            log.debug("getOutlets: outletIndex=" + outletIndex + ", outletName=" + outletName);

                        // Rows whose index column was missing or in exception state are dropped
                        // entirely, even if name and status were read.
                        if (outletIndex != -1)
                        {
                            if (log.isDebugEnabled())
                                log.debug("getOutlets: creating new Outlet object...");

                            // Ordinal and label both come from the agent's index, e.g. index 3
                            // gives ordinal 3 and label O3.
                            Outlet outlet = new Outlet();
                            outlet.setOrdinal(outletIndex); // Outlet.ordinal starting from 1
                            // default outlet.label to "Ox" where x is outlet number
                            // !TBD "O" may need to be made configurable
                            outlet.setLabel("O" + outletIndex);

                            if (outletName != null)
                                outlet.setName(outletName);

                            // set sensor information
                            OutletSensors sensors = new OutletSensors();
                            // setting the switch sensor info only if the state information
                            // is returned. The sensor will not be available if that's not
                            // the case.
                            if (outletState != OUTLET_STATE_UNKNOWN) {
                                // The sensor is marked available with OPEN and CLOSE as its
                                // possible states; 1 sets CLOSED, 2 sets OPEN, and any other
                                // non-zero value yields an available sensor with no state set.
                                SwitchStateSensor sensor = new SwitchStateSensor();
                                sensor.setAvailable(true);
                                PossibleStates pStates = new PossibleStates();
                                pStates.addPossibleState("OPEN");
                                pStates.addPossibleState("CLOSE");
                                sensor.setPossibleStates(pStates);
                                if (outletState == OUTLET_STATE_IMMEDIATE_ON) {
                                    sensor.setState(SensorStateType.CLOSED);
                                } else if (outletState == OUTLET_STATE_IMMEDIATE_OFF) {
                                    sensor.setState(SensorStateType.OPEN);
                                }
                                sensors.setSwitchStateSensor(sensor);
                            }
                            // The sensors object is attached even when empty, so every returned
                            // Outlet has one.
                            outlet.setSensors(sensors);

                            // add outlet to list
                            outlets.addOutlet(outlet);
                        }

                        // Moves straight to the next result after a successful row; the else
                        // branch handles only failed events.
                        continue;
                    }
                    else
                    {
                        log.info("getOutlets: skipping TableEvent " + tableEventCount + ", status: " +
                                            event.getStatus() + ", errorMsg: " + event.getErrorMessage());
                    }
                }
            }
        }
        else
            log.warn("Table query response: returned null results");

        if (log.isDebugEnabled())
            log.debug("getOutlets: collected outlet info for " + outlets.getOutletCount() + " outlets");

        // An empty Outlets comes back when the walk gave no results or no usable rows; null is
        // kept for a missing session or a failed count.
        return outlets;
    }

    /**
     * Synchronized because the error message and the response flag are fields of this instance
     * written by both the caller and the listener thread; a second concurrent set would otherwise
     * overwrite the first one's result. Returns normally only when no error message was recorded,
     * and throws SnmpProtocolException otherwise.
     */
    synchronized void setOutletState(String ipAddress, Credentials credentials, int port, int outletId, int requestedState) 
        throws UnknownHostException, SnmpProtocolException {
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        // A fresh monitor per call, captured by the listener, so this listener's notifyAll wakes
        // only this call's waiter.
        final Object syncObj = new Object();

        // reset error message
        m_errorMessage = null;

        if (log.isDebugEnabled())
            log.debug("setOutletState: ipAddress=" + ipAddress + " outletId=" + outletId + " requestedState=" + requestedState);

        // Decides the outcome in priority order: no response PDU, a non-zero error status, a
        // REPORT PDU, then the first varbind in exception state; if none applies, m_errorMessage
        // stays null, meaning success.
        ResponseListener listener = new ResponseListener() {
            public void onResponse(ResponseEvent event) {
                ThreadLogger log = ThreadLogger.getLogger(MrvDataCollector.class);

                if (log.isDebugEnabled())
                    log.debug("onResponse(set): inside onResponse()...");

                PDU responsePDU = event.getResponse();

                // A null response with no attached error is reported with the same timeout text
                // the waiter uses when it gives up.
                if (responsePDU == null) {
                    // responsePDU did not arrive, typically due to timeout
                    // event may have exception information we want to send to caller
                    if (event.getError() == null) {
                        // no exception, must be timeout
                        log.error("onResponse: response PDU is null but no error associated with ResponseEvent, mapping error to SNMP_ERROR_TIMEOUT");
                        m_errorMessage = "SNMP_ERROR_TIMEOUT";
                    } else {
                        log.error("onResponse: ResponseEvent has an associated error, text: " + event.getError().getMessage(), event.getError());
                        // pass error message back to caller
                        m_errorMessage = event.getError().getMessage();
                    }
                } else if (responsePDU.getErrorStatus() != SnmpConstants.SNMP_ERROR_SUCCESS) {
                    if (log.isDebugEnabled())
                        log.debug("onResponse: responsePDU error status value indicates an error!!!");

                    // The error status is turned into text by SnmpErrorUtils; the varbinds are not
                    // inspected in this case.
                    m_errorMessage = SnmpErrorUtils.getPduErrorMessage(responsePDU.getErrorStatus());
                } else {
                    // check type of responsePDU, could be REPORT
                    if (responsePDU.getType() != PDU.REPORT) {
                        if (log.isDebugEnabled())
                            log.debug("onResponse(set): Received PDU SET response: " + responsePDU);

                        if (log.isDebugEnabled())
                            log.debug("onResponse(set): checking variable bindings in response for errors, numvarbinds=" + responsePDU.toArray().length);

                        // Only the first exceptional varbind's syntax is reported, because the
                        // loop stops there.
                        for (VariableBinding vb : responsePDU.toArray()) {
                            if (log.isDebugEnabled())
                                log.debug("onResponse(set): checkng varbind for exception...");

                            if (vb.isException()) {
                                if (log.isDebugEnabled())
                                    log.debug("onResponse(set): varbind is in exception state, vb syntax=" + SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax()));

                                m_errorMessage = SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax());
                                // break out of varbind iteration
                                break;
                            }
                        }
                    } else {
                        if (log.isDebugEnabled())
                            log.debug("onResponse: Received PDU REPORT: " + responsePDU);

                        // A REPORT is turned into the error text through the SNMPv3 report helper
                        // instead of being treated as a set response.
                        m_errorMessage = SnmpErrorUtils.getSnmpv3ReportErrorMessage(responsePDU);
                    }
                }

                // The flag is set inside the lock, after the error message, so a caller that sees
                // it also sees this response's error message.
                synchronized(syncObj)
                {
                    m_responseReceived = true;
                    syncObj.notifyAll();
                }
            } // onResponse()
        };

        // validate IP address is resolvable
        try {
            // Resolution only makes the method fail with UnknownHostException before building a
            // target; the resolved address is discarded.
            InetAddress.getByName(ipAddress).getHostAddress();
        } catch (UnknownHostException e) {
            log.error("Unable to resolve IP address " + ipAddress);
            throw e;
        }

        // obtain target
        Target target = SnmpUtils.credentialsToTarget(m_snmpSession, credentials, ipAddress);
        // The write timeout and retries set here also decide how long the caller waits below.
        SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_WRITE);

        // perform SNMP SET to change outlet control state
        Variable variable = new Integer32(requestedState);

        if (log.isDebugEnabled())
            log.debug("setOutletState: Integer32 variable value= " + variable.toString());

        // !TBD HERE:  Do outlet control index values always start at 1?
        OID stateChangeOid = new OID(VB_OUTLET_CONTROL_STATE.getOid());
        // The instance is column.port.outlet, e.g. port 1 and outlet 5 give the control state
        // column OID followed by .1.5.
        stateChangeOid.append(port);
        stateChangeOid.append(outletId);

        // The factory creates a PDU type matching the target's SNMP version; the single varbind
        // carries the requested integer state.
        PDU pdu = DefaultPDUFactory.createPDU(target, PDU.SET);
        pdu.add(new VariableBinding(stateChangeOid, variable));

        try
        {
            // The flag is cleared before sending, so a listener that fires quickly still leaves
            // true for the waiter to see.
            m_responseReceived = false;
            // Sent asynchronously; the listener runs on an SNMP thread and reports its result only
            // through the instance's fields.
            m_snmpSession.send(pdu, target, null, listener);

            if (log.isDebugEnabled())
                log.debug("setOutletState: back from sending PDU request, sleeping for max of "
                        + target.getTimeout() * (target.getRetries()+1) + "ms to allow time for target to respond...");

            // Waits at most timeout × (retries + 1), e.g. 3000 ms with 2 retries waits up to 9000
            // ms; the flag is checked inside the lock, so a response that arrived before this
            // point skips the wait.
            synchronized(syncObj)
            {
                if (!m_responseReceived)
                    syncObj.wait(target.getTimeout() * (target.getRetries()+1));
            }

            // m_responseReceived should be true, if not, we timed out before we got response
            if (!m_responseReceived) {
                // Reaching here without the flag means the time budget ran out with no callback.
                m_errorMessage = "SNMP_ERROR_TIMEOUT";
            }

            // !TBD - this might not be correct since we're waiting for the max time and we should have values
            // we need by the time we get to the following statement
            m_snmpSession.cancel(pdu, listener);
        }
        catch (IOException e) {
            // A send failure never reaches the listener, so its message becomes the outcome
            // directly.
            log.error("Failed to send PDU, reason: " + e.getLocalizedMessage());
            m_errorMessage = e.getLocalizedMessage();
        }
        catch (InterruptedException e) {
            // An interruption ends the wait early and is reported as a failure carrying the
            // exception's text.
            log.info("Interrupted while waiting for response: ", e);
            m_errorMessage = e.getLocalizedMessage();
        }

        // now check SNMP return value
        if (m_errorMessage == null) {
            // no errors
            log.info("SNMP set succeeded on " + ipAddress + " for OID " + stateChangeOid.toString());
            // normal return which means success
        } else {
            // error occurred, throw error
            log.info("SNMP set failed on " + ipAddress + " for OID " + stateChangeOid.toString() + ", reason: " + m_errorMessage);
            // Callers see success only as a normal return; every recorded message, timeouts
            // included, becomes this exception.
            throw new SnmpProtocolException(m_errorMessage);
        }
    }

    /** sets the name for an outlet */
    public boolean setOutletName(String ipAddress, Credentials credentials, int port, int outletId, String outletName) throws SnmpProtocolException, UnknownHostException
    {
        // Returns true only when the read-back value matches; set failures and mismatches are
        // logged and reported as false rather than thrown.
        final ThreadLogger log = ThreadLogger.getLogger(getClass());

        if (log.isDebugEnabled()) {
            log.debug("setOutletName: setting outlet {0,Number} name to \"{1}\" on pdu {2}",
                    new Object[] {outletId, outletName, ipAddress});
        }

        // Same column.port.outlet addressing as setOutletState, using the name column.
        OID oid = new OID(VB_OUTLET_CONTROL_NAME.getOid());
        oid.append(port);
        oid.append(outletId);

        if (log.isDebugEnabled()) {
            log.debug("setOutletName: using OID {0} as set target", new Object[] {oid});
        }

        OctetString variable = new OctetString(outletName);

        if (log.isDebugEnabled()) {
            log.debug("setOutletName: OctetString is \"{0}\"", new Object[] {variable.toString()});
        }

        try {
            if (log.isTraceEnabled()) {
                log.trace("Sending SNMP set to agent {0} target {1} value {2}", new Object[] {ipAddress, oid, variable});
            }

            // A set failure throws SnmpProtocolException, caught below, so no read-back is
            // attempted.
            this.m_snmpUtils.setOidValue(ipAddress, credentials, oid, variable);

            try {
                // Half-second pause before the verifying read; an interrupt is only logged and the
                // read still proceeds.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                log.warn("Thread interrupted during sleep between set and get operations");
            }

            if (log.isTraceEnabled()) {
                log.trace("Sending SNMP get to agent {0} target {1} to verify the previous set request", new Object[] {ipAddress, oid});
            }

            // Reads the same OID back; a null result is logged as the agent returning no value.
            Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, oid, oid.size());

            // if there is no value, log the error
            if (var != null) {
                // the returned varibale needs to validate to the saved value
                if (var.equals(variable)) {
                    return true;
                }

                if (log.isTraceEnabled()) {
                    log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
                    log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"", new Object[] {var.getSyntax(), var.getSyntaxString(), var.toString()});
                }

                // there is a mismatch
                // screen to see if the data types match
                if (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
                    // The cast holds because the syntax check above matched OCTET STRING.
                    OctetString varos = (OctetString)var;
                    // see if padding the outlet name makes this valid
                    if (varos.length() > variable.length()) {
                        // Covers a read-back longer than the request: e.g. setting "Web" (3
                        // octets) and reading "Web" plus five spaces (8 octets) pads the request
                        // with five spaces, which then matches.
                        StringBuilder oss = new StringBuilder(varos.length()).append(outletName);

                        // Padding starts from the octet length of the requested name, so names
                        // with multi-byte characters are padded to the agent's length too.
                        for (int i = variable.length(); i < varos.length(); i++) {
                            oss.append(' ');
                        }

                        // Any difference other than trailing spaces, or a read-back that is not
                        // longer, ends in the mismatch warning below.
                        if (var.equals(new OctetString(oss.toString()))) {
                            return true;
                        }
                    }
                }

                log.warn("Attempted to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); requested name = \"{3}\" but the agent is reporting \"{4}\"", new Object[] {ipAddress, outletId, oid, outletName, var});
            } else {
                log.warn("Attemped to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); the remote agent did not return value", new Object[] {ipAddress, outletId, oid});
            }
        }
        catch (SnmpProtocolException ex) {
            // Protocol and host errors from the set or the get are logged and turn into a false
            // return instead of propagating.
            log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] {ipAddress, ex.getMessage()});

            if (log.isTraceEnabled()) {
                log.trace(ex.getMessage(), ex);
            }
        } catch (UnknownHostException ex) {
            log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] {ipAddress, ex.getMessage()});

            if (log.isTraceEnabled()) {
                log.trace(ex.getMessage(), ex);
            }
        }

        // Reached after a mismatch, a missing read-back value or a caught exception.
        return false;
    }

    /**
     * Instance initializers run before the constructor body, so these null defaults do not
     * overwrite the values assigned there even though they are declared last.
     */
    private SnmpUtils m_snmpUtils = null;
    /**
     * Used directly for the table walk and the asynchronous SET; getOutlets checks it for null
     * before use.
     */
    private Snmp m_snmpSession = null;

} // class MrvDataCollector
