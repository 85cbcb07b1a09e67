/*
 * Holds the editable settings of a task activity (recipient, routing, due date, priority, subject,
 * narrative, attachments, and time schedule, time zone and holiday schedule choices) and exposes
 * them through three paths that must stay in step. The first is named bean access through
 * getPropertyNames, getPropertyValue, setPropertyValue and getPropertyValidator. The second is XML
 * save and load, where propertiesToXML and propertiesFromXML call the superclass and then one
 * helper per property in a fixed order. The third is visitor traversal of the parameter mappings
 * and routing policy. Typed setters fire a change event carrying old and new values, while the XML
 * readers assign fields directly.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDAbstractActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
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
 * Concrete subclasses must supply the lookup, removal and restore-creation hooks for input and
 * output mappings, the routing-policy restore hook and the attached-activity reference update. The
 * validator fields are transient, so after Java deserialization they are null and
 * getPropertyValidator rebuilds them on first request.
 */
public abstract class BPDTaskActivityImplAG extends BPDAbstractActivityImplementation implements Cloneable, Serializable {

    /**
     * Set from XML in this class and changed through updateDependencyAttachedActivityId;
     * setPropertyValue has no branch for this name, so such a call is passed to the superclass. It
     * is the only field reported by internalFindDependencies and updateExternalDependencies.
     */
    protected Reference<POType.TWProcess> attachedActivityId;

    /**
     * Starts as an empty array so that visiting, cloning and the index setters work before any
     * mapping is added. Several methods read .length without a null check, so the field must stay
     * non-null.
     */
    protected BPDActivityParameterMapping[] inputActivityParameterMapping = new BPDActivityParameterMapping[0];

    /**
     * Mirrors the input array and follows the same non-null rule: visiting and clone read its
     * length directly.
     */
    protected BPDActivityParameterMapping[] outputActivityParameterMapping = new BPDActivityParameterMapping[0];

    /**
     * Initial value 1. Because it is non-null, sendToTypeToXML writes it. If it is set to null, no
     * element is written, and loading that XML into a fresh object leaves the initializer's 1 in
     * place, so null does not survive a round trip.
     */
    protected Integer sendToType = 1;

    /**
     * Null by default; while null no sendTo element is written, and a load without one keeps
     * whatever the target object already holds.
     */
    protected String sendTo = null;

    /**
     * Optional binding string; like sendTo, it is omitted from XML while null and left untouched
     * on load when its element is absent.
     */
    protected String sendToAdHocUserGroupVariableBinding = null;

    /**
     * This class has no setter for it. It is read by getPropertyValue, visited, cloned through
     * TaskRoutingPolicyImpl, and created from XML only by visitRoutingPolicy(Element, BPDVisitor),
     * not by propertiesFromXML.
     */
    protected TaskRoutingPolicy routingPolicy;

    /**
     * Initial value 0. It is non-null, so it is always written to XML unless a caller sets it to
     * null.
     */
    protected Integer taskRouting = 0;

    /**
     * Initial value 1. It is kept as an Integer code and written to XML as-is.
     */
    protected Integer dueDateType = 1;

    /**
     * Held as a String, not a number, with initial value "1". Nothing in this class parses or
     * range-checks it; only the string validator can be attached to it.
     */
    protected String dueDateTime = "1";

    /**
     * Initial value 1. It is paired with dueDateTime and stored and serialized independently of
     * it.
     */
    protected Integer dueDateTimeResolution = 1;

    /**
     * Initial value "00:00". Stored as a plain string with no format check in this class.
     */
    protected String dueDateTimeTOD = "00:00";

    /**
     * Null by default, so no dueDateCustom element is produced until a caller sets one.
     */
    protected String dueDateCustom = null;

    /**
     * Initial value 0. It is stored alongside priority and priorityExpression, and this class
     * writes whichever of the three are non-null, whatever this code says.
     */
    protected Integer priorityType = 0;

    /**
     * A typed id, read from XML with POType.Priority. It is null by default and therefore omitted
     * from XML until set. There is no validator branch for it, so getPropertyValidator hands
     * "priority" to the superclass.
     */
    protected ID<POType.Priority> priority = null;

    /**
     * Null by default; written only when set.
     */
    protected String priorityExpression = null;

    /**
     * Null by default; omitted from XML while null.
     */
    protected String subject = null;

    /**
     * Null by default; omitted from XML while null.
     */
    protected String narrative = null;

    /**
     * Starts empty, and attachmentFileNamesToXML writes an element only when the length is above
     * zero. An empty array therefore leaves no trace in XML, and loading keeps the target's
     * current array.
     */
    protected String[] attachmentFileNames = new String[0];

    /**
     * Starts as TRUE for a new object, but forceSendFromXML sets FALSE when the element is absent.
     * An object loaded from XML without a forceSend child therefore reads FALSE, even though a
     * fresh instance reads TRUE.
     */
    protected Boolean forceSend = Boolean.TRUE;

    /**
     * A primitive, so it is never null. It is written to XML only when true, and on load an absent
     * element resets it to false, so both states round-trip.
     */
    protected boolean cleanExecutionContext = false;

    /**
     * Same round-trip rule as cleanExecutionContext. It has no validator branch, so its validator
     * comes from the superclass.
     */
    protected boolean noTask = false;

    /**
     * Initial value is the literal "(use default)", which is non-null and so is always written to
     * XML. This property and the matching timeZone and holidaySchedule names have no validator
     * branch here.
     */
    protected String timeSchedule = "(use default)";

    /**
     * Initial value 0; part of the name/type/expression trio for the time schedule, each stored
     * and serialized on its own.
     */
    protected Integer timeScheduleType = 0;

    /**
     * Null by default; omitted from XML while null.
     */
    protected String timeScheduleExpression = null;

    /**
     * Same literal initial value as timeSchedule; written to XML while non-null.
     */
    protected String timeZone = "(use default)";

    /**
     * Initial value 0; stored and serialized independently of timeZone and timeZoneExpression.
     */
    protected Integer timeZoneType = 0;

    /**
     * Null by default; omitted from XML while null.
     */
    protected String timeZoneExpression = null;

    /**
     * Same literal initial value as timeSchedule; kept and written independently of its type and
     * expression.
     */
    protected String holidaySchedule = "(use default)";

    /**
     * Initial value 0.
     */
    protected Integer holidayScheduleType = 0;

    /**
     * Null by default; omitted from XML while null.
     */
    protected String holidayScheduleExpression = null;

    /**
     * Created only on first request in getPropertyValidator and bound to this object through
     * setModelObject. Being transient, it is skipped by Java serialization, and clone clears it so
     * that a copy never reuses a validator bound to the original.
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

    /**
     * Package-private, so only subclasses in this package can construct one; both arguments go
     * straight to the superclass.
     */
    BPDTaskActivityImplAG(BPDObjectIdImpl objectId, BPDActivityImpl activity) {
        super(objectId, activity);
    }

    /**
     * This method returns a {@link com.alvilin.client.persistence.common.validator.TWPropertyValidator}
     *
     * @param propertyName Name of the bean property. Must match one of those returned by {@link #getPropertyNames()}.
     *
     * @return the property validator.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // Checks the name against each validated property in turn. A matching branch creates the
        // validator once, binds it to this object and the property name, caches it in its field,
        // and returns the cached instance on every later call. Any name without a branch,
        // including null because "x".equals(null) is false, falls through to the superclass.
        TWPropertyValidator validator = null;
        if ("sendToType".equals(propertyName)) {
            // Example: two calls with "sendToType" return the same IntegerPropertyValidator; only
            // the first call constructs it and sets its model object and property name.
            if (sendToTypeValidator == null) {
                sendToTypeValidator = new IntegerPropertyValidator();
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
            // The validator type follows the field's Java type: Integer properties get
            // IntegerPropertyValidator, String properties StringPropertyValidator, and the two
            // Boolean ones below BooleanPropertyValidator.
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
            // forceSend is a Boolean object and cleanExecutionContext a primitive boolean, but
            // both share the BooleanPropertyValidator type.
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
        // Reached for names handled by the superclass and for names in getPropertyNames with no
        // branch here, such as routingPolicy, priority, attachmentFileNames, noTask, timeSchedule,
        // timeZone and holidaySchedule.
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    /**
     * These remaining validator fields are declared after the method that uses them, which Java
     * allows. Adding a validated property means adding a field here, a branch in
     * getPropertyValidator and a null assignment in clone.
     */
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
     * Appends this class's 31 property names to the collection that the superclass returns. Each
     * name here has a matching branch in getPropertyValue, so iterating the names and reading each
     * value never reaches the superclass for these names.
     */
    @Override
    public Collection<String> getPropertyNames() {
        // The superclass result is changed in place with add, so it must be a mutable collection.
        Collection<String> result = super.getPropertyNames();
        result.add("attachedActivityId");
        result.add("inputActivityParameterMapping");
        result.add("outputActivityParameterMapping");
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
     * Dispatches on the name with a chain of equals checks. The array properties return the live
     * field array, so a caller that writes into the returned array changes this object without any
     * change event.
     */
    @Override
    public Object getPropertyValue(String propertyName) {
        if ("attachedActivityId".equals(propertyName)) {
            return getAttachedActivityId();
        } else if ("inputActivityParameterMapping".equals(propertyName)) {
            return getInputActivityParameterMapping();
        } else if ("outputActivityParameterMapping".equals(propertyName)) {
            return getOutputActivityParameterMapping();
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
            // The primitive boolean is boxed so that the method's Object return type holds a
            // Boolean.
            return isCleanExecutionContext() ? Boolean.TRUE : Boolean.FALSE;
        } else if ("noTask".equals(propertyName)) {
            return isNoTask() ? Boolean.TRUE : Boolean.FALSE;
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
        } else {
            // Any name not listed above, including null, is resolved by the superclass.
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Casts the value to each property's declared type and always returns true once a name is
     * matched. A value of the wrong type throws ClassCastException before any field changes.
     * attachedActivityId and routingPolicy, although listed by getPropertyNames, have no branch
     * here and are passed to the superclass.
     */
    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("inputActivityParameterMapping".equals(propertyName)) {
            setInputActivityParameterMapping((BPDActivityParameterMapping[]) propertyValue);
            return true;
        } else if ("outputActivityParameterMapping".equals(propertyName)) {
            setOutputActivityParameterMapping((BPDActivityParameterMapping[]) propertyValue);
            return true;
        } else if ("sendToType".equals(propertyName)) {
            setSendToType((Integer) propertyValue);
            return true;
        } else if ("sendTo".equals(propertyName)) {
            setSendTo((String) propertyValue);
            return true;
        } else if ("sendToAdHocUserGroupVariableBinding".equals(propertyName)) {
            setSendToAdHocUserGroupVariableBinding((String) propertyValue);
            return true;
        } else if ("taskRouting".equals(propertyName)) {
            setTaskRouting((Integer) propertyValue);
            return true;
        } else if ("dueDateType".equals(propertyName)) {
            setDueDateType((Integer) propertyValue);
            return true;
        } else if ("dueDateTime".equals(propertyName)) {
            setDueDateTime((String) propertyValue);
            return true;
        } else if ("dueDateTimeResolution".equals(propertyName)) {
            setDueDateTimeResolution((Integer) propertyValue);
            return true;
        } else if ("dueDateTimeTOD".equals(propertyName)) {
            setDueDateTimeTOD((String) propertyValue);
            return true;
        } else if ("dueDateCustom".equals(propertyName)) {
            setDueDateCustom((String) propertyValue);
            return true;
        } else if ("priorityType".equals(propertyName)) {
            setPriorityType((Integer) propertyValue);
            return true;
        } else if ("priority".equals(propertyName)) {
            // The generic parameter of ID is not checked at run time, so this cast accepts any ID
            // instance.
            setPriority((ID<POType.Priority>) propertyValue);
            return true;
        } else if ("priorityExpression".equals(propertyName)) {
            setPriorityExpression((String) propertyValue);
            return true;
        } else if ("subject".equals(propertyName)) {
            setSubject((String) propertyValue);
            return true;
        } else if ("narrative".equals(propertyName)) {
            setNarrative((String) propertyValue);
            return true;
        } else if ("attachmentFileNames".equals(propertyName)) {
            setAttachmentFileNames((String[]) propertyValue);
            return true;
        } else if ("forceSend".equals(propertyName)) {
            setForceSend((Boolean) propertyValue);
            return true;
        } else if ("cleanExecutionContext".equals(propertyName)) {
            // Unboxing to the primitive parameter means a null value throws NullPointerException;
            // the same holds for noTask below.
            setCleanExecutionContext((Boolean) propertyValue);
            return true;
        } else if ("noTask".equals(propertyName)) {
            setNoTask((Boolean) propertyValue);
            return true;
        } else if ("timeSchedule".equals(propertyName)) {
            setTimeSchedule((String) propertyValue);
            return true;
        } else if ("timeScheduleType".equals(propertyName)) {
            setTimeScheduleType((Integer) propertyValue);
            return true;
        } else if ("timeScheduleExpression".equals(propertyName)) {
            setTimeScheduleExpression((String) propertyValue);
            return true;
        } else if ("timeZone".equals(propertyName)) {
            setTimeZone((String) propertyValue);
            return true;
        } else if ("timeZoneType".equals(propertyName)) {
            setTimeZoneType((Integer) propertyValue);
            return true;
        } else if ("timeZoneExpression".equals(propertyName)) {
            setTimeZoneExpression((String) propertyValue);
            return true;
        } else if ("holidaySchedule".equals(propertyName)) {
            setHolidaySchedule((String) propertyValue);
            return true;
        } else if ("holidayScheduleType".equals(propertyName)) {
            setHolidayScheduleType((Integer) propertyValue);
            return true;
        } else if ("holidayScheduleExpression".equals(propertyName)) {
            setHolidayScheduleExpression((String) propertyValue);
            return true;
        } else {
            // Returns whatever the superclass reports for names not handled here.
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    /**
     * This method returns the reference to the process this task activity is attached to.
     *
     * @return the reference to the process this task activity is attached to.
     */
    public Reference<POType.TWProcess> getAttachedActivityId() {
        return attachedActivityId;
    }

    /**
     * This method returns the input parameter mappings of this activity.
     *
     * @return the input activity parameter mappings.
     */
    public BPDActivityParameterMapping[] getInputActivityParameterMapping() {
        return inputActivityParameterMapping;
    }

    /**
     * This method returns one of the input parameter mappings of this activity.
     *
     * @param index A non-negative index of the return value. <code>0</code> for the first return value in the collection.
     *
     * @return the input activity parameter mapping at the given index.
     */
    public BPDActivityParameterMapping getInputActivityParameterMapping(int index) {
        return inputActivityParameterMapping[index];
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes by the caller show up here
     * without an event. The old value in the event is the previous array object.
     */
    protected void setInputActivityParameterMapping(BPDActivityParameterMapping[] inputActivityParameterMapping) {
        BPDActivityParameterMapping[] oldValue = getInputActivityParameterMapping();
        this.inputActivityParameterMapping = inputActivityParameterMapping;
        firePropertyChange("inputActivityParameterMapping", oldValue, inputActivityParameterMapping);
    }

    /**
     * Changes one slot in place and sends a change event. The old value passed to the event is a
     * snapshot copy of the array taken before the write. The new value passed is the whole
     * array. An index outside 0..length-1 throws ArrayIndexOutOfBoundsException,
     * and the event is not sent.
     */
    protected void setInputActivityParameterMapping(int index, BPDActivityParameterMapping inputActivityParameterMapping)
            throws BpmnException {
        // Worked example: with [m0, m1] and index 1 set to m2, listeners get old [m0, m1] as a new
        // array and new [m0, m2] as the same array object the field already held.
        BPDActivityParameterMapping[] oldValue = new BPDActivityParameterMapping[getInputActivityParameterMapping().length];
        System.arraycopy(this.inputActivityParameterMapping, 0, oldValue, 0, this.inputActivityParameterMapping.length);
        this.inputActivityParameterMapping[index] = inputActivityParameterMapping;
        firePropertyChange("inputActivityParameterMapping", oldValue, this.inputActivityParameterMapping);
    }

    /**
     * This method returns the output parameter mappings of this activity.
     *
     * @return the output activity parameter mappings.
     */
    public BPDActivityParameterMapping[] getOutputActivityParameterMapping() {
        return outputActivityParameterMapping;
    }

    /**
     * This method returns one of the output parameter mappings of this activity.
     *
     * @param index A non-negative index of the return value. <code>0</code> for the first return value in the collection.
     *
     * @return the output activity parameter mapping at the given index.
     */
    public BPDActivityParameterMapping getOutputActivityParameterMapping(int index) {
        return outputActivityParameterMapping[index];
    }

    /**
     * Stores the given array reference directly; the previous array becomes the event's old value.
     */
    protected void setOutputActivityParameterMapping(BPDActivityParameterMapping[] outputActivityParameterMapping) {
        BPDActivityParameterMapping[] oldValue = getOutputActivityParameterMapping();
        this.outputActivityParameterMapping = outputActivityParameterMapping;
        firePropertyChange("outputActivityParameterMapping", oldValue, outputActivityParameterMapping);
    }

    /**
     * Changes one slot of the output array and sends a change event with a copy of the prior array
     * as the old value and the whole array as the new value. An out-of-range index throws
     * before any event is sent.
     */
    protected void setOutputActivityParameterMapping(int index, BPDActivityParameterMapping outputActivityParameterMapping)
            throws BpmnException {
        // Same snapshot-then-write order as the input index setter, so the copy reflects the
        // contents before the slot changes.
        BPDActivityParameterMapping[] oldValue = new BPDActivityParameterMapping[getOutputActivityParameterMapping().length];
        System.arraycopy(this.outputActivityParameterMapping, 0, oldValue, 0, this.outputActivityParameterMapping.length);
        this.outputActivityParameterMapping[index] = outputActivityParameterMapping;
        firePropertyChange("outputActivityParameterMapping", oldValue, this.outputActivityParameterMapping);
    }

    /**
     * This method returns the type of the assignee of the task.
     *
     * @return The type of the assignee.
     */
    public Integer getSendToType() {
        return sendToType;
    }

    /**
     * This method sets the type of the assignee of the task.
     *
     * @param sendToType This parameter specifies the type of the assignee of the task.
     */
    public void setSendToType(Integer sendToType) {
        // Reads the old value through the getter before assigning, so the event carries both
        // values. This get, assign, fire order repeats in every single-value setter below.
        Integer oldValue = getSendToType();
        this.sendToType = sendToType;
        firePropertyChange("sendToType", oldValue, sendToType);
    }

    /**
     * This method returns the identifier of task recipient.
     *
     * @return The identifier of task recipient.
     */
    public String getSendTo() {
        return sendTo;
    }

    /**
     * This method sets the identifier of task recipient.
     *
     * @param sendTo This parameter specifies the identifier of task recipient.
     */
    public void setSendTo(String sendTo) {
        String oldValue = getSendTo();
        this.sendTo = sendTo;
        firePropertyChange("sendTo", oldValue, sendTo);
    }

    /**
     * Plain accessor for the binding string; may be null.
     */
    public String getSendToAdHocUserGroupVariableBinding() {
        return sendToAdHocUserGroupVariableBinding;
    }

    /**
     * Fires a change event under the same name that getPropertyNames and the validator use.
     */
    public void setSendToAdHocUserGroupVariableBinding(String sendToAdHocUserGroupVariableBinding) {
        String oldValue = getSendToAdHocUserGroupVariableBinding();
        this.sendToAdHocUserGroupVariableBinding = sendToAdHocUserGroupVariableBinding;
        firePropertyChange("sendToAdHocUserGroupVariableBinding", oldValue, sendToAdHocUserGroupVariableBinding);
    }

    /**
     * This method returns the policy that specifies how the task is routed to its recipients.
     *
     * @return The routing policy of the task, or <code>null</code> if none is set.
     */
    public TaskRoutingPolicy getRoutingPolicy() {
        return routingPolicy;
    }

    /**
     * This method returns the task routing type.
     *
     * @return The task routing type.
     */
    public Integer getTaskRouting() {
        return taskRouting;
    }

    /**
     * Accepts null, in which case taskRoutingToXML omits the element.
     */
    public void setTaskRouting(Integer taskRouting) {
        Integer oldValue = getTaskRouting();
        this.taskRouting = taskRouting;
        firePropertyChange("taskRouting", oldValue, taskRouting);
    }

    /**
     * This method returns the type of due date.
     *
     * @return The indicator of the type of due date.
     */
    public Integer getDueDateType() {
        return dueDateType;
    }

    /**
     * Accepts any Integer; no range is checked here.
     */
    public void setDueDateType(Integer dueDateType) {
        Integer oldValue = getDueDateType();
        this.dueDateType = dueDateType;
        firePropertyChange("dueDateType", oldValue, dueDateType);
    }

    /**
     * This method returns the due date time of the task.
     *
     * @return The due date time.
     */
    public String getDueDateTime() {
        return dueDateTime;
    }

    /**
     * Stored as given; a null value drops the dueDateTime element from XML.
     */
    public void setDueDateTime(String dueDateTime) {
        String oldValue = getDueDateTime();
        this.dueDateTime = dueDateTime;
        firePropertyChange("dueDateTime", oldValue, dueDateTime);
    }

    /**
     * This method returns the time resolution of the due date time.
     *
     * @return The time resolution.
     */
    public Integer getDueDateTimeResolution() {
        return dueDateTimeResolution;
    }

    /**
     * Accepts any Integer; no range is checked here.
     */
    public void setDueDateTimeResolution(Integer dueDateTimeResolution) {
        Integer oldValue = getDueDateTimeResolution();
        this.dueDateTimeResolution = dueDateTimeResolution;
        firePropertyChange("dueDateTimeResolution", oldValue, dueDateTimeResolution);
    }

    /**
     * This method returns the time of day of the due date.
     *
     * @return The time of day, in the format HH:mm.
     */
    public String getDueDateTimeTOD() {
        return dueDateTimeTOD;
    }

    /**
     * No check of the time format is done here.
     */
    public void setDueDateTimeTOD(String dueDateTimeTOD) {
        String oldValue = getDueDateTimeTOD();
        this.dueDateTimeTOD = dueDateTimeTOD;
        firePropertyChange("dueDateTimeTOD", oldValue, dueDateTimeTOD);
    }

    /**
     * This method returns the custom due date expression.
     *
     * @return The custom due date expression.
     */
    public String getDueDateCustom() {
        return dueDateCustom;
    }

    /**
     * This method sets the due date expression.
     *
     * @param dueDateCustom This parameter specifies the due date expression.
     */
    public void setDueDateCustom(String dueDateCustom) {
        String oldValue = getDueDateCustom();
        this.dueDateCustom = dueDateCustom;
        firePropertyChange("dueDateCustom", oldValue, dueDateCustom);
    }

    /**
     * This method returns the type of priority.
     *
     * @return The type of the priority used.
     */
    public Integer getPriorityType() {
        return priorityType;
    }

    /**
     * Accepts any Integer; no range is checked here.
     */
    public void setPriorityType(Integer priorityType) {
        Integer oldValue = getPriorityType();
        this.priorityType = priorityType;
        firePropertyChange("priorityType", oldValue, priorityType);
    }

    /**
     * This method returns the id of the priority.
     *
     * @return The id of the priority used.
     */
    public ID<POType.Priority> getPriority() {
        return priority;
    }

    public void setPriority(ID<POType.Priority> priority) {
        // The old value is held as a raw ID, which is enough to pass it on to the event.
        ID oldValue = getPriority();
        this.priority = priority;
        firePropertyChange("priority", oldValue, priority);
    }

    /**
     * This method returns the expression that determines the priority.
     *
     * @return The priority expression.
     */
    public String getPriorityExpression() {
        return priorityExpression;
    }

    /**
     * Null is accepted and leaves the element out of XML.
     */
    public void setPriorityExpression(String priorityExpression) {
        String oldValue = getPriorityExpression();
        this.priorityExpression = priorityExpression;
        firePropertyChange("priorityExpression", oldValue, priorityExpression);
    }

    /**
     * This method returns the subject of the task.
     *
     * @return The subject of the task.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Null is accepted and leaves the element out of XML.
     */
    public void setSubject(String subject) {
        String oldValue = getSubject();
        this.subject = subject;
        firePropertyChange("subject", oldValue, subject);
    }

    /**
     * This method returns the narrative of the task.
     *
     * @return The narrative of the task.
     */
    public String getNarrative() {
        return narrative;
    }

    /**
     * Null is accepted and leaves the element out of XML.
     */
    public void setNarrative(String narrative) {
        String oldValue = getNarrative();
        this.narrative = narrative;
        firePropertyChange("narrative", oldValue, narrative);
    }

    /**
     * This method returns the attachment file names.
     *
     * @return The list of attachment file names.
     */
    public String[] getAttachmentFileNames() {
        return attachmentFileNames;
    }

    /**
     * An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    public String getAttachmentFileNames(int index) {
        return attachmentFileNames[index];
    }

    /**
     * Stores the caller's array reference. attachmentFileNamesToXML reads .length without a null
     * check, so the array must stay non-null for saving to work, while clone does tolerate null.
     */
    public void setAttachmentFileNames(String[] attachmentFileNames) {
        String[] oldValue = getAttachmentFileNames();
        this.attachmentFileNames = attachmentFileNames;
        firePropertyChange("attachmentFileNames", oldValue, attachmentFileNames);
    }

    /**
     * Replaces one attachment name in place. The old value is a copy of the array taken before the
     * write, and the new value is the whole array. An out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAttachmentFileNames(int index, String attachmentFileNames) throws BpmnException {
        // Example: with ["a.txt", "b.txt"] and index 0 set to "c.txt", the event's old value is a
        // new array ["a.txt", "b.txt"] and its new value is the field array, now ["c.txt",
        // "b.txt"].
        String[] oldValue = new String[getAttachmentFileNames().length];
        System.arraycopy(this.attachmentFileNames, 0, oldValue, 0, this.attachmentFileNames.length);
        this.attachmentFileNames[index] = attachmentFileNames;
        firePropertyChange("attachmentFileNames", oldValue, this.attachmentFileNames);
    }

    /**
     * May be null if set through the setter. In that case no element is written, and reloading
     * yields FALSE through forceSendFromXML.
     */
    public Boolean getForceSend() {
        return forceSend;
    }

    /**
     * Null is accepted here; see forceSendFromXML for how absence is read back.
     */
    public void setForceSend(Boolean forceSend) {
        Boolean oldValue = getForceSend();
        this.forceSend = forceSend;
        firePropertyChange("forceSend", oldValue, forceSend);
    }

    public boolean isCleanExecutionContext() {
        return cleanExecutionContext;
    }

    /**
     * Passes primitive booleans to firePropertyChange.
     */
    public void setCleanExecutionContext(boolean cleanExecutionContext) {
        boolean oldValue = isCleanExecutionContext();
        this.cleanExecutionContext = cleanExecutionContext;
        firePropertyChange("cleanExecutionContext", oldValue, cleanExecutionContext);
    }

    public boolean isNoTask() {
        return noTask;
    }

    /**
     * Same pattern as setCleanExecutionContext.
     */
    public void setNoTask(boolean noTask) {
        boolean oldValue = isNoTask();
        this.noTask = noTask;
        firePropertyChange("noTask", oldValue, noTask);
    }

    /**
     * This method returns the time schedule as string.
     *
     * @return The name of the time schedule used.
     */
    public String getTimeSchedule() {
        return timeSchedule;
    }

    /**
     * Replacing the literal initial value with null removes the timeSchedule element from later
     * XML output.
     */
    public void setTimeSchedule(String timeSchedule) {
        String oldValue = getTimeSchedule();
        this.timeSchedule = timeSchedule;
        firePropertyChange("timeSchedule", oldValue, timeSchedule);
    }

    /**
     * This method returns the type of time schedule used.
     *
     * @return The type of the time schedule used.
     */
    public Integer getTimeScheduleType() {
        return timeScheduleType;
    }

    public void setTimeScheduleType(Integer timeScheduleType) {
        Integer oldValue = getTimeScheduleType();
        this.timeScheduleType = timeScheduleType;
        firePropertyChange("timeScheduleType", oldValue, timeScheduleType);
    }

    /**
     * This method returns the time schedule expression used.
     *
     * @return The time schedule expression used.
     */
    public String getTimeScheduleExpression() {
        return timeScheduleExpression;
    }

    public void setTimeScheduleExpression(String timeScheduleExpression) {
        String oldValue = getTimeScheduleExpression();
        this.timeScheduleExpression = timeScheduleExpression;
        firePropertyChange("timeScheduleExpression", oldValue, timeScheduleExpression);
    }

    /**
     * This method returns the time zone name.
     *
     * @return The name of the time zone used.
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Null is accepted and removes the element from output.
     */
    public void setTimeZone(String timeZone) {
        String oldValue = getTimeZone();
        this.timeZone = timeZone;
        firePropertyChange("timeZone", oldValue, timeZone);
    }

    /**
     * This method returns the type of time zone used.
     *
     * @return The type of the time zone used.
     */
    public Integer getTimeZoneType() {
        return timeZoneType;
    }

    public void setTimeZoneType(Integer timeZoneType) {
        Integer oldValue = getTimeZoneType();
        this.timeZoneType = timeZoneType;
        firePropertyChange("timeZoneType", oldValue, timeZoneType);
    }

    /**
     * This method returns the time zone expression.
     *
     * @return The time zone expression used.
     */
    public String getTimeZoneExpression() {
        return timeZoneExpression;
    }

    public void setTimeZoneExpression(String timeZoneExpression) {
        String oldValue = getTimeZoneExpression();
        this.timeZoneExpression = timeZoneExpression;
        firePropertyChange("timeZoneExpression", oldValue, timeZoneExpression);
    }

    /**
     * This method returns the holiday schedule name.
     *
     * @return The name of the holiday schedule used.
     */
    public String getHolidaySchedule() {
        return holidaySchedule;
    }

    /**
     * Null is accepted and removes the element from output.
     */
    public void setHolidaySchedule(String holidaySchedule) {
        String oldValue = getHolidaySchedule();
        this.holidaySchedule = holidaySchedule;
        firePropertyChange("holidaySchedule", oldValue, holidaySchedule);
    }

    /**
     * This method returns the type of holiday schedule used.
     *
     * @return The Type of the holiday schedule.
     */
    public Integer getHolidayScheduleType() {
        return holidayScheduleType;
    }

    public void setHolidayScheduleType(Integer holidayScheduleType) {
        Integer oldValue = getHolidayScheduleType();
        this.holidayScheduleType = holidayScheduleType;
        firePropertyChange("holidayScheduleType", oldValue, holidayScheduleType);
    }

    /**
     * This method returns the holiday schedule expression used.
     *
     * @return The holiday schedule expression used.
     */
    public String getHolidayScheduleExpression() {
        return holidayScheduleExpression;
    }

    public void setHolidayScheduleExpression(String holidayScheduleExpression) {
        String oldValue = getHolidayScheduleExpression();
        this.holidayScheduleExpression = holidayScheduleExpression;
        firePropertyChange("holidayScheduleExpression", oldValue, holidayScheduleExpression);
    }

    /*
    * XML serialization related methods.
     */

    @Override
    public void propertiesToXML(Element element) {
        // Writes the superclass properties first, then one child element per property in a fixed
        // order that matches propertiesFromXML. The mapping arrays and routingPolicy are not
        // written by this method.
        super.propertiesToXML(element);
        attachedActivityIdToXML(element);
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
     * Each ToXML helper below follows this shape: read through the getter, and if the value is
     * null, add nothing, so absence in XML stands for null or, for booleans, false.
     */
    protected void attachedActivityIdToXML(Element parent) {
        // The raw Reference type is enough to hand the value to XMLHelper.
        Reference value = getAttachedActivityId();
        if (value != null) {
            Element element = new Element("attachedActivityId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void sendToTypeToXML(Element parent) {
        Integer value = getSendToType();
        if (value != null) {
            Element element = new Element("sendToType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void sendToToXML(Element parent) {
        String value = getSendTo();
        if (value != null) {
            Element element = new Element("sendTo");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void sendToAdHocUserGroupVariableBindingToXML(Element parent) {
        String value = getSendToAdHocUserGroupVariableBinding();
        if (value != null) {
            Element element = new Element("sendToAdHocUserGroupVariableBinding");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void taskRoutingToXML(Element parent) {
        Integer value = getTaskRouting();
        if (value != null) {
            Element element = new Element("taskRouting");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dueDateTypeToXML(Element parent) {
        Integer value = getDueDateType();
        if (value != null) {
            Element element = new Element("dueDateType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dueDateTimeToXML(Element parent) {
        String value = getDueDateTime();
        if (value != null) {
            Element element = new Element("dueDateTime");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dueDateTimeResolutionToXML(Element parent) {
        Integer value = getDueDateTimeResolution();
        if (value != null) {
            Element element = new Element("dueDateTimeResolution");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dueDateTimeTODToXML(Element parent) {
        String value = getDueDateTimeTOD();
        if (value != null) {
            Element element = new Element("dueDateTimeTOD");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dueDateCustomToXML(Element parent) {
        String value = getDueDateCustom();
        if (value != null) {
            Element element = new Element("dueDateCustom");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void priorityTypeToXML(Element parent) {
        Integer value = getPriorityType();
        if (value != null) {
            Element element = new Element("priorityType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * The id is written through the ID overload of XMLHelper.toXML.
     */
    protected void priorityToXML(Element parent) {
        ID value = getPriority();
        if (value != null) {
            Element element = new Element("priority");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void priorityExpressionToXML(Element parent) {
        String value = getPriorityExpression();
        if (value != null) {
            Element element = new Element("priorityExpression");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void subjectToXML(Element parent) {
        String value = getSubject();
        if (value != null) {
            Element element = new Element("subject");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void narrativeToXML(Element parent) {
        String value = getNarrative();
        if (value != null) {
            Element element = new Element("narrative");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Checks length rather than null. An empty array produces no element, and a null array throws
     * NullPointerException here.
     */
    protected void attachmentFileNamesToXML(Element parent) {
        String[] value = getAttachmentFileNames();
        if (value.length > 0) {
            Element element = new Element("attachmentFileNames");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Uses the Boolean object, so only null suppresses the element; FALSE is written explicitly.
     */
    protected void forceSendToXML(Element parent) {
        Boolean value = getForceSend();
        if (value != null) {
            Element element = new Element("forceSend");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Writes only when true; false and absent both read back as false in
     * cleanExecutionContextFromXML.
     */
    protected void cleanExecutionContextToXML(Element parent) {
        boolean value = isCleanExecutionContext();
        if (value) {
            Element element = new Element("cleanExecutionContext");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Same true-only rule as cleanExecutionContext.
     */
    protected void noTaskToXML(Element parent) {
        boolean value = isNoTask();
        if (value) {
            Element element = new Element("noTask");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void timeScheduleToXML(Element parent) {
        String value = getTimeSchedule();
        if (value != null) {
            Element element = new Element("timeSchedule");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void timeScheduleTypeToXML(Element parent) {
        Integer value = getTimeScheduleType();
        if (value != null) {
            Element element = new Element("timeScheduleType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void timeScheduleExpressionToXML(Element parent) {
        String value = getTimeScheduleExpression();
        if (value != null) {
            Element element = new Element("timeScheduleExpression");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void timeZoneToXML(Element parent) {
        String value = getTimeZone();
        if (value != null) {
            Element element = new Element("timeZone");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void timeZoneTypeToXML(Element parent) {
        Integer value = getTimeZoneType();
        if (value != null) {
            Element element = new Element("timeZoneType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void timeZoneExpressionToXML(Element parent) {
        String value = getTimeZoneExpression();
        if (value != null) {
            Element element = new Element("timeZoneExpression");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void holidayScheduleToXML(Element parent) {
        String value = getHolidaySchedule();
        if (value != null) {
            Element element = new Element("holidaySchedule");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void holidayScheduleTypeToXML(Element parent) {
        Integer value = getHolidayScheduleType();
        if (value != null) {
            Element element = new Element("holidayScheduleType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void holidayScheduleExpressionToXML(Element parent) {
        String value = getHolidayScheduleExpression();
        if (value != null) {
            Element element = new Element("holidayScheduleExpression");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    @Override
    public void propertiesFromXML(Element element) throws BpmnException {
        // Reads the superclass properties first, then each property in the same order as
        // propertiesToXML. The helpers assign fields directly, so loading fires no property change
        // events. getChild returns the first direct child with the name, so any later duplicates
        // are ignored.
        super.propertiesFromXML(element);
        attachedActivityIdFromXML(element);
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
     * A missing element leaves the current reference unchanged rather than clearing it.
     */
    protected void attachedActivityIdFromXML(Element element) throws BpmnException {
        Element child = element.getChild("attachedActivityId");
        if (child != null) {
            // The reference is read with the process type; a malformed child surfaces as the
            // BpmnException declared here.
            attachedActivityId = XMLHelper.referenceFromXML((POType) POType.TWProcess, child);
        }
    }

    /**
     * Like most readers here, this one keeps the existing field when the element is absent, so the
     * field initializers act as defaults for a fresh object.
     */
    protected void sendToTypeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("sendToType");
        if (child != null) {
            sendToType = XMLHelper.integerFromXML(child);
        }
    }

    protected void sendToFromXML(Element element) throws BpmnException {
        Element child = element.getChild("sendTo");
        if (child != null) {
            sendTo = XMLHelper.stringFromXML(child);
        }
    }

    protected void sendToAdHocUserGroupVariableBindingFromXML(Element element) throws BpmnException {
        Element child = element.getChild("sendToAdHocUserGroupVariableBinding");
        if (child != null) {
            sendToAdHocUserGroupVariableBinding = XMLHelper.stringFromXML(child);
        }
    }

    protected void taskRoutingFromXML(Element element) throws BpmnException {
        Element child = element.getChild("taskRouting");
        if (child != null) {
            taskRouting = XMLHelper.integerFromXML(child);
        }
    }

    protected void dueDateTypeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dueDateType");
        if (child != null) {
            dueDateType = XMLHelper.integerFromXML(child);
        }
    }

    protected void dueDateTimeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dueDateTime");
        if (child != null) {
            dueDateTime = XMLHelper.stringFromXML(child);
        }
    }

    protected void dueDateTimeResolutionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dueDateTimeResolution");
        if (child != null) {
            dueDateTimeResolution = XMLHelper.integerFromXML(child);
        }
    }

    protected void dueDateTimeTODFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dueDateTimeTOD");
        if (child != null) {
            dueDateTimeTOD = XMLHelper.stringFromXML(child);
        }
    }

    protected void dueDateCustomFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dueDateCustom");
        if (child != null) {
            dueDateCustom = XMLHelper.stringFromXML(child);
        }
    }

    protected void priorityTypeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("priorityType");
        if (child != null) {
            priorityType = XMLHelper.integerFromXML(child);
        }
    }

    protected void priorityFromXML(Element element) throws BpmnException {
        Element child = element.getChild("priority");
        if (child != null) {
            // Reads the id with POType.Priority; the field stays as it was if the element is
            // missing.
            priority = XMLHelper.idFromXML((POType) POType.Priority, child);
        }
    }

    protected void priorityExpressionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("priorityExpression");
        if (child != null) {
            priorityExpression = XMLHelper.stringFromXML(child);
        }
    }

    protected void subjectFromXML(Element element) throws BpmnException {
        Element child = element.getChild("subject");
        if (child != null) {
            subject = XMLHelper.stringFromXML(child);
        }
    }

    protected void narrativeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("narrative");
        if (child != null) {
            narrative = XMLHelper.stringFromXML(child);
        }
    }

    /**
     * Unlike the boolean readers, absence leaves the current array in place.
     */
    protected void attachmentFileNamesFromXML(Element element) throws BpmnException {
        Element child = element.getChild("attachmentFileNames");
        if (child != null) {
            attachmentFileNames = XMLHelper.stringArrayFromXML(child);
        }
    }

    /**
     * Absence sets FALSE rather than keeping the current value. Example: a fresh object starts
     * TRUE, and loading XML without forceSend turns it to FALSE.
     */
    protected void forceSendFromXML(Element element) throws BpmnException {
        Element child = element.getChild("forceSend");
        if (child != null) {
            forceSend = XMLHelper.BooleanFromXML(child);
        } else {
            forceSend = Boolean.FALSE;
        }
    }

    /**
     * Absence sets false, which matches the writer emitting the element only for true.
     */
    protected void cleanExecutionContextFromXML(Element element) throws BpmnException {
        Element child = element.getChild("cleanExecutionContext");
        if (child != null) {
            cleanExecutionContext = XMLHelper.booleanFromXML(child);
        } else {
            cleanExecutionContext = false;
        }
    }

    /**
     * Absence sets false, mirroring noTaskToXML.
     */
    protected void noTaskFromXML(Element element) throws BpmnException {
        Element child = element.getChild("noTask");
        if (child != null) {
            noTask = XMLHelper.booleanFromXML(child);
        } else {
            noTask = false;
        }
    }

    /**
     * Absence keeps the current string, which for a fresh object is the literal initial value.
     */
    protected void timeScheduleFromXML(Element element) throws BpmnException {
        Element child = element.getChild("timeSchedule");
        if (child != null) {
            timeSchedule = XMLHelper.stringFromXML(child);
        }
    }

    protected void timeScheduleTypeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("timeScheduleType");
        if (child != null) {
            timeScheduleType = XMLHelper.integerFromXML(child);
        }
    }

    protected void timeScheduleExpressionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("timeScheduleExpression");
        if (child != null) {
            timeScheduleExpression = XMLHelper.stringFromXML(child);
        }
    }

    protected void timeZoneFromXML(Element element) throws BpmnException {
        Element child = element.getChild("timeZone");
        if (child != null) {
            timeZone = XMLHelper.stringFromXML(child);
        }
    }

    protected void timeZoneTypeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("timeZoneType");
        if (child != null) {
            timeZoneType = XMLHelper.integerFromXML(child);
        }
    }

    protected void timeZoneExpressionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("timeZoneExpression");
        if (child != null) {
            timeZoneExpression = XMLHelper.stringFromXML(child);
        }
    }

    protected void holidayScheduleFromXML(Element element) throws BpmnException {
        Element child = element.getChild("holidaySchedule");
        if (child != null) {
            holidaySchedule = XMLHelper.stringFromXML(child);
        }
    }

    protected void holidayScheduleTypeFromXML(Element element) throws BpmnException {
        Element child = element.getChild("holidayScheduleType");
        if (child != null) {
            holidayScheduleType = XMLHelper.integerFromXML(child);
        }
    }

    protected void holidayScheduleExpressionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("holidayScheduleExpression");
        if (child != null) {
            holidayScheduleExpression = XMLHelper.stringFromXML(child);
        }
    }

    /*
    * Visiting of child objects.
     */

    @Override
    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        // Visits the superclass children first, then input mappings, output mappings and the
        // routing policy, in that order.
        super.visitChildren(visitor);
        visitInputActivityParameterMapping(visitor);
        visitOutputActivityParameterMapping(visitor);
        visitRoutingPolicy(visitor);
    }

    @Override
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        // XML-driven variant: lets the superclass process its children, then reconciles each child
        // collection against the given element in the same order as the in-memory walk.
        super.visitChildren(element, visitor);
        visitInputActivityParameterMapping(element, visitor);
        visitOutputActivityParameterMapping(element, visitor);
        visitRoutingPolicy(element, visitor);
    }

    /**
     * Each array element must implement BPDVisitorHost or the cast throws ClassCastException. Each
     * one is offered to the visitor under the role name "inputActivityParameterMapping".
     */
    protected void visitInputActivityParameterMapping(BPDVisitor visitor) throws BpmnException {
        BPDActivityParameterMapping[] value = getInputActivityParameterMapping();
        if (value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                ((BPDVisitorHost) value[i]).accept("inputActivityParameterMapping", visitor);
            }
        }
    }

    /**
     * The XML visit treats a null result as no existing mapping with that id.
     */
    protected abstract BPDActivityParameterMapping getInputActivityParameterMapping(BpmnObjectId objectId);

    /**
     * Called once for each id that was present before an XML visit and matched no child element.
     */
    protected abstract void removeInputActivityParameterMapping(BpmnObjectId objectId);

    /**
     * Builds a new mapping for a child element with no existing counterpart; the returned host is
     * visited with the same child straight away.
     */
    protected abstract BPDVisitorHost createForRestoreInputActivityParameterMapping(BPDObjectIdImpl objectId, Element child) throws BpmnException;

    /**
     * Matches the current mappings against the XML children by object id. Example: with existing
     * mappings A and B and children for A and C, A is kept and visited, C is created and visited,
     * and B is removed after the loop.
     */
    protected void visitInputActivityParameterMapping(Element element, BPDVisitor visitor) throws BpmnException {
        // Ids still in this set after the loop belong to mappings that no child element matched.
        Set existingIds = getIdsOfExistingObjects(getInputActivityParameterMapping());
        List children = element.getChildren("inputActivityParameterMapping");
        // With no matching children no child is visited and the visitor's parent element is not
        // reset, but every existing input mapping is still removed below.
        if (!children.isEmpty()) {
            for (int i = 0; i < children.size(); i++) {
                Element child = (Element) children.get(i);
                // The visitor's parent element is set to each child before its mapping is
                // processed and restored to the outer element after the loop.
                visitor.setParentElement(child);
                // Takes the id from the child element, creating one when needed, so an existing
                // mapping can be looked up.
                BPDObjectIdImpl objectId = getOrCreateObjectId(child);
                BPDActivityParameterMapping inputActivityParameterMapping = getInputActivityParameterMapping(objectId);
                if (inputActivityParameterMapping != null) {
                    // Taking the id out of the set marks this mapping as kept, so the cleanup loop
                    // does not remove it.
                    existingIds.remove(inputActivityParameterMapping.getBpmnId());
                    ((BPDVisitorHost) inputActivityParameterMapping).accept(child, visitor);
                } else {
                    // The created object is visited with the same child element, as an existing
                    // mapping would be.
                    createForRestoreInputActivityParameterMapping(objectId, child).accept(child, visitor);
                }
            }
            visitor.setParentElement(element);
        }
        // Removal runs only after all children are processed, so matched ids have already left the
        // set.
        for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            removeInputActivityParameterMapping(objectId);
        }
    }

    /**
     * Same walk as the input variant, under the role name "outputActivityParameterMapping".
     */
    protected void visitOutputActivityParameterMapping(BPDVisitor visitor) throws BpmnException {
        BPDActivityParameterMapping[] value = getOutputActivityParameterMapping();
        if (value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                ((BPDVisitorHost) value[i]).accept("outputActivityParameterMapping", visitor);
            }
        }
    }

    /**
     * The XML visit treats a null result as no existing output mapping with that id.
     */
    protected abstract BPDActivityParameterMapping getOutputActivityParameterMapping(BpmnObjectId objectId);

    /**
     * Called for each output mapping id that no child element matched.
     */
    protected abstract void removeOutputActivityParameterMapping(BpmnObjectId objectId);

    /**
     * Builds a new output mapping for a child element with no existing counterpart.
     */
    protected abstract BPDVisitorHost createForRestoreOutputActivityParameterMapping(BPDObjectIdImpl objectId, Element child)
        throws BpmnException;

    /**
     * Same reconciliation as the input variant: matched mappings are visited, unmatched children
     * are created, and leftover ids are removed.
     */
    protected void visitOutputActivityParameterMapping(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getOutputActivityParameterMapping());
        List children = element.getChildren("outputActivityParameterMapping");
        // With no matching children no child is visited, and every existing output mapping is
        // removed below.
        if (!children.isEmpty()) {
            for (int i = 0; i < children.size(); i++) {
                Element child = (Element) children.get(i);
                visitor.setParentElement(child);
                BPDObjectIdImpl objectId = getOrCreateObjectId(child);
                BPDActivityParameterMapping outputActivityParameterMapping = getOutputActivityParameterMapping(objectId);
                if (outputActivityParameterMapping != null) {
                    // Keeps this id out of the removal pass below.
                    existingIds.remove(outputActivityParameterMapping.getBpmnId());
                    ((BPDVisitorHost) outputActivityParameterMapping).accept(child, visitor);
                } else {
                    createForRestoreOutputActivityParameterMapping(objectId, child).accept(child, visitor);
                }
            }
            visitor.setParentElement(element);
        }
        // Every output mapping not matched by a child is removed here.
        for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            removeOutputActivityParameterMapping(objectId);
        }
    }

    /**
     * Visits the policy under the role name "routingPolicy" only when one is set; it must
     * implement BPDVisitorHost.
     */
    protected void visitRoutingPolicy(BPDVisitor visitor) throws BpmnException {
        TaskRoutingPolicy value = getRoutingPolicy();
        if (value != null) {
            ((BPDVisitorHost) value).accept("routingPolicy", visitor);
        }
    }

    /**
     * Creates the policy object for a routingPolicy child element during an XML visit.
     */
    protected abstract BPDVisitorHost createForRestoreRoutingPolicy(Element child) throws BpmnException;

    /**
     * Takes only the first routingPolicy child. When one exists, a new policy is created through
     * the restore hook and visited, with no lookup of the current policy; when none exists,
     * nothing changes.
     */
    protected void visitRoutingPolicy(Element element, BPDVisitor visitor) throws BpmnException {
        Element child = element.getChild("routingPolicy");
        if (child != null) {
            visitor.setParentElement(child);
            createForRestoreRoutingPolicy(child).accept(child, visitor);
            visitor.setParentElement(element);
        }
    }

    /**
     * super.clone copies field references, so the mapping arrays and the routing policy are
     * replaced here with per-element clones. Without this, the clone and the original would share
     * and modify the same mapping objects. The attachment names array is copied as well, so the
     * two do not share it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so attachedActivityId and priority stay shared with
        // the original, while the steps below replace the validators and the nested objects.
        BPDTaskActivityImplAG clone = (BPDTaskActivityImplAG) super.clone();
        // Each validator was bound with setModelObject to the original. Clearing them makes the
        // copy build its own validators on first request in getPropertyValidator.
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

        // Every element must be non-null and a BPDBeanPropertiesImpl, or this loop throws
        // NullPointerException or ClassCastException.
        clone.inputActivityParameterMapping = new BPDActivityParameterMapping[inputActivityParameterMapping.length];
        for (int i = 0; i < clone.inputActivityParameterMapping.length; i++) {
            clone.inputActivityParameterMapping[i] = (BPDActivityParameterMapping) ((BPDBeanPropertiesImpl) inputActivityParameterMapping[i])
                .clone();
        }

        // Same per-element clone for outputs, with the same type and non-null requirements.
        clone.outputActivityParameterMapping = new BPDActivityParameterMapping[outputActivityParameterMapping.length];
        for (int i = 0; i < clone.outputActivityParameterMapping.length; i++) {
            clone.outputActivityParameterMapping[i] = (BPDActivityParameterMapping) ((BPDBeanPropertiesImpl) outputActivityParameterMapping[i])
                    .clone();
        }

        // A set policy must be a TaskRoutingPolicyImpl for this cast to succeed.
        if (clone.routingPolicy != null) {
            clone.routingPolicy = (TaskRoutingPolicy) ((TaskRoutingPolicyImpl)clone.routingPolicy).clone();
        }

        // The array clone is shallow, but the String elements are immutable, so a new array keeps
        // the two objects apart.
        if (attachmentFileNames != null) {
            clone.attachmentFileNames = attachmentFileNames.clone();
        }

        return clone;
    }

    /**
     * This internal dependency checker method collects the dependency on the attached activity.
     *
     * @param poId This parameter specifies the id of the dependent object.
     * @param location This parameter specifies the position in the object where the dependency links from.
     * @param l This is a list collecting the dependencies found.
     */
    @Override
    public void internalFindDependencies(ID poId, String location, List<PODependency> l) {
        // Only the attached-activity dependency is collected here; the superclass version is not
        // called from this override.
        attachedActivityIdInternalDependency(poId, location, l);
    }

    /**
     * This external dependency update method updates the reference to the attached activity.
     *
     * @param dependencyUpdates This parameter maps old references to their replacements.
     *
     * @return <code>true</code> if the attached activity reference was updated.
     */
    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Looks up the current reference as a map key, so the match depends on Reference equality.
        // Returns false when there is no reference or no entry for it, and otherwise returns
        // whatever updateDependencyAttachedActivityId reports.
        boolean rc = false;
        if (attachedActivityId != null) {
            Reference key = attachedActivityId;
            if (dependencyUpdates.containsKey(key)) {
                // containsKey is checked before get, so an entry mapped to null still reaches the
                // update hook, with a null value.
                rc = updateDependencyAttachedActivityId(dependencyUpdates.get(key));
            }
        }
        return rc;
    }

    /**
     * Adds at most one dependency. Example: a location of "task/" gives the path
     * "task/attachedActivityId".
     */
    protected void attachedActivityIdInternalDependency(ID poId, String location, List<PODependency> l) {
        if (attachedActivityId != null) {
            PODependency d = new PODependency(poId, location + "attachedActivityId", attachedActivityId);
            l.add(d);
        }
    }

    /**
     * Subclasses apply the new reference; the boolean they return becomes the result of
     * updateExternalDependencies.
     */
    protected abstract boolean updateDependencyAttachedActivityId(Reference<POType.TWProcess> value);
}
