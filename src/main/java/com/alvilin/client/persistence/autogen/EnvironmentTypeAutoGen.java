package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Generated base for an environment type record that carries a name and a description. Each setter
 * routes through firePropertyChange, so the change events and the per-property modified flags
 * track the fields.
 */
public abstract class EnvironmentTypeAutoGen extends AbstractRootPO<POType.EnvironmentType> implements Serializable, NamedPO, DescribedPO, UnversionedPO
{
  public static final String PROPERTY_ENV_TYPE_ID = "envTypeId";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_DESCRIPTION = "description";

  /** Member variable holding the unique id for this root persistable object. */
  protected ID<POType.EnvironmentType> envTypeId;
  /**
   * Transient and lazily built, so it is null after deserialization until a validator is requested
   * again.
   */
  protected transient BigDecimalPropertyValidator envTypeIdValidator;

  /** Member variable holding the name for the environment type. */
  protected String name;
  protected transient StringPropertyValidator nameValidator;

  /** Member variable holding the description for the environment type. */
  protected String description;
  protected transient StringPropertyValidator descriptionValidator;

  /** A dynamic set of property names that have been modified. Only present if being used. */
  protected Set<String> changedProperties;

  /**
   * Getter method returning the unique id for this POJO, which is used for identification and lookup purposes.
   * @return ID the unique identifier for this POJO.
   */
  @Override
  public ID<POType.EnvironmentType> getId()
  {
      return getEnvTypeId();
  }

  /**
   * Set the unique identifier for this POJO.
   * @param newValue
   */
  public void setId(ID<POType.EnvironmentType> newValue)
  {
      setEnvTypeId(newValue);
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
    // The scan is rooted at this record's id with an empty location; nothing is added, so the
    // result is an empty list.
    internalFindDependencies(envTypeId, "", ret);
    return ret;
  }

  public final POType getPOType() {
    return POType.EnvironmentType;
  }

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
    // No field depends on dependencyUpdates, so this always returns false.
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
    // Unlike Deployment, the id property here gets its own BigDecimal validator. A null
    // propertyName throws NullPointerException.
    if (propertyName.equals(PROPERTY_ENV_TYPE_ID))
    {
      if (envTypeIdValidator == null)
      {
        envTypeIdValidator = new BigDecimalPropertyValidator();
        envTypeIdValidator.setPropertyName(propertyName);
        envTypeIdValidator.setModelObject(this);
      }
      return envTypeIdValidator;
    }
    else
    if (propertyName.equals(PROPERTY_NAME))
    {
      // Built once and cached; the settings below apply only at creation time.
      if (nameValidator == null)
      {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(propertyName);
        nameValidator.setModelObject(this);
        // The name is capped at 64 characters; the description validator has no length set.
        nameValidator.setLength(64);
      }
      return nameValidator;
    }
    else
    if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      if (descriptionValidator == null)
      {
        descriptionValidator = new StringPropertyValidator();
        descriptionValidator.setPropertyName(propertyName);
        descriptionValidator.setModelObject(this);
      }
      return descriptionValidator;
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
    // The superclass collection is extended in place and must be mutable.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_ENV_TYPE_ID);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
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
    // Unknown names fall through to the superclass lookup.
    if (propertyName.equals(PROPERTY_ENV_TYPE_ID))
    {
      return envTypeId;
    }
    else
    if (propertyName.equals(PROPERTY_NAME))
    {
      return name;
    }
    else
    if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      return description;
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

    // The unchecked casts fail with ClassCastException for a value of the wrong class, but a
    // mismatched ID type parameter goes unnoticed.
    if (propertyName.equals(PROPERTY_ENV_TYPE_ID))
    {
      setEnvTypeId((ID<POType.EnvironmentType>) propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_NAME))
    {
      setName((String)propertyValue);
      return true;
    }
    else
    if (propertyName.equals(PROPERTY_DESCRIPTION))
    {
      setDescription((String)propertyValue);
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
    // Resets every property to not modified.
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
    // The event always fires; a property counts as unchanged only when the old and new values are
    // both non-null and equal.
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
    // The set is created lazily, since it stays null until the first change or clear.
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
    return changedProperties != null && changedProperties.contains (property);
  }

  @Override
  public void setRecordStateRecursively(int newState)
  {
    super.setRecordStateRecursively(newState);
  }

  /**
   * Getter method for the unique id of this entity.
   * @return ID<EnvironmentType> the unique id of this entity.
   */
  public ID<POType.EnvironmentType> getEnvTypeId()
  {
    return envTypeId;
  }

  /**
   * Setter method for the unique id of this entity.
   * @param newValue the new ID<POType.EnvironmentType> value.
   */
  public void setEnvTypeId(ID<POType.EnvironmentType> newValue)
  {
    ID<POType.EnvironmentType> oldValue = this.envTypeId;
    this.envTypeId = newValue;
    firePropertyChange(PROPERTY_ENV_TYPE_ID, oldValue, newValue);
  }

  /**
   * Getter method for the name for the environment type.
   * @return String the name for the environment type.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Setter method for the name for the environment type.
   * @param newValue the new String value.
   */
  @Override
  public void setName(String newValue)
  {
    // The superclass setName runs before the local field changes, so anything it does sees the old
    // value in this.name.
    super.setName(newValue);
    String oldValue = this.name;
    this.name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }

  /**
   * Getter method for the description for the environment type.
   * @return String the description for the environment type.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Setter method for the description for the environment type.
   * @param newValue the new String value.
   */
  public void setDescription(String newValue)
  {
    String oldValue = this.description;
    this.description = newValue;
    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append(PROPERTY_ENV_TYPE_ID + "("+isPropertyModified(PROPERTY_ENV_TYPE_ID)+")" + " = " + envTypeId);
    buf.append(", " + PROPERTY_NAME + "("+isPropertyModified(PROPERTY_NAME)+")" + " = " + name);
    buf.append(", " + PROPERTY_DESCRIPTION + "("+isPropertyModified(PROPERTY_DESCRIPTION)+")" + " = " + description);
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
    // The field values are appended before the superclass content.
    root.addContent(createElementWithContent("envTypeId", envTypeId));
    root.addContent(createElementWithContent("name", name));
    root.addContent(createElementWithContent("description", description));
    super.toXML(root);
  }

  /**
   * Creates a new record with the same versioning context, name and description as this one, but without its id.
   *
   * @throws AlraNoException invalid data for model
   * @return cloned model
   */
  @SuppressWarnings("unchecked")
  public AbstractPO clonePO() throws AlraNoException
  {
    // envTypeId is not copied, so the clone has no id of its own yet.
    EnvironmentType cloning = new EnvironmentType();
    cloning.setVersioningContext(getVersioningContext());
    // setName also calls the superclass setName on the clone, and each setter marks its property
    // modified there.
    cloning.setName(name);
    cloning.setDescription(description);
    // Record state 1 is applied to the clone as the last step, once the copied values are in
    // place.
    cloning.setRecordState(1);
    return cloning;
  }

}
