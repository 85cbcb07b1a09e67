/*
 * Holds the stored fields of one default value for an environment variable: the record's own id,
 * the id of an environment type, the parent variable's id, the value string, a GUID, a version id
 * and last-modified data. The fields can be reached through typed getters and setters or through
 * name-keyed generic access (getPropertyValue, setPropertyValue, getPropertyNames,
 * getPropertyValidator). Every typed setter goes through firePropertyChange, which adds the
 * property name to changedProperties; clearLocalModificationState empties that set. The parent
 * link is kept twice, as the parent object and as envVarId, and setParent and syncWithServer copy
 * the parent's id into envVarId. export and overlay move a subset of fields to and from a JDOM
 * element, toXML writes all of them, and clonePO builds an unparented copy with a new GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableDefault;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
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

import org.jdom.Element;

/**
 * Generated base class holding the persistent properties of an EnvironmentVariableDefault,
 * the value of an environment variable for one environment type.
 * 
 * @see EnvironmentVariableDefault
 */
public abstract class EnvironmentVariableDefaultAutoGen extends AbstractPO<POType.EnvironmentVariableDefault> implements
      java.io.Serializable, com.alvilin.client.persistence.common.mixin.ModificationAwarePO,
      com.alvilin.client.persistence.common.mixin.VersionedPO,
      com.alvilin.client.persistence.common.mixin.POWithGUID
{
   /**
    * Keys for the generic accessors, isPropertyModified, toString and toXML. getPropertyValidator
    * compares against string literals with the same text rather than these constants, so renaming
    * one needs both places changed.
    */
   public final static String PROPERTY_ENV_VAR_DEFAULT_ID = "envVarDefaultId";
   public final static String PROPERTY_ENV_TYPE_ID = "envTypeId";
   public final static String PROPERTY_ENV_VAR_ID = "envVarId";
   public final static String PROPERTY_VALUE = "value";
   public final static String PROPERTY_GUID = "guid";
   public final static String PROPERTY_VERSION_ID = "versionId";
   public final static String PROPERTY_LAST_MODIFIED = "lastModified";
   public final static String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * Element names for export and overlay. They hold the same text as the PROPERTY_ names but are
    * separate constants, so changing one set leaves the other alone.
    */
   public final static String TAG_ENV_VAR_DEFAULT_ID = "envVarDefaultId";
   public final static String TAG_ENV_TYPE_ID = "envTypeId";
   public final static String TAG_ENV_VAR_ID = "envVarId";
   public final static String TAG_VALUE = "value";
   public final static String TAG_GUID = "guid";
   public final static String TAG_VERSION_ID = "versionId";
   public final static String TAG_LAST_MODIFIED = "lastModified";
   public final static String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   /**
    * The record's own id, also returned by getId and changed through setId.
    */
   protected ID<POType.EnvironmentVariableDefault> envVarDefaultId;
   protected ID<POType.EnvironmentType> envTypeId;
   /**
    * Validator fields are transient and built lazily by getPropertyValidator, so after
    * deserialization they start null and are rebuilt on the next request.
    */
   protected transient BigDecimalPropertyValidator envTypeIdValidator;
   protected ID<POType.EnvironmentVariable> envVarId;
   protected String value;
   protected transient StringPropertyValidator valueValidator;
   /**
    * Each new instance gets a generated GUID at construction; overlay and clonePO may replace it.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;
   protected java.sql.Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

   /**
    * Package-private and set only through setVersionSummaryId, which fires no change, so it never
    * appears in changedProperties.
    */
   TWUUID versionSummaryId;
   /**
    * Names of properties changed since the last clearLocalModificationState. It stays null until
    * the first change or clear, and isPropertyModified treats null as no changes.
    */
   protected java.util.Set<String> changedProperties;
   /**
    * Owning variable; may be null, but remove dereferences it, so it must be set before remove is
    * called.
    */
   protected EnvironmentVariable parent;

   /**
    * Function object that returns a record's getParentId, for code that expects a UnaryFunction
    * rather than a method call.
    */
   public final static com.gartaro.langutil.templates.UnaryFunction<EnvironmentVariableDefaultAutoGen, ID<POType.EnvironmentVariable>,
      RuntimeException> getParentIdFunction = new com.gartaro.langutil.templates.UnaryFunction<EnvironmentVariableDefaultAutoGen,
         ID<POType.EnvironmentVariable>, RuntimeException>()
         {
            public ID<POType.EnvironmentVariable> execute(EnvironmentVariableDefaultAutoGen po)
            {
               return po.getParentId();
            }
         };

   /**
    * Constructs a new EnvironmentVariableDefault business object record.
    */
   public EnvironmentVariableDefaultAutoGen()
   {
      super();
   }

   public EnvironmentVariableDefaultAutoGen(EnvironmentVariable parent)
   {
      // Runs the no-argument constructor first, so the GUID exists before setParent fires its
      // change for envVarId.
      this();
      setParent(parent);
   }

   public EnvironmentVariable getParent()
   {
      return parent;
   }

   public void setParent(EnvironmentVariable parent)
   {
      this.parent = parent;
      // Keeps envVarId in step with the parent. Passing null clears both, and the envVarId change
      // is still recorded even if envVarId was already null, because firePropertyChange only skips
      // the flag when both values are non-null and equal.
      setEnvVarId(parent == null ? null : parent.getId());
   }

   public ID<POType.EnvironmentVariable> getParentId()
   {
      // Prefers the attached parent's current id, which can differ from envVarId if the parent's
      // id changed after setParent or syncWithServer last copied it; without a parent it falls
      // back to the stored envVarId.
      return parent == null ? getEnvVarId() : parent.getId();
   }

   @Override
   public ID<POType.EnvironmentVariableDefault> getId()
   {
      return getEnvVarDefaultId();
   }

   public void setId(ID<POType.EnvironmentVariableDefault> newValue)
   {
      setEnvVarDefaultId(newValue);
   }

   @Override
   public void validate(java.util.Collection<ValidationError> validationErrors)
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
      return POType.EnvironmentVariableDefault;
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
    * Adds no entries to l, so this record reports no dependencies of its own.
    */
   public void internalFindDependencies(ID source, String sourceRole, java.util.List<PODependency> l)
   {

   }

   /**
    * Returns false without reading the map, so no references here are rewritten.
    */
   public boolean updateExternalDependencies(java.util.Map<Reference, Reference> dependencyUpdates)
   {
      return false;
   }

   @Override
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      // Only envTypeId, value, guid, lastModified and lastModifiedByUserId get validators here;
      // envVarDefaultId, envVarId, versionId and unknown names go to the superclass. Each
      // validator is created on first request and then cached. propertyName must not be null,
      // since equals is called on it.
      if (propertyName.equals("envTypeId"))
      {
         if (envTypeIdValidator == null)
         {
            envTypeIdValidator = new BigDecimalPropertyValidator();
            envTypeIdValidator.setPropertyName(propertyName);
            envTypeIdValidator.setModelObject(this);
         }
         return envTypeIdValidator;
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
      if (propertyName.equals("guid"))
      {
         if (guidValidator == null)
         {
            guidValidator = new StringPropertyValidator();
            guidValidator.setPropertyName(propertyName);
            guidValidator.setModelObject(this);
            // guid is the only property given a length limit, 128.
            guidValidator.setLength(128);
         }
         return guidValidator;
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

   @Override
   public java.util.Collection<String> getPropertyNames()
   {
      // Adds to the collection returned by the superclass, so that collection must be modifiable;
      // the superclass names come first, then these eight.
      java.util.Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_ENV_VAR_DEFAULT_ID);
      result.add(PROPERTY_ENV_TYPE_ID);
      result.add(PROPERTY_ENV_VAR_ID);
      result.add(PROPERTY_VALUE);
      result.add(PROPERTY_GUID);
      result.add(PROPERTY_VERSION_ID);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

      return result;
   }

   /**
    * Returns the value of the named property; names not handled here are passed to the superclass.
    *
    * @param propertyName
    * @return the property value
    */
   @Override
   public Object getPropertyValue(String propertyName)
   {
      // Unknown names fall through to the superclass. A null propertyName throws
      // NullPointerException at the first equals.
      if (propertyName.equals(PROPERTY_ENV_VAR_DEFAULT_ID))
      {
         return envVarDefaultId;
      }
      else if (propertyName.equals(PROPERTY_ENV_TYPE_ID))
      {
         return envTypeId;
      }
      else if (propertyName.equals(PROPERTY_ENV_VAR_ID))
      {
         return envVarId;
      }
      else if (propertyName.equals(PROPERTY_VALUE))
      {
         return value;
      }
      else if (propertyName.equals(PROPERTY_GUID))
      {
         return guid;
      }
      else if (propertyName.equals(PROPERTY_VERSION_ID))
      {
         return versionId;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
      {
         return lastModified;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
      {
         return lastModifiedByUserId;
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Sets the named property; names not handled here are passed to the superclass.
    *
    * @param propertyName
    * @param propertyValue
    * @return true if the property was set
    */
   @Override
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      // Returns true for any name handled here, including null values. Casts to ID are unchecked
      // for the type parameter, so an ID of the wrong POType passes, while an object of another
      // class throws ClassCastException.
      if (propertyName.equals(PROPERTY_ENV_VAR_DEFAULT_ID))
      {
         setEnvVarDefaultId((ID<POType.EnvironmentVariableDefault>) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_ENV_TYPE_ID))
      {
         setEnvTypeId((ID<POType.EnvironmentType>) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_ENV_VAR_ID))
      {
         setEnvVarId((ID<POType.EnvironmentVariable>) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_VALUE))
      {
         setValue((String) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_GUID))
      {
         setGuid((String) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_VERSION_ID))
      {
         setVersionId((TWUUID) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
      {
         setLastModified((java.sql.Timestamp) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
      {
         setLastModifiedByUserId((ID<POType.User>) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   @Override
   public void clearLocalModificationState()
   {
      // The superclass resets its own state first; then a new empty set replaces the old one
      // rather than clearing it in place.
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * Overriding to mark the property changed
    */
   @Override
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      // Listeners are notified before the equality check, so they get an event even when nothing
      // changed; only the modified flag is skipped. For example, setValue("a") when value is "a"
      // leaves the flag alone, but setValue(null) when value is already null marks value as
      // modified.
      super.firePropertyChange(propName, oldValue, newValue);
      if (oldValue != null && newValue != null && oldValue.equals(newValue))
         return;
      setPropertyModified(propName, true);
   }

   protected void setPropertyModified(String property, boolean modified)
   {
      // Created on demand, because the set can still be null if no clear or earlier change has
      // happened.
      if (changedProperties == null)
         changedProperties = CollectionsFactory.newHashSet();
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

   @Override
   public void remove()
   {
      // State 1, the state clonePO gives a new copy, leads to unlistDefaultValue on the parent.
      // Any other state is first set to 2 and then passed to removeDefaultValue. The cast needs
      // this object to be an EnvironmentVariableDefault.
      if (getRecordState() == 1)
      {
         parent.unlistDefaultValue((EnvironmentVariableDefault) this);
      }
      else
      {
         setRecordState(2);
         parent.removeDefaultValue((EnvironmentVariableDefault) this);
      }
   }

   @Override
   public void syncWithServer(java.util.Map updates)
   {
      // After the superclass applies the server updates, envVarId is copied again from the parent
      // and the record state is set to 0. With no parent, both are left as the superclass set
      // them.
      super.syncWithServer(updates);
      if (parent != null)
      {
         setEnvVarId(parent.getId());
         setRecordState(0);
      }
   }

   public ID<POType.EnvironmentVariableDefault> getEnvVarDefaultId()
   {
      return envVarDefaultId;
   }

   public void setEnvVarDefaultId(ID<POType.EnvironmentVariableDefault> newValue)
   {
      // Each setter saves the old value before assigning, so firePropertyChange can compare old
      // with new.
      ID<POType.EnvironmentVariableDefault> oldValue = envVarDefaultId;
      envVarDefaultId = newValue;
      firePropertyChange(PROPERTY_ENV_VAR_DEFAULT_ID, oldValue, newValue);
   }

   public ID<POType.EnvironmentType> getEnvTypeId()
   {
      return envTypeId;
   }

   public void setEnvTypeId(ID<POType.EnvironmentType> newValue)
   {
      ID<POType.EnvironmentType> oldValue = envTypeId;
      envTypeId = newValue;
      firePropertyChange(PROPERTY_ENV_TYPE_ID, oldValue, newValue);
   }

   public ID<POType.EnvironmentVariable> getEnvVarId()
   {
      return envVarId;
   }

   public void setEnvVarId(ID<POType.EnvironmentVariable> newValue)
   {
      ID<POType.EnvironmentVariable> oldValue = envVarId;
      envVarId = newValue;
      firePropertyChange(PROPERTY_ENV_VAR_ID, oldValue, newValue);
   }

   public String getValue()
   {
      return value;
   }

   public void setValue(String newValue)
   {
      String oldValue = value;
      value = newValue;
      firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
   }

   public String getGuid()
   {
      return guid;
   }

   public void setGuid(String newValue)
   {
      String oldValue = guid;
      guid = newValue;
      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }

   public TWUUID getVersionId()
   {
      return versionId;
   }

   public void setVersionId(TWUUID newValue)
   {
      TWUUID oldValue = versionId;
      versionId = newValue;
      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }

   public java.sql.Timestamp getLastModified()
   {
      return lastModified;
   }

   public void setLastModified(java.sql.Timestamp newValue)
   {
      java.sql.Timestamp oldValue = lastModified;
      lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }

   public ID<POType.User> getLastModifiedByUserId()
   {
      return lastModifiedByUserId;
   }

   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID<POType.User> oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }

   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         // Writes six fields; lastModified and lastModifiedByUserId are not exported. Any
         // exception, checked or not, is rethrown as an ExportImportException.
         element.addContent(ExportImportUtil.exportToElement(TAG_ENV_VAR_DEFAULT_ID, getEnvVarDefaultId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_ENV_TYPE_ID, getEnvTypeId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_ENV_VAR_ID, getEnvVarId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VALUE, getValue()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

      }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         // A null id from the element keeps the current envVarDefaultId. envTypeId and value are
         // set to whatever the helpers return, and envVarId and versionId are not read at all,
         // although export writes them.
         ID<POType.EnvironmentVariableDefault> subPOId = ExportImportUtil.getID(
               POType.EnvironmentVariableDefault, element, TAG_ENV_VAR_DEFAULT_ID);
         if (subPOId != null)
         {
            setEnvVarDefaultId(subPOId);
         }
         setEnvTypeId(ExportImportUtil.getID(POType.EnvironmentType, element, TAG_ENV_TYPE_ID));
         setValue(ExportImportUtil.getString(element, TAG_VALUE));
         // With no guid child, a new GUID is generated; otherwise the child's text replaces the
         // current GUID.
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

   @Override
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      // Each entry shows the name, its modified flag and its value; for example a value of abc
      // that has been set reads "value(true) = abc". The superclass text is appended last.
      buf.append(PROPERTY_ENV_VAR_DEFAULT_ID + "(" + isPropertyModified(PROPERTY_ENV_VAR_DEFAULT_ID) + ") = " + envVarDefaultId);
      buf.append(", " + PROPERTY_ENV_TYPE_ID + "(" + isPropertyModified(PROPERTY_ENV_TYPE_ID) + ") = " + envTypeId);
      buf.append(", " + PROPERTY_ENV_VAR_ID + "(" + isPropertyModified(PROPERTY_ENV_VAR_ID) + ") = " + envVarId);
      buf.append(", " + PROPERTY_VALUE + "(" + isPropertyModified(PROPERTY_VALUE) + ") = " + value);
      buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
      buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
      buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
      buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = "
            + lastModifiedByUserId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Adds this record's property values to the root as child elements.
    *
    * @param root
    */
   @Override
   public void toXML(Element root)
   {
      // Writes all eight properties under their PROPERTY_ names, more than export writes, and then
      // lets the superclass add its own children after them.
      root.addContent(createElementWithContent(PROPERTY_ENV_VAR_DEFAULT_ID, envVarDefaultId));
      root.addContent(createElementWithContent(PROPERTY_ENV_TYPE_ID, envTypeId));
      root.addContent(createElementWithContent(PROPERTY_ENV_VAR_ID, envVarId));
      root.addContent(createElementWithContent(PROPERTY_VALUE, value));
      root.addContent(createElementWithContent(PROPERTY_GUID, guid));
      root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

      super.toXML(root);
   }

   public AbstractPO clonePO() throws AlraNoException
   {
      // The copy has no parent, and neither envVarDefaultId nor envVarId is copied. Its GUID is
      // newly generated so it differs from the source's. Because it uses the copy's setters, each
      // copied property is also marked modified on the copy.
      EnvironmentVariableDefault cloning = new EnvironmentVariableDefault(null);
      cloning.setVersioningContext(getVersioningContext());
      cloning.setEnvTypeId(this.envTypeId);
      cloning.setValue(this.value);
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(this.versionId);
      cloning.setLastModified(this.lastModified);
      cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
      // The cloned PO is marked as a new record
      cloning.setRecordState(1);
      return cloning;
   }
}
