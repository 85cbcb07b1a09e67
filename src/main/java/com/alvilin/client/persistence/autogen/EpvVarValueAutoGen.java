/*
 * Persistent-object base for an EpvVarValue record: it holds the record's fields and exposes them
 * by name for generic callers through getPropertyNames, getPropertyValue, setPropertyValue and
 * getPropertyValidator. Every setter stores the new value and then calls firePropertyChange, which
 * records the property name in changedProperties unless old and new values are equal and non-null.
 * clearLocalModificationState empties that set, and isPropertyModified and toString read it. The
 * epvVarRef reference is reported as the only external dependency and can be rewritten through
 * updateExternalDependencies. The record can also be written to a string or a JDOM element, or
 * copied through clonePO.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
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

/**
 * Abstract base whose clonePO builds a concrete EpvVarValue. It mixes in modification tracking
 * through changedProperties, and getPOType always reports POType.EpvVarValue.
 */
public abstract class EpvVarValueAutoGen extends AbstractRootPO<POType.EpvVarValue> implements Serializable, ModificationAwarePO, UnversionedPO
{
   
   /**
    * These names match the string literals tested in getPropertyValue and setPropertyValue, and
    * they are the keys stored in changedProperties, so isPropertyModified must be queried with
    * these exact strings.
    */
   public static final String PROPERTY_EPV_VAR_VALUE_ID = "epvVarValueId";
   public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
   public static final String PROPERTY_TIP = "tip";
   public static final String PROPERTY_BRANCH_ID = "branchId";
   public static final String PROPERTY_EPV_VAR_REF = "epvVarRef";
   public static final String PROPERTY_EPV_VAR_ID = "epvVarId";
   public static final String PROPERTY_EFFECTIVE_ON = "effectiveOn";
   public static final String PROPERTY_VALUE = "value";
   public static final String PROPERTY_REASON = "reason";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   protected ID<POType.EpvVarValue> epvVarValueId;
   /**
    * Validator fields are transient and start null, so Java serialization leaves them out.
    * getPropertyValidator rebuilds one on the next request because it tests for null before
    * reusing a cached instance.
    */
   protected transient BigDecimalPropertyValidator epvVarValueIdValidator;
   /**
    * snapshotId, branchId and epvVarId have no validator field here, so getPropertyValidator hands
    * those names to the superclass.
    */
   protected ID<POType.Snapshot> snapshotId;
   /**
    * Primitive flag, false until set; getPropertyValue boxes it and setPropertyValue unboxes it.
    */
   protected boolean tip;
   protected transient BooleanPropertyValidator tipValidator;
   protected ID<POType.Branch> branchId;
   protected Reference<POType.EpvVar> epvVarRef;
   protected transient BigDecimalPropertyValidator epvVarRefValidator;
   protected ID<POType.EpvVar> epvVarId;
   protected Timestamp effectiveOn;
   protected transient DatePropertyValidator effectiveOnValidator;
   protected String value;
   protected transient StringPropertyValidator valueValidator;
   protected String reason;
   protected transient StringPropertyValidator reasonValidator;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   /**
    * Null until the first change or until clearLocalModificationState runs; isPropertyModified
    * treats null as no property modified. It is not transient, so the modified set is serialized
    * with the object.
    */
   protected Set<String> changedProperties;
   
   @Override
   public ID<POType.EpvVarValue> getId()
   {
      return getEpvVarValueId();
   }

   
   /**
    * Goes through setEpvVarValueId, so assigning an id fires a change and normally marks
    * epvVarValueId modified.
    */
   public void setId(ID<POType.EpvVarValue> newValue)
   {
      setEpvVarValueId(newValue);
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

   /**
    * Uses this record's own id as the dependency source and an empty location prefix. The returned
    * list therefore holds at most one entry, for epvVarRef, and is empty when epvVarRef is null.
    */
   public List<PODependency> getExternalDependencies()
   {
      List<PODependency> ret = CollectionsFactory.newArrayList();

      internalFindDependencies(epvVarValueId, "", ret);

      return ret;
   }

   public final POType getPOType()
   {
      return (POType) POType.EpvVarValue;
   }

   /**
    * Appends to the caller's list rather than building a new one. location is used as a prefix, so
    * a location of "parent." yields a dependency located at "parent.epvVarRef".
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {
      if (epvVarRef != null)
      {
         PODependency dependency = new PODependency(sourceId, location + "epvVarRef", epvVarRef);
         l.add(dependency);
      }   }

   /**
    * dependencyUpdates maps old references to replacements, and the lookup relies on Reference
    * equality. On a match the replacement is cast to an EpvVar reference and stored through
    * setEpvVarRef, so the change is fired and tracked. The result is true only when epvVarRef was
    * replaced.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      boolean rc = false;
      if (epvVarRef != null)
      {
         Reference key = epvVarRef;
         if (dependencyUpdates.containsKey(key))
         {
            setEpvVarRef(POType.EpvVar.cast(dependencyUpdates.get(key)));
            rc = true;
         }
      }
      return rc;
   }

   /**
    * Creates each validator lazily, binds it to the property name and to this object, and caches
    * it, so repeated calls for one name return the same instance. The id and reference properties
    * get BigDecimal validators, the timestamps get Date validators, value and reason get String
    * validators, and tip gets a Boolean validator. Any other name, including snapshotId, branchId
    * and epvVarId, is passed to the superclass. A null name throws NullPointerException because
    * equals is called on it.
    */
   @Override
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals("epvVarValueId"))
      {
         if (epvVarValueIdValidator == null)
         {
            epvVarValueIdValidator = new BigDecimalPropertyValidator();
            epvVarValueIdValidator.setPropertyName(propertyName);
            epvVarValueIdValidator.setModelObject(this);
         }
         return epvVarValueIdValidator;
      }
      if (propertyName.equals("tip"))
      {
         if (tipValidator == null)
         {
            tipValidator = new BooleanPropertyValidator();
            tipValidator.setPropertyName(propertyName);
            tipValidator.setModelObject(this);
         }
         return tipValidator;
      }
      if (propertyName.equals("epvVarRef"))
      {
         if (epvVarRefValidator == null)
         {
            epvVarRefValidator = new BigDecimalPropertyValidator();
            epvVarRefValidator.setPropertyName(propertyName);
            epvVarRefValidator.setModelObject(this);
         }
         return epvVarRefValidator;
      }
      if (propertyName.equals("effectiveOn"))
      {
         if (effectiveOnValidator == null)
         {
            effectiveOnValidator = new DatePropertyValidator();
            effectiveOnValidator.setPropertyName(propertyName);
            effectiveOnValidator.setModelObject(this);
         }
         return effectiveOnValidator;
      }
      if (propertyName.equals("value"))
      {
         if (valueValidator == null)
         {
            valueValidator = new StringPropertyValidator();
            valueValidator.setPropertyName(propertyName);
            valueValidator.setModelObject(this);
         }
         return valueValidator;
      }
      if (propertyName.equals("reason"))
      {
         if (reasonValidator == null)
         {
            reasonValidator = new StringPropertyValidator();
            reasonValidator.setPropertyName(propertyName);
            reasonValidator.setModelObject(this);
         }
         return reasonValidator;
      }
      if (propertyName.equals("lastModified"))
      {
         if (lastModifiedValidator == null)
         {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(propertyName);
            lastModifiedValidator.setModelObject(this);
         }
         return lastModifiedValidator;
      }
      if (propertyName.equals("lastModifiedByUserId"))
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

   /**
    * Adds this class's eleven names, in field order, to the collection returned by the superclass,
    * so the caller receives the superclass names followed by these.
    */
   @Override
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add("epvVarValueId");
      result.add("snapshotId");
      result.add("tip");
      result.add("branchId");
      result.add("epvVarRef");
      result.add("epvVarId");
      result.add("effectiveOn");
      result.add("value");
      result.add("reason");
      result.add("lastModified");
      result.add("lastModifiedByUserId");
      return result;
   }

   /**
    * Returns the stored objects directly, except tip, which is boxed to Boolean.TRUE or
    * Boolean.FALSE. Names not matched here are resolved by the superclass.
    */
   @Override
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals("epvVarValueId"))
      {
         return epvVarValueId;
      }
      if (propertyName.equals("snapshotId"))
      {
         return snapshotId;
      }
      if (propertyName.equals("tip"))
      {
         return tip ? Boolean.TRUE : Boolean.FALSE;
      }
      if (propertyName.equals("branchId"))
      {
         return branchId;
      }
      if (propertyName.equals("epvVarRef"))
      {
         return epvVarRef;
      }
      if (propertyName.equals("epvVarId"))
      {
         return epvVarId;
      }
      if (propertyName.equals("effectiveOn"))
      {
         return effectiveOn;
      }
      if (propertyName.equals("value"))
      {
         return value;
      }
      if (propertyName.equals("reason"))
      {
         return reason;
      }
      if (propertyName.equals("lastModified"))
      {
         return lastModified;
      }
      if (propertyName.equals("lastModifiedByUserId"))
      {
         return lastModifiedByUserId;
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Each branch casts the argument and calls the matching setter, so change tracking applies just
    * as for a direct setter call. A value of the wrong type throws ClassCastException, and a null
    * for tip throws NullPointerException on unboxing. It returns true for every name handled here;
    * other names go to the superclass, which supplies the result.
    */
   @Override
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals("epvVarValueId"))
      {
         setEpvVarValueId((ID) propertyValue);
         return true;
      }
      if (propertyName.equals("snapshotId"))
      {
         setSnapshotId((ID) propertyValue);
         return true;
      }
      if (propertyName.equals("tip"))
      {
         setTip(((Boolean) propertyValue).booleanValue());
         return true;
      }
      if (propertyName.equals("branchId"))
      {
         setBranchId((ID) propertyValue);
         return true;
      }
      if (propertyName.equals("epvVarRef"))
      {
         setEpvVarRef((Reference) propertyValue);
         return true;
      }
      if (propertyName.equals("epvVarId"))
      {
         setEpvVarId((ID) propertyValue);
         return true;
      }
      if (propertyName.equals("effectiveOn"))
      {
         setEffectiveOn((Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals("value"))
      {
         setValue((java.lang.String) propertyValue);
         return true;
      }
      if (propertyName.equals("reason"))
      {
         setReason((java.lang.String) propertyValue);
         return true;
      }
      if (propertyName.equals("lastModified"))
      {
         setLastModified((java.sql.Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals("lastModifiedByUserId"))
      {
         setLastModifiedByUserId((ID) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * Installs a fresh empty set after the superclass clears its own state, so isPropertyModified
    * returns false for every property until the next setter call.
    */
   @Override
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.<String>newHashSet();
   }

   @Override
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      // The superclass notification runs first, whether or not the value changed.
      super.firePropertyChange(propName, oldValue, newValue);
      // Setting an equal non-null value does not mark the property as modified
      if ((((oldValue != null) && (newValue != null)) && oldValue.equals(newValue)))
      {
         return;
      }
      // When either value is null the property is marked even if both are null. For example,
      // setReason(null) on a record whose reason is already null still marks reason, while
      // setReason("x") on a record whose reason is "x" does not.
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set on first use, so it can be called before clearLocalModificationState. Passing
    * false removes the name, and removing a name that is absent has no effect.
    */
   protected void setPropertyModified(String property, boolean modified)
   {
      if (changedProperties == null)
      {
         changedProperties = CollectionsFactory.<String>newHashSet();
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
      return ((changedProperties != null) && changedProperties.contains(property));
   }

   @Override
   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
   }

   public ID<POType.EpvVarValue> getEpvVarValueId()
   {
      return epvVarValueId;
   }

   /**
    * Sets the epvVarValueId property
    * 
    * @param newValue
    */
   public void setEpvVarValueId(ID<POType.EpvVarValue> newValue)
   {
      ID oldValue;
      oldValue = epvVarValueId;
      epvVarValueId = newValue;
      // The field is assigned before firePropertyChange is called, so getEpvVarValueId already
      // returns the new value when the change is reported. The remaining setters follow the same
      // order.
      this.firePropertyChange(PROPERTY_EPV_VAR_VALUE_ID, oldValue, newValue);}


   public ID<POType.Snapshot> getSnapshotId()
   {
      return snapshotId;
   }

   /**
    * Sets the snapshotId property
    * 
    * @param newValue
    */
   public void setSnapshotId(ID<POType.Snapshot> newValue)
   {
      ID oldValue;
      oldValue = snapshotId;
      snapshotId = newValue;
      this.firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);}


   public boolean getTip()
   {
      return tip;
   }

   /**
    * Sets the tip property
    * 
    * @param newValue
    */
   public void setTip(boolean newValue)
   {
      // The old and new values are both boxed to Boolean, so both are non-null and equals decides.
      // Setting tip to its current value therefore never marks it modified, and only a real toggle
      // does.
      Boolean oldValue;
      oldValue = tip;
      tip = newValue;
      this.firePropertyChange(PROPERTY_TIP, oldValue, tip);}


   public ID<POType.Branch> getBranchId()
   {
      return branchId;
   }

   /**
    * Sets the branchId property
    * 
    * @param newValue
    */
   public void setBranchId(ID<POType.Branch> newValue)
   {
      ID oldValue;
      oldValue = branchId;
      branchId = newValue;
      this.firePropertyChange(PROPERTY_BRANCH_ID, oldValue, newValue);}


   public Reference<POType.EpvVar> getEpvVarRef()
   {
      return epvVarRef;
   }

   /**
    * Sets the epvVarRef property
    * 
    * @param newValue
    */
   public void setEpvVarRef(Reference<POType.EpvVar> newValue)
   {
      Reference oldValue;
      oldValue = epvVarRef;
      epvVarRef = newValue;
      // Stores the reference as given; updateExternalDependencies also replaces it through this
      // setter.
      this.firePropertyChange(PROPERTY_EPV_VAR_REF, oldValue, newValue);}


   public ID<POType.EpvVar> getEpvVarId()
   {
      return epvVarId;
   }

   /**
    * Sets the epvVarId property
    * 
    * @param newValue
    */
   public void setEpvVarId(ID<POType.EpvVar> newValue)
   {
      ID oldValue;
      oldValue = epvVarId;
      epvVarId = newValue;
      this.firePropertyChange(PROPERTY_EPV_VAR_ID, oldValue, newValue);}


   public Timestamp getEffectiveOn()
   {
      return effectiveOn;
   }

   /**
    * Sets the effectiveOn property
    * 
    * @param newValue
    */
   public void setEffectiveOn(Timestamp newValue)
   {
      Timestamp oldValue;
      oldValue = effectiveOn;
      effectiveOn = newValue;
      this.firePropertyChange(PROPERTY_EFFECTIVE_ON, oldValue, newValue);}


   public String getValue()
   {
      return value;
   }

   /**
    * Sets the value property
    * 
    * @param newValue
    */
   public void setValue(String newValue)
   {
      String oldValue;
      oldValue = value;
      value = newValue;
      this.firePropertyChange(PROPERTY_VALUE, oldValue, newValue);}


   public String getReason()
   {
      return reason;
   }

   /**
    * Sets the reason property
    * 
    * @param newValue
    */
   public void setReason(String newValue)
   {
      String oldValue;
      oldValue = reason;
      reason = newValue;
      this.firePropertyChange(PROPERTY_REASON, oldValue, newValue);}


   public Timestamp getLastModified()
   {
      return lastModified;
   }

   /**
    * Sets the lastModified property
    * 
    * @param newValue
    */
   public void setLastModified(Timestamp newValue)
   {
      Timestamp oldValue;
      oldValue = lastModified;
      lastModified = newValue;
      this.firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);}


   public ID<POType.User> getLastModifiedByUserId()
   {
      return lastModifiedByUserId;
   }

   /**
    * Sets the lastModifiedByUserId property
    * 
    * @param newValue
    */
   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID oldValue;
      oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;
      this.firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);}


   @Override
   public String toString()
   {
      // Each entry shows the property name, its modified flag in parentheses, and its value; for
      // example, an unchanged tip holding true appears as "tip(false) = true". The superclass's
      // own string is appended last.
      StringBuilder buf = new StringBuilder();
      buf.append((("epvVarValueId(" + isPropertyModified(PROPERTY_EPV_VAR_VALUE_ID)) + ") = ") + epvVarValueId);
      buf.append(((", snapshotId(" + isPropertyModified(PROPERTY_SNAPSHOT_ID)) + ") = ") + snapshotId);
      buf.append(((", tip(" + isPropertyModified(PROPERTY_TIP)) + ") = ") + tip);
      buf.append(((", branchId(" + isPropertyModified(PROPERTY_BRANCH_ID)) + ") = ") + branchId);
      buf.append(((", epvVarRef(" + isPropertyModified(PROPERTY_EPV_VAR_REF)) + ") = ") + epvVarRef);
      buf.append(((", epvVarId(" + isPropertyModified(PROPERTY_EPV_VAR_ID)) + ") = ") + epvVarId);
      buf.append(((", effectiveOn(" + isPropertyModified(PROPERTY_EFFECTIVE_ON)) + ") = ") + effectiveOn);
      buf.append(((", value(" + isPropertyModified(PROPERTY_VALUE)) + ") = ") + value);
      buf.append(((", reason(" + isPropertyModified(PROPERTY_REASON)) + ") = ") + reason);
      buf.append(((", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED)) + ") = ") + lastModified);
      buf.append(((", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)) + ") = ") + lastModifiedByUserId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   @Override
   public void toXML(Element root)
   {
      // Adds one child element per property to root, in field order, using the constant names,
      // before the superclass adds its own content.
      root.addContent(createElementWithContent(PROPERTY_EPV_VAR_VALUE_ID, epvVarValueId));
      root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
      root.addContent(createElementWithContent(PROPERTY_TIP, tip));
      root.addContent(createElementWithContent(PROPERTY_BRANCH_ID, branchId));
      root.addContent(createElementWithContent(PROPERTY_EPV_VAR_REF, epvVarRef));
      root.addContent(createElementWithContent(PROPERTY_EPV_VAR_ID, epvVarId));
      root.addContent(createElementWithContent(PROPERTY_EFFECTIVE_ON, effectiveOn));
      root.addContent(createElementWithContent(PROPERTY_VALUE, value));
      root.addContent(createElementWithContent(PROPERTY_REASON, reason));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      super.toXML(root);
   }

   public AbstractPO clonePO()
      throws AlraNoException
   {
      // Copies every field except epvVarValueId, so the copy carries no id of its own. The same
      // versioning context object and the same field values are handed to the copy.
      EpvVarValue cloning = new EpvVarValue();
      cloning.setVersioningContext(getVersioningContext());
      // Values are passed through the clone's setters, so change tracking on the copy records them
      // under the rules of firePropertyChange.
      cloning.setSnapshotId(snapshotId);
      cloning.setTip(tip);
      cloning.setBranchId(branchId);
      cloning.setEpvVarRef(epvVarRef);
      cloning.setEpvVarId(epvVarId);
      cloning.setEffectiveOn(effectiveOn);
      cloning.setValue(value);
      cloning.setReason(reason);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
      // The record state is set after all the fields have been copied.
      cloning.setRecordState(1);
      return cloning;
   }

}
