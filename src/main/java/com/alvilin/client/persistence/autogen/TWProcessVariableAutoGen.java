package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWProcessDetails;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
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

/**
 * DO NOT EDIT! This class was auto-generated.
 * 
 */
public abstract class TWProcessVariableAutoGen extends AbstractPO<POType.ProcessVariable>  implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {
  /**
   * The property name for the processVariableId property.
   */
  public static final String PROPERTY_PROCESS_VARIABLE_ID = "processVariableId";
  /**
   * The property name for the processId property.
   */
  public static final String PROPERTY_PROCESS_ID = "processId";
  /**
   * The property name for the namespace property.
   */
  public static final String PROPERTY_NAMESPACE = "namespace";
  /**
   * The property name for the seq property.
   */
  public static final String PROPERTY_SEQ = "seq";
  /**
   * The property name for the isArrayOf property.
   */
  public static final String PROPERTY_IS_ARRAY_OF = "isArrayOf";
  /**
   * The property name for the classId property.
   */
  public static final String PROPERTY_CLASS_ID = "classId";
  /**
   * The property name for the hasDefault property.
   */
  public static final String PROPERTY_HAS_DEFAULT = "hasDefault";
  /**
   * The property name for the defaultValue property.
   */
  public static final String PROPERTY_DEFAULT_VALUE = "defaultValue";
  /**
   * The property name for the name property.
   */
  public static final String PROPERTY_NAME = "name";
  /**
   * The property name for the description property.
   */
  public static final String PROPERTY_DESCRIPTION = "description";
  /**
   * The property name for the guid property.
   */
  public static final String PROPERTY_GUID = "guid";
  /**
   * The property name for the versionId property.
   */
  public static final String PROPERTY_VERSION_ID = "versionId";
  /**
   * The property name for the lastModified property.
   */
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  /**
   * The property name for the lastModifiedByUserId property.
   */
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  
  /**
   * The tag name for the processVariableId property.
   */
  public static final String TAG_PROCESS_VARIABLE_ID = "processVariableId";
  /**
   * The tag name for the processId property.
   */
  public static final String TAG_PROCESS_ID = "processId";
  /**
   * The tag name for the namespace property.
   */
  public static final String TAG_NAMESPACE = "namespace";
  /**
   * The tag name for the seq property.
   */
  public static final String TAG_SEQ = "seq";
  /**
   * The tag name for the isArrayOf property.
   */
  public static final String TAG_IS_ARRAY_OF = "isArrayOf";
  /**
   * The tag name for the classId property.
   */
  public static final String TAG_CLASS_ID = "classId";
  /**
   * The tag name for the hasDefault property.
   */
  public static final String TAG_HAS_DEFAULT = "hasDefault";
  /**
   * The tag name for the defaultValue property.
   */
  public static final String TAG_DEFAULT_VALUE = "defaultValue";
  /**
   * The attribute or tag name for the name property.
   */
  public static final String ATTR_NAME = "name";
  public static final String TAG_NAME = ATTR_NAME;
  /**
   * The tag name for the description property.
   */
  public static final String TAG_DESCRIPTION = "description";
  /**
   * The tag name for the guid property.
   */
  public static final String TAG_GUID = "guid";
  /**
   * The tag name for the versionId property.
   */
  public static final String TAG_VERSION_ID = "versionId";
  /**
   * The tag name for the lastModified property.
   */
  public static final String TAG_LAST_MODIFIED = "lastModified";
  /**
   * The tag name for the lastModifiedByUserId property.
   */
  public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
  
  // ID
  /**
   * server id.
   * object type: ProcessVariable
   */
  protected ID<POType.ProcessVariable> processVariableId;
  
  // RelatedId
  protected ID<POType.TWProcess> processId;
  
  // Basic
  /**
   * pointer to the namespace in use when this variable was
   * created.
   */
  protected java.math.BigDecimal namespace;
  /**
   * transient validator for namespace property;
   * never access this field directly, use getPropertyValidator("namespace")
   */
  protected transient BigDecimalPropertyValidator namespaceValidator;
  
  // Basic
  /**
   * distinguishes among several variables with the same name.
   */
  protected java.math.BigDecimal seq;
  /**
   * transient validator for seq property;
   * never access this field directly, use getPropertyValidator("seq")
   */
  protected transient BigDecimalPropertyValidator seqValidator;
  
  // Basic
  /**
   * whether this variable is an array of its class.
   */
  protected boolean isArrayOf;
  /**
   * transient validator for isArrayOf property;
   * never access this field directly, use getPropertyValidator("isArrayOf")
   */
  protected transient BooleanPropertyValidator isArrayOfValidator;
  
  // Reference
  /**
   * the Class of this variable 
   */
  protected Reference<POType.TWClass> classId;
  
  // Basic
  /**
   * true iff this variables value is in the
   * defaultValue field
   */
  protected boolean hasDefault;
  /**
   * transient validator for hasDefault property;
   * never access this field directly, use getPropertyValidator("hasDefault")
   */
  protected transient BooleanPropertyValidator hasDefaultValidator;
  
  // LongText
  /**
   * the default value of the variable (String
   * format)
   */
  protected String defaultValue;
  /**
   * transient validator for defaultValue property;
   * never access this field directly, use getPropertyValidator("defaultValue")
   */
  protected transient StringPropertyValidator defaultValueValidator;
  
  // Basic
  /**
   * name of the process variable
   */
  protected String name;
  /**
   * transient validator for name property;
   * never access this field directly, use getPropertyValidator("name")
   */
  protected transient StringPropertyValidator nameValidator;
  
  // Basic
  /**
   * variable description
   */
  protected String description;
  /**
   * transient validator for description property;
   * never access this field directly, use getPropertyValidator("description")
   */
  protected transient StringPropertyValidator descriptionValidator;
  
  // Guid
  /**
   * global id identifying the NamedPO
   */
  protected String guid = GUID.generateGUID();
  /**
   * transient validator for guid property;
   * never access this field directly, use getPropertyValidator("guid")
   */
  protected transient StringPropertyValidator guidValidator;
  
  // Version
  /**
   * the (server) version id for the values
   * associated with this PO
   */
  protected com.alvilin.core.TWUUID versionId;
  
  // date
  /**
   * When this persistent object was last modified.
   */
  protected java.sql.Timestamp lastModified;
  /**
   * transient validator for lastModified property;
   * never access this field directly, use getPropertyValidator("lastModified")
   */
  protected transient DatePropertyValidator lastModifiedValidator;
  
  // RelatedId
  /**
   * the user who last modified this persistent object.
   */
  protected ID<POType.User> lastModifiedByUserId;
  /**
   * transient validator for lastModifiedByUserId property;
   * never access this field directly, use getPropertyValidator("lastModifiedByUserId")
   */
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  
  /**
   * the version summary id used to create a new version.
  */
  TWUUID versionSummaryId;
  
  /**
   * If non-null, the set of properties changed in this local object from the
   * server version. Does not track subcollections.
  */
  protected Set<String> changedProperties;
  
  /**
   * the datagraph parent object of this one.
   */
  protected TWProcessDetails parent;
  
  /**
   * Maps a process variable to the id of its parent process.
  */
  public static final UnaryFunction<TWProcessVariableAutoGen,ID<POType.TWProcess>,RuntimeException> getParentIdFunction = new UnaryFunction<TWProcessVariableAutoGen,ID<POType.TWProcess>,RuntimeException>() {
    public ID<POType.TWProcess> execute(TWProcessVariableAutoGen po) { return po.getParentId(); }
  };
  
  public TWProcessVariableAutoGen()
  {
  }
  
  /**
   * Creates an instance as a member of the parent {@link #parent}.
   */
  public TWProcessVariableAutoGen(TWProcessDetails parent)
  {
    this();
    setParent(parent);
  }
  
  /**
   * Retrieves the data graph parent object of this one.
   * @return the data graph parent this object depends on.
   */
  public TWProcessDetails getParent()
  {
    return parent;
  }
  
  public void setParent(TWProcessDetails parent)
  {
    this.parent = parent;
    setProcessId(null == parent ? null : parent.getId());
  }
  
  /**
   * Retrieves the id of the datagraph parent object of this one.
   * @return the id of the datagraph parent this object depends on.
   */
  public ID<POType.TWProcess> getParentId()
  {
    return null == parent ? getProcessId() : parent.getId();
  }
  
  /**
   * The ID of this po
   */
  public ID<POType.ProcessVariable> getId()
  {
    return getProcessVariableId();
  }
  
  /**
   * Sets the object ID.
   *
   * @param newValue The new object id.
   */
  public void setId(ID<POType.ProcessVariable> newValue)
  {
    setProcessVariableId(newValue);
  }
  
  /**
   * Validates this {@link AbstractPO} instance.
   * @param validationErrors error list
   */
  public void validate(Collection<ValidationError> validationErrors)
  {
    super.validate(validationErrors);
    
  }
  
  /**
   * Indicate that this po has been versioned.
   */
  public void setVersioningContext(VersioningContext context)
  {
    super.setVersioningContext(context);
  }
  
  public final POType getPOType()
  {
    return POType.ProcessVariable;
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
   * Using the passed sourceID construct a list of {@link PODependency} and
   * add them to the passed list
   * 
   * @param sourceId the id of this PO
   * @param location the location of the parent PO
   * @param l the list the dependencies are added to
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency>l)
  {
    
    if (null != classId)
    {
      PODependency d = new PODependency(sourceId,location + "classId",classId);
      l.add(d);
    }
    
  }
  
  /**
   * @param dependencyUpdates the new mapping {@link Reference} to map old source
   * to new source
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    boolean rc = false;
    Reference key;
    
    if (null != classId)
    {
      key = classId;
      if (dependencyUpdates.containsKey(key))
      {
        setClassId(POType.TWClass.cast(dependencyUpdates.get(key)));
        rc = true;
      }
    }
    
    return rc;
  }
  
  /**
   * Returns the property validator for the named property.
   * @return the property validator for the named property.
   */
  public TWPropertyValidator getPropertyValidator(String name)
  {
    if (name.equals(PROPERTY_NAMESPACE))
    {
      if (null == namespaceValidator)
      {
        namespaceValidator = new BigDecimalPropertyValidator();
        namespaceValidator.setPropertyName(name);
        namespaceValidator.setModelObject(this);
      }
      return namespaceValidator;
    }
    else if (name.equals(PROPERTY_SEQ))
    {
      if (null == seqValidator)
      {
        seqValidator = new BigDecimalPropertyValidator();
        seqValidator.setPropertyName(name);
        seqValidator.setModelObject(this);
      }
      return seqValidator;
    }
    else if (name.equals(PROPERTY_IS_ARRAY_OF))
    {
      if (null == isArrayOfValidator)
      {
        isArrayOfValidator = new BooleanPropertyValidator();
        isArrayOfValidator.setPropertyName(name);
        isArrayOfValidator.setModelObject(this);
      }
      return isArrayOfValidator;
    }
    else if (name.equals(PROPERTY_HAS_DEFAULT))
    {
      if (null == hasDefaultValidator)
      {
        hasDefaultValidator = new BooleanPropertyValidator();
        hasDefaultValidator.setPropertyName(name);
        hasDefaultValidator.setModelObject(this);
      }
      return hasDefaultValidator;
    }
    else if (name.equals(PROPERTY_DEFAULT_VALUE))
    {
      if (null == defaultValueValidator)
      {
        defaultValueValidator = new StringPropertyValidator();
        defaultValueValidator.setPropertyName(name);
        defaultValueValidator.setModelObject(this);
        defaultValueValidator.setLength(1000000);
      }
      return defaultValueValidator;
    }
    else if (name.equals(PROPERTY_NAME))
    {
      if (null == nameValidator)
      {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(name);
        nameValidator.setModelObject(this);
        nameValidator.setLength(64);
      }
      return nameValidator;
    }
    else if (name.equals(PROPERTY_DESCRIPTION))
    {
      if (null == descriptionValidator)
      {
        descriptionValidator = new StringPropertyValidator();
        descriptionValidator.setPropertyName(name);
        descriptionValidator.setModelObject(this);
      }
      return descriptionValidator;
    }
    else if (name.equals(PROPERTY_GUID))
    {
      if (null == guidValidator)
      {
        guidValidator = new StringPropertyValidator();
        guidValidator.setPropertyName(name);
        guidValidator.setModelObject(this);
        guidValidator.setLength(128);
      }
      return guidValidator;
    }
    else if (name.equals(PROPERTY_LAST_MODIFIED))
    {
      if (null == lastModifiedValidator)
      {
        lastModifiedValidator = new DatePropertyValidator();
        lastModifiedValidator.setPropertyName(name);
        lastModifiedValidator.setModelObject(this);
      }
      return lastModifiedValidator;
    }
    else if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      if (null == lastModifiedByUserIdValidator)
      {
        lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
        lastModifiedByUserIdValidator.setPropertyName(name);
        lastModifiedByUserIdValidator.setModelObject(this);
      }
      return lastModifiedByUserIdValidator;
    }
    else
    {
      return super.getPropertyValidator(name);
    }
  }
  
  /**
   * @return an ordered collection of the property names for this object. 
  */
  public Collection<String> getPropertyNames()
  {
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_PROCESS_VARIABLE_ID);
    result.add(PROPERTY_PROCESS_ID);
    result.add(PROPERTY_NAMESPACE);
    result.add(PROPERTY_SEQ);
    result.add(PROPERTY_IS_ARRAY_OF);
    result.add(PROPERTY_CLASS_ID);
    result.add(PROPERTY_HAS_DEFAULT);
    result.add(PROPERTY_DEFAULT_VALUE);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
    result.add(PROPERTY_GUID);
    result.add(PROPERTY_VERSION_ID);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    
    return result;
  }
  
  public Object getPropertyValue(String name)
  {
    if (name.equals(PROPERTY_PROCESS_VARIABLE_ID))
    {
      return this.processVariableId;
    }
    else if (name.equals(PROPERTY_PROCESS_ID))
    {
      return this.processId;
    }
    else if (name.equals(PROPERTY_NAMESPACE))
    {
      return this.namespace;
    }
    else if (name.equals(PROPERTY_SEQ))
    {
      return this.seq;
    }
    else if (name.equals(PROPERTY_IS_ARRAY_OF))
    {
      return this.isArrayOf ? Boolean.TRUE : Boolean.FALSE;
    }
    else if (name.equals(PROPERTY_CLASS_ID))
    {
      return this.classId;
    }
    else if (name.equals(PROPERTY_HAS_DEFAULT))
    {
      return this.hasDefault ? Boolean.TRUE : Boolean.FALSE;
    }
    else if (name.equals(PROPERTY_DEFAULT_VALUE))
    {
      return this.defaultValue;
    }
    else if (name.equals(PROPERTY_NAME))
    {
      return this.name;
    }
    else if (name.equals(PROPERTY_DESCRIPTION))
    {
      return this.description;
    }
    else if (name.equals(PROPERTY_GUID))
    {
      return this.guid;
    }
    else if (name.equals(PROPERTY_VERSION_ID))
    {
      return this.versionId;
    }
    else if (name.equals(PROPERTY_LAST_MODIFIED))
    {
      return this.lastModified;
    }
    else if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      return this.lastModifiedByUserId;
    }
    else
    {
      return super.getPropertyValue(name);
    }
  }
  
  public boolean setPropertyValue(String name, Object value)
  {
    if (name.equals(PROPERTY_PROCESS_VARIABLE_ID))
    {
      setProcessVariableId((ID<POType.ProcessVariable>)value);
      return true;
    }
    else if (name.equals(PROPERTY_PROCESS_ID))
    {
      setProcessId((ID<POType.TWProcess>)value);
      return true;
    }
    else if (name.equals(PROPERTY_NAMESPACE))
    {
      setNamespace((java.math.BigDecimal)value);
      return true;
    }
    else if (name.equals(PROPERTY_SEQ))
    {
      setSeq((java.math.BigDecimal)value);
      return true;
    }
    else if (name.equals(PROPERTY_IS_ARRAY_OF))
    {
      setIsArrayOf(((Boolean)value).booleanValue());
      return true;
    }
    else if (name.equals(PROPERTY_CLASS_ID))
    {
      setClassId((Reference)value);
      return true;
    }
    else if (name.equals(PROPERTY_HAS_DEFAULT))
    {
      setHasDefault(((Boolean)value).booleanValue());
      return true;
    }
    else if (name.equals(PROPERTY_DEFAULT_VALUE))
    {
      setDefaultValue((String)value);
      return true;
    }
    else if (name.equals(PROPERTY_NAME))
    {
      setName((String)value);
      return true;
    }
    else if (name.equals(PROPERTY_DESCRIPTION))
    {
      setDescription((String)value);
      return true;
    }
    else if (name.equals(PROPERTY_GUID))
    {
      setGuid((String)value);
      return true;
    }
    else if (name.equals(PROPERTY_VERSION_ID))
    {
      setVersionId((com.alvilin.core.TWUUID)value);
      return true;
    }
    else if (name.equals(PROPERTY_LAST_MODIFIED))
    {
      setLastModified((java.sql.Timestamp)value);
      return true;
    }
    else if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
    {
      setLastModifiedByUserId((ID<POType.User>)value);
      return true;
    }
    else
    {
      return super.setPropertyValue(name, value);
    }
  }
  
  public void clearLocalModificationState()
  {
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
  }
  
  protected void firePropertyChange(String name, Object oldValue, Object newValue)
  {
    super.firePropertyChange(name, oldValue, newValue);
    if (null == oldValue || null == newValue || !oldValue.equals(newValue)) 
      setPropertyModified(name,true);
    else
      return; // equivalent values don't mark the property modified.
  }
  
  protected void setPropertyModified(String property,boolean modified)
  {
    if (null == changedProperties)
    {
      changedProperties = CollectionsFactory.newHashSet();
    }
    
    if (modified)
    {
      changedProperties.add(property);
    }
    else
    {
      changedProperties.remove(property);
    }
  }
  
  public boolean isPropertyModified(String property)
  {
    return null != changedProperties && changedProperties.contains(property);
  }
  
  public void setRecordStateRecursively(int newRecordState)
  {
    super.setRecordStateRecursively(newRecordState);
  }
  
  /**
   * Set the specified PO for removal from the tree (during save).
  */
  public void remove()
  {
    // 1: marked for insert, 2: marked for delete
    if (this.getRecordState() == 1)
    {
      parent.unlistProcessVariable((TWProcessVariable)this);
    }
    else
    {
      setRecordState(2);
      parent.removeProcessVariable((TWProcessVariable)this);
    }
  }
  
  /**
   * 
   * @param updates ID map of server assigned IDs / old IDs
   */
  public void syncWithServer(Map updates)
  {
    super.syncWithServer(updates);
    if (null != parent)
    {
      setProcessId(parent.getId());
      setRecordState(0);
    }
  }
  
  /**
   * Returns processVariableId.
   *
   * @return the value of the processVariableId property.
   */
  public ID<POType.ProcessVariable> getProcessVariableId()
  {
    return this.processVariableId;
  }
  
  /**
   * Sets processVariableId.
   *
   * @param newValue The new value for processVariableId.
   */
  public void setProcessVariableId(ID<POType.ProcessVariable> newValue)
  {
    ID<POType.ProcessVariable> oldValue = this.processVariableId;
    this.processVariableId = newValue;
    firePropertyChange(PROPERTY_PROCESS_VARIABLE_ID, oldValue, newValue);
  }
  
  /**
   * Pointer to the process this variable belongs to.
   * Returns processId.
   *
   * @return the value of the processId property.
   */
  public ID<POType.TWProcess> getProcessId()
  {
    return this.processId;
  }
  
  /**
   * Pointer to the process this variable belongs to.
   * Sets processId.
   *
   * @param newValue The new value for processId.
   */
  public void setProcessId(ID<POType.TWProcess> newValue)
  {
    ID<POType.TWProcess> oldValue = this.processId;
    this.processId = newValue;
    firePropertyChange(PROPERTY_PROCESS_ID, oldValue, newValue);
  }
  
  /**
   * pointer to the namespace in use when this variable was
   * created.
   * Returns namespace.
   *
   * @return the value of the namespace property.
   */
  public BigDecimal getNamespace()
  {
    return this.namespace;
  }
  
  /**
   * pointer to the namespace in use when this variable was
   * created.
   * Sets namespace.
   *
   * @param newValue The new value for namespace.
   */
  public void setNamespace(BigDecimal newValue)
  {
    BigDecimal oldValue = this.namespace;
    this.namespace = newValue;
    firePropertyChange(PROPERTY_NAMESPACE, oldValue, newValue);
  }
  
  /**
   * distinguishes among several variables with the same name.
   * Returns seq.
   *
   * @return the value of the seq property.
   */
  public BigDecimal getSeq()
  {
    return this.seq;
  }
  
  /**
   * distinguishes among several variables with the same name.
   * Sets seq.
   *
   * @param newValue The new value for seq.
   */
  public void setSeq(BigDecimal newValue)
  {
    BigDecimal oldValue = this.seq;
    this.seq = newValue;
    firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
  }
  
  /**
   * whether this variable is an array of its class
   * Returns isArrayOf.
   *
   * @return the value of the isArrayOf property.
   */
  public boolean getIsArrayOf()
  {
    return this.isArrayOf;
  }
  
  /**
   * whether this variable is an array of its class
   * Sets isArrayOf.
   *
   * @param newValue The new value for isArrayOf.
   */
  public void setIsArrayOf(boolean newValue)
  {
    Boolean oldValue = this.isArrayOf;
    this.isArrayOf = newValue;
    firePropertyChange(PROPERTY_IS_ARRAY_OF, oldValue, this.isArrayOf);
  }
  
  /**
   * the Class of this variable 
   * Returns classId.
   *
   * @return the value of the classId property.
   */
  public Reference<POType.TWClass> getClassId()
  {
    return this.classId;
  }
  
  /**
   * the Class of this variable 
   * Sets classId.
   *
   * @param newValue The new value for classId.
   */
  public void setClassId(Reference<POType.TWClass> newValue)
  {
    Reference<POType.TWClass> oldValue = this.classId;
    this.classId = newValue;
    firePropertyChange(PROPERTY_CLASS_ID, oldValue, newValue);
  }
  
  /**
   * true iff this variables value is in the defaultValue field
   * Returns hasDefault.
   *
   * @return the value of the hasDefault property.
   */
  public boolean getHasDefault()
  {
    return this.hasDefault;
  }
  
  /**
   * true iff this variables value is in the defaultValue field
   * Sets hasDefault.
   *
   * @param newValue The new value for hasDefault.
   */
  public void setHasDefault(boolean newValue)
  {
    Boolean oldValue = this.hasDefault;
    this.hasDefault = newValue;
    firePropertyChange(PROPERTY_HAS_DEFAULT, oldValue, this.hasDefault);
  }
  
  /**
   * the default value of the variable (String format)
   * Returns defaultValue.
   *
   * @return the value of the defaultValue property.
   */
  public String getDefaultValue()
  {
    return this.defaultValue;
  }
  
  /**
   * the default value of the variable (String format)
   * Sets defaultValue.
   *
   * @param newValue The new value for defaultValue.
   */
  public void setDefaultValue(String newValue)
  {
    String oldValue = this.defaultValue;
    this.defaultValue = newValue;
    firePropertyChange(PROPERTY_DEFAULT_VALUE, oldValue, newValue);
  }
  
  /**
   * name of the process variable
   * Returns name.
   *
   * @return the value of the name property.
   */
  public String getName()
  {
    return this.name;
  }
  
  /**
   * name of the process variable
   * Sets name.
   *
   * @param newValue The new value for name.
   */
  public void setName(String newValue)
  {
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }
  
  /**
   * variable description
   * Returns description.
   *
   * @return the value of the description property.
  */
  public String getDescription()
  {
    return this.description;
  }
  
  /**
   * variable description
   * Sets description.
   *
   * @param newValue The new value for description.
   * 
   */
  public void setDescription(String newValue)
  {
    String oldValue = this.description;
    this.description = newValue;
    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
  }
  
  /**
   * global id identifying the NamedPO
   * Returns guid.
   *
   * @return the value of the guid property.
   */
  public String getGuid()
  {
    return this.guid;
  }
  
  /**
   * global id identifying the NamedPO
   * Sets guid.
   *
   * @param newValue The new value for guid.
   */
  public void setGuid(String newValue)
  {
    String oldValue = this.guid;
    this.guid = newValue;
    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
  }
  
  /**
   * the (server) version id for the values associated with this PO
   * Returns versionId.
   *
   * @return the value of the versionId property.
   */
  public TWUUID getVersionId()
  {
    return this.versionId;
  }
  
  /**
   * the (server) version id for the values associated with this PO
   * Sets versionId.
   *
   * @param newValue The new value for versionId.
   */
  public void setVersionId(TWUUID newValue)
  {
    TWUUID oldValue = this.versionId;
    this.versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }
  
  /**
   * When this persistent object was last modified.
   * Returns lastModified.
   *
   * @return the value of the lastModified property.
   */
  public Timestamp getLastModified()
  {
    return this.lastModified;
  }
  
  /**
   * When this persistent object was last modified.
   * Sets lastModified.
   *
   * @param newValue The new value for lastModified.
   */
  public void setLastModified(Timestamp newValue)
  {
    Timestamp oldValue = this.lastModified;
    this.lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }
  
  /**
   * the user who last modified this persistent object.
   * Returns lastModifiedByUserId.
   *
   * @return the value of the lastModifiedByUserId property.
   */
  public ID<POType.User> getLastModifiedByUserId()
  {
    return this.lastModifiedByUserId;
  }
  
  /**
   * the user who last modified this persistent object.
   * Sets lastModifiedByUserId.
   *
   * @param newValue The new value for lastModifiedByUserId.
   */
  public void setLastModifiedByUserId(ID<POType.User> newValue)
  {
    ID<POType.User> oldValue = this.lastModifiedByUserId;
    this.lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }
  
  public void export(org.jdom.Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_VARIABLE_ID, getProcessVariableId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ID, getProcessId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_NAMESPACE, getNamespace()));
      element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
      element.addContent(ExportImportUtil.exportToElement(TAG_IS_ARRAY_OF, getIsArrayOf()));
      element.addContent(ExportImportUtil.exportToElement(TAG_CLASS_ID, getClassId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_HAS_DEFAULT, getHasDefault()));
      element.addContent(ExportImportUtil.exportToElement(TAG_DEFAULT_VALUE, getDefaultValue()));
      element.setAttribute(ATTR_NAME, getName());
      element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
      element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
      
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }
  
  public void overlay(org.jdom.Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    try
    {
      ID<POType.ProcessVariable> subPOId = ExportImportUtil.getID(POType.ProcessVariable, element, TAG_PROCESS_VARIABLE_ID);
      if (subPOId != null)
      {
        setProcessVariableId(subPOId);
      }
      setNamespace(ExportImportUtil.getBigDecimal(element, TAG_NAMESPACE));
      setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
      setIsArrayOf(ExportImportUtil.getBoolean(element, TAG_IS_ARRAY_OF));
      setClassId(ExportImportUtil.getReference(POType.TWClass, ExportImportUtil.getChildElement(element, TAG_CLASS_ID)));
      setHasDefault(ExportImportUtil.getBoolean(element, TAG_HAS_DEFAULT));
      setDefaultValue(ExportImportUtil.getString(element, TAG_DEFAULT_VALUE));
      setName(ExportImportUtil.getString(element, ATTR_NAME));
      setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
  
      if (element.getChild(TAG_GUID) == null)
      {
        setGuid(GUID.generateGUID());
      }
      else
      {
        setGuid(ExportImportUtil.getString(element, TAG_GUID));
      }
      
    }
    catch (Exception e)
    {
      throw ExportImportException.asExportImportException(e);
    }
  }
  
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append(PROPERTY_PROCESS_VARIABLE_ID + "(" + isPropertyModified(PROPERTY_PROCESS_VARIABLE_ID) + ") = " + this.processVariableId);
    buf.append(", " + PROPERTY_PROCESS_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ID) + ") = " + this.processId);
    buf.append(", " + PROPERTY_NAMESPACE + "(" + isPropertyModified(PROPERTY_NAMESPACE) + ") = " + this.namespace);
    buf.append(", " + PROPERTY_SEQ + "(" + isPropertyModified(PROPERTY_SEQ) + ") = " + this.seq);
    buf.append(", " + PROPERTY_IS_ARRAY_OF + "(" + isPropertyModified(PROPERTY_IS_ARRAY_OF) + ") = " + this.isArrayOf);
    buf.append(", " + PROPERTY_CLASS_ID + "(" + isPropertyModified(PROPERTY_CLASS_ID) + ") = " + this.classId);
    buf.append(", " + PROPERTY_HAS_DEFAULT + "(" + isPropertyModified(PROPERTY_HAS_DEFAULT) + ") = " + this.hasDefault);
    buf.append(", " + PROPERTY_DEFAULT_VALUE + "(" + isPropertyModified(PROPERTY_DEFAULT_VALUE) + ") = " + this.defaultValue);
    buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + this.name);
    buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + this.description);
    buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + this.guid);
    buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + this.versionId);
    buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + this.lastModified);
    buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + this.lastModifiedByUserId);
    buf.append(", " + super.toString());
    
    return buf.toString();
  }
  
  public void toXML(org.jdom.Element root)
  {
    root.addContent(createElementWithContent(TAG_PROCESS_VARIABLE_ID,this.processVariableId));
    root.addContent(createElementWithContent(TAG_PROCESS_ID,this.processId));
    root.addContent(createElementWithContent(TAG_NAMESPACE,this.namespace));
    root.addContent(createElementWithContent(TAG_SEQ,this.seq));
    root.addContent(createElementWithContent(TAG_IS_ARRAY_OF,this.isArrayOf));
    root.addContent(createElementWithContent(TAG_CLASS_ID,this.classId));
    root.addContent(createElementWithContent(TAG_HAS_DEFAULT,this.hasDefault));
    root.addContent(createElementWithContent(TAG_DEFAULT_VALUE,this.defaultValue));
    root.addContent(createElementWithContent(TAG_NAME,this.name));
    root.addContent(createElementWithContent(TAG_DESCRIPTION,this.description));
    root.addContent(createElementWithContent(TAG_GUID,this.guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID,this.versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED,this.lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID,this.lastModifiedByUserId));
    
    super.toXML(root);
  }
  
  /**
   * clone the PO from which this method is called
   * @return the cloned PO
   * @throws AlraNoException if cloning fails
  */
  public AbstractPO clonePO() throws AlraNoException
  {
    TWProcessVariable cloning = new TWProcessVariable(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setNamespace(this.namespace);
    cloning.setSeq(this.seq);
    cloning.setIsArrayOf(this.isArrayOf);
    cloning.setClassId(this.classId);
    cloning.setHasDefault(this.hasDefault);
    cloning.setDefaultValue(this.defaultValue);
    cloning.setName(this.name);
    cloning.setDescription(this.description);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(this.versionId);
    cloning.setLastModified(this.lastModified);
    cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
    
    // 1: marked for insert
    cloning.setRecordState(1);
    return cloning;
  }
}
