/*
 * Holds one parameter mapping record: ids for the mapping, its process parameter and its parent, a
 * string value, a class reference, three boolean flags, a name, a description, a GUID, a version
 * id and last-modified data. Every property setter records old and new values through
 * firePropertyChange, which adds the property name to changedProperties unless both values are
 * non-null and equal; toString and isPropertyModified read that set. The name-keyed accessors
 * getPropertyValue, setPropertyValue and getPropertyValidator match on the PROPERTY_ constants and
 * hand any other name to AbstractPO. export and overlay move fields to and from JDOM child
 * elements named by the TAG_ constants, while toXML writes every property under its PROPERTY_
 * name. The attached parent object is kept in step with parameterMappingParentId by setParent and
 * syncWithServer, and remove and clonePO work with record states 0, 1 and 2.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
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
 * Abstract base whose concrete subclass is ParameterMapping; remove casts this to that type when
 * calling the parent, and clonePO builds a ParameterMapping.
 */
public abstract class ParameterMappingAutoGen extends AbstractPO<POType.ParameterMapping> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

   /**
    * Keys for the name-based accessors and for changedProperties; each string matches the literal
    * added by getPropertyNames, and the parent id key is "parameterMappingParentId" rather than
    * "parentId".
    */
   public static final String PROPERTY_PARAMETER_MAPPING_ID = "parameterMappingId";

   public static final String PROPERTY_PROCESS_PARAMETER_ID = "processParameterId";
   public static final String PROPERTY_PARENT_ID = "parameterMappingParentId";
   public static final String PROPERTY_PARENT_TYPE = "parentType";
   public static final String PROPERTY_USE_DEFAULT = "useDefault";
   public static final String PROPERTY_VALUE = "value";
   public static final String PROPERTY_CLASS_REF = "classRef";
   public static final String PROPERTY_IS_LIST = "isList";
   public static final String PROPERTY_IS_INPUT = "isInput";

   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_NAME = "name";
   //DescribedPO Interface One Attribute
   public static final String PROPERTY_DESCRIPTION = "description";
   //Modification-Aware Interface Two Attributes
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   /**
    * Element names used by export and overlay; they share their strings with the PROPERTY_ keys,
    * and ATTR_NAME is the attribute export uses for the name.
    */
   public static final String TAG_PARAMETER_MAPPING_ID = "parameterMappingId";
   public static final String TAG_PROCESS_PARAMETER_ID = "processParameterId";
   public static final String TAG_PARENT_ID = "parameterMappingParentId";
   public static final String TAG_PARENT_TYPE = "parentType";
   public static final String TAG_USE_DEFAULT = "useDefault";
   public static final String TAG_VALUE = "value";
   public static final String TAG_CLASS_REF = "classRef";
   public static final String TAG_IS_LIST = "isList";
   public static final String TAG_IS_INPUT = "isInput";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String ATTR_NAME = "name";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
   //Modification-Aware Interface Two Attributes
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   protected ID<POType.ParameterMapping> parameterMappingId;
   /**
    * Validators are transient, so they are not serialized; getPropertyValidator creates each one
    * on first request and caches it here.
    */
   protected transient BigDecimalPropertyValidator parameterMappingIdValidator;
   protected ID<POType.ProcessParameter> processParameterId;
   protected transient BigDecimalPropertyValidator processParameterIdValidator;
   protected ID<POType.ParameterMappingParent> parameterMappingParentId;
   protected transient BigDecimalPropertyValidator parameterMappingParentIdValidator;
   /**
    * parentType, classRef and versionId have no validator field, so getPropertyValidator passes
    * their names on to the superclass.
    */
   protected BigDecimal parentType;
   protected boolean useDefault;
   protected transient BooleanPropertyValidator useDefaultValidator;
   protected String value;
   protected transient StringPropertyValidator valueValidator;
   protected Reference<POType.TWClass> classRef;
   protected boolean isList;
   protected transient BooleanPropertyValidator isListValidator;
   protected boolean isInput;
   protected transient BooleanPropertyValidator isInputValidator;

   /**
    * Each new instance gets a fresh GUID before any setter runs; overlay may replace it, and
    * clonePO gives the copy its own new GUID.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;

   //Attributes from NamedPO Interface
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   //END Attributes from NamedPO Interface

   //Attributes from DescribedPO Interface
   protected String description;
   protected transient StringPropertyValidator descriptionValidator;
   //END Attributes from DescribedPO Interface

   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   /**
    * Package-private and outside the property machinery: it is not listed by getPropertyNames, its
    * setter fires no change, and clonePO does not copy it.
    */
   TWUUID versionSummaryId;

   /**
    * Names of properties changed since the last clear; created lazily, so null means no property
    * is marked modified.
    */
   protected Set<String> changedProperties;
   /**
    * Live link to the owning object; it may be null, and remove dereferences it without a check,
    * so remove needs a parent to be attached.
    */
   protected ParameterMappingParent parent;

   public ParameterMappingParent getParent() {
      return parent;
   }

   /**
    * Also copies the parent's id into parameterMappingParentId through its setter, so the id is
    * marked modified; a null parent clears the stored id.
    */
   public void setParent(ParameterMappingParent newParent) {
      parent = newParent;
      setParameterMappingParentId(parent == null ? null : parent.getId());
   }

   /**
    * Prefers the attached parent's current id and falls back to the stored id only when no parent
    * object is attached, so it can differ from getParameterMappingParentId.
    */
   public ID<POType.ParameterMappingParent> getParentId() {
      return parent == null ? getParameterMappingParentId() : parent.getId();
   }

   /**
    * Shared function object that gives callers getParentId for any instance, following the same
    * parent-first rule.
    */
   public static final UnaryFunction<ParameterMappingAutoGen, ID<POType.ParameterMappingParent>, RuntimeException> getParentIdFunction = new UnaryFunction<ParameterMappingAutoGen, ID<POType.ParameterMappingParent>, RuntimeException>() {

      public ID<POType.ParameterMappingParent> execute(final ParameterMappingAutoGen po) {
         return po.getParentId();
      }
   };

   public ParameterMappingAutoGen() {}

   /**
    * Runs the default constructor first and then setParent, so a mapping built with a parent
    * starts with its parent id set and marked modified.
    */
   public ParameterMappingAutoGen(final ParameterMappingParent parentPO) {
      this();

      setParent(parentPO);
   }

   /**
    * The object's id is parameterMappingId; setId routes through the tracked setter, so assigning
    * an id marks that property modified.
    */
   public ID<POType.ParameterMapping> getId() {

      return getParameterMappingId();
   }

   public void setId(final ID<POType.ParameterMapping> newId) {
      setParameterMappingId(newId);
   }

   public void validate(Collection<ValidationError> errors) {
      super.validate(errors);
   }

   public void setVersioningContext(VersioningContext parentContext) {
      super.setVersioningContext(parentContext);
   }

   public final POType getPOType() {
      return POType.ParameterMapping;
   }

   public final TWUUID getVersionSummaryId() {
      return versionSummaryId;
   }

   public final void setVersionSummaryId(final TWUUID newId) {
      versionSummaryId = newId;
   }

   /**
    * Reports at most one dependency, the class reference, and only when it is non-null; the
    * property path is propertyName with "classRef" appended directly, so a prefix "p." gives
    * "p.classRef".
    */
   public void internalFindDependencies(ID sourceId, String propertyName, List<PODependency> dependencies) {

      if (classRef != null) {
         PODependency dependency = new PODependency(sourceId, propertyName + "classRef", classRef);
         dependencies.add(dependency);
      }
   }

   /**
    * Looks up the current classRef as a key; on a hit it swaps in the mapped reference through
    * setClassRef, which fires a change, and returns true, while a miss or a null classRef leaves
    * the object as it was and returns false.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      boolean result = false;

      if (classRef != null) {
         Reference key = classRef;

         if (dependencyUpdates.containsKey(key)) {

            setClassRef(POType.TWClass.cast(dependencyUpdates.get(key)));
            result = true;
         }
      }
      return result;
   }

   /**
    * name must be non-null because each branch calls name.equals. A matching property gets one
    * validator, created on first request with its property name and this object as model, then
    * reused; after deserialization the transient fields are null, so validators are rebuilt on
    * demand.
    */
   public TWPropertyValidator getPropertyValidator(String name) {

      if (name.equals(PROPERTY_PARAMETER_MAPPING_ID)) {

         if (parameterMappingIdValidator == null) {
            parameterMappingIdValidator = new BigDecimalPropertyValidator();
            parameterMappingIdValidator.setPropertyName(name);
            parameterMappingIdValidator.setModelObject(this);
         }

         return parameterMappingIdValidator;
      }
      else if (name.equals(PROPERTY_PROCESS_PARAMETER_ID)) {

         if (processParameterIdValidator == null) {
            processParameterIdValidator = new BigDecimalPropertyValidator();
            processParameterIdValidator.setPropertyName(name);
            processParameterIdValidator.setModelObject(this);
         }

         return processParameterIdValidator;
      }
      else if (name.equals(PROPERTY_PARENT_ID)) {

         if (parameterMappingParentIdValidator == null) {
            parameterMappingParentIdValidator = new BigDecimalPropertyValidator();
            parameterMappingParentIdValidator.setPropertyName(name);
            parameterMappingParentIdValidator.setModelObject(this);
         }

         return parameterMappingParentIdValidator;
      }
      else if (name.equals(PROPERTY_USE_DEFAULT)) {

         if (useDefaultValidator == null) {
            useDefaultValidator = new BooleanPropertyValidator();
            useDefaultValidator.setPropertyName(name);
            useDefaultValidator.setModelObject(this);
         }

         return useDefaultValidator;
      }
      else if (name.equals(PROPERTY_VALUE)) {

         if (valueValidator == null) {
            valueValidator = new StringPropertyValidator();
            valueValidator.setPropertyName(name);
            valueValidator.setModelObject(this);
            // Length limit passed to the value validator; for comparison guid uses 128, name 64
            // and description 4000.
            valueValidator.setLength(1000000);
         }

         return valueValidator;
      }
      else if (name.equals(PROPERTY_IS_LIST)) {

         if (isListValidator == null) {
            isListValidator = new BooleanPropertyValidator();
            isListValidator.setPropertyName(name);
            isListValidator.setModelObject(this);
         }

         return isListValidator;
      }
      else if (name.equals(PROPERTY_IS_INPUT)) {

         if (isInputValidator == null) {
            isInputValidator = new BooleanPropertyValidator();
            isInputValidator.setPropertyName(name);
            isInputValidator.setModelObject(this);
         }

         return isInputValidator;
      }
      else if (name.equals(PROPERTY_GUID)) {

         if (guidValidator == null) {
            guidValidator = new StringPropertyValidator();
            guidValidator.setPropertyName(name);
            guidValidator.setModelObject(this);
            guidValidator.setLength(128);
         }

         return guidValidator;
      }

      else if (name.equals(PROPERTY_NAME)) {

         if (nameValidator == null) {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(name);
            nameValidator.setModelObject(this);
            nameValidator.setLength(64);
         }

         return nameValidator;
      }

      else if (name.equals(PROPERTY_DESCRIPTION)) {

         if (descriptionValidator == null) {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(name);
            descriptionValidator.setModelObject(this);
            descriptionValidator.setLength(4000);
         }

         return descriptionValidator;
      }

      else if (name.equals(PROPERTY_LAST_MODIFIED)) {

         if (lastModifiedValidator == null) {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(name);
            lastModifiedValidator.setModelObject(this);
         }

         return lastModifiedValidator;
      }
      else if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {

         if (lastModifiedByUserIdValidator == null) {
            lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
            lastModifiedByUserIdValidator.setPropertyName(name);
            lastModifiedByUserIdValidator.setModelObject(this);
         }

         return lastModifiedByUserIdValidator;
      }

      return super.getPropertyValidator(name);
   }

   public Collection<String> getPropertyNames() {
      // Extends the superclass list in place, so the collection it returns must be modifiable; 15
      // names are added, matching the PROPERTY_ constants.
      Collection<String> result = super.getPropertyNames();

      result.add("parameterMappingId");
      result.add("processParameterId");
      result.add("parameterMappingParentId");
      result.add("parentType");
      result.add("useDefault");
      result.add("value");
      result.add("classRef");
      result.add("isList");
      result.add("isInput");
      result.add("guid");
      result.add("versionId");
      result.add("name");
      result.add("description");
      result.add("lastModified");
      result.add("lastModifiedByUserId");

      return result;
   }

   /**
    * Returns raw field values, so the parent id here is the stored one and not the attached
    * parent's id used by getParentId.
    */
   public Object getPropertyValue(String propertyName) {

      if (propertyName.equals(PROPERTY_PARAMETER_MAPPING_ID)) {
         return parameterMappingId;
      }
      else if (propertyName.equals(PROPERTY_PROCESS_PARAMETER_ID)) {
         return processParameterId;
      }
      else if (propertyName.equals(PROPERTY_PARENT_ID)) {
         return parameterMappingParentId;
      }
      else if (propertyName.equals(PROPERTY_PARENT_TYPE)) {
         return parentType;
      }
      else if (propertyName.equals(PROPERTY_USE_DEFAULT)) {
         // Boolean fields are returned as the shared Boolean.TRUE and Boolean.FALSE instances.
         return useDefault ? Boolean.TRUE : Boolean.FALSE;
      }
      else if (propertyName.equals(PROPERTY_VALUE)) {
         return value;
      }
      else if (propertyName.equals(PROPERTY_CLASS_REF)) {
         return classRef;
      }
      else if (propertyName.equals(PROPERTY_IS_LIST)) {
         return isList ? Boolean.TRUE : Boolean.FALSE;
      }
      else if (propertyName.equals(PROPERTY_IS_INPUT)) {
         return isInput ? Boolean.TRUE : Boolean.FALSE;
      }
      else if (propertyName.equals(PROPERTY_GUID)) {
         return guid;
      }

      else if (propertyName.equals(PROPERTY_VERSION_ID)) {
         return versionId;
      }

      else if (propertyName.equals(PROPERTY_NAME)) {
         return name;
      }

      else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         return description;
      }

      else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         return lastModified;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         return lastModifiedByUserId;
      }

      return super.getPropertyValue(propertyName);
   }

   /**
    * Returns true for every name handled here and otherwise the superclass result. Each value is
    * cast to the field's type, so a wrong type throws ClassCastException, and a null for a boolean
    * property throws NullPointerException when the Boolean is unboxed.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if (propertyName.equals(PROPERTY_PARAMETER_MAPPING_ID)) {
         setParameterMappingId((ID) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_PROCESS_PARAMETER_ID)) {
         setProcessParameterId((ID) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_PARENT_ID)) {
         setParameterMappingParentId((ID) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_PARENT_TYPE)) {
         setParentType((BigDecimal) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_USE_DEFAULT)) {
         // The cast Boolean is unboxed to call the primitive setter.
         setUseDefault((Boolean) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_VALUE)) {
         setValue((String) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_CLASS_REF)) {
         setClassRef((Reference) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_LIST)) {
         setIsList((Boolean) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_IS_INPUT)) {
         setIsInput((Boolean) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_GUID)) {
         setGuid((String) propertyValue);
         return true;
      }

      else if (propertyName.equals(PROPERTY_VERSION_ID)) {
         setVersionId((TWUUID) propertyValue);
         return true;
      }

      else if (propertyName.equals(PROPERTY_NAME)) {
         setName((String) propertyValue);
         return true;
      }

      else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         setDescription((String) propertyValue);
         return true;
      }

      else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         setLastModified((Timestamp) propertyValue);
         return true;
      }
      else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         setLastModifiedByUserId((ID) propertyValue);
         return true;
      }

      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * Replaces the set with a new empty one instead of setting it to null, so every
    * isPropertyModified call returns false until the next change.
    */
   public void clearLocalModificationState() {
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is always notified, even when nothing changed. A property is marked only when
    * the values differ or at least one is null: setName("a") over "a" marks nothing, while null
    * over null or "a" to null does mark it.
    */
   protected void firePropertyChange(String property, Object oldValue, Object newValue) {
      super.firePropertyChange(property, oldValue, newValue);

      if (oldValue != null && newValue != null && oldValue.equals(newValue)) return;

      setPropertyModified(property, true);
   }

   /**
    * Creates the set on first use; passing false removes the name, which does nothing if the name
    * was never added.
    */
   protected void setPropertyModified(String property, boolean modified) {
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      }
      else {
         changedProperties.remove(property);
      }
   }

   public boolean isPropertyModified(String property) {

      // False when the set has not been created yet, so a fresh object reports no modified
      // properties.
      return changedProperties != null && changedProperties.contains(property);
   }

   public void setRecordStateRecursively(int newState) {
      super.setRecordStateRecursively(newState);
   }

   /**
    * State 1, the state clonePO gives new copies, makes the parent only unlist this mapping; any
    * other state is first set to 2 and then handed to the parent's removeParameterMapping.
    */
   public void remove() {
      if (getRecordState() == 1) {
         parent.unlistParameterMapping((ParameterMapping) this);
      }
      else {

         setRecordState(2);
         parent.removeParameterMapping((ParameterMapping) this);
      }
   }

   /**
    * After the superclass sync, an attached parent's current id is copied into the stored id and
    * the record state is reset to 0; without a parent, neither step happens.
    */
   public void syncWithServer(Map updatedRecords) {
      super.syncWithServer(updatedRecords);
      if (parent != null) {
         setParameterMappingParentId(parent.getId());
         setRecordState(0);
      }
   }

   public ID<POType.ParameterMapping> getParameterMappingId() {
      return parameterMappingId;
   }

   /**
    * Each setter follows the same order: keep the old value, assign the new one, then fire the
    * change so the modified set is updated.
    */
   public void setParameterMappingId(ID<POType.ParameterMapping> newValue) {
      ID oldValue = parameterMappingId;
      parameterMappingId = newValue;

      firePropertyChange(PROPERTY_PARAMETER_MAPPING_ID, oldValue, newValue);
   }

   public ID<POType.ProcessParameter> getProcessParameterId() {
      return processParameterId;
   }

   public void setProcessParameterId(ID<POType.ProcessParameter> newValue) {
      ID oldValue = processParameterId;
      processParameterId = newValue;

      firePropertyChange(PROPERTY_PROCESS_PARAMETER_ID, oldValue, newValue);
   }

   public ID<POType.ParameterMappingParent> getParameterMappingParentId() {
      return parameterMappingParentId;
   }

   public void setParameterMappingParentId(ID<POType.ParameterMappingParent> newValue) {
      ID oldValue = parameterMappingParentId;
      parameterMappingParentId = newValue;

      firePropertyChange(PROPERTY_PARENT_ID, oldValue, newValue);
   }

   public BigDecimal getParentType() {
      return parentType;
   }

   public void setParentType(BigDecimal newValue) {
      BigDecimal oldValue = parentType;
      parentType = newValue;

      firePropertyChange(PROPERTY_PARENT_TYPE, oldValue, newValue);
   }

   public boolean getUseDefault() {
      return useDefault;
   }

   public void setUseDefault(boolean newValue) {
      // Old and new values are boxed to Boolean, so neither is null and the equality check
      // applies: setting false over false leaves the property unmarked.
      Boolean oldValue = useDefault;
      useDefault = newValue;

      firePropertyChange(PROPERTY_USE_DEFAULT, oldValue, useDefault);
   }

   public String getValue() {
      return value;
   }

   public void setValue(String newValue) {
      String oldValue = value;
      value = newValue;

      firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
   }

   public Reference<POType.TWClass> getClassRef() {
      return classRef;
   }

   public void setClassRef(Reference<POType.TWClass> newValue) {
      Reference oldValue = classRef;
      classRef = newValue;

      firePropertyChange(PROPERTY_CLASS_REF, oldValue, newValue);
   }

   public boolean getIsList() {
      return isList;
   }

   public void setIsList(boolean newValue) {
      // Same boxing as setUseDefault, so an unchanged flag is never marked modified.
      Boolean oldValue = isList;
      isList = newValue;

      firePropertyChange(PROPERTY_IS_LIST, oldValue, isList);
   }

   public boolean getIsInput() {
      return isInput;
   }

   public void setIsInput(boolean newValue) {
      Boolean oldValue = isInput;
      isInput = newValue;

      firePropertyChange(PROPERTY_IS_INPUT, oldValue, isInput);
   }

   public String getGuid() {
      return guid;
   }

   public void setGuid(String newValue) {
      String oldValue = guid;
      guid = newValue;

      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }

   public TWUUID getVersionId() {
      return versionId;
   }

   public void setVersionId(TWUUID newValue) {
      TWUUID oldValue = versionId;
      versionId = newValue;

      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }

   public String getName() {
      return name;
   }

   public void setName(String newValue) {
      String oldValue = name;
      name = newValue;

      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String newValue) {
      String oldValue = description;
      description = newValue;

      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }

   public Timestamp getLastModified() {
      return lastModified;
   }

   public void setLastModified(Timestamp newValue) {
      Timestamp oldValue = lastModified;
      lastModified = newValue;

      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }

   public ID<POType.User> getLastModifiedByUserId() {
      return lastModifiedByUserId;
   }

   public void setLastModifiedByUserId(ID<POType.User> newValue) {
      ID oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;

      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }

   /**
    * Writes each field as a child element through ExportImportUtil, except the name, which goes on
    * an attribute; parentType, lastModified and lastModifiedByUserId are not written. Any
    * exception is rethrown as an ExportImportException.
    */
   public void export(Element element, ExportImportContext exportContext) throws ExportImportException {
      try {

         // Mapping id is written first; overlay applies it only when the element holds one.
         element.addContent(ExportImportUtil.exportToElement(TAG_PARAMETER_MAPPING_ID, getParameterMappingId()));

         element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_PARAMETER_ID, getProcessParameterId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_PARENT_ID, getParameterMappingParentId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_USE_DEFAULT, getUseDefault()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VALUE, getValue()));
         element.addContent(ExportImportUtil.exportToElement(TAG_CLASS_REF, getClassRef()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_LIST, getIsList()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_INPUT, getIsInput()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));

         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

         // The name is stored as an attribute of the element itself, not as a child element.
         element.setAttribute(ATTR_NAME, getName());
         element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
      }
      catch (Exception x) {
         throw ExportImportException.asExportImportException(x);
      }
   }

   /**
    * Reads the exported children back into this object through the tracked setters, so each field
    * that differs or is null is marked modified. The parent id, parentType, versionId and
    * last-modified fields are not read here.
    */
   @SuppressWarnings({ "unchecked" })
   public void overlay(Element element, ExportImportContext imContext) throws ExportImportException {
      try {

         // The mapping id is read with the element and tag together and applied only when it is
         // non-null, so an object that has an id keeps it when the import carries none.
         ID<POType.ParameterMapping> subPOId = ExportImportUtil.getID(POType.ParameterMapping, element, TAG_PARAMETER_MAPPING_ID);
         if (subPOId != null) {
            setParameterMappingId(subPOId);
         }

         // Unlike the mapping id, this id is set even when the child element is missing, using
         // whatever getID returns for it.
         setProcessParameterId(ExportImportUtil.getID(POType.ProcessParameter, ExportImportUtil.getChildElement(element, TAG_PROCESS_PARAMETER_ID)));

         setUseDefault(ExportImportUtil.getBoolean(element, TAG_USE_DEFAULT));

         setValue(ExportImportUtil.getString(element, TAG_VALUE));

         setClassRef(ExportImportUtil.getReference(POType.TWClass, ExportImportUtil.getChildElement(element, TAG_CLASS_REF)));

         setIsList(ExportImportUtil.getBoolean(element, TAG_IS_LIST));

         setIsInput(ExportImportUtil.getBoolean(element, TAG_IS_INPUT));

         // An element without a guid child gets a newly generated GUID instead of the one this
         // object already had.
         if (element.getChild(TAG_GUID) == null)
            setGuid(GUID.generateGUID());
         else
            setGuid(ExportImportUtil.getString(element, TAG_GUID));

         // Read through getString with TAG_NAME, while export puts the name in the ATTR_NAME
         // attribute.
         setName(ExportImportUtil.getString(element, TAG_NAME));

         setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));

      }
      catch (Exception exception) {
         // Any failure while reading is wrapped in an ExportImportException, and setters that ran
         // before it keep their new values.
         throw ExportImportException.asExportImportException(exception);
      }
   }

   /**
    * Each property is shown as name(modified) = value, using isPropertyModified, followed by the
    * superclass string; for example "name(true) = x" means name changed since the last clear.
    */
   public String toString() {
      StringBuilder buf = new StringBuilder();

      buf.append("parameterMappingId" + "(" + isPropertyModified(PROPERTY_PARAMETER_MAPPING_ID) + ") = " + parameterMappingId);
      buf.append(", " + "processParameterId" + "(" + isPropertyModified(PROPERTY_PROCESS_PARAMETER_ID) + ") = " + processParameterId);
      buf.append(", " + "parameterMappingParentId" + "(" + isPropertyModified(PROPERTY_PARENT_ID) + ") = " + parameterMappingParentId);
      buf.append(", " + "parentType" + "(" + isPropertyModified(PROPERTY_PARENT_TYPE) + ") = " + parentType);
      buf.append(", " + "useDefault" + "(" + isPropertyModified(PROPERTY_USE_DEFAULT) + ") = " + useDefault);
      buf.append(", " + "value" + "(" + isPropertyModified(PROPERTY_VALUE) + ") = " + value);
      buf.append(", " + "classRef" + "(" + isPropertyModified(PROPERTY_CLASS_REF) + ") = " + classRef);
      buf.append(", " + "isList" + "(" + isPropertyModified(PROPERTY_IS_LIST) + ") = " + isList);
      buf.append(", " + "isInput" + "(" + isPropertyModified(PROPERTY_IS_INPUT) + ") = " + isInput);
      buf.append(", " + "guid" + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
      buf.append(", " + "versionId" + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
      buf.append(", " + "name" + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
      buf.append(", " + "description" + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
      buf.append(", " + "lastModified" + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
      buf.append(", " + "lastModifiedByUserId" + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Unlike export, this writes all 15 properties, including parentType and the last-modified
    * pair, under their PROPERTY_ names and then lets the superclass add its own content.
    */
   public void toXML(Element root) {
      root.addContent(createElementWithContent(PROPERTY_PARAMETER_MAPPING_ID, parameterMappingId));
      root.addContent(createElementWithContent(PROPERTY_PROCESS_PARAMETER_ID, processParameterId));
      root.addContent(createElementWithContent(PROPERTY_PARENT_ID, parameterMappingParentId));
      root.addContent(createElementWithContent(PROPERTY_PARENT_TYPE, parentType));
      root.addContent(createElementWithContent(PROPERTY_USE_DEFAULT, useDefault));
      root.addContent(createElementWithContent(PROPERTY_VALUE, value));
      root.addContent(createElementWithContent(PROPERTY_CLASS_REF, classRef));
      root.addContent(createElementWithContent(PROPERTY_IS_LIST, isList));
      root.addContent(createElementWithContent(PROPERTY_IS_INPUT, isInput));
      root.addContent(createElementWithContent(PROPERTY_GUID, guid));
      root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
      root.addContent(createElementWithContent(PROPERTY_NAME, name));
      root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      super.toXML(root);
   }

   /**
    * Builds a ParameterMapping with a null parent argument and copies the versioning context and
    * most fields through the tracked setters, so copied values that differ from the copy's own are
    * marked modified. parameterMappingId and versionSummaryId are not copied, and the GUID is
    * newly generated.
    */
   public AbstractPO clonePO() throws AlraNoException {
      ParameterMapping cloning;
      cloning = new ParameterMapping(null);
      // The context is taken from this object before any field is set on the copy.
      cloning.setVersioningContext(getVersioningContext());
      cloning.setProcessParameterId(processParameterId);
      cloning.setParentType(parentType);
      cloning.setUseDefault(useDefault);
      cloning.setValue(value);
      // The same reference objects are handed over, so classRef and versionId are shared with the
      // original rather than copied.
      cloning.setClassRef(classRef);
      cloning.setIsList(isList);
      cloning.setIsInput(isInput);
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(versionId);
      cloning.setName(name);
      cloning.setDescription(description);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
      // State 1 means that removing the copy only unlists it from its parent, as remove shows.
      cloning.setRecordState(1);
      return cloning;
   }
}
