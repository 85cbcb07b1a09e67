/*
 * Holds the settings of a task activity tied to an InfoPath form reference: send-to choices,
 * routing, due date, priority, subject and narrative, attachment file names, and time schedule,
 * time zone and holiday schedule choices. Each field has a getter, and all but routingPolicy have
 * a setter that fires a property change event. Generic code can reach the same fields by name
 * through getPropertyNames, getPropertyValue, setPropertyValue and getPropertyValidator, and any
 * name not handled here is passed to the superclass. propertiesToXML and propertiesFromXML write
 * and read one child element per field in a fixed order, after the superclass has handled its own.
 * The routing policy stays out of that XML pass and is reached through the visitChildren methods,
 * and clone and the dependency methods keep copies and the form reference consistent.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDAbstractActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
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
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Abstract because subclasses must supply createForRestoreRoutingPolicy. Cloneable lets the
 * super.clone chain produce a field-by-field copy. Because the validator fields are transient, a
 * deserialized instance starts with none of them, and getPropertyValidator rebuilds them on
 * demand.
 */
public abstract class BPDInfoPathFormTaskActivityImplAG extends BPDAbstractActivityImplementation implements Cloneable, Serializable {
  /**
   * getPropertyNames lists this reference, but getPropertyValidator has no branch for it, so
   * validation for this name is left to the superclass. It is the only field reported by
   * internalFindDependencies and the only one rewritten by updateExternalDependencies.
   */
  protected Reference<POType.InfoPathForm> attachedFormId = null;
  protected String dataSource = null;
  /**
   * A new instance holds these initial values. A load from XML that lacks the matching element
   * keeps them too, because each FromXML helper assigns only when its child element is present.
   * For example, setting sendToType to null and saving writes no sendToType element, and reading
   * that XML into a fresh instance leaves sendToType at 1.
   */
  protected Integer sendToType = 1;
  protected String sendTo = null;
  protected String sendToAdHocUserGroupVariableBinding = null;
  /**
   * This field has a getter but no setter or XML helper here, and setPropertyValue passes the name
   * routingPolicy on to the superclass. Inside this class only clone assigns it, so it stays null
   * unless other code sets the protected field.
   */
  protected TaskRoutingPolicy routingPolicy;
  protected Integer taskRouting = 0;
  protected Integer dueDateType = 0;
  /**
   * dueDateTime is kept as text while its resolution is an Integer. Nothing in this class parses
   * either one; it only stores them, hands out validators by name and serializes them.
   */
  protected String dueDateTime = "1";
  protected Integer dueDateTimeResolution = 1;
  protected String dueDateTimeTOD = "00:00";
  protected String dueDateCustom = null;
  protected Integer priorityType = 0;
  /**
   * The priority ID, priorityType and priorityExpression are stored independently. Nothing here
   * checks them against each other, and the same holds for the Type and Expression pairs of the
   * schedule, zone and holiday settings.
   */
  protected ID<POType.Priority> priority = null;
  protected String priorityExpression = null;
  protected String subject = null;
  protected String narrative = null;
  /**
   * Starts as an empty array rather than null, because attachmentFileNamesToXML reads its length
   * and writes nothing when that length is zero.
   */
  protected String[] attachmentFileNames = new String[0];
  /**
   * A new instance starts with TRUE, but forceSendFromXML stores FALSE when the XML has no
   * forceSend element. The in-memory default and the load default therefore differ.
   */
  protected Boolean forceSend = Boolean.TRUE;
  /**
   * timeSchedule, timeZone and holidaySchedule have no branch in getPropertyValidator, unlike
   * their Type and Expression partners, so validation for these three names goes to the
   * superclass.
   */
  protected String timeSchedule = "(use default)";
  protected Integer timeScheduleType = 0;
  protected String timeScheduleExpression = null;
  protected String timeZone = "(use default)";
  protected Integer timeZoneType = 0;
  protected String timeZoneExpression = null;
  protected String holidaySchedule = "(use default)";
  protected Integer holidayScheduleType = 0;
  protected String holidayScheduleExpression = null;
  /**
   * getPropertyValidator creates each validator on first request and caches it here. clone sets
   * them all to null, so a copy does not keep validators whose model object is the original.
   */
  protected transient StringPropertyValidator dataSourceValidator;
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
  protected transient IntegerPropertyValidator timeScheduleTypeValidator;
  protected transient StringPropertyValidator timeScheduleExpressionValidator;
  protected transient IntegerPropertyValidator timeZoneTypeValidator;
  protected transient StringPropertyValidator timeZoneExpressionValidator;
  protected transient IntegerPropertyValidator holidayScheduleTypeValidator;
  protected transient StringPropertyValidator holidayScheduleExpressionValidator;

  /**
   * Package-private, so only classes in this package can call it. Both arguments go straight to
   * the superclass.
   */
  BPDInfoPathFormTaskActivityImplAG(BPDObjectIdImpl id, BPDActivityImpl activity) {
    super(id, activity);
  }

  /**
   * Maps a property name to a validator. On first use it creates the validator, sets this object
   * as its model object and the same name as its property name, then caches it for later calls.
   * Each test calls equals on the literal, so a null name matches nothing and falls through to the
   * superclass like any unknown name.
   */
  public TWPropertyValidator getPropertyValidator(String attrName) {
    TWPropertyValidator v = null;
    if ("dataSource".equals(attrName)) {
      if (dataSourceValidator == null) {
        dataSourceValidator = new StringPropertyValidator();
        dataSourceValidator.setModelObject(this);
        dataSourceValidator.setPropertyName("dataSource");
      }
      v = dataSourceValidator;
    } else if ("sendToType".equals(attrName)) {
      if (sendToTypeValidator == null) {
        sendToTypeValidator = new IntegerPropertyValidator();
        sendToTypeValidator.setModelObject(this);
        sendToTypeValidator.setPropertyName("sendToType");
      }
      v = sendToTypeValidator;
    } else if ("sendTo".equals(attrName)) {
      if (sendToValidator == null) {
        sendToValidator = new StringPropertyValidator();
        sendToValidator.setModelObject(this);
        sendToValidator.setPropertyName("sendTo");
      }
      v = sendToValidator;
    } else if ("sendToAdHocUserGroupVariableBinding".equals(attrName)) {
      if (sendToAdHocUserGroupVariableBindingValidator == null) {
        sendToAdHocUserGroupVariableBindingValidator = new StringPropertyValidator();
        sendToAdHocUserGroupVariableBindingValidator.setModelObject(this);
        sendToAdHocUserGroupVariableBindingValidator.setPropertyName("sendToAdHocUserGroupVariableBinding");
      }
      v = sendToAdHocUserGroupVariableBindingValidator;
    } else if ("taskRouting".equals(attrName)) {
      if (taskRoutingValidator == null) {
        taskRoutingValidator = new IntegerPropertyValidator();
        taskRoutingValidator.setModelObject(this);
        taskRoutingValidator.setPropertyName("taskRouting");
      }
      v = taskRoutingValidator;
    } else if ("dueDateType".equals(attrName)) {
      if (dueDateTypeValidator == null) {
        dueDateTypeValidator = new IntegerPropertyValidator();
        dueDateTypeValidator.setModelObject(this);
        dueDateTypeValidator.setPropertyName("dueDateType");
      }
      v = dueDateTypeValidator;
    } else if ("dueDateTime".equals(attrName)) {
      if (dueDateTimeValidator == null) {
        dueDateTimeValidator = new StringPropertyValidator();
        dueDateTimeValidator.setModelObject(this);
        dueDateTimeValidator.setPropertyName("dueDateTime");
      }
      v = dueDateTimeValidator;
    } else if ("dueDateTimeResolution".equals(attrName)) {
      if (dueDateTimeResolutionValidator == null) {
        dueDateTimeResolutionValidator = new IntegerPropertyValidator();
        dueDateTimeResolutionValidator.setModelObject(this);
        dueDateTimeResolutionValidator.setPropertyName("dueDateTimeResolution");
      }
      v = dueDateTimeResolutionValidator;
    } else if ("dueDateTimeTOD".equals(attrName)) {
      if (dueDateTimeTODValidator == null) {
        dueDateTimeTODValidator = new StringPropertyValidator();
        dueDateTimeTODValidator.setModelObject(this);
        dueDateTimeTODValidator.setPropertyName("dueDateTimeTOD");
      }
      v = dueDateTimeTODValidator;
    } else if ("dueDateCustom".equals(attrName)) {
      if (dueDateCustomValidator == null) {
        dueDateCustomValidator = new StringPropertyValidator();
        dueDateCustomValidator.setModelObject(this);
        dueDateCustomValidator.setPropertyName("dueDateCustom");
      }
      v = dueDateCustomValidator;
    } else if ("priorityType".equals(attrName)) {
      if (priorityTypeValidator == null) {
        priorityTypeValidator = new IntegerPropertyValidator();
        priorityTypeValidator.setModelObject(this);
        priorityTypeValidator.setPropertyName("priorityType");
      }
      v = priorityTypeValidator;
    } else if ("priorityExpression".equals(attrName)) {
      if (priorityExpressionValidator == null) {
        priorityExpressionValidator = new StringPropertyValidator();
        priorityExpressionValidator.setModelObject(this);
        priorityExpressionValidator.setPropertyName("priorityExpression");
      }
      v = priorityExpressionValidator;
    } else if ("subject".equals(attrName)) {
      if (subjectValidator == null) {
        subjectValidator = new StringPropertyValidator();
        subjectValidator.setModelObject(this);
        subjectValidator.setPropertyName("subject");
      }
      v = subjectValidator;
    } else if ("narrative".equals(attrName)) {
      if (narrativeValidator == null) {
        narrativeValidator = new StringPropertyValidator();
        narrativeValidator.setModelObject(this);
        narrativeValidator.setPropertyName("narrative");
      }
      v = narrativeValidator;
    } else if ("forceSend".equals(attrName)) {
      // forceSend is the only property here that gets a BooleanPropertyValidator.
      if (forceSendValidator == null) {
        forceSendValidator = new BooleanPropertyValidator();
        forceSendValidator.setModelObject(this);
        forceSendValidator.setPropertyName("forceSend");
      }
      v = forceSendValidator;
    } else if ("timeScheduleType".equals(attrName)) {
      if (timeScheduleTypeValidator == null) {
        timeScheduleTypeValidator = new IntegerPropertyValidator();
        timeScheduleTypeValidator.setModelObject(this);
        timeScheduleTypeValidator.setPropertyName("timeScheduleType");
      }
      v = timeScheduleTypeValidator;
    } else if ("timeScheduleExpression".equals(attrName)) {
      if (timeScheduleExpressionValidator == null) {
        timeScheduleExpressionValidator = new StringPropertyValidator();
        timeScheduleExpressionValidator.setModelObject(this);
        timeScheduleExpressionValidator.setPropertyName("timeScheduleExpression");
      }
      v = timeScheduleExpressionValidator;
    } else if ("timeZoneType".equals(attrName)) {
      if (timeZoneTypeValidator == null) {
        timeZoneTypeValidator = new IntegerPropertyValidator();
        timeZoneTypeValidator.setModelObject(this);
        timeZoneTypeValidator.setPropertyName("timeZoneType");
      }
      v = timeZoneTypeValidator;
    } else if ("timeZoneExpression".equals(attrName)) {
      if (timeZoneExpressionValidator == null) {
        timeZoneExpressionValidator = new StringPropertyValidator();
        timeZoneExpressionValidator.setModelObject(this);
        timeZoneExpressionValidator.setPropertyName("timeZoneExpression");
      }
      v = timeZoneExpressionValidator;
    } else if ("holidayScheduleType".equals(attrName)) {
      if (holidayScheduleTypeValidator == null) {
        holidayScheduleTypeValidator = new IntegerPropertyValidator();
        holidayScheduleTypeValidator.setModelObject(this);
        holidayScheduleTypeValidator.setPropertyName("holidayScheduleType");
      }
      v = holidayScheduleTypeValidator;
    } else if ("holidayScheduleExpression".equals(attrName)) {
      if (holidayScheduleExpressionValidator == null) {
        holidayScheduleExpressionValidator = new StringPropertyValidator();
        holidayScheduleExpressionValidator.setModelObject(this);
        holidayScheduleExpressionValidator.setPropertyName("holidayScheduleExpression");
      }
      v = holidayScheduleExpressionValidator;
    }

    // Reached for every name with no branch above, such as attachedFormId, priority or
    // attachmentFileNames, so the superclass decides which validator applies.
    if (v == null) {
      v = super.getPropertyValidator(attrName);
    }

    return v;
  }

  /**
   * Appends this class's names, in the order getPropertyValue checks them, to whatever collection
   * the superclass returns. This list covers more names than getPropertyValidator does:
   * attachedFormId, routingPolicy, priority, attachmentFileNames, timeSchedule, timeZone and
   * holidaySchedule appear here but get no validator of their own.
   */
  public Collection<String> getPropertyNames() {
    Collection<String> result = super.getPropertyNames();
    result.add("attachedFormId");
    result.add("dataSource");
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
   * Reads each field through its getter, so a subclass that overrides a getter changes what this
   * returns as well. For attachmentFileNames the caller receives the live array, not a copy.
   * Unknown names go to the superclass.
   */
  public Object getPropertyValue(String attrName) {
    if ("attachedFormId".equals(attrName)) {
      return getAttachedFormId();
    }
    if ("dataSource".equals(attrName)) {
      return getDataSource();
    }
    if ("sendToType".equals(attrName)) {
      return getSendToType();
    }
    if ("sendTo".equals(attrName)) {
      return getSendTo();
    }
    if ("sendToAdHocUserGroupVariableBinding".equals(attrName)) {
      return getSendToAdHocUserGroupVariableBinding();
    }
    if ("routingPolicy".equals(attrName)) {
      return getRoutingPolicy();
    }
    if ("taskRouting".equals(attrName)) {
      return getTaskRouting();
    }
    if ("dueDateType".equals(attrName)) {
      return getDueDateType();
    }
    if ("dueDateTime".equals(attrName)) {
      return getDueDateTime();
    }
    if ("dueDateTimeResolution".equals(attrName)) {
      return getDueDateTimeResolution();
    }
    if ("dueDateTimeTOD".equals(attrName)) {
      return getDueDateTimeTOD();
    }
    if ("dueDateCustom".equals(attrName)) {
      return getDueDateCustom();
    }
    if ("priorityType".equals(attrName)) {
      return getPriorityType();
    }
    if ("priority".equals(attrName)) {
      return getPriority();
    }
    if ("priorityExpression".equals(attrName)) {
      return getPriorityExpression();
    }
    if ("subject".equals(attrName)) {
      return getSubject();
    }
    if ("narrative".equals(attrName)) {
      return getNarrative();
    }
    if ("attachmentFileNames".equals(attrName)) {
      return getAttachmentFileNames();
    }
    if ("forceSend".equals(attrName)) {
      return getForceSend();
    }
    if ("timeSchedule".equals(attrName)) {
      return getTimeSchedule();
    }
    if ("timeScheduleType".equals(attrName)) {
      return getTimeScheduleType();
    }
    if ("timeScheduleExpression".equals(attrName)) {
      return getTimeScheduleExpression();
    }
    if ("timeZone".equals(attrName)) {
      return getTimeZone();
    }
    if ("timeZoneType".equals(attrName)) {
      return getTimeZoneType();
    }
    if ("timeZoneExpression".equals(attrName)) {
      return getTimeZoneExpression();
    }
    if ("holidaySchedule".equals(attrName)) {
      return getHolidaySchedule();
    }
    if ("holidayScheduleType".equals(attrName)) {
      return getHolidayScheduleType();
    }
    if ("holidayScheduleExpression".equals(attrName)) {
      return getHolidayScheduleExpression();
    }
    return super.getPropertyValue(attrName);
  }

  /**
   * For each name it handles, this casts the value to the field's type, calls the setter (which
   * fires a property change event) and returns true. A value of the wrong type throws
   * ClassCastException before the field changes. Null passes every cast and clears the field.
   * routingPolicy has no branch here and goes to the superclass, like any unknown name.
   */
  public boolean setPropertyValue(String attrName, Object value) {
    if ("attachedFormId".equals(attrName)) {
      // Raw cast, so any Reference is accepted whatever its type argument.
      setAttachedFormId((Reference) value);
      return true;
    }
    if ("dataSource".equals(attrName)) {
      setDataSource((String) value);
      return true;
    }
    if ("sendToType".equals(attrName)) {
      setSendToType((Integer) value);
      return true;
    }
    if ("sendTo".equals(attrName)) {
      setSendTo((String) value);
      return true;
    }
    if ("sendToAdHocUserGroupVariableBinding".equals(attrName)) {
      setSendToAdHocUserGroupVariableBinding((String) value);
      return true;
    }
    if ("taskRouting".equals(attrName)) {
      setTaskRouting((Integer) value);
      return true;
    }
    if ("dueDateType".equals(attrName)) {
      setDueDateType((Integer) value);
      return true;
    }
    if ("dueDateTime".equals(attrName)) {
      setDueDateTime((String) value);
      return true;
    }
    if ("dueDateTimeResolution".equals(attrName)) {
      setDueDateTimeResolution((Integer) value);
      return true;
    }
    if ("dueDateTimeTOD".equals(attrName)) {
      setDueDateTimeTOD((String) value);
      return true;
    }
    if ("dueDateCustom".equals(attrName)) {
      setDueDateCustom((String) value);
      return true;
    }
    if ("priorityType".equals(attrName)) {
      setPriorityType((Integer) value);
      return true;
    }
    if ("priority".equals(attrName)) {
      // The generic type argument is erased, so at run time only the ID class itself is checked.
      setPriority((ID<POType.Priority>) value);
      return true;
    }
    if ("priorityExpression".equals(attrName)) {
      setPriorityExpression((String) value);
      return true;
    }
    if ("subject".equals(attrName)) {
      setSubject((String) value);
      return true;
    }
    if ("narrative".equals(attrName)) {
      setNarrative((String) value);
      return true;
    }
    if ("attachmentFileNames".equals(attrName)) {
      setAttachmentFileNames((String[]) value);
      return true;
    }
    if ("forceSend".equals(attrName)) {
      setForceSend((Boolean) value);
      return true;
    }
    if ("timeSchedule".equals(attrName)) {
      setTimeSchedule((String) value);
      return true;
    }
    if ("timeScheduleType".equals(attrName)) {
      setTimeScheduleType((Integer) value);
      return true;
    }
    if ("timeScheduleExpression".equals(attrName)) {
      setTimeScheduleExpression((String) value);
      return true;
    }
    if ("timeZone".equals(attrName)) {
      setTimeZone((String) value);
      return true;
    }
    if ("timeZoneType".equals(attrName)) {
      setTimeZoneType((Integer) value);
      return true;
    }
    if ("timeZoneExpression".equals(attrName)) {
      setTimeZoneExpression((String) value);
      return true;
    }
    if ("holidaySchedule".equals(attrName)) {
      setHolidaySchedule((String) value);
      return true;
    }
    if ("holidayScheduleType".equals(attrName)) {
      setHolidayScheduleType((Integer) value);
      return true;
    }
    if ("holidayScheduleExpression".equals(attrName)) {
      setHolidayScheduleExpression((String) value);
      return true;
    }
    return super.setPropertyValue(attrName, value);
  }

  public Reference<POType.InfoPathForm> getAttachedFormId() {
    return this.attachedFormId;
  }

  /**
   * Each setter reads the old value through its getter before assigning, so the event carries both
   * old and new values. Listeners run only after the field already holds the new value.
   */
  public void setAttachedFormId(Reference<POType.InfoPathForm> value) {
    Reference oldAttachedFormId = getAttachedFormId();
    this.attachedFormId = value;
    firePropertyChange("attachedFormId", oldAttachedFormId, value);
  }

  public String getDataSource() {
    return dataSource;
  }

  public void setDataSource(String value) {
    String oldDataSource = getDataSource();
    dataSource = value;
    firePropertyChange("dataSource", oldDataSource, value);
  }

  public Integer getSendToType() {
    return sendToType;
  }

  public void setSendToType(Integer value) {
    Integer oldSendToType = getSendToType();
    this.sendToType = value;
    firePropertyChange("sendToType", oldSendToType, value);
  }

  public String getSendTo() {
    return sendTo;
  }

  public void setSendTo(String value) {
    String oldSendTo = getSendTo();
    this.sendTo = value;
    firePropertyChange("sendTo", oldSendTo, value);
  }

  public String getSendToAdHocUserGroupVariableBinding() {
    return sendToAdHocUserGroupVariableBinding;
  }

  public void setSendToAdHocUserGroupVariableBinding(String value) {
    String oldSendToAdHocUserGroupVariableBinding = getSendToAdHocUserGroupVariableBinding();
    this.sendToAdHocUserGroupVariableBinding = value;
    firePropertyChange("sendToAdHocUserGroupVariableBinding", oldSendToAdHocUserGroupVariableBinding, value);
  }

  /**
   * This is the only field with a getter but no setter in this class.
   */
  public TaskRoutingPolicy getRoutingPolicy() {
    return routingPolicy;
  }

  public Integer getTaskRouting() {
    return taskRouting;
  }

  public void setTaskRouting(Integer value) {
    Integer oldTaskRouting = getTaskRouting();
    this.taskRouting = value;
    firePropertyChange("taskRouting", oldTaskRouting, value);
  }

  public Integer getDueDateType() {
    return dueDateType;
  }

  public void setDueDateType(Integer value) {
    Integer oldDueDateType = getDueDateType();
    this.dueDateType = value;
    firePropertyChange("dueDateType", oldDueDateType, value);
  }

  public String getDueDateTime() {
    return dueDateTime;
  }

  public void setDueDateTime(String value) {
    String oldDueDateTime = getDueDateTime();
    dueDateTime = value;
    firePropertyChange("dueDateTime", oldDueDateTime, value);
  }

  public Integer getDueDateTimeResolution() {
    return dueDateTimeResolution;
  }

  public void setDueDateTimeResolution(Integer value) {
    Integer oldDueDateTimeResolution = getDueDateTimeResolution();
    dueDateTimeResolution = value;
    firePropertyChange("dueDateTimeResolution", oldDueDateTimeResolution, value);
  }

  public String getDueDateTimeTOD() {
    return dueDateTimeTOD;
  }

  public void setDueDateTimeTOD(String value) {
    String oldDueDateTimeTOD = getDueDateTimeTOD();
    dueDateTimeTOD = value;
    firePropertyChange("dueDateTimeTOD", oldDueDateTimeTOD, value);
  }

  public String getDueDateCustom() {
    return dueDateCustom;
  }

  public void setDueDateCustom(String value) {
    String oldDueDateCustom = getDueDateCustom();
    dueDateCustom = value;
    firePropertyChange("dueDateCustom", oldDueDateCustom, value);
  }

  public Integer getPriorityType() {
    return priorityType;
  }

  public void setPriorityType(Integer value) {
    Integer oldPriorityType = getPriorityType();
    this.priorityType = value;
    firePropertyChange("priorityType", oldPriorityType, value);
  }

  public ID<POType.Priority> getPriority() {
    return priority;
  }

  public void setPriority(ID<POType.Priority> value) {
    ID<POType.Priority> oldPriority = getPriority();
    this.priority = value;
    firePropertyChange("priority", oldPriority, value);
  }

  public String getPriorityExpression() {
    return priorityExpression;
  }

  public void setPriorityExpression(String value) {
    String oldPriorityExpression = getPriorityExpression();
    this.priorityExpression = value;
    firePropertyChange("priorityExpression", oldPriorityExpression, value);
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String value) {
    String oldSubject = getSubject();
    this.subject = value;
    firePropertyChange("subject", oldSubject, value);
  }

  public String getNarrative() {
    return narrative;
  }

  public void setNarrative(String value) {
    String oldNarrative = getNarrative();
    this.narrative = value;
    firePropertyChange("narrative", oldNarrative, value);
  }

  /**
   * Returns the stored array itself, so a caller writing into it changes this object without any
   * property change event.
   */
  public String[] getAttachmentFileNames() {
    return attachmentFileNames;
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside 0..length-1. With the initial empty
   * array, every index is out of range.
   */
  public String getAttachmentFileNames(int index) {
    return attachmentFileNames[index];
  }

  /**
   * Stores the given array without copying it, so the caller and this object share it afterwards.
   */
  public void setAttachmentFileNames(String[] value) {
    String[] oldAttachmentFileNames = getAttachmentFileNames();
    this.attachmentFileNames = value;
    firePropertyChange("attachmentFileNames", oldAttachmentFileNames, value);
  }

  /**
   * This copies the array before the slot is overwritten, so listeners get a snapshot of the old
   * state. The event's new value is the whole array. An index outside 0..length-1
   * throws ArrayIndexOutOfBoundsException before any event is fired. The array's length never
   * changes here.
   */
  public void setAttachmentFileNames(int index, String value) throws BpmnException {
    String[] oldAttachmentFileNames = new String[getAttachmentFileNames().length];
    System.arraycopy(this.attachmentFileNames, 0, oldAttachmentFileNames, 0, this.attachmentFileNames.length);
    // Writes into the shared array, so any caller still holding the array returned by
    // getAttachmentFileNames sees the new slot value too.
    this.attachmentFileNames[index] = value;
    firePropertyChange("attachmentFileNames", oldAttachmentFileNames, this.attachmentFileNames);
  }

  public Boolean getForceSend() {
    return forceSend;
  }

  public void setForceSend(Boolean value) {
    Boolean oldForceSend = getForceSend();
    this.forceSend = value;
    firePropertyChange("forceSend", oldForceSend, value);
  }

  public String getTimeSchedule() {
    return timeSchedule;
  }

  public void setTimeSchedule(String value) {
    String oldTimeSchedule = getTimeSchedule();
    timeSchedule = value;
    firePropertyChange("timeSchedule", oldTimeSchedule, value);
  }

  public Integer getTimeScheduleType() {
    return timeScheduleType;
  }

  public void setTimeScheduleType(Integer value) {
    Integer oldTimeScheduleType = getTimeScheduleType();
    timeScheduleType = value;
    firePropertyChange("timeScheduleType", oldTimeScheduleType, value);
  }

  public String getTimeScheduleExpression() {
    return timeScheduleExpression;
  }

  public void setTimeScheduleExpression(String value) {
    String oldTimeScheduleExpression = getTimeScheduleExpression();
    timeScheduleExpression = value;
    firePropertyChange("timeScheduleExpression", oldTimeScheduleExpression, value);
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String value) {
    String oldTimeZone = getTimeZone();
    timeZone = value;
    firePropertyChange("timeZone", oldTimeZone, value);
  }

  public Integer getTimeZoneType() {
    return timeZoneType;
  }

  public void setTimeZoneType(Integer value) {
    Integer oldTimeZoneType = getTimeZoneType();
    timeZoneType = value;
    firePropertyChange("timeZoneType", oldTimeZoneType, value);
  }

  public String getTimeZoneExpression() {
    return timeZoneExpression;
  }

  public void setTimeZoneExpression(String value) {
    String oldTimeZoneExpression = getTimeZoneExpression();
    timeZoneExpression = value;
    firePropertyChange("timeZoneExpression", oldTimeZoneExpression, value);
  }

  public String getHolidaySchedule() {
    return holidaySchedule;
  }

  public void setHolidaySchedule(String value) {
    String oldHolidaySchedule = getHolidaySchedule();
    holidaySchedule = value;
    firePropertyChange("holidaySchedule", oldHolidaySchedule, value);
  }

  public Integer getHolidayScheduleType() {
    return holidayScheduleType;
  }

  public void setHolidayScheduleType(Integer value) {
    Integer oldHolidayScheduleType = getHolidayScheduleType();
    holidayScheduleType = value;
    firePropertyChange("holidayScheduleType", oldHolidayScheduleType, value);
  }

  public String getHolidayScheduleExpression() {
    return holidayScheduleExpression;
  }

  public void setHolidayScheduleExpression(String value) {
    String oldHolidayScheduleExpression = getHolidayScheduleExpression();
    holidayScheduleExpression = value;
    firePropertyChange("holidayScheduleExpression", oldHolidayScheduleExpression, value);
  }

  /**
   * Writes the superclass properties first, then one child element per field in this fixed order;
   * routingPolicy is not written here. propertiesFromXML looks children up by name, so this order
   * shapes the produced document but not how it is read back.
   */
  public void propertiesToXML(Element xmlElem) {
    super.propertiesToXML(xmlElem);
    attachedFormIdToXML(xmlElem);
    dataSourceToXML(xmlElem);
    sendToTypeToXML(xmlElem);
    sendToToXML(xmlElem);
    sendToAdHocUserGroupVariableBindingToXML(xmlElem);
    taskRoutingToXML(xmlElem);
    dueDateTypeToXML(xmlElem);
    dueDateTimeToXML(xmlElem);
    dueDateTimeResolutionToXML(xmlElem);
    dueDateTimeTODToXML(xmlElem);
    dueDateCustomToXML(xmlElem);
    priorityTypeToXML(xmlElem);
    priorityToXML(xmlElem);
    priorityExpressionToXML(xmlElem);
    subjectToXML(xmlElem);
    narrativeToXML(xmlElem);
    attachmentFileNamesToXML(xmlElem);
    forceSendToXML(xmlElem);
    timeScheduleToXML(xmlElem);
    timeScheduleTypeToXML(xmlElem);
    timeScheduleExpressionToXML(xmlElem);
    timeZoneToXML(xmlElem);
    timeZoneTypeToXML(xmlElem);
    timeZoneExpressionToXML(xmlElem);
    holidayScheduleToXML(xmlElem);
    holidayScheduleTypeToXML(xmlElem);
    holidayScheduleExpressionToXML(xmlElem);
  }

  /**
   * Each ToXML helper creates a child named after the property, lets XMLHelper fill it with the
   * value and adds it only when the value is non-null. A null field therefore leaves no element,
   * and on reading it comes back as whatever the target already holds.
   */
  protected void attachedFormIdToXML(Element parent) {
    Reference value = getAttachedFormId();
    if (value != null) {
      Element elem = new Element("attachedFormId");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void dataSourceToXML(Element parent) {
    String value = getDataSource();
    if (value != null) {
      Element elem = new Element("dataSource");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void sendToTypeToXML(Element parent) {
    Integer value = getSendToType();
    if (value != null) {
      Element elem = new Element("sendToType");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void sendToToXML(Element parent) {
    String value = getSendTo();
    if (value != null) {
      Element elem = new Element("sendTo");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void sendToAdHocUserGroupVariableBindingToXML(Element parent) {
    String value = getSendToAdHocUserGroupVariableBinding();
    if (value != null) {
      Element elem = new Element("sendToAdHocUserGroupVariableBinding");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void taskRoutingToXML(Element parent) {
    Integer value = getTaskRouting();
    if (value != null) {
      Element elem = new Element("taskRouting");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void dueDateTypeToXML(Element parent) {
    Integer value = getDueDateType();
    if (value != null) {
      Element elem = new Element("dueDateType");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void dueDateTimeToXML(Element parent) {
    String value = getDueDateTime();
    if (value != null) {
      Element elem = new Element("dueDateTime");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void dueDateTimeResolutionToXML(Element parent) {
    Integer value = getDueDateTimeResolution();
    if (value != null) {
      Element elem = new Element("dueDateTimeResolution");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void dueDateTimeTODToXML(Element parent) {
    String value = getDueDateTimeTOD();
    if (value != null) {
      Element elem = new Element("dueDateTimeTOD");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void dueDateCustomToXML(Element parent) {
    String value = getDueDateCustom();
    if (value != null) {
      Element elem = new Element("dueDateCustom");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void priorityTypeToXML(Element parent) {
    Integer value = getPriorityType();
    if (value != null) {
      Element elem = new Element("priorityType");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void priorityToXML(Element parent) {
    ID value = getPriority();
    if (value != null) {
      Element elem = new Element("priority");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void priorityExpressionToXML(Element parent) {
    String value = getPriorityExpression();
    if (value != null) {
      Element elem = new Element("priorityExpression");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void subjectToXML(Element parent) {
    String value = getSubject();
    if (value != null) {
      Element elem = new Element("subject");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void narrativeToXML(Element parent) {
    String value = getNarrative();
    if (value != null) {
      Element elem = new Element("narrative");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  /**
   * Tests the length rather than null, so an empty array writes no element. Reading such XML keeps
   * the target's current array, which is empty for a new instance.
   */
  protected void attachmentFileNamesToXML(Element parent) {
    String[] value = getAttachmentFileNames();
    if (value.length > 0) {
      Element elem = new Element("attachmentFileNames");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void forceSendToXML(Element parent) {
    Boolean value = getForceSend();
    if (value != null) {
      Element elem = new Element("forceSend");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void timeScheduleToXML(Element parent) {
    String value = getTimeSchedule();
    if (value != null) {
      Element elem = new Element("timeSchedule");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void timeScheduleTypeToXML(Element parent) {
    Integer value = getTimeScheduleType();
    if (value != null) {
      Element elem = new Element("timeScheduleType");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void timeScheduleExpressionToXML(Element parent) {
    String value = getTimeScheduleExpression();
    if (value != null) {
      Element elem = new Element("timeScheduleExpression");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void timeZoneToXML(Element parent) {
    String value = getTimeZone();
    if (value != null) {
      Element elem = new Element("timeZone");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void timeZoneTypeToXML(Element parent) {
    Integer value = getTimeZoneType();
    if (value != null) {
      Element elem = new Element("timeZoneType");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void timeZoneExpressionToXML(Element parent) {
    String value = getTimeZoneExpression();
    if (value != null) {
      Element elem = new Element("timeZoneExpression");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void holidayScheduleToXML(Element parent) {
    String value = getHolidaySchedule();
    if (value != null) {
      Element elem = new Element("holidaySchedule");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void holidayScheduleTypeToXML(Element parent) {
    Integer value = getHolidayScheduleType();
    if (value != null) {
      Element elem = new Element("holidayScheduleType");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  protected void holidayScheduleExpressionToXML(Element parent) {
    String value = getHolidayScheduleExpression();
    if (value != null) {
      Element elem = new Element("holidayScheduleExpression");
      XMLHelper.toXML(elem, value);
      parent.addContent(elem);
    }
  }

  /**
   * Reads in the same order as propertiesToXML, after the superclass. Each helper assigns its
   * field directly instead of calling the setter, so no property change events fire during a load.
   * A missing element leaves the field unchanged, with forceSend as the one exception.
   */
  public void propertiesFromXML(Element xmlElem) throws BpmnException {
    super.propertiesFromXML(xmlElem);
    attachedFormIdFromXML(xmlElem);
    dataSourceFromXML(xmlElem);
    sendToTypeFromXML(xmlElem);
    sendToFromXML(xmlElem);
    sendToAdHocUserGroupVariableBindingFromXML(xmlElem);
    taskRoutingFromXML(xmlElem);
    dueDateTypeFromXML(xmlElem);
    dueDateTimeFromXML(xmlElem);
    dueDateTimeResolutionFromXML(xmlElem);
    dueDateTimeTODFromXML(xmlElem);
    dueDateCustomFromXML(xmlElem);
    priorityTypeFromXML(xmlElem);
    priorityFromXML(xmlElem);
    priorityExpressionFromXML(xmlElem);
    subjectFromXML(xmlElem);
    narrativeFromXML(xmlElem);
    attachmentFileNamesFromXML(xmlElem);
    forceSendFromXML(xmlElem);
    timeScheduleFromXML(xmlElem);
    timeScheduleTypeFromXML(xmlElem);
    timeScheduleExpressionFromXML(xmlElem);
    timeZoneFromXML(xmlElem);
    timeZoneTypeFromXML(xmlElem);
    timeZoneExpressionFromXML(xmlElem);
    holidayScheduleFromXML(xmlElem);
    holidayScheduleTypeFromXML(xmlElem);
    holidayScheduleExpressionFromXML(xmlElem);
  }

  /**
   * JDOM getChild returns only the first direct child with the given name, so if the XML repeats
   * an element, the later copies are ignored here and in the other FromXML helpers.
   */
  protected void attachedFormIdFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("attachedFormId");
    if (elem != null) {
      this.attachedFormId = XMLHelper.referenceFromXML(POType.InfoPathForm, elem);
    }
  }

  protected void dataSourceFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("dataSource");
    if (elem != null) {
      this.dataSource = XMLHelper.stringFromXML(elem);
    }
  }

  protected void sendToTypeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("sendToType");
    if (elem != null) {
      this.sendToType = XMLHelper.integerFromXML(elem);
    }
  }

  protected void sendToFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("sendTo");
    if (elem != null) {
      this.sendTo = XMLHelper.stringFromXML(elem);
    }
  }

  protected void sendToAdHocUserGroupVariableBindingFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("sendToAdHocUserGroupVariableBinding");
    if (elem != null) {
      this.sendToAdHocUserGroupVariableBinding = XMLHelper.stringFromXML(elem);
    }
  }

  protected void taskRoutingFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("taskRouting");
    if (elem != null) {
      this.taskRouting = XMLHelper.integerFromXML(elem);
    }
  }

  protected void dueDateTypeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("dueDateType");
    if (elem != null) {
      this.dueDateType = XMLHelper.integerFromXML(elem);
    }
  }

  protected void dueDateTimeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("dueDateTime");
    if (elem != null) {
      this.dueDateTime = XMLHelper.stringFromXML(elem);
    }
  }

  protected void dueDateTimeResolutionFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("dueDateTimeResolution");
    if (elem != null) {
      this.dueDateTimeResolution = XMLHelper.integerFromXML(elem);
    }
  }

  protected void dueDateTimeTODFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("dueDateTimeTOD");
    if (elem != null) {
      this.dueDateTimeTOD = XMLHelper.stringFromXML(elem);
    }
  }

  protected void dueDateCustomFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("dueDateCustom");
    if (elem != null) {
      this.dueDateCustom = XMLHelper.stringFromXML(elem);
    }
  }

  protected void priorityTypeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("priorityType");
    if (elem != null) {
      this.priorityType = XMLHelper.integerFromXML(elem);
    }
  }

  /**
   * Rebuilt as an ID typed with POType.Priority. Unlike attachedFormId it is an ID, not a
   * Reference, so the dependency methods here do not track it.
   */
  protected void priorityFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("priority");
    if (elem != null) {
      this.priority = XMLHelper.idFromXML(POType.Priority, elem);
    }
  }

  protected void priorityExpressionFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("priorityExpression");
    if (elem != null) {
      this.priorityExpression = XMLHelper.stringFromXML(elem);
    }
  }

  protected void subjectFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("subject");
    if (elem != null) {
      this.subject = XMLHelper.stringFromXML(elem);
    }
  }

  protected void narrativeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("narrative");
    if (elem != null) {
      this.narrative = XMLHelper.stringFromXML(elem);
    }
  }

  /**
   * Replaces the whole array with one built from XML, so an array obtained earlier through
   * getAttachmentFileNames is no longer the one this object holds.
   */
  protected void attachmentFileNamesFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("attachmentFileNames");
    if (elem != null) {
      this.attachmentFileNames = XMLHelper.stringArrayFromXML(elem);
    }
  }

  /**
   * Every other FromXML helper keeps the current value when its element is absent, but this one
   * writes FALSE. XML written while forceSend was TRUE reads back as TRUE. XML with no forceSend
   * element loads as FALSE, even though a new instance starts with TRUE.
   */
  protected void forceSendFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("forceSend");
    if (elem != null) {
      this.forceSend = XMLHelper.BooleanFromXML(elem);
    } else {
      // Default
      forceSend = Boolean.FALSE;
    }
  }

  protected void timeScheduleFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("timeSchedule");
    if (elem != null) {
      this.timeSchedule = XMLHelper.stringFromXML(elem);
    }
  }

  protected void timeScheduleTypeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("timeScheduleType");
    if (elem != null) {
      this.timeScheduleType = XMLHelper.integerFromXML(elem);
    }
  }

  protected void timeScheduleExpressionFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("timeScheduleExpression");
    if (elem != null) {
      this.timeScheduleExpression = XMLHelper.stringFromXML(elem);
    }
  }

  protected void timeZoneFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("timeZone");
    if (elem != null) {
      this.timeZone = XMLHelper.stringFromXML(elem);
    }
  }

  protected void timeZoneTypeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("timeZoneType");
    if (elem != null) {
      this.timeZoneType = XMLHelper.integerFromXML(elem);
    }
  }

  protected void timeZoneExpressionFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("timeZoneExpression");
    if (elem != null) {
      this.timeZoneExpression = XMLHelper.stringFromXML(elem);
    }
  }

  protected void holidayScheduleFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("holidaySchedule");
    if (elem != null) {
      this.holidaySchedule = XMLHelper.stringFromXML(elem);
    }
  }

  protected void holidayScheduleTypeFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("holidayScheduleType");
    if (elem != null) {
      this.holidayScheduleType = XMLHelper.integerFromXML(elem);
    }
  }

  protected void holidayScheduleExpressionFromXML(Element parent) throws BpmnException {
    Element elem = parent.getChild("holidayScheduleExpression");
    if (elem != null) {
      this.holidayScheduleExpression = XMLHelper.stringFromXML(elem);
    }
  }

  /**
   * The superclass visits its children first, then this method visits the in-memory routing
   * policy, if there is one.
   */
  public void visitChildren(BPDVisitor visitor) throws BpmnException {
    super.visitChildren(visitor);
    visitRoutingPolicy(visitor);
  }

  /**
   * XML form of the same traversal: the superclass handles its children in the element first, then
   * the routingPolicy child element is visited.
   */
  public void visitChildren(Element xmlElement, BPDVisitor visitor) throws BpmnException {
    super.visitChildren(xmlElement, visitor);
    visitRoutingPolicy(xmlElement, visitor);
  }

  /**
   * A null policy is skipped. A non-null policy must also implement BPDVisitorHost, because it is
   * cast here before being handed to the visitor under the name routingPolicy.
   */
  protected void visitRoutingPolicy(BPDVisitor visitor) throws BpmnException {
    TaskRoutingPolicy value = getRoutingPolicy();
    if (value != null) {
      ((BPDVisitorHost) value).accept("routingPolicy", visitor);
    }
  }

  /**
   * Subclasses build the host object that stands for the routing policy read from the given
   * element. It must not be null, since visitRoutingPolicy calls accept on it directly.
   */
  protected abstract BPDVisitorHost createForRestoreRoutingPolicy(Element elem) throws BpmnException;

  /**
   * Points the visitor at the routingPolicy element while the restored host accepts it, then
   * points it back at the parent, so later visits under the parent see the right element. The
   * reset is not in a finally block, so if accept throws, the visitor still holds the child
   * element as its parent.
   */
  protected void visitRoutingPolicy(Element parent, BPDVisitor visitor) throws BpmnException {
    Element elem = parent.getChild("routingPolicy");
    if (elem != null) {
      visitor.setParentElement(elem);
      BPDVisitorHost value = createForRestoreRoutingPolicy(elem);
      value.accept(elem, visitor);
      visitor.setParentElement(parent);
    }
  }

  /**
   * The form reference and the priority ID are shared with the copy rather than cloned, as are the
   * strings and boxed values.
   */
  public Object clone() throws CloneNotSupportedException {
    // super.clone makes a shallow copy. routingPolicy and the attachmentFileNames array are
    // replaced below, so an in-place change to one slot shows up in one object only.
    BPDInfoPathFormTaskActivityImplAG ag = (BPDInfoPathFormTaskActivityImplAG) super.clone();
    // A null array stays null in the copy.
    if (attachmentFileNames != null) {
      ag.attachmentFileNames = attachmentFileNames.clone();
    }

    // clone composition
    if (ag.routingPolicy != null) {
      // The policy must be a TaskRoutingPolicyImpl, or this cast throws ClassCastException. The
      // copy then owns its own policy, so changes to it do not reach the original.
      ag.routingPolicy = (TaskRoutingPolicy) ((TaskRoutingPolicyImpl) ag.routingPolicy).clone();
    }
    // Cleared so that the copy builds new validators bound to itself. The validators copied by
    // super.clone still name the original as their model object.
    ag.dataSourceValidator = null;
    ag.sendToTypeValidator = null;
    ag.sendToValidator = null;
    ag.sendToAdHocUserGroupVariableBindingValidator = null;
    ag.taskRoutingValidator = null;
    ag.dueDateTypeValidator = null;
    ag.dueDateTimeValidator = null;
    ag.dueDateTimeResolutionValidator = null;
    ag.dueDateTimeTODValidator = null;
    ag.dueDateCustomValidator = null;
    ag.priorityTypeValidator = null;
    ag.priorityExpressionValidator = null;
    ag.subjectValidator = null;
    ag.narrativeValidator = null;
    ag.forceSendValidator = null;
    ag.timeScheduleTypeValidator = null;
    ag.timeScheduleExpressionValidator = null;
    ag.timeZoneTypeValidator = null;
    ag.timeZoneExpressionValidator = null;
    ag.holidayScheduleTypeValidator = null;
    ag.holidayScheduleExpressionValidator = null;
    return ag;
  }

  /**
   * Delegates to attachedFormIdInternalDependency, so each call adds at most one dependency to the
   * list.
   */
  @Override
  public void internalFindDependencies(ID sourceId, String path, List<PODependency> l) {
    attachedFormIdInternalDependency(sourceId, path, l);
  }


  /**
   * Uses the current form reference as a map key and, when the map has that key, replaces the
   * reference through the setter so listeners see the change; only then does it return true. For
   * example, with a map holding oldRef to newRef and attachedFormId equal to oldRef, the field
   * becomes newRef and the result is true. An entry mapping oldRef to null clears the reference
   * and still returns true.
   */
  @Override
  public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
    boolean rc = false;
    if (attachedFormId != null) {
      Reference key = attachedFormId;
      if (dependencyUpdates.containsKey(key)) {
        setAttachedFormId(dependencyUpdates.get(key));
        rc = true;
      }
    }
    return rc;
  }

  /**
   * Appends attachedFormId to the given prefix with no separator. A prefix of activity/ gives
   * activity/attachedFormId, while a prefix of activity gives activityattachedFormId, so the
   * caller must supply any separator. Nothing is added while the reference is null.
   */
  protected void attachedFormIdInternalDependency(ID sourceId, String path, List<PODependency> l) {

    if (attachedFormId != null) {
      PODependency dep = new PODependency(sourceId, path+"attachedFormId", attachedFormId);
      l.add(dep);
    }
  }
}
