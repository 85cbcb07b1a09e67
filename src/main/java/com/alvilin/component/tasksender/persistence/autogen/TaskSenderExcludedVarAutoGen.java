/*
 * Holds one variable name attached to a TaskSender parent, along with its own id, the parent's id,
 * a GUID, a version id and last-modified audit fields. Every setter routes through
 * firePropertyChange, which records the property name in changedProperties unless the old and new
 * values are both non-null and equal. clearLocalModificationState empties that record again.
 * Generic access by name (getPropertyValue, setPropertyValue, getPropertyValidator) maps the
 * PROPERTY_ constants onto the same fields and falls back to the superclass for any other name.
 * export and overlay move fields to and from JDOM elements, while setParent, remove,
 * syncWithServer and clonePO tie the record's id and record state to its parent.
 */
package com.alvilin.component.tasksender.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.tasksender.persistence.TaskSender;
import com.alvilin.component.tasksender.persistence.TaskSenderExcludedVar;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base whose remove casts this to TaskSenderExcludedVar before handing it to the parent,
 * so instances reaching remove are expected to be that subclass.
 */
public abstract class TaskSenderExcludedVarAutoGen extends AbstractPO<POType.Component.TaskSenderExcludedVar> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {
  /**
   * These names serve both as keys for the generic property methods and as the entries stored in
   * changedProperties.
   */
  public static final String PROPERTY_EXCLUDED_VAR_ID = "excludedVarId";
  public static final String PROPERTY_TASK_SENDER_ID = "taskSenderId";
  public static final String PROPERTY_VARIABLE_NAME = "variableName";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /**
   * XML element names for export, overlay and toXML; each has the same string value as the
   * matching PROPERTY_ constant.
   */
  public static final String TAG_EXCLUDED_VAR_ID = "excludedVarId";
  public static final String TAG_TASK_SENDER_ID = "taskSenderId";
  public static final String TAG_VARIABLE_NAME = "variableName";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  protected ID<POType.Component.TaskSenderExcludedVar> excludedVarId;
  /**
   * Validator fields are transient, so after deserialization they are null and
   * getPropertyValidator builds them again on first request.
   */
  protected transient BigDecimalPropertyValidator excludedVarIdValidator;
  protected ID<POType.Component.TaskSender> taskSenderId;
  protected transient BigDecimalPropertyValidator taskSenderIdValidator;
  protected String variableName;
  protected transient StringPropertyValidator variableNameValidator;
  /**
   * Each new instance receives a freshly generated GUID at construction, so it has one before any
   * setGuid; clonePO and overlay can replace it.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

  /**
   * Not listed in getPropertyNames, not set through firePropertyChange and not written by export
   * or toXML, so changes to it are never tracked as modifications.
   */
  TWUUID versionSummaryId;

  /**
   * Stays null until the first tracked change or clearLocalModificationState; isPropertyModified
   * treats null as "nothing modified".
   */
  protected Set<String> changedProperties;

  /**
   * Kept only in memory and never written to XML; when it is null, getParentId falls back to the
   * stored taskSenderId.
   */
  protected TaskSender parent;

  /**
  * CTOR
  */
  public TaskSenderExcludedVarAutoGen() {
  }

  /**
   * Goes through setParent so that taskSenderId is copied from the parent and marked as modified.
   */
  public TaskSenderExcludedVarAutoGen(TaskSender parent) {
    this();
    setParent(parent);
  }

    /** Gets the parent of {@code this}. */
  public TaskSender getParent() {
    return parent;
  }

    /** Sets the parent of {@code this}. */
  public void setParent(TaskSender parent) {
    this.parent = parent;
    // Keeps the stored foreign key in step with the parent object; passing null clears
    // taskSenderId as well.
    setTaskSenderId(parent == null ? null : parent.getId());
  }

    /** Gets the Id of the parent object of {@code this}. */
  public ID<POType.Component.TaskSender> getParentId() {
    // Prefers the live parent's id over the stored field, so the result follows the parent even if
    // taskSenderId has not been refreshed.
    return (parent == null) ? getTaskSenderId() : parent.getId();
  }

  @Override
  public ID<POType.Component.TaskSenderExcludedVar> getId() {
    // The object's identity is excludedVarId, so setId goes through the tracked setter and marks
    // that property modified.
    return getExcludedVarId();
  }

  public void setId(ID<POType.Component.TaskSenderExcludedVar> newValue) {
    setExcludedVarId(newValue);
  }

  @Override
  public void validate(Collection<ValidationError> validationErrors) {
    super.validate(validationErrors);
  }

  @Override
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

  public final POType getPOType() {
    return POType.Component.TaskSenderExcludedVar;
  }

  public final TWUUID getVersionSummaryId() {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }

  /**
   * Finds no dependencies and leaves the list untouched; updateExternalDependencies below reports
   * false for every map.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    return false;
  }

  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    // Each validator is created lazily once, bound to this object and the property name, then
    // cached. versionId has no branch and is handed to the superclass. A null propertyName throws
    // NullPointerException at equals.
    if (propertyName.equals(PROPERTY_EXCLUDED_VAR_ID)) {
      if (excludedVarIdValidator == null) {
        excludedVarIdValidator = new BigDecimalPropertyValidator();
        excludedVarIdValidator.setPropertyName(propertyName);
        excludedVarIdValidator.setModelObject(this);        
      }
      return excludedVarIdValidator;
    } else if (propertyName.equals(PROPERTY_TASK_SENDER_ID)) {
      if (taskSenderIdValidator == null) {
        taskSenderIdValidator = new BigDecimalPropertyValidator();
        taskSenderIdValidator.setPropertyName(propertyName);
        taskSenderIdValidator.setModelObject(this);        
      }
      return taskSenderIdValidator;
    } else if (propertyName.equals(PROPERTY_VARIABLE_NAME)) {
      if (variableNameValidator == null) {
        variableNameValidator = new StringPropertyValidator();
        variableNameValidator.setPropertyName(propertyName);
        variableNameValidator.setModelObject(this);        
        // Applies a length limit of 255 to variable names; guid below gets a limit of 128.
        variableNameValidator.setLength(255);
      }
      return variableNameValidator;
    } else if (propertyName.equals(PROPERTY_GUID)) {
      if (guidValidator == null) {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(propertyName);
        guidValidator.setModelObject(this);        
        guidValidator.setLength(128);
      }
      return guidValidator;
    } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      if (lastModifiedValidator == null) {
        lastModifiedValidator = new DatePropertyValidator();
        lastModifiedValidator.setPropertyName(propertyName);
        lastModifiedValidator.setModelObject(this);        
      }
      return lastModifiedValidator;
    } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      if (lastModifiedByUserIdValidator == null) {
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(propertyName);
        lastModifiedByUserIdValidator.setModelObject(this);        
      }
      return lastModifiedByUserIdValidator;
    } else {
      return super.getPropertyValidator(propertyName);
    }
  }

  @Override
  public Collection<String> getPropertyNames() {
    // Appends to the collection returned by the superclass, so that collection must accept
    // additions.
    Collection<String> result = super.getPropertyNames();
    result.add("excludedVarId");
    result.add("taskSenderId");
    result.add("variableName");
    result.add("guid");
    result.add("versionId");
    result.add("lastModified");
    result.add("lastModifiedByUserId");
    return result;
  }

  @Override
  public Object getPropertyValue(String propertyName) {
    // The constants are read through TaskSenderExcludedVar, which inherits the same values
    // declared above.
    if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_EXCLUDED_VAR_ID)) {
      return this.excludedVarId;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_TASK_SENDER_ID)) {
      return this.taskSenderId;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_VARIABLE_NAME)) {
      return this.variableName;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_GUID)) {
      return this.guid;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_VERSION_ID)) {
      return this.versionId;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_LAST_MODIFIED)) {
      return this.lastModified;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      return this.lastModifiedByUserId;
    } else {
      return super.getPropertyValue(propertyName);
    }
  }

  @Override
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    // Casts the value to the field's type, so a value of the wrong type throws ClassCastException.
    // Returns true for all seven own properties, and each assignment goes through its setter so
    // the change is tracked.
    if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_EXCLUDED_VAR_ID)) {
      setExcludedVarId((ID) propertyValue);
      return true;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_TASK_SENDER_ID)) {
      setTaskSenderId((ID) propertyValue);
      return true;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_VARIABLE_NAME)) {
      setVariableName((String) propertyValue);
      return true;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_GUID)) {
      setGuid((String) propertyValue);
      return true;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_VERSION_ID)) {
      setVersionId((TWUUID) propertyValue);
      return true;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_LAST_MODIFIED)) {
      setLastModified((Timestamp) propertyValue);
      return true;
    } else if (propertyName.equals(TaskSenderExcludedVar.PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      setLastModifiedByUserId((ID) propertyValue);
      return true;
    } else {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }

  @Override
  public void clearLocalModificationState() {
    // Replaces the set with a new empty one instead of clearing it, so every property reads as
    // unmodified afterwards.
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
  }

  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    super.firePropertyChange(propName, oldValue, newValue);
    // Listeners are notified by super before this check. Worked cases: "a" to "a" is skipped; null
    // to "a" is marked modified; null to null is also marked, because the skip needs both values
    // non-null.
    if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
      return;
    }
    setPropertyModified(propName, true);
  }

  protected void setPropertyModified(String property, boolean modified) {
    // Creates the set lazily so that marking works before clearLocalModificationState has ever
    // run.
    if (changedProperties == null) {
      changedProperties = CollectionsFactory.newHashSet();
    }
    if (modified) {
      changedProperties.add(property);
    } else {
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified(String property) {
    return changedProperties != null && changedProperties.contains(property);
  }

  @Override
  public void setRecordStateRecursively(int newState) {
    super.setRecordStateRecursively(newState);
  }

  @Override
  public void remove() {
    // record state 1: newly created, 2: deleted
    if (getRecordState() == 1) {
      parent.unlistTaskSenderExcludedVar((TaskSenderExcludedVar) this);
    } else {
      setRecordState(2);
      parent.removeTaskSenderExcludedVar((TaskSenderExcludedVar) this);
    }        
  }

  @Override
  public void syncWithServer(Map updates) {
    // After the superclass applies the updates, taskSenderId is refreshed from the parent's
    // current id and the record state is set to 0. With no parent, neither is touched.
    super.syncWithServer(updates);
    if (parent != null) {
      setTaskSenderId(parent.getId());
      setRecordState(0);
    }
  }

  /**
  * Plain getter method for {@code excludedVarId}.
  */
  public ID<POType.Component.TaskSenderExcludedVar> getExcludedVarId() {
    return excludedVarId;
  }

  /**
  * Plain setter method for {@code excludedVarId}.
  */
  public void setExcludedVarId(ID<POType.Component.TaskSenderExcludedVar> newValue) {
    ID oldValue = excludedVarId;
    excludedVarId = newValue;
    firePropertyChange(PROPERTY_EXCLUDED_VAR_ID, oldValue, newValue);
  }

  /**
  * Plain getter method for {@code taskSenderId}.
  */
  public ID<POType.Component.TaskSender> getTaskSenderId() {
    return taskSenderId;
  }

  /**
  * Plain setter method for {@code taskSenderId}.
  */
  public void setTaskSenderId(ID<POType.Component.TaskSender> newValue) {
    ID oldValue = taskSenderId;
    taskSenderId = newValue;
    firePropertyChange(PROPERTY_TASK_SENDER_ID, oldValue, newValue);
  }

  /**
  * Plain getter method for {@code variableName}.
  */
  public String getVariableName() {
    return variableName;
  }

  /**
  * Plain setter method for {@code variableName}.
  */
  public void setVariableName(String newValue) {
    String oldValue = variableName;
    variableName = newValue;
    firePropertyChange(PROPERTY_VARIABLE_NAME, oldValue, newValue);
  }

  /**
  * Plain getter method for {@code guid}.
  */
  public String getGuid() {
    return guid;
  }

  /**
  * Plain setter method for {@code guid}.
  */
  public void setGuid(String newValue) {
    String oldValue = guid;
    guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }

  /**
  * Plain getter method for {@code versionId}.
  */
  public TWUUID getVersionId() {
    return versionId;
  }

  /**
  * Plain setter method for {@code versionId}.
  */
  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = versionId;
    versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  /**
  * Plain getter method for {@code lastModified}.
  */
  public Timestamp getLastModified() {
    return lastModified;
  }

  /**
  * Plain setter method for {@code lastModified}.
  */
  public void setLastModified(Timestamp newValue) {
    Timestamp oldValue = lastModified;
    lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }

  /**
  * Plain getter method for {@code lastModifiedByUserId}.
  */
  public ID<POType.User> getLastModifiedByUserId() {
    return lastModifiedByUserId;
  }

  /**
  * Plain setter method for {@code lastModifiedByUserId}.
  */
  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    ID oldValue = lastModifiedByUserId;
    lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    // Writes only five fields; lastModified and lastModifiedByUserId are left out here, unlike
    // toXML. Any failure is rethrown wrapped as an ExportImportException.
    try {
      element.addContent(ExportImportUtil.exportToElement(TAG_EXCLUDED_VAR_ID, getExcludedVarId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_TASK_SENDER_ID, getTaskSenderId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VARIABLE_NAME, getVariableName()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      ID subPOId;
      // excludedVarId is replaced only when the element yields a non-null id. taskSenderId is not
      // read at all, so the parent link stays as it is.
      subPOId = ExportImportUtil.getID(POType.Component.TaskSenderExcludedVar, element, TAG_EXCLUDED_VAR_ID);
      if (subPOId != null) {
        setExcludedVarId(subPOId);
      }
      // Set unconditionally, so whatever getString returns for a missing tag overwrites the
      // current name.
      setVariableName(ExportImportUtil.getString(element, TAG_VARIABLE_NAME));
      // A GUID is generated when the element has no guid child, so an overlaid object always gets
      // some GUID.
      if (element.getChild(TAG_GUID) == null) {
        setGuid(GUID.generateGUID());
      } else {
        setGuid(ExportImportUtil.getString(element, TAG_GUID));
      }
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Each entry shows the modified flag in parentheses, for example "excludedVarId(true) = 12,
    // taskSenderId(false) = 5, ...", followed by the superclass text.
    buf.append(PROPERTY_EXCLUDED_VAR_ID + "(" + isPropertyModified(PROPERTY_EXCLUDED_VAR_ID) + ")"
+ " = ").append(excludedVarId);
    buf.append(", " + PROPERTY_TASK_SENDER_ID + "(" + isPropertyModified(PROPERTY_TASK_SENDER_ID) + ")"
+ " = ").append(taskSenderId);
    buf.append(", " + PROPERTY_VARIABLE_NAME + "(" + isPropertyModified(PROPERTY_VARIABLE_NAME) + ")"
+ " = ").append(variableName);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ")"
+ " = ").append(guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ")"
+ " = ").append(versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ")"
+ " = ").append(lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")"
+ " = ").append(lastModifiedByUserId);
    buf.append(", ").append(super.toString());
    return buf.toString();
  }

  @Override
  public void toXML(Element root) {
    // Writes all seven fields, including the two audit fields that export leaves out, then lets
    // the superclass add its own content.
    root.addContent(createElementWithContent(TAG_EXCLUDED_VAR_ID, excludedVarId));
    root.addContent(createElementWithContent(TAG_TASK_SENDER_ID, taskSenderId));
    root.addContent(createElementWithContent(TAG_VARIABLE_NAME, variableName));
    root.addContent(createElementWithContent(TAG_GUID, guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException {
    // excludedVarId and taskSenderId are not copied, and a new GUID is generated, so the copy
    // never shares identity with the source. Version and audit values are copied, and record state
    // 1 marks the copy as newly created, which is the case remove treats by unlisting.
    TaskSenderExcludedVar cloning = new TaskSenderExcludedVar(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setVariableName(variableName);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(versionId);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    cloning.setRecordState(1);
    return cloning;
  }

  /**
   * Wraps getParentId as a shared function object for code that takes a UnaryFunction; declaring
   * RuntimeException means callers need not handle a checked exception.
   */
  public static final UnaryFunction<TaskSenderExcludedVarAutoGen, ID<POType.Component.TaskSender>, RuntimeException> getParentIdFunction = new UnaryFunction<TaskSenderExcludedVarAutoGen, ID<POType.Component.TaskSender>, RuntimeException>() {
    @Override
    public ID<POType.Component.TaskSender> execute(TaskSenderExcludedVarAutoGen po) {
      return po.getParentId();
    }
  };
}
