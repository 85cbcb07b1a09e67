package com.ibm.bpm.api.util;

import com.ibm.bpm.wle.api.InstanceDoesNotExistException;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfBoolean;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfDateTime;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfDouble;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfInteger;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfString;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfVariable;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ObjectFactory;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ProcessInstance;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.Variable;
import com.alvilin.bpd.BPDConstants;
import com.alvilin.bpd.model.bpmn.BpmnLocalVariable;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.RootBPDExecutionTreeNode;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Maps process instances of the engine and their output variables to the message types of the
 * BPM web service API.
 */
public class BPDMappingUtils {

    private static final String CLASSNAME = BPDMappingUtils.class.getName();
    private static final Logger logger = Logger.getLogger(CLASSNAME);

    /**
     * One factory serves all mapping calls.
     */
    private static final ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Static helpers only, so no instances are created.
     */
    private BPDMappingUtils() {
    }

    /**
     * Maps a stored process instance; the status comes from the instance's execution status.
     *
     * @throws InstanceDoesNotExistException if no instance with the id is stored
     */
    public static ProcessInstance mapProcessInstance(BigDecimal instanceId)
        throws InstanceDoesNotExistException, AlraNoException, DatatypeConfigurationException {
        BPDInstance instance = loadInstance(instanceId);
        // An execution status code outside the known ones is passed through as its decimal string.
        return mapStoredInstance(instanceId, instance, toStatus(instance.getExecutionStatus()));
    }

    /**
     * Maps a process instance with the given status. The execution context, when given, supplies
     * the current values (the instance may not have been saved yet); otherwise the stored instance
     * is read.
     *
     * @throws InstanceDoesNotExistException if there is no context and no instance with the id is stored
     */
    public static ProcessInstance mapProcessInstance(BigDecimal instanceId, BPDExecutionContext context, String status)
        throws InstanceDoesNotExistException, AlraNoException, DatatypeConfigurationException {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(CLASSNAME, "mapProcessInstance", new Object[] { instanceId, context, status });
        }
        ProcessInstance processInstance;
        // Without a context the stored instance is read, so an instance that is not stored raises
        // InstanceDoesNotExistException here.
        if (context == null) {
            processInstance = mapStoredInstance(instanceId, loadInstance(instanceId), status);
        } else {
            // longValue drops any fraction and keeps only the low 64 bits, so an id beyond the
            // long range is not carried over intact.
            processInstance = createProcessInstance(instanceId.longValue(), status);
            processInstance.setName(context.getInstanceName());
            VersioningContext versioningContext = context.getRootVersioningContext();
            // Snapshot id and reference are left unset when the context cannot supply them.
            if (versioningContext != null)
                processInstance.setSnapshotId(VersioningContext.toExternalString(versioningContext));
            RootBPDExecutionTreeNode root = context.getExecutionTree().getRoot();
            if (root != null && root.getDiagramRefFromRoot() != null)
                processInstance.setReference(Reference.toExternalString(root.getDiagramRefFromRoot()));
            processInstance.setCreationDate(Utils.asXMLGregorianCalendar(context.getCreateDateTime()));
            // A missing due date maps to null through asXMLGregorianCalendar.
            processInstance.setDueDate(Utils.asXMLGregorianCalendar(context.getDueDate()));
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(CLASSNAME, "mapProcessInstance", processInstance);
        }
        return processInstance;
    }

    /**
     * Creates a process instance carrying only an id and a status, e.g. the placeholder for a
     * process that did not start.
     */
    public static ProcessInstance createProcessInstance(long instanceId, String status) {
        ProcessInstance processInstance = objectFactory.createProcessInstance();
        processInstance.setId(instanceId);
        processInstance.setStatus(status);
        return processInstance;
    }

    /**
     * Maps the output parameters of the process, with their values in the instance's root scope.
     *
     * @throws InstanceDoesNotExistException if there is no context and no instance with the id is stored
     */
    public static ArrayOfVariable mapOutputVariables(BigDecimal instanceId, BPDExecutionContext context)
        throws InstanceDoesNotExistException, AlraNoException, DatatypeConfigurationException {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(CLASSNAME, "mapOutputVariables", new Object[] { instanceId, context });
        }
        // Without a context, one is built from the stored instance, which must exist.
        if (context == null)
            context = BPDInstanceDAO.getBPDExecutionContext(loadInstance(instanceId));

        ArrayOfVariable outputs = objectFactory.createArrayOfVariable();
        RootBPDExecutionTreeNode root = context.getExecutionTree().getRoot();
        // Outputs follow the declared order of the default pool's output parameters, and each
        // element must be a BpmnLocalVariable or the cast throws. A null list yields an empty
        // ArrayOfVariable.
        List outputParameters = root.getDiagram().getDefaultPool().getOutputParameters();
        if (outputParameters != null) {
            for (Object parameter : outputParameters) {
                String name = ((BpmnLocalVariable) parameter).getName();
                // A parameter with no value, or a root without a symbol table, still produces a
                // variable, with a null value.
                Object value = root.getLocalSymbolTable() != null ? root.getLocalSymbolTable().get(name) : null;
                Variable variable = objectFactory.createVariable();
                variable.setName(objectFactory.createVariableName(name));
                variable.setValue(objectFactory.createVariableValue(toMessageValue(value)));
                outputs.getVariable().add(variable);
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(CLASSNAME, "mapOutputVariables", outputs);
        }
        return outputs;
    }

    private static BPDInstance loadInstance(BigDecimal instanceId) throws InstanceDoesNotExistException, AlraNoException {
        // A null id is reported as a missing instance without asking the DAO.
        BPDInstance instance = instanceId != null ? BPDInstanceDAO.loadBPDInstance(ID.get(POType.BPDInstance, instanceId)) : null;
        if (instance == null)
            throw new InstanceDoesNotExistException(new Object[] { instanceId });
        return instance;
    }

    private static ProcessInstance mapStoredInstance(BigDecimal instanceId, BPDInstance instance, String status)
        throws DatatypeConfigurationException {
        ProcessInstance processInstance = createProcessInstance(instanceId.longValue(), status);
        processInstance.setName(instance.getInstanceName());
        if (instance.getSnapshotId() != null)
            processInstance.setSnapshotId(VersioningContext.toExternalString(VersioningContext.forSnapshot(instance.getSnapshotId(), instance.getTip())));
        if (instance.getBpdRef() != null)
            processInstance.setReference(Reference.toExternalString(instance.getBpdRef()));
        processInstance.setCreationDate(Utils.asXMLGregorianCalendar(instance.getCreateDatetime()));
        processInstance.setDueDate(Utils.asXMLGregorianCalendar(instance.getDueDate()));
        return processInstance;
    }

    /**
     * Execution status codes of the engine: 1 active, 2 completed, 3 failed, 4 terminated,
     * 5 did not start, 6 suspended.
     */
    private static String toStatus(BigDecimal executionStatus) {
        if (executionStatus == null)
            return null;
        // intValue drops any fraction, so 2.0 maps like 2. An unknown code such as 7 comes back as
        // "7".
        switch (executionStatus.intValue()) {
            case BPDConstants.EXECUTION_STATUS_ACTIVE: return WebAPIConstants.PROCESS_INSTANCE_STATUS_ACTIVE;
            case BPDConstants.EXECUTION_STATUS_COMPLETED: return WebAPIConstants.PROCESS_INSTANCE_STATUS_COMPLETED;
            case BPDConstants.EXECUTION_STATUS_FAILED: return WebAPIConstants.PROCESS_INSTANCE_STATUS_FAILED;
            case BPDConstants.EXECUTION_STATUS_TERMINATED: return WebAPIConstants.PROCESS_INSTANCE_STATUS_TERMINATED;
            case BPDConstants.EXECUTION_STATUS_DID_NOT_START: return WebAPIConstants.PROCESS_INSTANCE_STATUS_DID_NOT_START;
            case BPDConstants.EXECUTION_STATUS_SUSPENDED: return WebAPIConstants.PROCESS_INSTANCE_STATUS_SUSPENDED;
            default: return executionStatus.toString();
        }
    }

    /**
     * Converts a variable value to a value the messages can carry: dates become XML calendars,
     * lists of booleans, numbers, strings or dates become the matching ArrayOf type, simple values
     * stay as they are and anything else is sent as its string form.
     */
    private static Object toMessageValue(Object value) throws DatatypeConfigurationException {
        // Numbers pass through as themselves, so a BigDecimal value stays a BigDecimal.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number)
            return value;
        if (value instanceof Date)
            return Utils.asXMLGregorianCalendar((Date) value);
        if (value instanceof Calendar)
            return Utils.asXMLGregorianCalendar(((Calendar) value).getTime());
        if (value instanceof Collection)
            return toMessageArray((Collection<?>) value);
        // a list variable of the engine holds its items in an array object
        if (value instanceof TWObject && ((TWObject) value).isArray())
            return toMessageArray(((TWObject) value).getUnmodifiableArray());
        // Any other object, including a TWObject that is not an array, is sent as its string form.
        return String.valueOf(value);
    }

    private static Object toMessageArray(Collection<?> values) throws DatatypeConfigurationException {
        // The element type is chosen from the first non-null element. An empty or all-null
        // collection becomes an ArrayOfString, keeping any nulls.
        Object first = null;
        for (Object v : values) {
            if (v != null) {
                first = v;
                break;
            }
        }
        // Every non-null element must be of the first one's kind, or the cast throws: [true, "x"]
        // fails on "x".
        if (first instanceof Boolean) {
            ArrayOfBoolean array = objectFactory.createArrayOfBoolean();
            for (Object v : values)
                array.getBoolean().add((Boolean) v);
            return array;
        }
        // Integer is tested before Number so integer lists stay integers. Later non-integer
        // numbers are truncated, e.g. [null, 3, 4.5] gives [null, 3, 4].
        if (first instanceof Integer) {
            ArrayOfInteger array = objectFactory.createArrayOfInteger();
            for (Object v : values)
                array.getInteger().add(v != null ? Integer.valueOf(((Number) v).intValue()) : null);
            return array;
        }
        // Any other numeric first element, such as a Long, yields doubles: [1L, 2L] gives [1.0,
        // 2.0].
        if (first instanceof Number) {
            ArrayOfDouble array = objectFactory.createArrayOfDouble();
            for (Object v : values)
                array.getDouble().add(v != null ? Double.valueOf(((Number) v).doubleValue()) : null);
            return array;
        }
        // Null elements stay null. A non-date element after a date fails the cast to
        // XMLGregorianCalendar.
        if (first instanceof Date || first instanceof Calendar) {
            ArrayOfDateTime array = objectFactory.createArrayOfDateTime();
            for (Object v : values)
                array.getDateTime().add((XMLGregorianCalendar) toMessageValue(v));
            return array;
        }
        ArrayOfString array = objectFactory.createArrayOfString();
        for (Object v : values)
            array.getString().add(v != null ? String.valueOf(v) : null);
        return array;
    }
}
