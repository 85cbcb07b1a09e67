package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Generated base for a deployment record, the link between a snapshot, the server it was deployed
 * to and the user who did it. Each setter routes through firePropertyChange, so the listeners and
 * the per-property modified flags stay in step with the fields.
 */
public abstract class DeploymentAutoGen extends AbstractRootPO<POType.Deployment> implements Serializable, UnversionedPO, CreationAwarePO
{
  public static final String PROPERTY_DEPLOYMENT_ID = "deploymentId";
  public static final String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
  public static final String PROPERTY_CREATED_ON = "createdOn";
  public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
  public static final String PROPERTY_SERVER_ID = "serverId";
  public static final String PROPERTY_INSTANCE_COUNT = "instanceCount";
  
  /** Member variable holding the unique id for this root persistable object. */
  protected ID<POType.Deployment> deploymentId;
  
  /** Member variable holding the unique id of the user who deployed the snapshot to the server. */
  protected ID<POType.User> createdByUserId;
  /**
   * Built lazily by getPropertyValidator and transient, so after deserialization it is null and
   * gets rebuilt on the next request.
   */
  protected transient BigDecimalPropertyValidator createdByUserIdValidator;
  
  /** Member variable holding the time and date when this snapshot was deployed to this server. */
  protected Timestamp createdOn;
  protected transient DatePropertyValidator createdOnValidator;
  
  /** Member variable holding the unique id of the snapshot that was deployed. */
  protected ID<POType.Snapshot> snapshotId;
  
  /** Member variable holding the unique id of the server the snapshot was deployed to. */
  protected ID<POType.Server> serverId;
  
  /** Member variable holding the instance count of this deployment. */
  protected Long instanceCount;
  /**
   * A Long value checked by a BigDecimal validator; getPropertyValidator creates it the first time
   * it is asked for.
   */
  protected transient BigDecimalPropertyValidator instanceCountValidator;
  
  /** A dynamic set of property names that have been modified. Only present if being used. */
  protected Set<String> changedProperties;
  
  /**
   * Getter method returning the unique id for this POJO, which is used for identification and lookup purposes.
   * @return ID the unique identifier for this POJO.
   */
  @Override
  public ID<POType.Deployment> getId()
  {
      return getDeploymentId();
  }

  /**
   * Set the unique identifier for this POJO.
   * @param newValue
   */
  public void setId(ID<POType.Deployment> newValue)
  {
      setDeploymentId(newValue);
  }

  /**
   * Override {@link APersistable#validate(java.util.Collection)} to allow models that need to validate further or in other ways to
   * perform that validation.
   *
   * @param validationErrors collection that will collect validation errors
   */
  @Override  
  public void validate(Collection<ValidationError> validationErrors)
  {
      super.validate(validationErrors);
  }

  /**
   * Override {@link APersistable#setVersioningContext(com.alvilin.client.persistence.common.versioning.VersioningContext)} to support hierarchical model instances that needs to propagate
   * the versioning context knowledge to their children.
   */
  @Override
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

  /**
   * Collect possible references to other objects which resides in their own storage containers.
   * @return a new list of the external dependencies of this object.
   */
  public List<PODependency> getExternalDependencies() 
  {
    List<PODependency> ret = CollectionsFactory.newArrayList();
    // The dependency scan is rooted at this record's own id with an empty location path;
    // internalFindDependencies adds nothing here, so the list comes back empty.
    internalFindDependencies(deploymentId, "", ret);
    return ret;
  }
  
  public final POType getPOType() {
    return POType.Deployment;
  }
  
  /**
   * No reference property of this class is reported as an external dependency. The snapshot,
   * server and user ids are held as plain ids and never appear in the list.
   */
  public void internalFindDependencies(ID sourceId,  String location, List<PODependency> dependencies)
  {
  }
  
  /**
   * Ask this POJO to process the set of dependency updates and update any reference links accordingly.
   * @param dependencyUpdates a mapping used to based on old -> new persisted ids for known dependencies
   * @return boolean indicating whether this POJO is modified as a result of this call, i.e. whether its own data is modified to follow the updates.
   */
  public boolean updateExternalDependencies (Map<Reference,Reference> dependencyUpdates)
  {
    // None of the fields are rewritten from dependencyUpdates, so this always reports the record
    // as unchanged.
    return false;
  }
  
  /**
   * Overrides {@link AbstractPO#getPropertyValidator(String)} to return the appropriate {@link PropertyValidator} for this property.
   *
   * @param propertyName the name of the property who's validator needs to be returned
   * @return the property validator
   */
  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    // Validators exist only for createdByUserId, createdOn and instanceCount. Every other name,
    // including the id properties, falls through to the superclass. A null propertyName throws
    // NullPointerException here, and the same holds in getPropertyValue and setPropertyValue.
    if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
    {
      // Each validator is created once per instance and bound to this object, so later calls
      // return the same validator.
      if (createdByUserIdValidator == null)
      {
        createdByUserIdValidator = new BigDecimalPropertyValidator();
        createdByUserIdValidator.setPropertyName(propertyName);
        createdByUserIdValidator.setModelObject(this);
      }
      return createdByUserIdValidator;
    }
    else
    if (propertyName.equals(PROPERTY_CREATED_ON))
    {
      if (createdOnValidator == null)
      {
        createdOnValidator = new DatePropertyValidator();
        createdOnValidator.setPropertyName(propertyName);
        createdOnValidator.setModelObject(this);
      }
      return createdOnValidator;
    }
    else
    if (propertyName.equals(PROPERTY_INSTANCE_COUNT))
    {
      if (instanceCountValidator == null)
      {
        instanceCountValidator = new BigDecimalPropertyValidator();
        instanceCountValidator.setPropertyName(propertyName);
        instanceCountValidator.setModelObject(this);
      }
      return instanceCountValidator;
    }
    return super.getPropertyValidator(propertyName);
  }
    
  /**
   * Method returning a collection of all the property names for this POJO.
   *
   * @return Collection<String> the property names for this POJO.
   */
  @Override
  public Collection<String> getPropertyNames()
  {
    // The superclass collection is extended in place, so it must be a mutable collection.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_DEPLOYMENT_ID);
    result.add(PROPERTY_CREATED_BY_USER_ID);
    result.add(PROPERTY_CREATED_ON);
    result.add(PROPERTY_SNAPSHOT_ID);
    result.add(PROPERTY_SERVER_ID);
    result.add(PROPERTY_INSTANCE_COUNT);
    return result;
  }
    
  /**
   * Override {@link AbstractPO#getPropertyValue(java.lang.String)} to return the property value
   * for the specified property.
   *
   * @param propertyName name of property that we should return value for
   * @return value for specified property, or null if it doesn't exist
   */
  @Override
  public Object getPropertyValue(String propertyName)
  {
    // An unknown name is handed to the superclass rather than returning null here, so properties
    // declared further up stay reachable.
    if (propertyName.equals(PROPERTY_DEPLOYMENT_ID))
    {
      return deploymentId;
    }
    else
    if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
    {
      return createdByUserId;
    }
    else
    if (propertyName.equals(PROPERTY_CREATED_ON))
    {
      return createdOn;
    }
    else
    if (propertyName.equals(PROPERTY_SNAPSHOT_ID))
    {
      return snapshotId;
    }
    else
    if (propertyName.equals(PROPERTY_SERVER_ID))
    {
      return serverId;
    }
    else
    if (propertyName.equals(PROPERTY_INSTANCE_COUNT))
    {
      return instanceCount;
    }
    return super.getPropertyValue(propertyName);
  }

  /**
   * Override {@link AbstractPO#setPropertyValue(java.lang.String, java.lang.Object)} to set the property value
   * for the specified property.
   *
   * @param propertyName name of property that we should set the value for
   * @param propertyValue the value to set the specified property to.
   * @return true of the property was found and set, false if not.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {

    // The casts are unchecked against the generic ID type. A value of the wrong class fails with
    // ClassCastException, and a wrong ID parameter is not detected at this point.
    if (propertyName.equals(PROPERTY_DEPLOYMENT_ID))
    {
      // Goes through the setter, not the field, so a change event fires and the property is marked
      // modified.
      setDeploymentId((ID<POType.Deployment>) propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID))
    {
      setCreatedByUserId((ID<POType.User>) propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_CREATED_ON))
    {
      setCreatedOn((Timestamp)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_SNAPSHOT_ID))
    {
      setSnapshotId((ID<POType.Snapshot>) propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_SERVER_ID))
    {
      setServerId((ID<POType.Server>) propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_INSTANCE_COUNT))
    {
      setInstanceCount((Long)propertyValue);
      return true;
    }

    return super.setPropertyValue(propertyName, propertyValue);
  }

  /**
   * Clears the local modification state, including the set of modified property names.
   */
  @Override
  public void clearLocalModificationState()
  {
    super.clearLocalModificationState();
    // A fresh empty set replaces the old one, so isPropertyModified returns false for every
    // property until the next change.
    changedProperties = CollectionsFactory.newHashSet();
  }

  /**
   * Fires the property change and marks the property as modified unless both values are non-null and equal.
   * @param propName property name
   * @param oldValue previous value
   * @param newValue new value
   */
  @Override
  protected void firePropertyChange(String propName, Object oldValue, Object newValue)
  {
    super.firePropertyChange(propName, oldValue, newValue);
    // The event always fires, but only an equal non-null pair counts as unchanged. Setting null
    // over null, or null over a value, still marks the property modified.
    if(oldValue != null && newValue != null && oldValue.equals(newValue))
    {
      return;
    }
    setPropertyModified(propName, true);
  }

  /**
   * Method allowing members to set a property change and aggregate its states into the overall modification state for this PO.
   * @param property property name
   * @param modified if true, property will be marked as modified, otherwise cleared.
   */
  protected void setPropertyModified(String property, boolean modified)
  {
    // The set is created on first use because it is null until a change or a clear happens.
    if(changedProperties == null)
    {
      changedProperties = CollectionsFactory.newHashSet();
    }

    if(modified)
    {
      changedProperties.add(property);
    }
    else
    {
      changedProperties.remove(property);
    }
  }
    
  /**
   * Check to see whether a property has been modified or not.
   * @param property
   * @return <code>true</code> if the property has been modified or <code>false</code> otherwise.
   */
  public boolean isPropertyModified (String property)
  {
    // A null set means nothing was recorded, which reads as not modified.
    return changedProperties != null && changedProperties.contains (property);
  }
   
  @Override
  public void setRecordStateRecursively(int newState)
  {
    super.setRecordStateRecursively(newState);
  }

  /**
   * Getter method for the unique id of this entity.
   * @return ID<Deployment> the unique id of this entity.
   */
  public ID<POType.Deployment> getDeploymentId()
  {
    return deploymentId;
  }

  /**
   * Setter method for the unique id of this entity.
   * @param newValue the new ID<POType.Deployment> value.
   */
  public void setDeploymentId(ID<POType.Deployment> newValue)
  {
    ID<POType.Deployment> oldValue = this.deploymentId;
    this.deploymentId = newValue;
    firePropertyChange(PROPERTY_DEPLOYMENT_ID, oldValue, newValue); 
  }
  
  /**
   * Getter method for the unique id of the user who deployed the snapshot to the server.
   * @return ID<User> the unique id of the user who deployed the snapshot to the server.
   */
  public ID<POType.User> getCreatedByUserId()
  {
    return createdByUserId;
  }

  /**
   * Setter method for the unique id of the user who deployed the snapshot to the server.
   * @param newValue the new ID<POType.User> value.
   */
  public void setCreatedByUserId(ID<POType.User> newValue)
  {
    ID<POType.User> oldValue = this.createdByUserId;
    this.createdByUserId = newValue;
    firePropertyChange(PROPERTY_CREATED_BY_USER_ID, oldValue, newValue); 
  }
  
  /**
   * Getter method for the time and date when this snapshot was deployed to this server.
   * @return Timestamp the time and date when this snapshot was deployed to this server.
   */
  public Timestamp getCreatedOn()
  {
    return createdOn;
  }

  /**
   * Setter method for the time and date when this snapshot was deployed to this server.
   * @param newValue the new Timestamp value.
   */
  public void setCreatedOn(Timestamp newValue)
  {
    Timestamp oldValue = this.createdOn;
    this.createdOn = newValue;
    firePropertyChange(PROPERTY_CREATED_ON, oldValue, newValue); 
  }
  
  /**
   * Getter method for the unique id of the snapshot that was deployed.
   * @return ID<Snapshot> the unique id of the snapshot that was deployed.
   */
  public ID<POType.Snapshot> getSnapshotId()
  {
    return snapshotId;
  }

  /**
   * Setter method for the unique id of the snapshot that was deployed.
   * @param newValue the new ID<POType.Snapshot> value.
   */
  public void setSnapshotId(ID<POType.Snapshot> newValue)
  {
    ID<POType.Snapshot> oldValue = this.snapshotId;
    this.snapshotId = newValue;
    firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue); 
  }
  
  /**
   * Getter method for the unique id of the server the snapshot was deployed to.
   * @return ID<Server> the unique id of the server the snapshot was deployed to.
   */
  public ID<POType.Server> getServerId()
  {
    return serverId;
  }

  /**
   * Setter method for the unique id of the server the snapshot was deployed to.
   * @param newValue the new ID<POType.Server> value.
   */
  public void setServerId(ID<POType.Server> newValue)
  {
    ID<POType.Server> oldValue = this.serverId;
    this.serverId = newValue;
    firePropertyChange(PROPERTY_SERVER_ID, oldValue, newValue); 
  }
  
  /**
   * Getter method for the instance count of this deployment.
   * @return Long the instance count of this deployment.
   */
  public Long getInstanceCount()
  {
    return instanceCount;
  }

  /**
   * Setter method for the instance count of this deployment.
   * @param newValue the new Long value.
   */
  public void setInstanceCount(Long newValue)
  {
    Long oldValue = this.instanceCount;
    this.instanceCount = newValue;
    firePropertyChange(PROPERTY_INSTANCE_COUNT, oldValue, newValue); 
  }
  
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    // Each entry shows its modified flag in parentheses, for example "deploymentId(true) = ...".
    buf.append(PROPERTY_DEPLOYMENT_ID + "("+isPropertyModified(PROPERTY_DEPLOYMENT_ID)+")" + " = " + deploymentId);
    buf.append(", " + PROPERTY_CREATED_BY_USER_ID + "("+isPropertyModified(PROPERTY_CREATED_BY_USER_ID)+")" + " = " + createdByUserId);
    buf.append(", " + PROPERTY_CREATED_ON + "("+isPropertyModified(PROPERTY_CREATED_ON)+")" + " = " + createdOn);
    buf.append(", " + PROPERTY_SNAPSHOT_ID + "("+isPropertyModified(PROPERTY_SNAPSHOT_ID)+")" + " = " + snapshotId);
    buf.append(", " + PROPERTY_SERVER_ID + "("+isPropertyModified(PROPERTY_SERVER_ID)+")" + " = " + serverId);
    buf.append(", " + PROPERTY_INSTANCE_COUNT + "("+isPropertyModified(PROPERTY_INSTANCE_COUNT)+")" + " = " + instanceCount);
    buf.append(", " + super.toString());
    return buf.toString();
  }

  /**
   * Override to allow objects to append their properties as child elements under the specified parent element.
   *
   * @param root parent element
   */
  @Override
  public void toXML(Element root)
  {
    // Elements are written in declaration order, before the superclass properties.
    root.addContent(createElementWithContent("deploymentId", deploymentId));
    root.addContent(createElementWithContent("createdByUserId", createdByUserId));
    root.addContent(createElementWithContent("createdOn", createdOn));
    root.addContent(createElementWithContent("snapshotId", snapshotId));
    root.addContent(createElementWithContent("serverId", serverId));
    root.addContent(createElementWithContent("instanceCount", instanceCount));
    super.toXML(root);
  }

  /**
   * Creates a new record with the same versioning context and property values as this one, except for its id.
   *
   * @throws AlraNoException invalid data for model
   * @return cloned model
   */
  @SuppressWarnings("unchecked")
  public AbstractPO clonePO() throws AlraNoException
  {
    // deploymentId is deliberately not copied, so the clone has no id until one is assigned.
    Deployment cloning = new Deployment();
    cloning.setVersioningContext(getVersioningContext());
    // Each of these setters marks its property modified on the clone, because the clone's previous
    // values were null.
    cloning.setCreatedByUserId(createdByUserId);
    cloning.setCreatedOn(createdOn);
    cloning.setSnapshotId(snapshotId);
    cloning.setServerId(serverId);
    cloning.setInstanceCount(instanceCount);
    // Record state 1 is applied to the clone after all the properties are set.
    cloning.setRecordState(1);
    return cloning;
  }

}
