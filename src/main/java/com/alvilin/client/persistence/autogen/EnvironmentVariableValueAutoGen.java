/*
 * Holds one persisted record made of an own id, a snapshot id, one reference and one id to a
 * related object, a value, a name, a description and last-modified data. Every typed setter stores
 * the field and then calls firePropertyChange, which adds the property name to changedProperties
 * unless old and new values are equal and non-null. String-keyed access (getPropertyNames,
 * getPropertyValue, setPropertyValue, getPropertyValidator) dispatches on the PROPERTY_ constants
 * and hands any other name to the superclass. envVarRef is the only outgoing dependency reported
 * or rewritten, and toString, toXML and clonePO walk the same fields.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EnvironmentVariableValue;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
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

// GEN-BEGIN:class-header (do not remove this line or change the following lines!)
/******************************************************************************
 * Auto-generated class providing useful elements
 * of an Enterprise Object Model for the Alrano application.
 *****************************************************************************/
public abstract class EnvironmentVariableValueAutoGen extends AbstractRootPO<POType.EnvironmentVariableValue> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, UnversionedPO {
// GEN-END

  // GEN-BEGIN:fields (do not remove this line or change the following lines!)
  public static final String PROPERTY_ENV_VAR_VAL_ID = "envVarValId";
  /**
   * These names and the one above are the keys matched by the string-keyed accessors and stored in
   * changedProperties. Changing a string changes which key callers must pass and what
   * isPropertyModified answers.
   */
  public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
  public static final String PROPERTY_ENV_VAR_REF = "envVarRef";
  public static final String PROPERTY_ENV_VAR_ID = "envVarId";
  public static final String PROPERTY_VALUE = "value";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_DESCRIPTION = "description";
  public static final String PROPERTY_LAST_MODIFIED = "lastModified";
  public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  /*  id */
  protected ID<POType.EnvironmentVariableValue> envVarValId;
  /**
   * Validator fields are transient and start null. getPropertyValidator creates each one on first
   * request, so after deserialization they are rebuilt on demand.
   */
  transient protected BigDecimalPropertyValidator envVarValIdValidator;
  /* The snapshot to which this object belongs */
  protected ID<POType.Snapshot> snapshotId;
  /* A snapshot reference to the associated environment variable object */
  protected Reference<POType.EnvironmentVariable> envVarRef;
  /**
   * snapshotId and envVarId have no validator field here, so getPropertyValidator passes those
   * names on to the superclass.
   */
  transient protected BigDecimalPropertyValidator envVarRefValidator;
  /* ID of the associated environment variable */
  protected ID<POType.EnvironmentVariable> envVarId;
  protected String value;
  transient protected StringPropertyValidator valueValidator;
  protected String name;
  transient protected StringPropertyValidator nameValidator;
  protected String description;
  transient protected StringPropertyValidator descriptionValidator;
  protected Timestamp lastModified;
  transient protected DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  transient protected BigDecimalPropertyValidator lastModifiedByUserIdValidator;

  /**
   * Names of properties whose setters recorded a change since the last
   * clearLocalModificationState. It stays null until setPropertyModified or
   * clearLocalModificationState creates it, and isPropertyModified treats null as empty.
   */
  protected Set<String> changedProperties;
  // GEN-END

  /**
   * Implementation of {@link ModificationAwarePO#getId()}.
   */
  public ID<POType.EnvironmentVariableValue> getId() {
    // The generic id and envVarValId are one field, so reading either gives the same value.
    return getEnvVarValId();
  }

  /**
   * Implementation of {@link ModificationAwarePO#setId(ID)}.
   */
  public void setId(ID<POType.EnvironmentVariableValue> newValue) {
    // Routing through setEnvVarValId means setting the id marks envVarValId as modified.
    setEnvVarValId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors) {
    super.validate(validationErrors);
  }

  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

// GEN-BEGIN:getExternalDependencies
  public List<PODependency> getExternalDependencies() {
    // Uses this object's id as the source and an empty location prefix, so the only possible entry
    // has location "envVarRef". The list is empty when envVarRef is null.
    List<PODependency> ret = CollectionsFactory.newArrayList();
    internalFindDependencies(envVarValId, "", ret);
    return ret;
  }
  // GEN-END

// GEN-BEGIN:getPOType
  public final POType getPOType() {
    return POType.EnvironmentVariableValue;
  }
  // GEN-END

  // GEN-BEGIN:findDependencies
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    // location is a prefix joined directly to the field name. "" yields "envVarRef", and "x."
    // would yield "x.envVarRef". snapshotId and envVarId are never reported.
    if (envVarRef != null) {

        PODependency dependency = new PODependency(sourceId, location + "envVarRef", envVarRef);
        l.add(dependency);      
    }
  }
  // GEN-END

// GEN-BEGIN:updateExternalDependencies
  public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
    // rc is true only when envVarRef is non-null and found as a key. For example, map {r1→r2} with
    // envVarRef r1 sets r2 and returns true, while envVarRef r3 returns false and leaves the field
    // unchanged. The lookup relies on Reference equality and hashing.
    boolean rc = false;
        if (envVarRef != null) {
            Reference key = envVarRef;
            if (dependencyUpdates.containsKey(key)) {
                // Replacing through the setter keeps change tracking, so envVarRef is marked
                // modified unless the mapped reference equals the current one. rc is still true in
                // that equal case.
                setEnvVarRef(POType.EnvironmentVariable.cast(dependencyUpdates.get(key)));

        rc = true;
    }
        }
        return rc;
    }
  // GEN-END

  /**
   * PropertyValidator access
   */
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    // Each branch builds its validator once, binds it to the property name and this object, and
    // caches it. Later calls return the same instance. Names matched by no branch go to the
    // superclass. A null propertyName throws a NullPointerException from equals.
    if (propertyName.equals(PROPERTY_ENV_VAR_VAL_ID)) {
      if (envVarValIdValidator == null) {
        envVarValIdValidator = new BigDecimalPropertyValidator();
        envVarValIdValidator.setPropertyName(propertyName);
        envVarValIdValidator.setModelObject(this);
      }
      return envVarValIdValidator;
    } else  if (propertyName.equals(PROPERTY_ENV_VAR_REF)) {
      if (envVarRefValidator == null) {
        envVarRefValidator = new BigDecimalPropertyValidator();
        envVarRefValidator.setPropertyName(propertyName);
        envVarRefValidator.setModelObject(this);
      }
      return envVarRefValidator;
    } else  if (propertyName.equals(PROPERTY_VALUE)) {
      if (valueValidator == null) {
        valueValidator = new StringPropertyValidator();
        valueValidator.setPropertyName(propertyName);
        valueValidator.setModelObject(this);
      }
      return valueValidator;
    } else  if (propertyName.equals(PROPERTY_NAME)) {
      if (nameValidator == null) {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName(propertyName);
        nameValidator.setModelObject(this);
        // name is the only property given a length limit here, 64.
        nameValidator.setLength(64);
      }
      return nameValidator;
    } else  if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      if (descriptionValidator == null) {
        descriptionValidator = new StringPropertyValidator();
        descriptionValidator.setPropertyName(propertyName);
        descriptionValidator.setModelObject(this);
      }
      return descriptionValidator;
    } else  if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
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

  /**
   * Part of BeanAccess implementation.
   */
  public Collection<String> getPropertyNames() {
    // Appends this class's nine names to whatever the superclass returns, so it needs that
    // collection to be mutable.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_ENV_VAR_VAL_ID);
    result.add(PROPERTY_SNAPSHOT_ID);
    result.add(PROPERTY_ENV_VAR_REF);
    result.add(PROPERTY_ENV_VAR_ID);
    result.add(PROPERTY_VALUE);
    result.add(PROPERTY_NAME);
    result.add(PROPERTY_DESCRIPTION);
    result.add(PROPERTY_LAST_MODIFIED);
    result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
    return result;
  }

  /**
   * Part of BeanAccess implementation.
   */
  public Object getPropertyValue(String propertyName) {
    // Returns the field object itself rather than a copy. Unknown names are resolved by the
    // superclass, and a null name throws a NullPointerException.
    if (propertyName.equals(PROPERTY_ENV_VAR_VAL_ID)) {
      return envVarValId;
    } else  if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
      return snapshotId;
    } else  if (propertyName.equals(PROPERTY_ENV_VAR_REF)) {
      return envVarRef;
    } else  if (propertyName.equals(PROPERTY_ENV_VAR_ID)) {
      return envVarId;
    } else  if (propertyName.equals(PROPERTY_VALUE)) {
      return value;
    } else  if (propertyName.equals(PROPERTY_NAME)) {
      return name;
    } else  if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      return description;
    } else  if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      return lastModified;
    } else  if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      return lastModifiedByUserId;
    } else {
      return super.getPropertyValue(propertyName);
    }
  }

  /**
   * Part of BeanAccess implementation.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    // Values are cast without checks. A value of the wrong type throws ClassCastException, while
    // null passes every cast and clears the field. Handled names return true and go through the
    // typed setters, so change tracking applies. Other names return the superclass result.
    if (propertyName.equals(PROPERTY_ENV_VAR_VAL_ID)) {
      setEnvVarValId((ID)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
      setSnapshotId((ID)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_ENV_VAR_REF)) {
      setEnvVarRef((Reference)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_ENV_VAR_ID)) {
      setEnvVarId((ID)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_VALUE)) {
      setValue((String)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_NAME)) {
      setName((String)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_DESCRIPTION)) {
      setDescription((String)propertyValue);
      return true;
    } else  if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
      setLastModified((Timestamp)propertyValue);
      return true;
    } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
      setLastModifiedByUserId((ID)propertyValue);
      return true;
    } else {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }

  /**
   * Implementation of {@link ModificationAwarePO#clearLocalModificationState()}.
   */
  public void clearLocalModificationState() {
    super.clearLocalModificationState();

    // Runs after the superclass has cleared its own state and installs a fresh empty set, so
    // isPropertyModified is false for every name afterwards.
    changedProperties = CollectionsFactory.newHashSet();
  }

  /**
   * Fire notification that a property has changed.
   * Used to make sure we track changes.
   */
  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    // The superclass is notified for every call, including equal values. Only the local modified
    // mark is skipped below.
    super.firePropertyChange(propName, oldValue, newValue);

    // Ignore changes to an equal non-null value.
    if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
      return;
    }

    setPropertyModified(propName, true);
  }

  /**
   * Mark the specified property as having been modified.
   *
   * @param property the name of the property that was changed
   * @param modified add/remove modified state
   */
  protected void setPropertyModified(String property, boolean modified) {
    // Created lazily because a new object may reach this point before clearLocalModificationState
    // has ever run.
    if (changedProperties == null) {
      changedProperties = CollectionsFactory.newHashSet();
    }

    if (modified) {
      changedProperties.add(property);
    }
    else {
      // Passing false removes the name, so a property can be unmarked without clearing the others.
      changedProperties.remove(property);
    }
  }

  /**
   * Determine if the specified property is marked as being changed.
   *
   * @param property the name of the property
   * @return true if the property has been changed
   */
  public boolean isPropertyModified(String property) {
    // The null check lets a never-modified object answer false without allocating the set.
    return changedProperties != null && changedProperties.contains(property);
  }

  /**
   * Part of {@link ModificationAwarePO} implementation.
   */
  public void setRecordStateRecursively(int newState) {
    super.setRecordStateRecursively(newState);
  }

  //-----------------------------------
  //   ###getter/setter section###
  //-----------------------------------

  /** 
   * Accessor for envVarValId.
   */
  public ID<POType.EnvironmentVariableValue> getEnvVarValId() {
    return envVarValId;
  }
// GEN-BEGIN:getEnvVarValId
  /** 
   * Setter for envVarValId.
   */
  public void setEnvVarValId(ID<POType.EnvironmentVariableValue> newValue) {
    // Each setter keeps the old value, assigns the field, then fires. The field therefore already
    // holds the new value during firePropertyChange, and the old value is still available for the
    // equality check.
    ID oldValue = envVarValId;
    envVarValId = newValue;
    firePropertyChange(PROPERTY_ENV_VAR_VAL_ID, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for snapshotId.
   */
  public ID<POType.Snapshot> getSnapshotId() {
    return snapshotId;
  }
// GEN-BEGIN:getSnapshotId
  /** 
   * Setter for snapshotId.
   */
  public void setSnapshotId(ID<POType.Snapshot> newValue) {
    // snapshotId is not touched by dependency discovery or updates. Only envVarRef takes part in
    // those.
    ID oldValue = snapshotId;
    snapshotId = newValue;
    firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for envVarRef.
   */
  public Reference<POType.EnvironmentVariable> getEnvVarRef() {
    return envVarRef;
  }
// GEN-BEGIN:getEnvVarRef
  /** 
   * Setter for envVarRef.
   */
  public void setEnvVarRef(Reference<POType.EnvironmentVariable> newValue) {
    // Also the path taken by updateExternalDependencies and setPropertyValue, so every change of
    // the reference is tracked here.
    Reference oldValue = envVarRef;
    envVarRef = newValue;
    firePropertyChange(PROPERTY_ENV_VAR_REF, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for envVarId.
   */
  public ID<POType.EnvironmentVariable> getEnvVarId() {
    return envVarId;
  }
// GEN-BEGIN:getEnvVarId
  /** 
   * Setter for envVarId.
   */
  public void setEnvVarId(ID<POType.EnvironmentVariable> newValue) {
    // envVarId is stored independently of envVarRef. No shown code keeps the two in step.
    ID oldValue = envVarId;
    envVarId = newValue;
    firePropertyChange(PROPERTY_ENV_VAR_ID, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for value.
   */
  public String getValue() {
    return value;
  }
// GEN-BEGIN:getValue
  /** 
   * Setter for value.
   */
  public void setValue(String newValue) {
    // The value has no length limit in its validator, unlike name.
    String oldValue = value;
    value = newValue;
    firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for name.
   */
  public String getName() {
    return name;
  }
// GEN-BEGIN:getName
  /** 
   * Setter for name.
   */
  public void setName(String newValue) {
    // Unlike the other setters, this one first passes the new name to the superclass, then updates
    // the local field and fires the change.
    super.setName(newValue);
    String oldValue = name;
    name = newValue;
    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for description.
   */
  public String getDescription() {
    return description;
  }
// GEN-BEGIN:getDescription
  /** 
   * Setter for description.
   */
  public void setDescription(String newValue) {
    // The description validator is created without a length limit.
    String oldValue = description;
    description = newValue;
    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for lastModified.
   * Timestamp of the last time the object was modified.
   */
  public Timestamp getLastModified() {
    return lastModified;
  }
// GEN-BEGIN:getLastModified
  /** 
   * Setter for lastModified.
   * Timestamp of the last time the object was modified.
   */
  public void setLastModified(Timestamp newValue) {
    // The Timestamp instance is stored as given, so a caller who later mutates it changes this
    // field without a change being recorded.
    Timestamp oldValue = lastModified;
    lastModified = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
  }
  // GEN-END

  /** 
   * Accessor for lastModifiedByUserId.
   * ID of the user who last modified this object.
   */
  public ID<POType.User> getLastModifiedByUserId() {
    return lastModifiedByUserId;
  }
// GEN-BEGIN:getLastModifiedByUserId
  /** 
   * Setter for lastModifiedByUserId.
   * ID of the user who last modified this object.
   */
  public void setLastModifiedByUserId(ID<POType.User> newValue) {
    // Same capture, assign and fire order as the other setters, so this user id is tracked like
    // any other property.
    ID oldValue = lastModifiedByUserId;
    lastModifiedByUserId = newValue;
    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
  }
  // GEN-END

  //-----------------------------------
  //       ###section end###
  //-----------------------------------

  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Each entry shows the modified flag in parentheses before the value, for example "value(true)
    // = x". Null fields print as "null".
    buf.append("envVarValId(" + isPropertyModified(PROPERTY_ENV_VAR_VAL_ID) + ") = " + envVarValId);
    buf.append(", snapshotId(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
    buf.append(", envVarRef(" + isPropertyModified(PROPERTY_ENV_VAR_REF) + ") = " + envVarRef);
    buf.append(", envVarId(" + isPropertyModified(PROPERTY_ENV_VAR_ID) + ") = " + envVarId);
    buf.append(", value(" + isPropertyModified(PROPERTY_VALUE) + ") = " + value);
    buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
    buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
    buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
    buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
    // Superclass state comes last, after this class's nine fields.
    buf.append(", " + super.toString());
    return buf.toString();
  }

  public void toXML(Element root) {
    // Adds one child element per field in declaration order, then lets the superclass add its own
    // children to the same root.
    root.addContent(createElementWithContent("envVarValId", envVarValId));
    root.addContent(createElementWithContent("snapshotId", snapshotId));
    root.addContent(createElementWithContent("envVarRef", envVarRef));
    root.addContent(createElementWithContent("envVarId", envVarId));
    root.addContent(createElementWithContent("value", value));
    root.addContent(createElementWithContent("name", name));
    root.addContent(createElementWithContent("description", description));
    root.addContent(createElementWithContent("lastModified", lastModified));
    root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException {
    // All fields except envVarValId are copied, so the clone never takes over this object's id.
    EnvironmentVariableValue cloning = new EnvironmentVariableValue();
    // The versioning context is set before any property setter runs on the copy.
    cloning.setVersioningContext(getVersioningContext());
    // The same ID, Reference and Timestamp instances are assigned rather than duplicated, so the
    // copy shares them with this object. Because each copy goes through a setter, it also passes
    // through the copy's change tracking.
    cloning.setSnapshotId(snapshotId);
    cloning.setEnvVarRef(envVarRef);
    cloning.setEnvVarId(envVarId);
    cloning.setValue(value);
    cloning.setName(name);
    cloning.setDescription(description);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    // The record state is set last, after all property setters have run on the copy.
    cloning.setRecordState(1);
    return cloning;
  }

}
