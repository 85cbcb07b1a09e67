/*
 * Holds the settings of an external task activity: the attached external activity reference, input
 * and output parameter mappings, and the send-to, routing, due-date, priority, subject, narrative,
 * attachment, flag and schedule values. It exposes them through typed accessors and through
 * name-keyed generic access that passes unknown names to the superclass. Each setter fires a
 * property-change event, while the fromXML readers assign fields directly. Scalar values go to and
 * from child elements after the superclass's own. Mappings and the routing policy are walked as
 * child nodes by visitChildren, which also reconciles live mappings with the XML.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDAbstractActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDExternalActivityParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Concrete subclasses must supply the id-based lookup, removal and restore of parameter mappings,
 * routing-policy creation and the attached-reference update. The visitor, XML and dependency code
 * here calls those hooks, so they decide how the mapping collections and the reference actually
 * change.
 */
public abstract class BPDExternalTaskActivityImplAG extends BPDAbstractActivityImplementation implements Cloneable, Serializable
{
    /**
     * Null until set or read from XML, and attachedExternalActivityIdToXML omits it while null. It
     * is the only property reported by internalFindDependencies and the only one rewritten by
     * updateExternalDependencies.
     */
    protected Reference<POType.ExternalActivity> attachedExternalActivityId = null;
    /**
     * Starts as an empty array rather than null, so the visit methods, clone and the indexed
     * accessors can read .length without a null check. The setter stores the caller's array
     * itself, so a null passed there makes those later reads throw NullPointerException.
     */
    protected BPDExternalActivityParameterMapping[] inputParameterMapping = new BPDExternalActivityParameterMapping[0];
    /**
     * Same rules as inputParameterMapping: empty by default, walked by
     * visitOutputParameterMapping, deep-copied by clone and never written by propertiesToXML.
     */
    protected BPDExternalActivityParameterMapping[] outputParameterMapping = new BPDExternalActivityParameterMapping[0];
    /**
     * The declared defaults here and below are what a new object holds: 1 for sendToType, 0 for
     * taskRouting, "1" with resolution 1 for dueDateTime and "00:00" for dueDateTimeTOD. They
     * survive propertiesFromXML whenever the matching child element is absent, because each reader
     * only assigns when it finds its child.
     */
    protected Integer sendToType = 1;
    protected String sendTo = null;
    protected String sendToAdHocUserGroupVariableBinding = null;
    /**
     * Has no initializer and no setter, and within this class only clone assigns it.
     * propertiesToXML does not write it. setPropertyValue has no branch for its name, so a generic
     * set of "routingPolicy" is handled by the superclass.
     */
    protected TaskRoutingPolicy routingPolicy;
    protected Integer taskRouting = 0;
    protected Integer dueDateType = 0;
    protected String dueDateTime = "1";
    protected Integer dueDateTimeResolution = 1;
    protected String dueDateTimeTOD = "00:00";
    protected String dueDateCustom = null;
    protected Integer priorityType = 0;
    /**
     * Null by default and written only when non-null. It is read through XMLHelper.idFromXML with
     * POType.Priority. Unlike attachedExternalActivityId, it is not reported as a dependency.
     */
    protected ID<POType.Priority> priority = null;
    protected String priorityExpression = null;
    protected String subject = null;
    protected String narrative = null;
    /**
     * Empty by default. attachmentFileNamesToXML reads its length, so it must be non-null whenever
     * the object is written to XML, and an empty array produces no element.
     */
    protected String[] attachmentFileNames = new String[0];
    /**
     * Defaults to TRUE for a new object, but forceSendFromXML sets FALSE when the element has no
     * forceSend child. After reading, the value therefore depends on the XML, not on this
     * initializer.
     */
    protected Boolean forceSend = Boolean.TRUE;
    /**
     * These primitive flags are never null. They are written to XML only when true, and their
     * readers reset them to false when the child is missing, so false round-trips as an absent
     * element.
     */
    protected boolean cleanExecutionContext = false;
    protected boolean noTask = false;
    /**
     * The three schedule name strings start as the same literal and have no validator in
     * getPropertyValidator; only their Type and Expression companions do.
     */
    protected String timeSchedule = ("(use default)");
    protected Integer timeScheduleType = 0;
    protected String timeScheduleExpression = null;
    protected String timeZone = ("(use default)");
    protected Integer timeZoneType = 0;
    protected String timeZoneExpression = null;
    protected String holidaySchedule = ("(use default)");
    protected Integer holidayScheduleType = 0;
    protected String holidayScheduleExpression = null;
    /**
     * Validators are transient, so Java serialization drops them and they are null again after
     * deserialization; getPropertyValidator recreates each one on first request. Each is bound to
     * this instance, which is why clone clears them.
     */
    protected transient IntegerPropertyValidator sendToTypeValidator;
    protected transient StringPropertyValidator sendToValidator;
    protected transient StringPropertyValidator sendToAdHocUserGroupVariableBindingValidator;
    protected transient IntegerPropertyValidator taskRoutingValidator;
    protected transient IntegerPropertyValidator dueDateTypeValidator;
    protected transient StringPropertyValidator dueDateTimeValidator;
    protected transient IntegerPropertyValidator dueDateTimeResolutionValidator;
    protected transient StringPropertyValidator dueDateTimeTODValidator;
    protected transient StringPropertyValidator dueDateCustomValidator;
    protected transient IntegerPropertyValidator priorityTypeValidator;
    protected transient StringPropertyValidator priorityExpressionValidator;
    protected transient StringPropertyValidator subjectValidator;
    protected transient StringPropertyValidator narrativeValidator;
    protected transient BooleanPropertyValidator forceSendValidator;
    protected transient BooleanPropertyValidator cleanExecutionContextValidator;
    protected transient IntegerPropertyValidator timeScheduleTypeValidator;
    protected transient StringPropertyValidator timeScheduleExpressionValidator;
    protected transient IntegerPropertyValidator timeZoneTypeValidator;
    protected transient StringPropertyValidator timeZoneExpressionValidator;
    protected transient IntegerPropertyValidator holidayScheduleTypeValidator;
    protected transient StringPropertyValidator holidayScheduleExpressionValidator;

    /**
     * Package-private, so every concrete subclass must live in this package. It only hands the id
     * and owning activity to the superclass, and all fields here take their declared defaults.
     */
    BPDExternalTaskActivityImplAG(BPDObjectIdImpl objectId, BPDActivityImpl activityImpl)
    {
        super(objectId, activityImpl);
    }

    /**
     * Returns one cached validator per supported property, built on first request with this object
     * as model and the property name set. A second call for the same name returns the same
     * instance. Integer fields get IntegerPropertyValidator, String fields StringPropertyValidator
     * and Boolean or boolean fields BooleanPropertyValidator. Names without a branch are passed to
     * the superclass: attachedExternalActivityId, the mapping arrays, routingPolicy, priority,
     * attachmentFileNames, noTask, timeSchedule, timeZone and holidaySchedule.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;
        // The constant is the receiver of equals, so a null propertyName matches no branch and
        // reaches the superclass instead of throwing here.
        if ("sendToType".equals(propertyName)) {
            if (sendToTypeValidator == null) {
                sendToTypeValidator = new IntegerPropertyValidator();
                // Model object and name are set once, at creation. Later calls reuse the
                // configured instance without setting them again.
                sendToTypeValidator.setModelObject(this);
                sendToTypeValidator.setPropertyName("sendToType");
            }
            validator = sendToTypeValidator;
        } else if ("sendTo".equals(propertyName)) {
            if (sendToValidator == null) {
                sendToValidator = new StringPropertyValidator();
                sendToValidator.setModelObject(this);
                sendToValidator.setPropertyName("sendTo");
            }
            validator = sendToValidator;
        } else if ("sendToAdHocUserGroupVariableBinding".equals(propertyName)) {
            if (sendToAdHocUserGroupVariableBindingValidator == null) {
                sendToAdHocUserGroupVariableBindingValidator = new StringPropertyValidator();
                sendToAdHocUserGroupVariableBindingValidator.setModelObject(this);
                sendToAdHocUserGroupVariableBindingValidator.setPropertyName("sendToAdHocUserGroupVariableBinding");
            }
            validator = sendToAdHocUserGroupVariableBindingValidator;
        } else if ("taskRouting".equals(propertyName)) {
            if (taskRoutingValidator == null) {
                taskRoutingValidator = new IntegerPropertyValidator();
                taskRoutingValidator.setModelObject(this);
                taskRoutingValidator.setPropertyName("taskRouting");
            }
            validator = taskRoutingValidator;
        } else if ("dueDateType".equals(propertyName)) {
            if (dueDateTypeValidator == null) {
                dueDateTypeValidator = new IntegerPropertyValidator();
                dueDateTypeValidator.setModelObject(this);
                dueDateTypeValidator.setPropertyName("dueDateType");
            }
            validator = dueDateTypeValidator;
        } else if ("dueDateTime".equals(propertyName)) {
            if (dueDateTimeValidator == null) {
                dueDateTimeValidator = new StringPropertyValidator();
                dueDateTimeValidator.setModelObject(this);
                dueDateTimeValidator.setPropertyName("dueDateTime");
            }
            validator = dueDateTimeValidator;
        } else if ("dueDateTimeResolution".equals(propertyName)) {
            if (dueDateTimeResolutionValidator == null) {
                dueDateTimeResolutionValidator = new IntegerPropertyValidator();
                dueDateTimeResolutionValidator.setModelObject(this);
                dueDateTimeResolutionValidator.setPropertyName("dueDateTimeResolution");
            }
            validator = dueDateTimeResolutionValidator;
        } else if ("dueDateTimeTOD".equals(propertyName)) {
            if (dueDateTimeTODValidator == null) {
                dueDateTimeTODValidator = new StringPropertyValidator();
                dueDateTimeTODValidator.setModelObject(this);
                dueDateTimeTODValidator.setPropertyName("dueDateTimeTOD");
            }
            validator = dueDateTimeTODValidator;
        } else if ("dueDateCustom".equals(propertyName)) {
            if (dueDateCustomValidator == null) {
                dueDateCustomValidator = new StringPropertyValidator();
                dueDateCustomValidator.setModelObject(this);
                dueDateCustomValidator.setPropertyName("dueDateCustom");
            }
            validator = dueDateCustomValidator;
        } else if ("priorityType".equals(propertyName)) {
            if (priorityTypeValidator == null) {
                priorityTypeValidator = new IntegerPropertyValidator();
                priorityTypeValidator.setModelObject(this);
                priorityTypeValidator.setPropertyName("priorityType");
            }
            validator = priorityTypeValidator;
        } else if ("priorityExpression".equals(propertyName)) {
            if (priorityExpressionValidator == null) {
                priorityExpressionValidator = new StringPropertyValidator();
                priorityExpressionValidator.setModelObject(this);
                priorityExpressionValidator.setPropertyName("priorityExpression");
            }
            validator = priorityExpressionValidator;
        } else if ("subject".equals(propertyName)) {
            if (subjectValidator == null) {
                subjectValidator = new StringPropertyValidator();
                subjectValidator.setModelObject(this);
                subjectValidator.setPropertyName("subject");
            }
            validator = subjectValidator;
        } else if ("narrative".equals(propertyName)) {
            if (narrativeValidator == null) {
                narrativeValidator = new StringPropertyValidator();
                narrativeValidator.setModelObject(this);
                narrativeValidator.setPropertyName("narrative");
            }
            validator = narrativeValidator;
        } else if ("forceSend".equals(propertyName)) {
            if (forceSendValidator == null) {
                forceSendValidator = new BooleanPropertyValidator();
                forceSendValidator.setModelObject(this);
                forceSendValidator.setPropertyName("forceSend");
            }
            validator = forceSendValidator;
        } else if ("cleanExecutionContext".equals(propertyName)) {
            if (cleanExecutionContextValidator == null) {
                cleanExecutionContextValidator = new BooleanPropertyValidator();
                cleanExecutionContextValidator.setModelObject(this);
                cleanExecutionContextValidator.setPropertyName("cleanExecutionContext");
            }
            validator = cleanExecutionContextValidator;
        } else if ("timeScheduleType".equals(propertyName)) {
            if (timeScheduleTypeValidator == null) {
                timeScheduleTypeValidator = new IntegerPropertyValidator();
                timeScheduleTypeValidator.setModelObject(this);
                timeScheduleTypeValidator.setPropertyName("timeScheduleType");
            }
            validator = timeScheduleTypeValidator;
        } else if ("timeScheduleExpression".equals(propertyName)) {
            if (timeScheduleExpressionValidator == null) {
                timeScheduleExpressionValidator = new StringPropertyValidator();
                timeScheduleExpressionValidator.setModelObject(this);
                timeScheduleExpressionValidator.setPropertyName("timeScheduleExpression");
            }
            validator = timeScheduleExpressionValidator;
        } else if ("timeZoneType".equals(propertyName)) {
            if (timeZoneTypeValidator == null) {
                timeZoneTypeValidator = new IntegerPropertyValidator();
                timeZoneTypeValidator.setModelObject(this);
                timeZoneTypeValidator.setPropertyName("timeZoneType");
            }
            validator = timeZoneTypeValidator;
        } else if ("timeZoneExpression".equals(propertyName)) {
            if (timeZoneExpressionValidator == null) {
                timeZoneExpressionValidator = new StringPropertyValidator();
                timeZoneExpressionValidator.setModelObject(this);
                timeZoneExpressionValidator.setPropertyName("timeZoneExpression");
            }
            validator = timeZoneExpressionValidator;
        } else if ("holidayScheduleType".equals(propertyName)) {
            if (holidayScheduleTypeValidator == null) {
                holidayScheduleTypeValidator = new IntegerPropertyValidator();
                holidayScheduleTypeValidator.setModelObject(this);
                holidayScheduleTypeValidator.setPropertyName("holidayScheduleType");
            }
            validator = holidayScheduleTypeValidator;
        } else if ("holidayScheduleExpression".equals(propertyName)) {
            if (holidayScheduleExpressionValidator == null) {
                holidayScheduleExpressionValidator = new StringPropertyValidator();
                holidayScheduleExpressionValidator.setModelObject(this);
                holidayScheduleExpressionValidator.setPropertyName("holidayScheduleExpression");
            }
            validator = holidayScheduleExpressionValidator;
        }
        // Every branch above leaves validator non-null, so this test is true only when no name
        // matched.
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    /**
     * Extends the superclass's collection in place with 31 names, in field declaration order, and
     * returns that same collection. How a name already present is treated depends on the
     * collection type the superclass returns. The list covers every property with a getter here,
     * including those without a validator.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("attachedExternalActivityId");
        result.add("inputParameterMapping");
        result.add("outputParameterMapping");
        result.add("sendToType");
        result.add("sendTo");
        result.add("sendToAdHocUserGroupVariableBinding");
        result.add("routingPolicy");
        result.add("taskRouting");
        result.add("dueDateType");
        result.add("dueDateTime");
        result.add("dueDateTimeResolution");
        result.add("dueDateTimeTOD");
        result.add("dueDateCustom");
        result.add("priorityType");
        result.add("priority");
        result.add("priorityExpression");
        result.add("subject");
        result.add("narrative");
        result.add("attachmentFileNames");
        result.add("forceSend");
        result.add("cleanExecutionContext");
        result.add("noTask");
        result.add("timeSchedule");
        result.add("timeScheduleType");
        result.add("timeScheduleExpression");
        result.add("timeZone");
        result.add("timeZoneType");
        result.add("timeZoneExpression");
        result.add("holidaySchedule");
        result.add("holidayScheduleType");
        result.add("holidayScheduleExpression");
        return result;
    }

    /**
     * Maps each name from getPropertyNames to its getter and returns the result, which may be null
     * for the nullable fields. Any other name, including null, goes to the superclass. Arrays are
     * returned as the live internal arrays, not copies.
     */
    public Object getPropertyValue(String propertyName)
    {
        if ("attachedExternalActivityId".equals(propertyName)) {
            return getAttachedExternalActivityId();
        } else if ("inputParameterMapping".equals(propertyName)) {
            return getInputParameterMapping();
        } else if ("outputParameterMapping".equals(propertyName)) {
            return getOutputParameterMapping();
        } else if ("sendToType".equals(propertyName)) {
            return getSendToType();
        } else if ("sendTo".equals(propertyName)) {
            return getSendTo();
        } else if ("sendToAdHocUserGroupVariableBinding".equals(propertyName)) {
            return getSendToAdHocUserGroupVariableBinding();
        } else if ("routingPolicy".equals(propertyName)) {
            return getRoutingPolicy();
        } else if ("taskRouting".equals(propertyName)) {
            return getTaskRouting();
        } else if ("dueDateType".equals(propertyName)) {
            return getDueDateType();
        } else if ("dueDateTime".equals(propertyName)) {
            return getDueDateTime();
        } else if ("dueDateTimeResolution".equals(propertyName)) {
            return getDueDateTimeResolution();
        } else if ("dueDateTimeTOD".equals(propertyName)) {
            return getDueDateTimeTOD();
        } else if ("dueDateCustom".equals(propertyName)) {
            return getDueDateCustom();
        } else if ("priorityType".equals(propertyName)) {
            return getPriorityType();
        } else if ("priority".equals(propertyName)) {
            return getPriority();
        } else if ("priorityExpression".equals(propertyName)) {
            return getPriorityExpression();
        } else if ("subject".equals(propertyName)) {
            return getSubject();
        } else if ("narrative".equals(propertyName)) {
            return getNarrative();
        } else if ("attachmentFileNames".equals(propertyName)) {
            return getAttachmentFileNames();
        } else if ("forceSend".equals(propertyName)) {
            return getForceSend();
        } else if ("cleanExecutionContext".equals(propertyName)) {
            // The two primitive flags become Boolean constants, so the Object result here is TRUE
            // or FALSE, never null.
            return (isCleanExecutionContext()?Boolean.TRUE:Boolean.FALSE);
        } else if ("noTask".equals(propertyName)) {
            return (isNoTask()?Boolean.TRUE:Boolean.FALSE);
        } else if ("timeSchedule".equals(propertyName)) {
            return getTimeSchedule();
        } else if ("timeScheduleType".equals(propertyName)) {
            return getTimeScheduleType();
        } else if ("timeScheduleExpression".equals(propertyName)) {
            return getTimeScheduleExpression();
        } else if ("timeZone".equals(propertyName)) {
            return getTimeZone();
        } else if ("timeZoneType".equals(propertyName)) {
            return getTimeZoneType();
        } else if ("timeZoneExpression".equals(propertyName)) {
            return getTimeZoneExpression();
        } else if ("holidaySchedule".equals(propertyName)) {
            return getHolidaySchedule();
        } else if ("holidayScheduleType".equals(propertyName)) {
            return getHolidayScheduleType();
        } else if ("holidayScheduleExpression".equals(propertyName)) {
            return getHolidayScheduleExpression();
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Casts the value to the field's type and calls the matching setter, so a change made this way
     * fires the same property-change event as a direct call. Returns true for every name handled
     * here and otherwise whatever the superclass returns. A value of the wrong runtime type throws
     * ClassCastException. The Reference and ID casts check only the raw type, so a reference of
     * another POType is not rejected here.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("attachedExternalActivityId".equals(propertyName)) {
            setAttachedExternalActivityId((Reference<POType.ExternalActivity> ) propertyValue);
        } else if ("inputParameterMapping".equals(propertyName)) {
            setInputParameterMapping((BPDExternalActivityParameterMapping[] ) propertyValue );
        } else if ("outputParameterMapping".equals(propertyName)) {
            setOutputParameterMapping((BPDExternalActivityParameterMapping[] ) propertyValue );
        } else if ("sendToType".equals(propertyName)) {
            setSendToType((Integer) propertyValue);
        } else if ("sendTo".equals(propertyName)) {
            setSendTo((String) propertyValue);
        } else if ("sendToAdHocUserGroupVariableBinding".equals(propertyName)) {
            setSendToAdHocUserGroupVariableBinding((String) propertyValue);
        } else if ("taskRouting".equals(propertyName)) {
            setTaskRouting((Integer) propertyValue);
        } else if ("dueDateType".equals(propertyName)) {
            setDueDateType((Integer) propertyValue);
        } else if ("dueDateTime".equals(propertyName)) {
            setDueDateTime((String) propertyValue);
        } else if ("dueDateTimeResolution".equals(propertyName)) {
            setDueDateTimeResolution((Integer) propertyValue);
        } else if ("dueDateTimeTOD".equals(propertyName)) {
            setDueDateTimeTOD((String) propertyValue);
        } else if ("dueDateCustom".equals(propertyName)) {
            setDueDateCustom((String) propertyValue);
        } else if ("priorityType".equals(propertyName)) {
            setPriorityType((Integer) propertyValue);
        } else if ("priority".equals(propertyName)) {
            setPriority((ID<POType.Priority> ) propertyValue);
        } else if ("priorityExpression".equals(propertyName)) {
            setPriorityExpression((String) propertyValue);
        } else if ("subject".equals(propertyName)) {
            setSubject((String) propertyValue);
        } else if ("narrative".equals(propertyName)) {
            setNarrative((String) propertyValue);
        } else if ("attachmentFileNames".equals(propertyName)) {
            // Array values are stored as given, so the caller and this object then share one
            // array.
            setAttachmentFileNames((String[] ) propertyValue );
        } else if ("forceSend".equals(propertyName)) {
            setForceSend((Boolean) propertyValue);
        } else if ("cleanExecutionContext".equals(propertyName)) {
            // The Boolean cast is unboxed into the boolean parameter, so a null value throws
            // NullPointerException here, whereas forceSend accepts null.
            setCleanExecutionContext((Boolean) propertyValue);
        } else if ("noTask".equals(propertyName)) {
            setNoTask((Boolean) propertyValue);
        } else if ("timeSchedule".equals(propertyName)) {
            setTimeSchedule((String) propertyValue);
        } else if ("timeScheduleType".equals(propertyName)) {
            setTimeScheduleType((Integer) propertyValue);
        } else if ("timeScheduleExpression".equals(propertyName)) {
            setTimeScheduleExpression((String) propertyValue);
        } else if ("timeZone".equals(propertyName)) {
            setTimeZone((String) propertyValue);
        } else if ("timeZoneType".equals(propertyName)) {
            setTimeZoneType((Integer) propertyValue);
        } else if ("timeZoneExpression".equals(propertyName)) {
            setTimeZoneExpression((String) propertyValue);
        } else if ("holidaySchedule".equals(propertyName)) {
            setHolidaySchedule((String) propertyValue);
        } else if ("holidayScheduleType".equals(propertyName)) {
            setHolidayScheduleType((Integer) propertyValue);
        } else if ("holidayScheduleExpression".equals(propertyName)) {
            setHolidayScheduleExpression((String) propertyValue);
        } else {
            // Only names without a branch above reach this call. Its result is returned unchanged
            // rather than forced to true.
            return super.setPropertyValue(propertyName, propertyValue);
        }
        return true;
    }

    public Reference<POType.ExternalActivity> getAttachedExternalActivityId()
    {
        return attachedExternalActivityId;
    }

    /**
     * Reads the old value before overwriting so the event carries both; every setter below follows
     * the same order.
     */
    public void setAttachedExternalActivityId(Reference<POType.ExternalActivity> attachedExternalActivityId)
    {
        Reference oldValue = getAttachedExternalActivityId();
        this.attachedExternalActivityId = attachedExternalActivityId;
        firePropertyChange("attachedExternalActivityId", oldValue, attachedExternalActivityId);
    }

    public BPDExternalActivityParameterMapping[] getInputParameterMapping()
    {
        return inputParameterMapping;
    }

    /**
     * Reads one slot of the live array; an index outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public BPDExternalActivityParameterMapping getInputParameterMapping(int index)
    {
        return inputParameterMapping[index];
    }

    /**
     * Protected, so code outside this package and its subclasses replaces the whole mapping array
     * only through setPropertyValue. The array is stored without copying, and the event's old
     * value is the previous array object itself.
     */
    protected void setInputParameterMapping(BPDExternalActivityParameterMapping[] inputParameterMapping)
    {
        BPDExternalActivityParameterMapping[] oldValue = getInputParameterMapping();
        this.inputParameterMapping = inputParameterMapping;
        firePropertyChange("inputParameterMapping", oldValue, inputParameterMapping);
    }

    protected void setInputParameterMapping(int index, BPDExternalActivityParameterMapping inputParameterMapping)
            throws BpmnException
    {
        // A copy of the array is taken before the slot is written, because the write changes the
        // shared array in place. The event's new value is the whole array, so old and new have
        // the same shape. An index outside the array throws
        // ArrayIndexOutOfBoundsException once the copy has been made.
        BPDExternalActivityParameterMapping[] oldValue = new BPDExternalActivityParameterMapping[getInputParameterMapping().length];
        System.arraycopy(this.inputParameterMapping, 0, oldValue, 0, this.inputParameterMapping.length);
        this.inputParameterMapping[index] = inputParameterMapping;
        firePropertyChange("inputParameterMapping", oldValue, this.inputParameterMapping);
    }

    public BPDExternalActivityParameterMapping[] getOutputParameterMapping()
    {
        return outputParameterMapping;
    }

    public BPDExternalActivityParameterMapping getOutputParameterMapping(int index)
    {
        return outputParameterMapping[index];
    }

    /**
     * Same behaviour as setInputParameterMapping, applied to the output array.
     */
    protected void setOutputParameterMapping(BPDExternalActivityParameterMapping[] outputParameterMapping)
    {
        BPDExternalActivityParameterMapping[] oldValue = getOutputParameterMapping();
        this.outputParameterMapping = outputParameterMapping;
        firePropertyChange("outputParameterMapping", oldValue, outputParameterMapping);
    }

    protected void setOutputParameterMapping(int index, BPDExternalActivityParameterMapping outputParameterMapping)
            throws BpmnException
    {
        // Same in-place update as the indexed input setter: the copy keeps the old contents, and
        // the event carries the array as both old and new.
        BPDExternalActivityParameterMapping[] oldValue = new BPDExternalActivityParameterMapping[getOutputParameterMapping().length];
        System.arraycopy(this.outputParameterMapping, 0, oldValue, 0, this.outputParameterMapping.length);
        this.outputParameterMapping[index] = outputParameterMapping;
        firePropertyChange("outputParameterMapping", oldValue, this.outputParameterMapping);
    }

    public Integer getSendToType()
    {
        return sendToType;
    }

    /**
     * Stores any Integer, including null, without consulting the validator from
     * getPropertyValidator. sendToTypeToXML then skips a null. Written and read back into a fresh
     * object, the value becomes the default 1 again.
     */
    public void setSendToType(Integer sendToType)
    {
        Integer oldValue = getSendToType();
        this.sendToType = sendToType;
        firePropertyChange("sendToType", oldValue, sendToType);
    }

    public String getSendTo()
    {
        return sendTo;
    }

    /**
     * Null is allowed and clears the value. sendToToXML then omits the element, and sendToFromXML
     * leaves the field as it was.
     */
    public void setSendTo(String sendTo)
    {
        String oldValue = getSendTo();
        this.sendTo = sendTo;
        firePropertyChange("sendTo", oldValue, sendTo);
    }

    public String getSendToAdHocUserGroupVariableBinding()
    {
        return sendToAdHocUserGroupVariableBinding;
    }

    public void setSendToAdHocUserGroupVariableBinding(String sendToAdHocUserGroupVariableBinding)
    {
        String oldValue = getSendToAdHocUserGroupVariableBinding();
        this.sendToAdHocUserGroupVariableBinding = sendToAdHocUserGroupVariableBinding;
        firePropertyChange("sendToAdHocUserGroupVariableBinding", oldValue, sendToAdHocUserGroupVariableBinding);
    }

    /**
     * Returns the field as is. It stays null unless assigned, and clone replaces it with a copy
     * when non-null.
     */
    public TaskRoutingPolicy getRoutingPolicy()
    {
        return routingPolicy;
    }

    public Integer getTaskRouting()
    {
        return taskRouting;
    }

    /**
     * taskRouting is an Integer held separately from routingPolicy; setting one does not touch the
     * other.
     */
    public void setTaskRouting(Integer taskRouting)
    {
        Integer oldValue = getTaskRouting();
        this.taskRouting = taskRouting;
        firePropertyChange("taskRouting", oldValue, taskRouting);
    }

    public Integer getDueDateType()
    {
        return dueDateType;
    }

    public void setDueDateType(Integer dueDateType)
    {
        Integer oldValue = getDueDateType();
        this.dueDateType = dueDateType;
        firePropertyChange("dueDateType", oldValue, dueDateType);
    }

    public String getDueDateTime()
    {
        return dueDateTime;
    }

    /**
     * dueDateTime is kept as text, not a number, so any string is stored unparsed.
     * dueDateTimeResolution is a separate Integer set independently.
     */
    public void setDueDateTime(String dueDateTime)
    {
        String oldValue = getDueDateTime();
        this.dueDateTime = dueDateTime;
        firePropertyChange("dueDateTime", oldValue, dueDateTime);
    }

    public Integer getDueDateTimeResolution()
    {
        return dueDateTimeResolution;
    }

    public void setDueDateTimeResolution(Integer dueDateTimeResolution)
    {
        Integer oldValue = getDueDateTimeResolution();
        this.dueDateTimeResolution = dueDateTimeResolution;
        firePropertyChange("dueDateTimeResolution", oldValue, dueDateTimeResolution);
    }

    public String getDueDateTimeTOD()
    {
        return dueDateTimeTOD;
    }

    /**
     * Stored as text with no format check in this setter; the default is "00:00".
     */
    public void setDueDateTimeTOD(String dueDateTimeTOD)
    {
        String oldValue = getDueDateTimeTOD();
        this.dueDateTimeTOD = dueDateTimeTOD;
        firePropertyChange("dueDateTimeTOD", oldValue, dueDateTimeTOD);
    }

    public String getDueDateCustom()
    {
        return dueDateCustom;
    }

    public void setDueDateCustom(String dueDateCustom)
    {
        String oldValue = getDueDateCustom();
        this.dueDateCustom = dueDateCustom;
        firePropertyChange("dueDateCustom", oldValue, dueDateCustom);
    }

    public Integer getPriorityType()
    {
        return priorityType;
    }

    /**
     * priorityType, priority and priorityExpression are independent fields, and setting one never
     * clears or adjusts the others.
     */
    public void setPriorityType(Integer priorityType)
    {
        Integer oldValue = getPriorityType();
        this.priorityType = priorityType;
        firePropertyChange("priorityType", oldValue, priorityType);
    }

    public ID<POType.Priority> getPriority()
    {
        return priority;
    }

    /**
     * Accepts null, in which case priorityToXML writes no priority element.
     */
    public void setPriority(ID<POType.Priority> priority)
    {
        ID oldValue = getPriority();
        this.priority = priority;
        firePropertyChange("priority", oldValue, priority);
    }

    public String getPriorityExpression()
    {
        return priorityExpression;
    }

    public void setPriorityExpression(String priorityExpression)
    {
        String oldValue = getPriorityExpression();
        this.priorityExpression = priorityExpression;
        firePropertyChange("priorityExpression", oldValue, priorityExpression);
    }

    public String getSubject()
    {
        return subject;
    }

    /**
     * A null subject removes the subject element from the next XML write.
     */
    public void setSubject(String subject)
    {
        String oldValue = getSubject();
        this.subject = subject;
        firePropertyChange("subject", oldValue, subject);
    }

    public String getNarrative()
    {
        return narrative;
    }

    public void setNarrative(String narrative)
    {
        String oldValue = getNarrative();
        this.narrative = narrative;
        firePropertyChange("narrative", oldValue, narrative);
    }

    public String[] getAttachmentFileNames()
    {
        return attachmentFileNames;
    }

    public String getAttachmentFileNames(int index)
    {
        return attachmentFileNames[index];
    }

    /**
     * Stores the given array itself. A null is accepted here but makes attachmentFileNamesToXML
     * and the indexed getter throw NullPointerException later.
     */
    public void setAttachmentFileNames(String[] attachmentFileNames)
    {
        String[] oldValue = getAttachmentFileNames();
        this.attachmentFileNames = attachmentFileNames;
        firePropertyChange("attachmentFileNames", oldValue, attachmentFileNames);
    }

    /**
     * Public, unlike the indexed mapping setters. It changes the live array in place, so an array
     * earlier returned by getAttachmentFileNames also shows the new entry.
     */
    public void setAttachmentFileNames(int index, String attachmentFileNames)
            throws BpmnException
    {
        // The array is copied before the in-place write. For example, with ["a","b"] and index 1
        // set to "c", the old value is ["a","b"] and the new value reported is ["a","c"].
        String[] oldValue = new String[getAttachmentFileNames().length];
        System.arraycopy(this.attachmentFileNames, 0, oldValue, 0, this.attachmentFileNames.length);
        this.attachmentFileNames[index] = attachmentFileNames;
        firePropertyChange("attachmentFileNames", oldValue, this.attachmentFileNames);
    }

    public Boolean getForceSend()
    {
        return forceSend;
    }

    /**
     * Accepts null as a third state besides TRUE and FALSE. forceSendToXML then omits the element,
     * and forceSendFromXML turns that absence into FALSE.
     */
    public void setForceSend(Boolean forceSend)
    {
        Boolean oldValue = getForceSend();
        this.forceSend = forceSend;
        firePropertyChange("forceSend", oldValue, forceSend);
    }

    public boolean isCleanExecutionContext()
    {
        return cleanExecutionContext;
    }

    /**
     * Takes a primitive, so the flag cannot be cleared to null; the event still reports old and
     * new values.
     */
    public void setCleanExecutionContext(boolean cleanExecutionContext)
    {
        boolean oldValue = isCleanExecutionContext();
        this.cleanExecutionContext = cleanExecutionContext;
        firePropertyChange("cleanExecutionContext", oldValue, cleanExecutionContext);
    }

    public boolean isNoTask()
    {
        return noTask;
    }

    /**
     * Same primitive rule as setCleanExecutionContext; noTask can only be true or false.
     */
    public void setNoTask(boolean noTask)
    {
        boolean oldValue = isNoTask();
        this.noTask = noTask;
        firePropertyChange("noTask", oldValue, noTask);
    }

    public String getTimeSchedule()
    {
        return timeSchedule;
    }

    /**
     * The default "(use default)" string is written to XML like any other non-null value; only
     * null suppresses the element.
     */
    public void setTimeSchedule(String timeSchedule)
    {
        String oldValue = getTimeSchedule();
        this.timeSchedule = timeSchedule;
        firePropertyChange("timeSchedule", oldValue, timeSchedule);
    }

    public Integer getTimeScheduleType()
    {
        return timeScheduleType;
    }

    public void setTimeScheduleType(Integer timeScheduleType)
    {
        Integer oldValue = getTimeScheduleType();
        this.timeScheduleType = timeScheduleType;
        firePropertyChange("timeScheduleType", oldValue, timeScheduleType);
    }

    public String getTimeScheduleExpression()
    {
        return timeScheduleExpression;
    }

    public void setTimeScheduleExpression(String timeScheduleExpression)
    {
        String oldValue = getTimeScheduleExpression();
        this.timeScheduleExpression = timeScheduleExpression;
        firePropertyChange("timeScheduleExpression", oldValue, timeScheduleExpression);
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        String oldValue = getTimeZone();
        this.timeZone = timeZone;
        firePropertyChange("timeZone", oldValue, timeZone);
    }

    public Integer getTimeZoneType()
    {
        return timeZoneType;
    }

    public void setTimeZoneType(Integer timeZoneType)
    {
        Integer oldValue = getTimeZoneType();
        this.timeZoneType = timeZoneType;
        firePropertyChange("timeZoneType", oldValue, timeZoneType);
    }

    public String getTimeZoneExpression()
    {
        return timeZoneExpression;
    }

    public void setTimeZoneExpression(String timeZoneExpression)
    {
        String oldValue = getTimeZoneExpression();
        this.timeZoneExpression = timeZoneExpression;
        firePropertyChange("timeZoneExpression", oldValue, timeZoneExpression);
    }

    public String getHolidaySchedule()
    {
        return holidaySchedule;
    }

    public void setHolidaySchedule(String holidaySchedule)
    {
        String oldValue = getHolidaySchedule();
        this.holidaySchedule = holidaySchedule;
        firePropertyChange("holidaySchedule", oldValue, holidaySchedule);
    }

    public Integer getHolidayScheduleType()
    {
        return holidayScheduleType;
    }

    public void setHolidayScheduleType(Integer holidayScheduleType)
    {
        Integer oldValue = getHolidayScheduleType();
        this.holidayScheduleType = holidayScheduleType;
        firePropertyChange("holidayScheduleType", oldValue, holidayScheduleType);
    }

    public String getHolidayScheduleExpression()
    {
        return holidayScheduleExpression;
    }

    public void setHolidayScheduleExpression(String holidayScheduleExpression)
    {
        String oldValue = getHolidayScheduleExpression();
        this.holidayScheduleExpression = holidayScheduleExpression;
        firePropertyChange("holidayScheduleExpression", oldValue, holidayScheduleExpression);
    }

    /**
     * Lets the superclass write its properties first, then appends one child element per property
     * in this fixed order. The document order of these children follows the call order. The
     * parameter mappings and routing policy are not written here; the visitChildren methods handle
     * them.
     */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);
        attachedExternalActivityIdToXML(element);
        sendToTypeToXML(element);
        sendToToXML(element);
        sendToAdHocUserGroupVariableBindingToXML(element);
        taskRoutingToXML(element);
        dueDateTypeToXML(element);
        dueDateTimeToXML(element);
        dueDateTimeResolutionToXML(element);
        dueDateTimeTODToXML(element);
        dueDateCustomToXML(element);
        priorityTypeToXML(element);
        priorityToXML(element);
        priorityExpressionToXML(element);
        subjectToXML(element);
        narrativeToXML(element);
        attachmentFileNamesToXML(element);
        forceSendToXML(element);
        cleanExecutionContextToXML(element);
        noTaskToXML(element);
        timeScheduleToXML(element);
        timeScheduleTypeToXML(element);
        timeScheduleExpressionToXML(element);
        timeZoneToXML(element);
        timeZoneTypeToXML(element);
        timeZoneExpressionToXML(element);
        holidayScheduleToXML(element);
        holidayScheduleTypeToXML(element);
        holidayScheduleExpressionToXML(element);
    }

    /**
     * Each writer follows one pattern: read through the getter, skip a null, otherwise create a
     * child named after the property, let XMLHelper.toXML fill it and append it to the parent.
     * Because the getter is used, a subclass override of the getter changes what is written.
     */
    protected void attachedExternalActivityIdToXML(Element parent)
    {
        Reference value = getAttachedExternalActivityId();
        if (value != null) {
            Element element = new Element("attachedExternalActivityId");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void sendToTypeToXML(Element parent)
    {
        Integer value = getSendToType();
        if (value != null) {
            Element element = new Element("sendToType");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void sendToToXML(Element parent)
    {
        String value = getSendTo();
        if (value != null) {
            Element element = new Element("sendTo");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void sendToAdHocUserGroupVariableBindingToXML(Element parent)
    {
        String value = getSendToAdHocUserGroupVariableBinding();
        if (value != null) {
            Element element = new Element("sendToAdHocUserGroupVariableBinding");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void taskRoutingToXML(Element parent)
    {
        Integer value = getTaskRouting();
        if (value != null) {
            Element element = new Element("taskRouting");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void dueDateTypeToXML(Element parent)
    {
        Integer value = getDueDateType();
        if (value != null) {
            Element element = new Element("dueDateType");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void dueDateTimeToXML(Element parent)
    {
        String value = getDueDateTime();
        if (value != null) {
            Element element = new Element("dueDateTime");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void dueDateTimeResolutionToXML(Element parent)
    {
        Integer value = getDueDateTimeResolution();
        if (value != null) {
            Element element = new Element("dueDateTimeResolution");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void dueDateTimeTODToXML(Element parent)
    {
        String value = getDueDateTimeTOD();
        if (value != null) {
            Element element = new Element("dueDateTimeTOD");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void dueDateCustomToXML(Element parent)
    {
        String value = getDueDateCustom();
        if (value != null) {
            Element element = new Element("dueDateCustom");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void priorityTypeToXML(Element parent)
    {
        Integer value = getPriorityType();
        if (value != null) {
            Element element = new Element("priorityType");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void priorityToXML(Element parent)
    {
        ID value = getPriority();
        if (value != null) {
            Element element = new Element("priority");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void priorityExpressionToXML(Element parent)
    {
        String value = getPriorityExpression();
        if (value != null) {
            Element element = new Element("priorityExpression");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void subjectToXML(Element parent)
    {
        String value = getSubject();
        if (value != null) {
            Element element = new Element("subject");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void narrativeToXML(Element parent)
    {
        String value = getNarrative();
        if (value != null) {
            Element element = new Element("narrative");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    /**
     * Tests the length instead of null, so an empty array writes nothing and a null array throws
     * NullPointerException. The reader keeps the current array when the child is absent. An empty
     * array written out and read into an object that already has names therefore leaves those
     * names in place.
     */
    protected void attachmentFileNamesToXML(Element parent)
    {
        String[] value = getAttachmentFileNames();
        if (value.length > 0) {
            Element element = new Element("attachmentFileNames");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    /**
     * Written for TRUE and FALSE alike; only null is skipped.
     */
    protected void forceSendToXML(Element parent)
    {
        Boolean value = getForceSend();
        if (value != null) {
            Element element = new Element("forceSend");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    /**
     * Written only when true. False needs no element because cleanExecutionContextFromXML resets
     * the field to false when the child is missing, so both values round-trip.
     */
    protected void cleanExecutionContextToXML(Element parent)
    {
        boolean value = isCleanExecutionContext();
        if (value) {
            Element element = new Element("cleanExecutionContext");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    /**
     * Same true-only rule as cleanExecutionContext, paired with the reset to false in
     * noTaskFromXML.
     */
    protected void noTaskToXML(Element parent)
    {
        boolean value = isNoTask();
        if (value) {
            Element element = new Element("noTask");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void timeScheduleToXML(Element parent)
    {
        String value = getTimeSchedule();
        if (value != null) {
            Element element = new Element("timeSchedule");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void timeScheduleTypeToXML(Element parent)
    {
        Integer value = getTimeScheduleType();
        if (value != null) {
            Element element = new Element("timeScheduleType");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void timeScheduleExpressionToXML(Element parent)
    {
        String value = getTimeScheduleExpression();
        if (value != null) {
            Element element = new Element("timeScheduleExpression");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void timeZoneToXML(Element parent)
    {
        String value = getTimeZone();
        if (value != null) {
            Element element = new Element("timeZone");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void timeZoneTypeToXML(Element parent)
    {
        Integer value = getTimeZoneType();
        if (value != null) {
            Element element = new Element("timeZoneType");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void timeZoneExpressionToXML(Element parent)
    {
        String value = getTimeZoneExpression();
        if (value != null) {
            Element element = new Element("timeZoneExpression");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void holidayScheduleToXML(Element parent)
    {
        String value = getHolidaySchedule();
        if (value != null) {
            Element element = new Element("holidaySchedule");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void holidayScheduleTypeToXML(Element parent)
    {
        Integer value = getHolidayScheduleType();
        if (value != null) {
            Element element = new Element("holidayScheduleType");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    protected void holidayScheduleExpressionToXML(Element parent)
    {
        String value = getHolidayScheduleExpression();
        if (value != null) {
            Element element = new Element("holidayScheduleExpression");
            XMLHelper.toXML(element, value);
            parent.addContent( element );
        }
    }

    /**
     * Runs the superclass first, then one reader per property in the same order as
     * propertiesToXML. Readers assign fields directly, so no property-change event fires and no
     * validator is consulted. A BpmnException from any reader stops the sequence and leaves the
     * fields read before it already updated. Mappings and routing policy are not read here.
     */
    public void propertiesFromXML(Element element)
            throws BpmnException
    {
        super.propertiesFromXML(element);
        attachedExternalActivityIdFromXML(element);
        sendToTypeFromXML(element);
        sendToFromXML(element);
        sendToAdHocUserGroupVariableBindingFromXML(element);
        taskRoutingFromXML(element);
        dueDateTypeFromXML(element);
        dueDateTimeFromXML(element);
        dueDateTimeResolutionFromXML(element);
        dueDateTimeTODFromXML(element);
        dueDateCustomFromXML(element);
        priorityTypeFromXML(element);
        priorityFromXML(element);
        priorityExpressionFromXML(element);
        subjectFromXML(element);
        narrativeFromXML(element);
        attachmentFileNamesFromXML(element);
        forceSendFromXML(element);
        cleanExecutionContextFromXML(element);
        noTaskFromXML(element);
        timeScheduleFromXML(element);
        timeScheduleTypeFromXML(element);
        timeScheduleExpressionFromXML(element);
        timeZoneFromXML(element);
        timeZoneTypeFromXML(element);
        timeZoneExpressionFromXML(element);
        holidayScheduleFromXML(element);
        holidayScheduleTypeFromXML(element);
        holidayScheduleExpressionFromXML(element);
    }

    /**
     * Each reader takes the first child of the given name through JDOM getChild and ignores any
     * further ones. A missing child leaves the field unchanged, except in the three readers for
     * forceSend, cleanExecutionContext and noTask, which reset their field.
     */
    protected void attachedExternalActivityIdFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("attachedExternalActivityId");
        if (child != null) {
            // The reference is read with POType.ExternalActivity as its type, matching the field's
            // generic type.
            attachedExternalActivityId = XMLHelper.referenceFromXML(POType.ExternalActivity, child);
        }
    }

    protected void sendToTypeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("sendToType");
        if (child != null) {
            // Replaces the field only when the child exists. Otherwise the constructor default 1,
            // or a value set earlier, stays.
            sendToType = XMLHelper.integerFromXML(child);
        }
    }

    protected void sendToFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("sendTo");
        if (child != null) {
            sendTo = XMLHelper.stringFromXML(child);
        }
    }

    protected void sendToAdHocUserGroupVariableBindingFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("sendToAdHocUserGroupVariableBinding");
        if (child != null) {
            sendToAdHocUserGroupVariableBinding = XMLHelper.stringFromXML(child);
        }
    }

    protected void taskRoutingFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("taskRouting");
        if (child != null) {
            taskRouting = XMLHelper.integerFromXML(child);
        }
    }

    protected void dueDateTypeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("dueDateType");
        if (child != null) {
            dueDateType = XMLHelper.integerFromXML(child);
        }
    }

    protected void dueDateTimeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("dueDateTime");
        if (child != null) {
            dueDateTime = XMLHelper.stringFromXML(child);
        }
    }

    protected void dueDateTimeResolutionFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("dueDateTimeResolution");
        if (child != null) {
            dueDateTimeResolution = XMLHelper.integerFromXML(child);
        }
    }

    protected void dueDateTimeTODFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("dueDateTimeTOD");
        if (child != null) {
            dueDateTimeTOD = XMLHelper.stringFromXML(child);
        }
    }

    protected void dueDateCustomFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("dueDateCustom");
        if (child != null) {
            dueDateCustom = XMLHelper.stringFromXML(child);
        }
    }

    protected void priorityTypeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("priorityType");
        if (child != null) {
            priorityType = XMLHelper.integerFromXML(child);
        }
    }

    protected void priorityFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("priority");
        if (child != null) {
            // Read as an ID typed with POType.Priority, the counterpart of priorityToXML writing
            // the ID.
            priority = XMLHelper.idFromXML(POType.Priority, child);
        }
    }

    protected void priorityExpressionFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("priorityExpression");
        if (child != null) {
            priorityExpression = XMLHelper.stringFromXML(child);
        }
    }

    protected void subjectFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("subject");
        if (child != null) {
            subject = XMLHelper.stringFromXML(child);
        }
    }

    protected void narrativeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("narrative");
        if (child != null) {
            narrative = XMLHelper.stringFromXML(child);
        }
    }

    protected void attachmentFileNamesFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("attachmentFileNames");
        if (child != null) {
            // Replaces the whole array with the one built from the child. A missing child keeps
            // the current array, so an absent element does not clear earlier names.
            attachmentFileNames = XMLHelper.stringArrayFromXML(child);
        }
    }

    protected void forceSendFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("forceSend");
        if (child != null) {
            // Uses BooleanFromXML, which yields a Boolean object, whereas the two flags below use
            // booleanFromXML for a primitive.
            forceSend = XMLHelper.BooleanFromXML(child);
        } else {
            // Absence means FALSE here even though the field's initializer is TRUE. For example, a
            // new object holds TRUE, but after reading an element without a forceSend child it
            // holds FALSE.
            forceSend = Boolean.FALSE;
        }
    }

    protected void cleanExecutionContextFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("cleanExecutionContext");
        if (child != null) {
            cleanExecutionContext = XMLHelper.booleanFromXML(child);
        } else {
            // The reset matters when this runs on an object whose flag is already true. XML
            // written while the flag was false has no child, and this branch brings the field back
            // to false.
            cleanExecutionContext = false;
        }
    }

    protected void noTaskFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("noTask");
        if (child != null) {
            noTask = XMLHelper.booleanFromXML(child);
        } else {
            // Same reset-on-absence rule as cleanExecutionContext.
            noTask = false;
        }
    }

    protected void timeScheduleFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("timeSchedule");
        if (child != null) {
            timeSchedule = XMLHelper.stringFromXML(child);
        }
    }

    protected void timeScheduleTypeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("timeScheduleType");
        if (child != null) {
            timeScheduleType = XMLHelper.integerFromXML(child);
        }
    }

    protected void timeScheduleExpressionFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("timeScheduleExpression");
        if (child != null) {
            timeScheduleExpression = XMLHelper.stringFromXML(child);
        }
    }

    protected void timeZoneFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("timeZone");
        if (child != null) {
            timeZone = XMLHelper.stringFromXML(child);
        }
    }

    protected void timeZoneTypeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("timeZoneType");
        if (child != null) {
            timeZoneType = XMLHelper.integerFromXML(child);
        }
    }

    protected void timeZoneExpressionFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("timeZoneExpression");
        if (child != null) {
            timeZoneExpression = XMLHelper.stringFromXML(child);
        }
    }

    protected void holidayScheduleFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("holidaySchedule");
        if (child != null) {
            holidaySchedule = XMLHelper.stringFromXML(child);
        }
    }

    protected void holidayScheduleTypeFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("holidayScheduleType");
        if (child != null) {
            holidayScheduleType = XMLHelper.integerFromXML(child);
        }
    }

    protected void holidayScheduleExpressionFromXML(Element element)
            throws BpmnException
    {
        Element child = element.getChild("holidayScheduleExpression");
        if (child != null) {
            holidayScheduleExpression = XMLHelper.stringFromXML(child);
        }
    }

    /**
     * Runs the superclass's traversal, then visits input mappings, output mappings and the routing
     * policy in that order, each under its role name.
     */
    public void visitChildren(BPDVisitor visitor)
            throws BpmnException
    {
        super.visitChildren(visitor);
        visitInputParameterMapping(visitor);
        visitOutputParameterMapping(visitor);
        visitRoutingPolicy(visitor);
    }

    /**
     * XML-driven counterpart of visitChildren(BPDVisitor), in the same order. Each step matches
     * child elements of the given element against the current objects.
     */
    public void visitChildren(Element element, BPDVisitor visitor)
            throws BpmnException
    {
        super.visitChildren(element, visitor);
        visitInputParameterMapping(element, visitor);
        visitOutputParameterMapping(element, visitor);
        visitRoutingPolicy(element, visitor);
    }

    /**
     * Hands each mapping to the visitor with the role name "inputParameterMapping". Every element
     * must implement BPDVisitorHost or the cast throws ClassCastException, and an empty array
     * visits nothing.
     */
    protected void visitInputParameterMapping(BPDVisitor visitor)
            throws BpmnException
    {
        BPDExternalActivityParameterMapping[] value = getInputParameterMapping();
        if (value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                ((BPDVisitorHost) value[i]).accept("inputParameterMapping", visitor);
            }
        }
    }

    /**
     * Looks up an existing input mapping by id. Returning null makes
     * visitInputParameterMapping(Element, BPDVisitor) create a new node for that child.
     */
    protected abstract BPDExternalActivityParameterMapping getInputParameterMapping(BpmnObjectId paramBpmnObjectId);

    /**
     * Called once for each previously existing input mapping whose id matched no child element.
     */
    protected abstract void removeInputParameterMapping(BpmnObjectId paramBpmnObjectId);

    /**
     * Builds the node for a child element that has no matching mapping; the caller immediately
     * lets it accept that child.
     */
    protected abstract BPDVisitorHost createForRestoreInputParameterMapping(BPDObjectIdImpl paramBPDObjectIdImpl, Element paramElement)
            throws BpmnException;

    /**
     * Reconciles the current input mappings with the inputParameterMapping children of element.
     * For each child it derives an object id, then updates the matching mapping or restores a new
     * one. Afterwards it removes every mapping whose id no child named. For example, with existing
     * mappings A and B and children for A and C, A is updated, C is created and B is removed.
     */
    protected void visitInputParameterMapping(Element element, BPDVisitor visitor)
            throws BpmnException
    {
        // A snapshot of the ids present before reconciliation. Ids are struck off as children
        // match them, leaving only those to delete.
        Set existingIds = getIdsOfExistingObjects(getInputParameterMapping());
        List children = element.getChildren("inputParameterMapping");
        // With no such children nothing happens at all: existing mappings are kept rather than
        // removed, and the visitor's parent element is not touched.
        if (!(children.isEmpty()))
        {
            for (int i = 0; i < children.size(); ++i)
            {
                Element child = (Element) children.get(i);
                // The visitor's parent is set to the child before accept, so nested visits see it.
                // It is restored only after the loop, so an exception midway leaves it pointing at
                // a child.
                visitor.setParentElement(child);
                // The id comes from the superclass and is used both for the lookup and, when
                // nothing is found, for the restored node.
                BPDObjectIdImpl objectId = getOrCreateObjectId(child);
                BPDExternalActivityParameterMapping inputParameterMapping = getInputParameterMapping(objectId);
                if (inputParameterMapping != null) {
                    // Removing the id marks this mapping as still present, so the cleanup loop
                    // keeps it.
                    existingIds.remove(inputParameterMapping.getBpmnId());
                    ((BPDVisitorHost) inputParameterMapping).accept(child, visitor);
                } else {
                    BPDVisitorHost node = createForRestoreInputParameterMapping(objectId, child);
                    node.accept(child, visitor);
                }

            }

            // Removals happen after the loop, so deletions cannot affect the id lookups for later
            // children.
            Iterator iterator = existingIds.iterator();
            while (iterator.hasNext()) {
                BpmnObjectId objectId = (BpmnObjectId) iterator.next();
                removeInputParameterMapping(objectId);
            }

            // Restores the original element as the visitor's parent for whatever the caller visits
            // next.
            visitor.setParentElement(element);
        }
    }

    /**
     * Output counterpart of visitInputParameterMapping(BPDVisitor), using the role name
     * "outputParameterMapping" and the same BPDVisitorHost cast.
     */
    protected void visitOutputParameterMapping(BPDVisitor visitor)
            throws BpmnException
    {
        BPDExternalActivityParameterMapping[] value = getOutputParameterMapping();
        if (value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                ((BPDVisitorHost) value[i]).accept("outputParameterMapping", visitor);
            }
        }
    }

    /**
     * Looks up an output mapping by id. Null means none exists, and one is restored from the
     * child.
     */
    protected abstract BPDExternalActivityParameterMapping getOutputParameterMapping(BpmnObjectId paramBpmnObjectId);

    /**
     * Called for output mappings whose ids no outputParameterMapping child matched.
     */
    protected abstract void removeOutputParameterMapping(BpmnObjectId paramBpmnObjectId);

    protected abstract BPDVisitorHost createForRestoreOutputParameterMapping(BPDObjectIdImpl paramBPDObjectIdImpl, Element paramElement)
            throws BpmnException;

    /**
     * Same reconciliation as the input variant, over outputParameterMapping children and the
     * output array. With no such children, the existing output mappings stay.
     */
    protected void visitOutputParameterMapping(Element element, BPDVisitor visitor)
            throws BpmnException
    {
        Set existingIds = getIdsOfExistingObjects(getOutputParameterMapping());
        List children = element.getChildren("outputParameterMapping");
        if (!(children.isEmpty()))
        {
            for (int i = 0; i < children.size(); ++i)
            {
                Element child = (Element) children.get(i);
                visitor.setParentElement(child);
                BPDObjectIdImpl objectId = getOrCreateObjectId(child);
                BPDExternalActivityParameterMapping outputParameterMapping = getOutputParameterMapping(objectId);
                if (outputParameterMapping != null) {
                    existingIds.remove(outputParameterMapping.getBpmnId());
                    ((BPDVisitorHost) outputParameterMapping).accept(child, visitor);
                } else {
                    BPDVisitorHost node = createForRestoreOutputParameterMapping(objectId, child);
                    node.accept(child, visitor);
                }

            }

            Iterator iterator = existingIds.iterator();
            while (iterator.hasNext()) {
                BpmnObjectId objectId = (BpmnObjectId) iterator.next();
                removeOutputParameterMapping(objectId);
            }

            visitor.setParentElement(element);
        }
    }

    /**
     * Skips a null routing policy. Otherwise the policy must implement BPDVisitorHost, and it is
     * visited under "routingPolicy".
     */
    protected void visitRoutingPolicy(BPDVisitor visitor)
            throws BpmnException
    {
        TaskRoutingPolicy value = getRoutingPolicy();
        if (value != null) {
            ((BPDVisitorHost) value).accept("routingPolicy", visitor);
        }
    }

    /**
     * Builds a routing-policy node from its element; it is called whenever a routingPolicy child
     * exists.
     */
    protected abstract BPDVisitorHost createForRestoreRoutingPolicy(Element paramElement)
            throws BpmnException;

    /**
     * Unlike the mapping variants, this does no lookup of an existing policy. A routingPolicy
     * child always leads to createForRestoreRoutingPolicy, and only the first such child is used.
     * A missing child leaves the current policy as it is. The visitor's parent is switched to the
     * child for the accept call and set back afterwards.
     */
    protected void visitRoutingPolicy(Element element, BPDVisitor visitor)
            throws BpmnException
    {
        Element child = element.getChild("routingPolicy");
        if (child != null) {
            visitor.setParentElement(child);
            createForRestoreRoutingPolicy(child).accept(child, visitor);
            visitor.setParentElement(element);
        }
    }

    /**
     * Starts from the superclass's field-by-field copy, then clears every cached validator so the
     * copy builds its own, bound to itself rather than to this object.
     */
    public Object clone()
            throws CloneNotSupportedException
    {
        BPDExternalTaskActivityImplAG clone = (BPDExternalTaskActivityImplAG) super.clone();
        clone.sendToTypeValidator = null;
        clone.sendToValidator = null;
        clone.sendToAdHocUserGroupVariableBindingValidator = null;
        clone.taskRoutingValidator = null;
        clone.dueDateTypeValidator = null;
        clone.dueDateTimeValidator = null;
        clone.dueDateTimeResolutionValidator = null;
        clone.dueDateTimeTODValidator = null;
        clone.dueDateCustomValidator = null;
        clone.priorityTypeValidator = null;
        clone.priorityExpressionValidator = null;
        clone.subjectValidator = null;
        clone.narrativeValidator = null;
        clone.forceSendValidator = null;
        clone.cleanExecutionContextValidator = null;
        clone.timeScheduleTypeValidator = null;
        clone.timeScheduleExpressionValidator = null;
        clone.timeZoneTypeValidator = null;
        clone.timeZoneExpressionValidator = null;
        clone.holidayScheduleTypeValidator = null;
        clone.holidayScheduleExpressionValidator = null;
        // Each mapping is cloned into a new array of the same length, so edits to the copy's
        // mappings do not reach the original. Every element must be a BPDBeanPropertiesImpl, and a
        // null slot throws NullPointerException.
        clone.inputParameterMapping = new BPDExternalActivityParameterMapping[this.inputParameterMapping.length];
        for (int i = 0; i < clone.inputParameterMapping.length; i++) {
            clone.inputParameterMapping[i] = ((BPDExternalActivityParameterMapping) ((BPDBeanPropertiesImpl) this.inputParameterMapping[i]).clone());
        }

        // Same per-element copy for the output mappings.
        clone.outputParameterMapping = new BPDExternalActivityParameterMapping[this.outputParameterMapping.length];
        for (int i = 0; i < clone.outputParameterMapping.length; i++) {
            clone.outputParameterMapping[i] = ((BPDExternalActivityParameterMapping) ((BPDBeanPropertiesImpl) this.outputParameterMapping[i]).clone());
        }

        // The routing policy is deep-copied only when set, and it must be a TaskRoutingPolicyImpl.
        // attachmentFileNames is copied as well, so the clone does not share that array with the
        // original.
        if (clone.routingPolicy != null) {
            clone.routingPolicy = ((TaskRoutingPolicy) ((TaskRoutingPolicyImpl) clone.routingPolicy).clone());
        }
        if (attachmentFileNames != null) {
            clone.attachmentFileNames = attachmentFileNames.clone();
        }
        return clone;
    }

    /**
     * Only the attached external activity reference is reported; the other fields add no
     * dependency.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        attachedExternalActivityIdInternalDependency(sourceId, location, l);
    }

    /**
     * Looks up the attached reference in the update map, which relies on Reference equality and
     * hashing. With no attached reference, or one absent from the map, it returns false and
     * changes nothing. Otherwise it returns whatever the subclass update returns.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        Reference key;
        if (this.attachedExternalActivityId != null) {
            key = this.attachedExternalActivityId;
            // containsKey is checked before get, so a key mapped to null still triggers the update
            // and passes it a null replacement.
            if (dependencyUpdates.containsKey(key)) {
                rc = updateDependencyAttachedExternalActivityId(dependencyUpdates.get(key));
            }
        }
        return rc;
    }

    protected void attachedExternalActivityIdInternalDependency(ID sourceId, String location, List<PODependency> l)
    {
        if (this.attachedExternalActivityId != null) {
            // location is concatenated without a separator, so a caller passing "steps/" gets
            // "steps/attachedExternalActivityId". The dependency points at the current reference.
            PODependency dependency = new PODependency(sourceId, location + "attachedExternalActivityId", this.attachedExternalActivityId);
            l.add(dependency);
        }
    }

    /**
     * Applies the replacement reference found for the current one. Its boolean result is returned
     * by updateExternalDependencies as is.
     */
    protected abstract boolean updateDependencyAttachedExternalActivityId(Reference<POType.ExternalActivity> paramReference);
}
