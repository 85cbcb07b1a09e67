/*
 * Abstract persistent-object base for an address row owned by a TaskSender. It holds the row's id,
 * parent id, seq, sendTo, guid, version and last-modified fields, reachable both through typed
 * getters and setters and through string-keyed generic access (names, values, validators). Every
 * setter reports through firePropertyChange, which records the property name in changedProperties
 * unless the old and new values are equal and non-null; clearLocalModificationState resets that
 * record. The parent link keeps taskSenderId in step with the owner's id on setParent and
 * syncWithServer, and remove() reports back to the parent. export/overlay and toXML copy fields to
 * and from JDOM elements, and clonePO builds a new, parentless copy with a fresh guid.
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
import com.alvilin.component.tasksender.persistence.TaskSenderAddr;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TaskSenderAddrAutoGen extends AbstractPO<POType.Component.TaskSenderAddr> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
 /**
  * PROPERTY_* strings are the keys for generic property access, change tracking, toString and
  * export/overlay element names; the TAG_* strings below carry the same text and are used only by
  * toXML.
  */
 public static final String PROPERTY_TASK_SENDER_ADDR_ID = "taskSenderAddrId";
 public static final String PROPERTY_TASK_SENDER_ID = "taskSenderId";
 public static final String PROPERTY_SEQ = "seq";
 public static final String PROPERTY_SEND_TO = "sendTo";
 public static final String PROPERTY_GUID = "guid";
 public static final String PROPERTY_VERSION_ID = "versionId";
 public static final String PROPERTY_LAST_MODIFIED = "lastModified";
 public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

 public static final String TAG_TASK_SENDER_ADDR_ID = "taskSenderAddrId";
 public static final String TAG_TASK_SENDER_ID = "taskSenderId";
 public static final String TAG_SEQ = "seq";
 public static final String TAG_SEND_TO = "sendTo";
 public static final String TAG_GUID = "guid";
 public static final String TAG_VERSION_ID = "versionId";
 public static final String TAG_LAST_MODIFIED = "lastModified";
 public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

 protected ID<POType.Component.TaskSenderAddr> taskSenderAddrId;

 /**
  * Validators are transient and built lazily by getPropertyValidator, so after deserialization
  * they are null and get rebuilt on the next request.
  */
 protected transient BigDecimalPropertyValidator taskSenderAddrIdValidator;

 protected ID<POType.Component.TaskSender> taskSenderId;

 protected transient BigDecimalPropertyValidator taskSenderIdValidator;

 protected BigDecimal seq;

 protected transient BigDecimalPropertyValidator seqValidator;

 protected String sendTo;

 protected transient StringPropertyValidator sendToValidator;

 

 /**
  * Every instance starts with a freshly generated guid, so it has one before any setGuid call;
  * overlay and clonePO may replace it.
  */
 protected String guid = GUID.generateGUID();

 protected transient StringPropertyValidator guidValidator;

 protected TWUUID versionId;

 protected Timestamp lastModified;

 protected transient DatePropertyValidator lastModifiedValidator;

 protected ID<POType.User> lastModifiedByUserId;

 protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

 /**
  * Package-private and absent from getPropertyNames, export, toXML and change tracking; it is
  * reachable only through the final getter and setter below.
  */
 TWUUID versionSummaryId;


 
/**
 * Stays null until the first recorded change or clearLocalModificationState; it holds the names of
 * properties that were set to a different value.
 */
protected Set<String> changedProperties;

 public TaskSenderAddrAutoGen()
 {
 }
  

 protected TaskSender parent;
  
 /**
  * Delegating to setParent fills taskSenderId from the parent at construction; a null parent sets
  * taskSenderId to null.
  */
 public TaskSenderAddrAutoGen(final TaskSender parent)
 {
  this();
  
  this.setParent(parent);
  
  
  }
  
 public TaskSender getParent() {
  return parent;
 }
  
 public void setParent(final TaskSender parent) {
  this.parent = parent;
  
  // This goes through the setter rather than the field, so a changed parent id is also recorded as
  // a modified taskSenderId.
  this.setTaskSenderId(parent == null ? null : parent.getId());
 }
  
 public ID<POType.Component.TaskSender> getParentId() {
  // When no parent object is attached, the stored foreign key is returned instead, so the id
  // remains available for a detached row.
  return parent == null ? getTaskSenderId() : parent.getId();
 }
  
 @Override
 public ID<POType.Component.TaskSenderAddr> getId() 
 {
   // The row's identity is taskSenderAddrId; getId and setId are only aliases for its getter and
   // setter.
   return getTaskSenderAddrId();
 }
 
 public void setId(final ID<POType.Component.TaskSenderAddr> newValue) {
   setTaskSenderAddrId (newValue);
 }
 
 @Override
 public void validate (Collection<ValidationError> validationErrors)
 {
 super.validate(validationErrors);

 }

 @Override
 public void setVersioningContext (VersioningContext context)
 {
  super.setVersioningContext (context);

 }
 
  public final POType getPOType() {
    return POType.Component.TaskSenderAddr;
  }
  
  public final TWUUID getVersionSummaryId() {
    return versionSummaryId;
  }
  
  public final void setVersionSummaryId(final TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }
  
      /**
      * Marks the property as changed unless the old and new values are equal.
      * @param propName
      * @param oldValue
      * @param newValue
      */
   @Override
   protected void firePropertyChange(String propName, Object oldValue, Object newValue) 
   {
     // The superclass is always notified first. Only the modified flag is skipped: setSeq(5) when
     // seq is already 5 leaves seq unmarked, but setting sendTo from null to null still marks it,
     // because equality is checked only for two non-null values.
     super.firePropertyChange(propName, oldValue, newValue);
     if (oldValue != null && newValue != null && oldValue.equals(newValue))
       return;
     setPropertyModified(propName, true);
  }
 
    /**
     * No dependencies are recorded for this type, and updateExternalDependencies returns false
     * without reading the map.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }
    
    
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
      return false;
    }

   @Override
    public TWPropertyValidator getPropertyValidator(final String propName) {

      // Each branch builds its validator on first request, binds it to the property name and this
      // object, and caches it in the transient field, so later calls return the same instance.
      // versionId has no branch here and falls through to super.
      if (propName.equals(PROPERTY_TASK_SENDER_ADDR_ID)) {
        if (this.taskSenderAddrIdValidator == null) {
          this.taskSenderAddrIdValidator = new BigDecimalPropertyValidator();
          this.taskSenderAddrIdValidator.setPropertyName(propName);
          this.taskSenderAddrIdValidator.setModelObject(this);
                            }
        return this.taskSenderAddrIdValidator;
                  }
      else

      if (propName.equals(PROPERTY_TASK_SENDER_ID)) {
        if (this.taskSenderIdValidator == null) {
          this.taskSenderIdValidator = new BigDecimalPropertyValidator();
          this.taskSenderIdValidator.setPropertyName(propName);
          this.taskSenderIdValidator.setModelObject(this);
                            }
        return this.taskSenderIdValidator;
                  }
      else

      if (propName.equals(PROPERTY_SEQ)) {
        if (this.seqValidator == null) {
          this.seqValidator = new BigDecimalPropertyValidator();
          this.seqValidator.setPropertyName(propName);
          this.seqValidator.setModelObject(this);
                            }
        return this.seqValidator;
                  }
      else

      if (propName.equals(PROPERTY_SEND_TO)) {
        if (this.sendToValidator == null) {
          this.sendToValidator = new StringPropertyValidator();
          this.sendToValidator.setPropertyName(propName);
          this.sendToValidator.setModelObject(this);
// The sendTo length limit of 255 is set only when the validator is first created; guid gets 128
// the same way below.
sendToValidator.setLength (255);        }
        return this.sendToValidator;
                  }
      else

      if (propName.equals(PROPERTY_GUID)) {
        if (this.guidValidator == null) {
          this.guidValidator = new StringPropertyValidator();
          this.guidValidator.setPropertyName(propName);
          this.guidValidator.setModelObject(this);
guidValidator.setLength (128);        }
        return this.guidValidator;
                  }
      else

      if (propName.equals(PROPERTY_LAST_MODIFIED)) {
        if (this.lastModifiedValidator == null) {
          this.lastModifiedValidator = new DatePropertyValidator();
          this.lastModifiedValidator.setPropertyName(propName);
          this.lastModifiedValidator.setModelObject(this);
                            }
        return this.lastModifiedValidator;
                  }
      else

      if (propName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
        if (this.lastModifiedByUserIdValidator == null) {
          this.lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
          this.lastModifiedByUserIdValidator.setPropertyName(propName);
          this.lastModifiedByUserIdValidator.setModelObject(this);
                            }
        return this.lastModifiedByUserIdValidator;
                  }
      else
      {

      // Unrecognised names, including versionId, are resolved by the superclass.
      return super.getPropertyValidator(propName);
      }
   }
   
   @Override
   public Collection<String> getPropertyNames()
   {
     // The eight names are appended to the superclass's collection, after its entries and in
     // declaration order.
     Collection<String> result = super.getPropertyNames();
     result.add(PROPERTY_TASK_SENDER_ADDR_ID);
     result.add(PROPERTY_TASK_SENDER_ID);
     result.add(PROPERTY_SEQ);
     result.add(PROPERTY_SEND_TO);
     result.add(PROPERTY_GUID);
     result.add(PROPERTY_VERSION_ID);
     result.add(PROPERTY_LAST_MODIFIED);
     result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

     return result;
   }

   @Override
   public Object getPropertyValue(final String propertyName) {
    
     // This is a chain of exact string comparisons; the value is returned without copying, and
     // unmatched names go to super.
     if (propertyName.equals(PROPERTY_TASK_SENDER_ADDR_ID)) {
       return taskSenderAddrId;
     }
     else

    if (propertyName.equals(PROPERTY_TASK_SENDER_ID)) {
       return taskSenderId;
     }
     else

    if (propertyName.equals(PROPERTY_SEQ)) {
       return seq;
     }
     else

    if (propertyName.equals(PROPERTY_SEND_TO)) {
       return sendTo;
     }
     else

    if (propertyName.equals(PROPERTY_GUID)) {
       return guid;
     }
     else

    if (propertyName.equals(PROPERTY_VERSION_ID)) {
       return versionId;
     }
     else

    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
       return lastModified;
     }
     else

    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
       return lastModifiedByUserId;
     }
     else
     {

     return super.getPropertyValue(propertyName);
     }
   }

   /**
    * The casts are unchecked, so a value of the wrong type fails with ClassCastException. Each
    * handled name goes through its typed setter, so change tracking applies, and the method
    * returns true; other names return whatever super returns.
    */
   @SuppressWarnings("unchecked")
   @Override
   public boolean setPropertyValue(final String propertyName, Object propertyValue) {

    if (propertyName.equals(PROPERTY_TASK_SENDER_ADDR_ID)) {
      setTaskSenderAddrId((ID<POType.Component.TaskSenderAddr>) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_TASK_SENDER_ID)) {
      setTaskSenderId((ID<POType.Component.TaskSender>) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_SEQ)) {
      setSeq((BigDecimal) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_SEND_TO)) {
      setSendTo((String) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_GUID)) {
      setGuid((String) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_VERSION_ID)) {
      setVersionId((TWUUID) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      setLastModified((Timestamp) propertyValue);
      return true;
      }
    else

    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      setLastModifiedByUserId((ID<POType.User>) propertyValue);
      return true;
      }
    else
    {

    return super.setPropertyValue(propertyName, propertyValue);
    }
  }

 @Override
 public void clearLocalModificationState()
 {
     super.clearLocalModificationState();
     // Runs after super and replaces the set with a new empty one, so isPropertyModified is false
     // for every name until the next change.
     changedProperties = CollectionsFactory.newHashSet();
 }

 protected void setPropertyModified(String property, boolean modified)
 {
     // The set is created on demand; passing modified=false removes a name and leaves the set in
     // place even when it becomes empty.
     if( changedProperties == null )
         changedProperties = CollectionsFactory.newHashSet();
     if( modified )
         changedProperties.add( property );
     else
         changedProperties.remove(property ); 
 }
 
 public boolean isPropertyModified(String property)
 {
     // A null set means no property has been recorded as modified.
     return changedProperties != null && changedProperties.contains( property );
 }
  
 public void setRecordStateRecursively(final int newState)
 {
   super.setRecordStateRecursively(newState);
 }
  
 /*
  * Remove this object from its parent.  If it is new, simply unlist it; otherwise, mark it as removed and
  * remove it from the parent.
  */
 @Override
 public void remove() {
  // parent must be set, since both branches call into it. A row in state 1 (new) is only unlisted;
  // any other row is first put in state 2 and then removed from the parent.
  if (getRecordState() == 1) {
   parent.unlistTaskSenderAddr( (TaskSenderAddr)this );
  } else {
   setRecordState(2);
   parent.removeTaskSenderAddr( (TaskSenderAddr)this );
  }
 }
  
 @Override
 public void syncWithServer(Map updates) {
  // After the superclass applies the server updates, an attached row re-copies its parent's id and
  // has its record state set to 0; a row without a parent keeps its state and foreign key.
  super.syncWithServer(updates);
  if (parent != null) {
   setTaskSenderId(parent.getId());
   setRecordState(0);
  }
 }
  
 public ID<POType.Component.TaskSenderAddr> getTaskSenderAddrId() {
   return this.taskSenderAddrId;
 }

 /**
  * Every setter follows the same order: capture the old value, store the new one, then fire, so
  * firePropertyChange always sees the stored value already updated.
  */
 public void setTaskSenderAddrId(final ID<POType.Component.TaskSenderAddr> newValue) {
   ID<POType.Component.TaskSenderAddr> oldValue = this.taskSenderAddrId;
   this.taskSenderAddrId = newValue;
   this.firePropertyChange("taskSenderAddrId",oldValue,newValue);
   
 }

 public ID<POType.Component.TaskSender> getTaskSenderId() {
   return this.taskSenderId;
 }

 public void setTaskSenderId(final ID<POType.Component.TaskSender> newValue) {
   ID<POType.Component.TaskSender> oldValue = this.taskSenderId;
   this.taskSenderId = newValue;
   this.firePropertyChange("taskSenderId",oldValue,newValue);
   
 }

 public BigDecimal getSeq() {
   return this.seq;
 }

 public void setSeq(final BigDecimal newValue) {
   BigDecimal oldValue = this.seq;
   this.seq = newValue;
   this.firePropertyChange("seq",oldValue,newValue);
   
 }

 public String getSendTo() {
   return this.sendTo;
 }

 public void setSendTo(final String newValue) {
   String oldValue = this.sendTo;
   this.sendTo = newValue;
   this.firePropertyChange("sendTo",oldValue,newValue);
   
 }

 public String getGuid() {
   return this.guid;
 }

 public void setGuid(final String newValue) {
   String oldValue = this.guid;
   this.guid = newValue;
   this.firePropertyChange("guid",oldValue,newValue);
   
 }

 public TWUUID  getVersionId() {
   return this.versionId;
 }

 public void setVersionId(final TWUUID newValue) {
   TWUUID oldValue = this.versionId;
   this.versionId = newValue;
   this.firePropertyChange("versionId",oldValue,newValue);
   
 }

 public Timestamp getLastModified() {
   return this.lastModified;
 }

 public void setLastModified(final Timestamp newValue) {
   Timestamp oldValue = this.lastModified;
   this.lastModified = newValue;
   this.firePropertyChange("lastModified",oldValue,newValue);
   
 }

 public ID<POType.User> getLastModifiedByUserId() {
   return this.lastModifiedByUserId;
 }

 public void setLastModifiedByUserId(final ID<POType.User> newValue) {
   ID<POType.User> oldValue = this.lastModifiedByUserId;
   this.lastModifiedByUserId = newValue;
   this.firePropertyChange("lastModifiedByUserId",oldValue,newValue);
   
 }



 /**
  * Export this object
  */
 public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
   // Six properties are written; lastModified and lastModifiedByUserId are left out. Any failure,
   // including one from the element, is rethrown as an ExportImportException.
   try {
         element.addContent(ExportImportUtil.exportToElement(PROPERTY_TASK_SENDER_ADDR_ID, getTaskSenderAddrId()));
         element.addContent(ExportImportUtil.exportToElement(PROPERTY_TASK_SENDER_ID, getTaskSenderId()));
         element.addContent(ExportImportUtil.exportToElement(PROPERTY_SEQ, getSeq()));
         element.addContent(ExportImportUtil.exportToElement(PROPERTY_SEND_TO, getSendTo()));
         element.addContent(ExportImportUtil.exportToElement(PROPERTY_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(PROPERTY_VERSION_ID, getVersionId()));
      }
   catch ( Exception e ) {
     throw ExportImportException.asExportImportException( e );
   }
 }

 /**
  * Import this object
  */
 @SuppressWarnings("unchecked")
 public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
   try {
// The id is replaced only when the element carries one. taskSenderId and versionId are never read,
// so the current parent link and version survive the import.
ID<POType.Component.TaskSenderAddr> subPOId = ExportImportUtil.getID(POType.Component.TaskSenderAddr, element, PROPERTY_TASK_SENDER_ADDR_ID);
if (subPOId != null) {
  setTaskSenderAddrId(subPOId);
}
this.setSeq(ExportImportUtil.getBigDecimal(element, PROPERTY_SEQ));
this.setSendTo(ExportImportUtil.getString(element, PROPERTY_SEND_TO));
// An element without a guid child still yields a guid, freshly generated, so imported rows always
// end up with one.
if (element.getChild(PROPERTY_GUID) == null) {
  this.setGuid(GUID.generateGUID());
} else {
  this.setGuid(ExportImportUtil.getString(element, PROPERTY_GUID));
}

   }
   catch ( Exception e ) {
     throw ExportImportException.asExportImportException( e );
   }
 }

 public String toString ()
 {
  StringBuilder buf = new StringBuilder();
  // Each entry reads name(modified flag) = value, for example "seq(true) = 3", followed by the
  // superclass's text.
  buf.append(PROPERTY_TASK_SENDER_ADDR_ID + "("+isPropertyModified(PROPERTY_TASK_SENDER_ADDR_ID)+") = " + this.taskSenderAddrId);
  buf.append(", " + PROPERTY_TASK_SENDER_ID + "("+isPropertyModified(PROPERTY_TASK_SENDER_ID)+") = " + this.taskSenderId);
  buf.append(", " + PROPERTY_SEQ + "("+isPropertyModified(PROPERTY_SEQ)+") = " + this.seq);
  buf.append(", " + PROPERTY_SEND_TO + "("+isPropertyModified(PROPERTY_SEND_TO)+") = " + this.sendTo);
  buf.append(", " + PROPERTY_GUID + "("+isPropertyModified(PROPERTY_GUID)+") = " + this.guid);
  buf.append(", " + PROPERTY_VERSION_ID + "("+isPropertyModified(PROPERTY_VERSION_ID)+") = " + this.versionId);
  buf.append(", " + PROPERTY_LAST_MODIFIED + "("+isPropertyModified(PROPERTY_LAST_MODIFIED)+") = " + this.lastModified);
  buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "("+isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)+") = " + this.lastModifiedByUserId);
  buf.append(", " + super.toString()); // include parent info
  return buf.toString();
 }

 public void toXML(Element root)
 {
   // Unlike export, all eight fields are written here, including the audit fields, followed by
   // whatever the superclass adds.
   root.addContent(createElementWithContent(TAG_TASK_SENDER_ADDR_ID,taskSenderAddrId));
   root.addContent(createElementWithContent(TAG_TASK_SENDER_ID,taskSenderId));
   root.addContent(createElementWithContent(TAG_SEQ,seq));
   root.addContent(createElementWithContent(TAG_SEND_TO,sendTo));
   root.addContent(createElementWithContent(TAG_GUID,guid));
   root.addContent(createElementWithContent(TAG_VERSION_ID,versionId));
   root.addContent(createElementWithContent(TAG_LAST_MODIFIED,lastModified));
   root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID,lastModifiedByUserId));

   super.toXML(root);
  }

 public AbstractPO clonePO()
   throws AlraNoException
 {
  //Create the model object for this class
  TaskSenderAddr cloning = new TaskSenderAddr(null);

  // The clone shares this object's versioning context, and that context is set before any property
  // setter runs on it.
  cloning.setVersioningContext(this.getVersioningContext());
  
  //Clone all the properties

   cloning.setSeq(this.seq);
   cloning.setSendTo(this.sendTo);
   // The clone never reuses this row's guid; a new one is generated instead.
   cloning.setGuid(GUID.generateGUID());
   cloning.setVersionId(this.versionId);
   cloning.setLastModified(this.lastModified);
   cloning.setLastModifiedByUserId(this.lastModifiedByUserId);

  // Set the model object state to "New"
  cloning.setRecordState(1);

  // The clone is returned in record state 1, so remove() on it would only unlist it from a parent.
  return cloning;
 }
  
   /**
    * Static function that maps any instance to its parent id through getParentId, so it also works
    * for detached rows that have only taskSenderId.
    */
   public static final UnaryFunction<TaskSenderAddrAutoGen, ID<POType.Component.TaskSender>, RuntimeException> getParentIdFunction =
     new UnaryFunction<TaskSenderAddrAutoGen, ID<POType.Component.TaskSender>, RuntimeException>() {
       public ID<POType.Component.TaskSender> execute(TaskSenderAddrAutoGen po) {
         return po.getParentId();
       }
     };
}
