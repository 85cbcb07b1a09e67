/*
 * Builds performance-tracking records for a simulated process run and sends each one either to a
 * transfer queue or, as XML, to the writer in the simulation settings. Each public tracking method
 * creates a TrackedValuesRecord from the process instance and fills in group and point
 * identifiers, a timestamp from the simulated clock, and typed values. It then passes the record
 * to transferData, except for SLA threshold traversals, which are always queued directly.
 * Flow-object records take the instance's next tracking sequence id. Sequence-flow records only
 * read the current id, so both kinds share one step counter. A static date format fixed to UTC is
 * shared by all conversions of date values.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.bpd.model.impl.BPDTrackedFieldImpl;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.sla.SLATrackingGroupHelper;
import com.alvilin.core.util.DateFormatRegistry;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.server.tracking.EuidUtils;
import com.alvilin.simulation.bpd.GPerfSimSettings;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Category;

public class GPerfTrackingUtility
{
    private static final Category logger = Category.getInstance(GPerfTrackingUtility.class);
    private static final Category tracker = Category.getInstance("simulation-generation-tracker");
    /**
     * Shared formatter for every datetime value this class emits; the pattern prints a literal Z,
     * so it is only correct once the static block below sets its zone.
     */
    private static final DateFormat dateFormat = DateFormatRegistry.getInstance().getDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static
    {
        // Without UTC the formatter would render the JVM's local zone while still appending Z, so
        // every tracked datetime would be offset from the instant it claims.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Instance start and end build the same record from the instance alone; the two entry points
     * differ only in what they log.
     */
    public static void trackInstanceStarted(GPerfSimSettings settings, GPerfProcessInstance instance)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("trackInstanceStarted: " + instance);
        }

        trackInstance(settings, instance);
    }

    public static void trackInstanceEnded(GPerfSimSettings settings, GPerfProcessInstance instance)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("trackInstanceEnded: " + instance + ", vars=" + instance.getValues());
        }

        trackInstance(settings, instance);
    }

    public static void trackFlowObjectStarted(GPerfSimSettings settings, GPerfProcessInstance instance, GPerfSimBPDFlowObject flowObject, long itemInstanceId)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("trackFlowObjectStarted: " + flowObject);
        }

        // A flow object that is starting has no task yet; zero tells trackFlowObject to leave the
        // task id unset.
        final long taskId = 0;
        trackFlowObject(settings, instance, flowObject, taskId, itemInstanceId, false);
    }

    public static void trackFlowObjectEnded(GPerfSimSettings settings, GPerfProcessInstance instance, GPerfSimBPDFlowObject flowObject, long taskId, long itemInstanceId)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("trackFlowObjectEnded: " + flowObject + ", vars=" + instance.getValues());
        }

        trackFlowObject(settings, instance, flowObject, taskId, itemInstanceId, true);
    }

    public static void trackFlow(GPerfSimSettings settings, GPerfProcessInstance instance, GPerfFlowImpl impl)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("trackFlow: " + impl);
        }

        // The system tracking group is looked up in the process's own versioning context; without
        // it no sequence-flow record can be built, so the method logs and returns.
        VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> processFlowsTGWrapper = getProcessFlowsTrackingGroupWrapper(impl.getBPDProcess().getVersioningContext());
        if (processFlowsTGWrapper == null) {
            logger.error("Cannot find the system tracking group 'ProcessFlows' with external id: j191150c60501. The engine will not track the sequence flow in the Performance Data Warehouse");
            return;
        }

        // Indexes the group's tracked variables by name so each column below can find its external
        // id; a name missing from the group makes get return null and the following addValue line
        // throw NullPointerException.
        Map<String,TrackedVariable> trackedVariableExternalIds = new HashMap<String,TrackedVariable>();
        for(Iterator<TrackedVariable> trackedVariableIterator = processFlowsTGWrapper.getPo().getTrackedVariables().iterator(); trackedVariableIterator.hasNext();) {
            TrackedVariable trackedVariable = trackedVariableIterator.next();
            trackedVariableExternalIds.put(trackedVariable.getName(), trackedVariable);
        }

        TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(instance);

        trackedValuesRecord.setGroupExternalUniqueId(processFlowsTGWrapper.getPo().getExternalUniqueId());
        trackedValuesRecord.setGroupVersioningContext(processFlowsTGWrapper.getVersioningContext());

        // The point is the sequence flow itself, identified by its tracking id and versioned with
        // the owning process.
        trackedValuesRecord.setPointExternalUniqueId(impl.getTrackingId());
        trackedValuesRecord.setPointVersioningContext(impl.getBPDProcess().getVersioningContext());

        // Uses simulated time, not the wall clock, so records line up with the simulation
        // timeline.
        trackedValuesRecord.setWhen(new Timestamp(instance.getProcess().getSimulation().getCurrentTime()));

        // Reports the root instance's id, so flows inside a nested instance are attributed to the
        // top-level instance.
        trackedValuesRecord.addValue(trackedVariableExternalIds.get("BPD_INSTANCE_ID").getExternalUniqueId(), "number", String.valueOf(instance.getRootInstance().getId()));
        trackedValuesRecord.addValue(trackedVariableExternalIds.get("BPD_ID").getExternalUniqueId(), "string", ID.getUUID(instance.getProcess().getProcessId()));
        trackedValuesRecord.addValue(trackedVariableExternalIds.get("LOCAL_SNAPSHOT_ID").getExternalUniqueId(), "string", instance.getProcess().getSnapshotId());
        trackedValuesRecord.addValue(trackedVariableExternalIds.get("SEQUENCE_FLOW_ID").getExternalUniqueId(), "string", impl.getTrackingId());
        // Reads the current sequence id without taking a new one, so the flow shares the step
        // number most recently taken by a flow-object record.
        long stepId = instance.getCurrentTrackingSequenceId();
        trackedValuesRecord.addValue(trackedVariableExternalIds.get("STEP_NUMBER").getExternalUniqueId(), "number", String.valueOf(stepId));

        String sourceEuid = impl.getSourceTrackingId();
        trackedValuesRecord.addValue(trackedVariableExternalIds.get("SOURCE_EUID").getExternalUniqueId(), "string", sourceEuid);
        transferData(settings, trackedValuesRecord);
    }

    public static VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> getProcessFlowsTrackingGroupWrapper(VersioningContext versioningContext)
    {
        // Resolves the group by its name within the given versioning context; an AlraNoException
        // from the factory is logged and turned into null, which callers must check.
        Reference<POType.TrackingGroup> processFlowsTGRef = ReferenceHelper.findByName(versioningContext, POType.TrackingGroup, "PROCESSFLOWS");
        try {
            return TrackingGroupFactory.getInstance().findWrapperByPrimaryKey(versioningContext, processFlowsTGRef);
        } catch (AlraNoException e) {
            logger.error("Error finding process flows tracking group", e);
            return null;
        }
    }

    /**
     * Records one SLA threshold crossing for a flow object at the current simulated time. The
     * record is filled by SLATrackingGroupHelper and queued for transfer only when that helper
     * reports success. It ignores the file/queue choice in the settings.
     */
    public static void trackThresholdSLATraversal(GPerfSimSettings settings, GPerfProcessInstance instance, GPerfSimBPDFlowObject flowObject, VersionedPOWrapper<POType.SLA, SLA> slaWrapper, double violationLevel, Metric metric, BigDecimal targetValue,
            BigDecimal value, long taskId)
    {
        GPerfBPDProcess process = (GPerfBPDProcess) instance.getProcess();
        TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(instance);
        trackedValuesRecord.setWhen(new Timestamp(instance.getProcess().getSimulation().getCurrentTime()));
        // Task ids are sent with an "a" suffix, e.g. 42 becomes "42a"; zero means no task and
        // leaves the field unset.
        if (taskId != 0)
            trackedValuesRecord.setTaskId(taskId + "a");
        // The SLA record is always attached to the activity's post point (the true flag), the same
        // point used when a flow object ends.
        String euid = EuidUtils.generateActivityPrePostEuid(process.getProcessGuid(), flowObject.getBpmnId().getObjectId(), true);
        if(SLATrackingGroupHelper.fillInSLAThresholdTraversal(trackedValuesRecord, euid, slaWrapper, metric, value, targetValue, violationLevel)){
            TransferQueue transferQueue = new TransferQueue();
            try {
                transferQueue.queueForTransfer(trackedValuesRecord, 0);
            } catch(AlraNoException ex) {
            	logger.error("failed to track sla violation", ex);
            }        	
        }
    }

    /**
     * Converts a script value into the string form for its tracked type. Null and the script
     * undefined value both give null. String types use the script toString. Number and datetime
     * types are checked and formatted as described below. Any other type code, or a value that
     * cannot be converted, ends in a RuntimeException that propagates to the tracking caller.
     */
    private static String transformComputedValue(GPerfProcessInstance instance, Integer variableType, Object computedValue)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("transformComputedValue(" + computedValue + ")");
        }
        if (computedValue == JavaScriptContext.getUndefinedValue() || computedValue == null)
            return null;
        if (variableType.equals(BPDTrackedField.STRING_TYPE))
            return JavaScriptContext.toString(computedValue);
        else if (variableType.equals(BPDTrackedField.NUMBER_TYPE))
        {
            try
            {
                // The parsed BigDecimal is discarded; the call only validates. The returned text
                // is computedValue.toString(), which may differ from the script toString used for
                // the check.
                new BigDecimal(JavaScriptContext.toString(computedValue));
            }
            catch (NumberFormatException e)
            {
                throw new RuntimeException(e);
            }
            return computedValue.toString();
        }
        else if (variableType.equals(BPDTrackedField.DATETIME_TYPE))
        {
            if (computedValue instanceof TWDateSCR)
            {
                // Script date objects convert to epoch milliseconds through the script number
                // conversion, then are formatted in UTC.
                long millis = (long) JavaScriptContext.toNumber(computedValue);
                return dateFormat.format(new Date(millis));
            }
            else if (computedValue instanceof Calendar)
            {
                long millis = ((Calendar) computedValue).getTimeInMillis();
                return dateFormat.format(new Date(millis));
            }
            else if (computedValue instanceof Number)
            {
                // A plain number is read as whole seconds after the current simulated time, e.g.
                // current time 1,000,000 ms and value 60 gives 1,060,000 ms; longValue truncates
                // fractions, so 1.5 counts as 1 second.
                long millis = instance.getProcess().getSimulation().getCurrentTime() + 1000 * ((Number) computedValue).longValue();
                return dateFormat.format(new Date(millis));
            }
            else if (computedValue instanceof String)
            {
                // Strings must match this pattern and are parsed in the JVM default zone, then
                // re-rendered by the UTC formatter, so the printed clock time shifts by the local
                // offset.
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try
                {
                    return dateFormat.format(df.parse((String) computedValue));
                }
                catch (ParseException e)
                {
                    throw new RuntimeException("VALUE_IS_NOT_A_DATE String (yyyy/MM/dd HH:mm:ss): " + computedValue, e);
                }
            }
            else
                throw new RuntimeException("VALUE_IS_NOT_A_DATE : " + computedValue);
        }
        else
            throw new RuntimeException("UNKNOWN_TRACKED_VARIABLE_TYPE : " + variableType);

    }

    /**
     * Instance-level records carry only what the TrackedValuesRecord constructor takes from the
     * instance; no group, point or values are added here.
     */
    private static void trackInstance(GPerfSimSettings settings, GPerfProcessInstance instance)
    {
        TrackedValuesRecord tvr = new TrackedValuesRecord(instance);
        transferData(settings, tvr);
    }

    /**
     * Sends one task record. Zero start or end times mean the task has not reached that state and
     * become null timestamps. User info is cleared only when the id is zero and the username is
     * null, so a zero id with a name is still sent as user 0.
     */
    public static void trackTask(GPerfSimSettings settings, GPerfProcessInstance instance, String processItemId, String activityName, long serviceId, long taskId, String assignedGroup, long userId, String username, long createTime, long startTime, long endTime)
    {
        TrackedValuesRecord tvr = new TrackedValuesRecord(instance);
        tvr.setTaskId(taskId + "a");
        tvr.setCreationTime(new Timestamp(createTime));
        if (startTime != 0)
            tvr.setStartTime(new Timestamp(startTime));
        else
            tvr.setStartTime(null);
        if (endTime != 0)
            tvr.setEndTime(new Timestamp(endTime));
        else
            tvr.setEndTime(null);
        tvr.setActivityName(activityName);
        tvr.setCreatedByProcessItemId(processItemId);
        if (userId == 0 && username == null)
            tvr.setUserInfo(null, null);
        else
            tvr.setUserInfo(new BigDecimal(userId), username);
        tvr.setAssignedGroupId(assignedGroup);
        transferData(settings, tvr);
    }

    /**
     * Builds the pre (post=false) or post (post=true) record for a flow object. The group is the
     * process itself, and the point euid is derived from the process GUID, the BPMN object id and
     * the post flag.
     */
    private static void trackFlowObject(GPerfSimSettings settings, GPerfProcessInstance instance, GPerfSimBPDFlowObject object, long taskId, long itemInstanceId, boolean post)
    {
        GPerfBPDProcess process = (GPerfBPDProcess) instance.getProcess();
        TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(instance);
        if (taskId != 0)
            trackedValuesRecord.setTaskId(taskId + "a");
        trackedValuesRecord.setGroupExternalUniqueId(process.getProcessGuid());
        trackedValuesRecord.setGroupVersioningContext(process.getVersioningContext());
        trackedValuesRecord.setPointExternalUniqueId(EuidUtils.generateActivityPrePostEuid(process.getProcessGuid(), object.getBpmnId().getObjectId(), post));
        trackedValuesRecord.setPointVersioningContext(process.getVersioningContext());

        // Each flow-object record advances the instance's sequence counter; this STEP value is
        // what later sequence-flow records read back as the current step.
        trackedValuesRecord.addValue(process.getProcessGuid() + ":STEP", "number", String.valueOf(instance.getNextTrackingSequenceId()));
        // NODE_ID carries the caller's item instance id; the flow-object start and end entry
        // points pass it straight through.
        trackedValuesRecord.addValue(process.getProcessGuid() + ":NODE_ID", "number", String.valueOf(itemInstanceId));

        // Only instance variables that the process declares as tracked fields are recorded; all
        // other variables are skipped.
        for (Iterator it = instance.getValues().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String varName = (String) entry.getKey();
            Object value = entry.getValue();
            BPDTrackedFieldImpl tf = process.getTrackedVariableObjectId(varName);
            if (tf != null)
            {
                // Conversion runs before the type label is chosen, and a bad value throws here and
                // stops the record from being sent.
                value = transformComputedValue(instance, tf.getType(), value);
                String variableType;
                // Any type code other than string or number is labelled datetime;
                // transformComputedValue has already rejected unknown codes, so only the datetime
                // type reaches that branch.
                if (BPDTrackedField.STRING_TYPE.equals(tf.getType()))
                    variableType = "string";
                else if (BPDTrackedField.NUMBER_TYPE.equals(tf.getType()))
                    variableType = "number";
                else
                    variableType = "datetime";
                trackedValuesRecord.addValue(tf.getBpmnId().getObjectId(), variableType, value == null ? null : value.toString());
            }
        }

        // Metric values are attached only to end records and are sent under the metric GUID with
        // the kpinum type; a null metric value is sent as null.
        if (post)
        {
            for (Iterator it1 = object.getMetricValues().entrySet().iterator(); it1.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it1.next();
                Metric metric = (Metric) entry.getKey();
                BigDecimal value = (BigDecimal) entry.getValue();

                trackedValuesRecord.addValue(metric.getGuid(), "kpinum", value == null ? null : value.toString());
            }
        }

        transferData(settings, trackedValuesRecord);
    }

    /**
     * The settings decide the destination: the transfer queue when transfer to the performance
     * server is on, otherwise XML on the configured writer. Failures on either path are logged and
     * not rethrown, so the simulation continues without that record.
     */
    private static void transferData(GPerfSimSettings settings, TrackedValuesRecord trackedValuesRecord)
    {
        if (settings.isTransferToPerformanceServer())
        {
            try
            {
                new TransferQueue().queueForTransfer(trackedValuesRecord, 0);
            }
            catch (AlraNoException e)
            {
                logger.error("Failed to send simulated performance data to performance server " + e, e);
            }
        }
        else
        {
            try
            {
                trackedValuesRecord.writeAsXML(settings.getWriter());
            }
            catch (IOException e)
            {
                logger.error("Failed to write simulated performance data to file "+e, e);
            }
        }
    }
}
