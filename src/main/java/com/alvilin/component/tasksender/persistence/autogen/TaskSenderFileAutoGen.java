/*
 * Holds one file entry that belongs to a task sender: its own id, the owning sender's id, a
 * sequence number, a file name, a GUID, version data and last-modified details. Every setter
 * stores the value and then calls firePropertyChange, which records the property name in
 * changedProperties, so isPropertyModified and toString can report which fields changed since
 * clearLocalModificationState last ran. Generic callers read and write the same fields by name
 * through getPropertyValue and setPropertyValue, get lazily built validators through
 * getPropertyValidator, and move the object to and from XML through export, overlay and toXML. The
 * parent TaskSender reference and taskSenderId are kept in step by setParent and syncWithServer,
 * and remove hands the record back to that parent.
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
import com.alvilin.component.tasksender.persistence.TaskSenderFile;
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

public abstract class TaskSenderFileAutoGen extends AbstractPO<POType.Component.TaskSenderFile>
    implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
  /**
   * Property names used by the generic accessors, the validator lookup and the change tracking;
   * the setters pass the same strings as literals, so a rename must change both places.
   */
  public static final String PROPERTY_TASK_SENDER_FILE_ID = "taskSenderFileId";
  public static final String PROPERTY_TASK_SENDER_ID = "taskSenderId";
  public static final String PROPERTY_SEQ = "seq";
  public static final String PROPERTY_FILE_NAME = "fileName";
  public static final String PROPERTY_GUID = "guid";
  public static final String PROPERTY_VERSION_ID = "versionId";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  
  /**
   * Element names written by toXML; each has the same text as its PROPERTY_ counterpart.
   */
  public static final String TAG_TASK_SENDER_FILE_ID = "taskSenderFileId";
  public static final String TAG_TASK_SENDER_ID = "taskSenderId";
  public static final String TAG_SEQ = "seq";
  public static final String TAG_FILE_NAME = "fileName";
  public static final String TAG_GUID = "guid";
  public static final String TAG_VERSION_ID = "versionId";
  public static final String TAG_LAST_MODIFIED = "lastModified";
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  
  protected ID<POType.Component.TaskSenderFile> taskSenderFileId;
  /**
   * Validator fields are transient and created on first request, so after deserialization they are
   * null and getPropertyValidator rebuilds them.
   */
  protected transient BigDecimalPropertyValidator taskSenderFileIdValidator;
  protected ID<POType.Component.TaskSender> taskSenderId;
  protected transient BigDecimalPropertyValidator taskSenderIdValidator;
  protected BigDecimal seq;
  protected transient BigDecimalPropertyValidator seqValidator;
  protected String fileName;
  protected transient StringPropertyValidator fileNameValidator;
  /**
   * A fresh GUID is assigned at construction, so even an object that is never loaded or imported
   * has a non-null guid.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Package-private and outside the change-tracking path: it has no property name, no change
	 * event and no place in the XML output.
	 */
	TWUUID versionSummaryId;
  /**
   * Null until the first tracked change or clearLocalModificationState; a null set is read as
   * "nothing modified".
   */
  protected Set<String> changedProperties;
	protected TaskSender parent;
	/**
	 * Wraps getParentId as a function object so that code working on collections of these records
	 * can fetch the owning sender's id without a lambda; it gives the same fallback as getParentId
	 * when no parent object is attached.
	 */
	public static final UnaryFunction<TaskSenderFileAutoGen, ID<POType.Component.TaskSender>, RuntimeException> getParentIdFunction = new UnaryFunction<TaskSenderFileAutoGen, ID<POType.Component.TaskSender>, RuntimeException>()
	{
			@Override
      public ID<POType.Component.TaskSender> execute(TaskSenderFileAutoGen po)
			{
				return po.getParentId();
			}
	};
	
	public TaskSenderFileAutoGen()
	{
	}
    
	/**
	 * Attaching the parent here also copies the parent's id into taskSenderId, which fires a
	 * change event and marks that property modified.
	 */
	public TaskSenderFileAutoGen(TaskSender parent)
	{
		this();
		setParent(parent);
	}
	
	public TaskSender getParent()
	{
		return parent;
	}
	
	/**
	 * Keeps the object reference and the stored foreign key together; passing null clears
	 * taskSenderId as well.
	 */
	public void setParent(TaskSender parent)
	{
		this.parent = parent;
		setTaskSenderId(parent == null ? null : parent.getId());
	}
  
	/**
	 * Prefers the live parent's id and falls back to the stored taskSenderId when no parent object
	 * is attached, for example on a record built with the no-argument constructor and filled by
	 * setPropertyValue.
	 */
	public ID<POType.Component.TaskSender> getParentId()
	{
		return parent == null ? getTaskSenderId() : parent.getId();
	}
	@Override
  public ID<POType.Component.TaskSenderFile> getId()
  {
    return getTaskSenderFileId();
  }

  public void setId(ID<POType.Component.TaskSenderFile> newValue)
  {
   setTaskSenderFileId(newValue);
  }

  @Override
  public void validate(Collection<ValidationError> validationErrors)
  {
    super.validate(validationErrors);
  }
  
  @Override
  public void setVersioningContext(VersioningContext context)
  {
    super.setVersioningContext(context);
  }

  public final POType getPOType()
  {
    return POType.Component.TaskSenderFile;
  }
  
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

  /**
   * No references from this record to other objects are reported, so the dependencies list is left
   * unchanged.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
  {
    // do nothing
  }

	/**
	 * Returns false without reading the map, since this record keeps no external references that
	 * could be rewritten.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		return false;
	}
	
  /**
   * Each known property gets one validator, built on first call and reused after that; versionId
   * has no branch here and, like any unknown name, goes to the superclass lookup. For example, the
   * first call with "fileName" creates a string validator with length 255 bound to this object,
   * and later calls return that same instance.
   */
  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    
    if (propertyName.equals(PROPERTY_TASK_SENDER_FILE_ID))
    {
      if (taskSenderFileIdValidator == null)
      {
        taskSenderFileIdValidator = new BigDecimalPropertyValidator();
        taskSenderFileIdValidator.setPropertyName(propertyName);
        taskSenderFileIdValidator.setModelObject(this);
      }
      
      return taskSenderFileIdValidator;
    }
    
    if (propertyName.equals(PROPERTY_TASK_SENDER_ID))
    {
      if (taskSenderIdValidator == null)
      {
        taskSenderIdValidator = new BigDecimalPropertyValidator();
        taskSenderIdValidator.setPropertyName(propertyName);
        taskSenderIdValidator.setModelObject(this);
      }
      
      return taskSenderIdValidator;
    }
    
    if (propertyName.equals(PROPERTY_SEQ))
    {
      if (seqValidator == null)
      {
        seqValidator = new BigDecimalPropertyValidator();
        seqValidator.setPropertyName(propertyName);
        seqValidator.setModelObject(this);
      }
      
      return seqValidator;
    }
    
    if (propertyName.equals(PROPERTY_FILE_NAME))
    {
      if (fileNameValidator == null)
      {
        fileNameValidator = new StringPropertyValidator();
        fileNameValidator.setPropertyName(propertyName);
        fileNameValidator.setModelObject(this);
        fileNameValidator.setLength(255);
      }
      
      return fileNameValidator;
    }
    
    if (propertyName.equals(PROPERTY_GUID))
    {
      if (guidValidator == null)
      {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(propertyName);
        guidValidator.setModelObject(this);
        guidValidator.setLength(128);
      }
      
      return guidValidator;
    }
    
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      if (lastModifiedValidator == null)
      {
        lastModifiedValidator = new DatePropertyValidator();
        lastModifiedValidator.setPropertyName(propertyName);
        lastModifiedValidator.setModelObject(this);
      }
      
      return lastModifiedValidator;
    }
    
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      if (lastModifiedByUserIdValidator == null)
      {
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(propertyName);
        lastModifiedByUserIdValidator.setModelObject(this);
      }
      
      return lastModifiedByUserIdValidator;
    }
    
    
    return super.getPropertyValidator(propertyName);
  }
  
  @Override
  public Collection<String> getPropertyNames()
  {
    // Appends to the collection the superclass returns, so that collection must accept additions;
    // these eight names come after the inherited ones.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_TASK_SENDER_FILE_ID);
    result.add(PROPERTY_TASK_SENDER_ID);
    result.add(PROPERTY_SEQ);
    result.add(PROPERTY_FILE_NAME);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    
    return result;
  }
  
  @Override
  public Object getPropertyValue(String propertyName)
  {
    if (propertyName.equals(PROPERTY_TASK_SENDER_FILE_ID))
    {
      return taskSenderFileId;
    }
    
    if (propertyName.equals(PROPERTY_TASK_SENDER_ID))
    {
      return taskSenderId;
    }
    
    if (propertyName.equals(PROPERTY_SEQ))
    {
      return seq;
    }
    
    if (propertyName.equals(PROPERTY_FILE_NAME))
    {
      return fileName;
    }
    
    if (propertyName.equals(PROPERTY_GUID))
    {
      return guid;
    }
    
    if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      return versionId;
    }
    
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      return lastModified;
    }
    
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      return lastModifiedByUserId;
    }
    
    return super.getPropertyValue(propertyName);
  }
  
  /**
   * Each branch goes through the typed setter rather than the field, so change events and
   * modification tracking fire just as for direct calls. The casts are unchecked: a value of the
   * wrong type fails with ClassCastException, where the generic ID casts may only fail later on
   * use. Returns true once a name is handled here, otherwise whatever the superclass returns.
   */
  @Override
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    
    if (propertyName.equals(PROPERTY_TASK_SENDER_FILE_ID))
    {
      setTaskSenderFileId((ID<POType.Component.TaskSenderFile>)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_TASK_SENDER_ID))
    {
      setTaskSenderId((ID<POType.Component.TaskSender>)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_SEQ))
    {
      setSeq((BigDecimal)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_FILE_NAME))
    {
      setFileName((String)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_GUID))
    {
      setGuid((String)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_VERSION_ID))
    {
      setVersionId((TWUUID)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_LAST_MODIFIED))
    {
      setLastModified((Timestamp)propertyValue);
      return true;
    }
    
    if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      setLastModifiedByUserId((ID<POType.User>)propertyValue);
      return true;
    }
    
    return super.setPropertyValue(propertyName, propertyValue);
  }

  @Override
  public void clearLocalModificationState()
  {
    super.clearLocalModificationState();
    // Replaces the set with a new empty one instead of clearing it, so any set handed out earlier
    // is left as it was.
    changedProperties = CollectionsFactory.newHashSet();
  }
  
  /**
   * The superclass is notified on every call, but the property is marked modified only when the
   * value really changed. Equal non-null values, such as seq going from 5 to 5, are skipped; a
   * change where either side is null, including null to null, is still recorded as modified.
   */
  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue)
  {
    super.firePropertyChange(propName, oldValue, newValue);
    
    if (oldValue != null && newValue != null && oldValue.equals(newValue))
    	return;

    setPropertyModified(propName, true);
  }

  /**
   * Creates the set on demand, since it stays null until the first change or reset; passing false
   * removes the name, so a property can be unmarked one at a time.
   */
  protected void setPropertyModified(String property, boolean modified)
  {
    if (changedProperties == null)
    {
      changedProperties = CollectionsFactory.newHashSet();
    }
    
    if (modified)
      changedProperties.add(property);
    else
      changedProperties.remove(property);
  }

  public boolean isPropertyModified(String property)
  {
    return (changedProperties != null && changedProperties.contains(property));
  }

  @Override
  public void setRecordStateRecursively(int newState)
  {
    super.setRecordStateRecursively(newState);
  }
	
	/**
	 * A new record only has to leave its parent's list, while a stored one is first marked removed
	 * and then passed to the parent's removal. Both paths use parent, so it must be attached
	 * before this is called.
	 */
	@Override
	public void remove()
  {
		// record state 1 = new, 2 = removed
		if (getRecordState() == 1)
		{
			parent.unlistTaskSenderFile((TaskSenderFile)this);
		}
		else
		{
			setRecordState(2);
			parent.removeTaskSenderFile((TaskSenderFile)this);
		}
  }
  
  /**
   * After the superclass applies the updates, an attached parent's current id is copied into
   * taskSenderId and the record state is set to 0; with no parent attached both are left as they
   * were.
   */
  @Override
  public void syncWithServer(Map updates)
  {
    super.syncWithServer(updates);

    if (parent != null)
    {
      setTaskSenderId(parent.getId());
      setRecordState(0);
    }
  }
  
  
  public ID<POType.Component.TaskSenderFile> getTaskSenderFileId()
  {
    return taskSenderFileId;
  }
  
  /**
   * Each setter below follows the same order: keep the old value, store the new one, then fire the
   * change, so listeners and tracking see the field already updated.
   */
  public void setTaskSenderFileId(ID<POType.Component.TaskSenderFile> newValue)
  {
    ID<POType.Component.TaskSenderFile> oldValue = this.taskSenderFileId;
    this.taskSenderFileId = newValue;
    
    firePropertyChange("taskSenderFileId", oldValue, newValue);
  }
  
  public ID<POType.Component.TaskSender> getTaskSenderId()
  {
    return taskSenderId;
  }
  
  public void setTaskSenderId(ID<POType.Component.TaskSender> newValue)
  {
    ID<POType.Component.TaskSender> oldValue = this.taskSenderId;
    this.taskSenderId = newValue;
    
    firePropertyChange("taskSenderId", oldValue, newValue);
  }
  
  public BigDecimal getSeq()
  {
    return seq;
  }
  
  public void setSeq(BigDecimal newValue)
  {
    BigDecimal oldValue = this.seq;
    this.seq = newValue;
    
    firePropertyChange("seq", oldValue, newValue);
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public void setFileName(String newValue)
  {
    String oldValue = this.fileName;
    this.fileName = newValue;
    
    firePropertyChange("fileName", oldValue, newValue);
  }
  
  public String getGuid()
  {
    return guid;
  }
  
  public void setGuid(String newValue)
  {
    String oldValue = this.guid;
    this.guid = newValue;
    
    firePropertyChange("guid", oldValue, newValue);
  }
  
  public TWUUID getVersionId()
  {
    return versionId;
  }
  
  public void setVersionId(TWUUID newValue)
  {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    
    firePropertyChange("versionId", oldValue, newValue);
  }
  
  public Timestamp getLastModified()
  {
    return lastModified;
  }
  
  public void setLastModified(Timestamp newValue)
  {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    
    firePropertyChange("lastModified", oldValue, newValue);
  }
  
  public ID<POType.User> getLastModifiedByUserId()
  {
    return lastModifiedByUserId;
  }
  
  public void setLastModifiedByUserId(ID<POType.User> newValue)
  {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    
    firePropertyChange("lastModifiedByUserId", oldValue, newValue);
  }
  



  /**
   * Writes six of the eight properties, leaving out lastModified and lastModifiedByUserId; any
   * failure, including a runtime one, is rethrown as an ExportImportException.
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      element.addContent(ExportImportUtil.exportToElement("taskSenderFileId", (this.getTaskSenderFileId())));
      
      element.addContent(ExportImportUtil.exportToElement("taskSenderId", (this.getTaskSenderId())));
      
      element.addContent(ExportImportUtil.exportToElement("seq", (this.getSeq())));
      
      element.addContent(ExportImportUtil.exportToElement("fileName", (this.getFileName())));
      
      element.addContent(ExportImportUtil.exportToElement("guid", (this.getGuid())));
      
      element.addContent(ExportImportUtil.exportToElement("versionId", (this.getVersionId())));
      
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Reads back the fields that can be imported, but not taskSenderId or versionId, so the owning
   * sender and version come from the existing object rather than from the element.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {

    try
    {

      // The id is replaced only when the element yields one; otherwise the object keeps its
      // current id.
      ID<POType.Component.TaskSenderFile> subPOId= ExportImportUtil.getID(POType.Component.TaskSenderFile, element, "taskSenderFileId");
      if (subPOId != null)
      {
        this.setTaskSenderFileId( (subPOId));
      }
      
      // Unlike the id, seq and fileName are always assigned from whatever the element lookup
      // returns.
      this.setSeq( ExportImportUtil.getBigDecimal(element, "seq"));
      
      this.setFileName( ExportImportUtil.getString(element, "fileName"));
      
      // An element with no guid child gets a newly generated GUID, so every imported record ends
      // up with one; when the child is present its text is used as it is.
      if (element.getChild("guid") == null)
      {
        this.setGuid(GUID.generateGUID());
      }
      else
      {
        this.setGuid( ExportImportUtil.getString(element, "guid"));
      }
      
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Each field is followed by its modified flag in parentheses, for example "seq(true) = 3" after
   * setSeq changed it, and the superclass text comes last.
   */
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("taskSenderFileId(" + (isPropertyModified("taskSenderFileId")) + ") = " + taskSenderFileId);
    buf.append(", taskSenderId(" + (isPropertyModified("taskSenderId")) + ") = " + taskSenderId);
    buf.append(", seq(" + (isPropertyModified("seq")) + ") = " + seq);
    buf.append(", fileName(" + (isPropertyModified("fileName")) + ") = " + fileName);
    buf.append(", guid(" + (isPropertyModified("guid")) + ") = " + guid);
    buf.append(", versionId(" + (isPropertyModified("versionId")) + ") = " + versionId);
    buf.append(", lastModified(" + (isPropertyModified("lastModified")) + ") = " + lastModified);
    buf.append(", lastModifiedByUserId(" + (isPropertyModified("lastModifiedByUserId")) + ") = " + lastModifiedByUserId);
    buf.append(", " + super.toString());
    
    return buf.toString();
  }

  /**
   * Writes all eight fields, including the two that export leaves out, before the superclass adds
   * its own elements to the same root.
   */
  @Override
  public void toXML(Element root)
  {
    root.addContent(createElementWithContent(TAG_TASK_SENDER_FILE_ID, taskSenderFileId));
    root.addContent(createElementWithContent(TAG_TASK_SENDER_ID, taskSenderId));
    root.addContent(createElementWithContent(TAG_SEQ, seq));
    root.addContent(createElementWithContent(TAG_FILE_NAME, fileName));
    root.addContent(createElementWithContent(TAG_GUID, guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    
    super.toXML(root);
  }
  
  /**
   * Builds a copy with no parent, no id and no taskSenderId, so it belongs to nothing until it is
   * attached. The versioning context is set before the field setters run, and the copy gets a new
   * GUID instead of this one so that the two stay distinct.
   */
  public AbstractPO clonePO () throws AlraNoException
  {
    TaskSenderFile cloning = new TaskSenderFile(null);
    cloning.setVersioningContext(getVersioningContext());
  
    cloning.setSeq (this.seq);
  
    cloning.setFileName (this.fileName);
  
    cloning.setGuid (GUID.generateGUID());
  
    cloning.setVersionId (this.versionId);
  
    cloning.setLastModified (this.lastModified);
  
    cloning.setLastModifiedByUserId (this.lastModifiedByUserId);
    
    // Since this record is being created, it must be marked new.
    cloning.setRecordState (1);
    
    return cloning;
  } 
  
}
