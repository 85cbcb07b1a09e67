/*
 * Holds the client-side state of an IC persistence object: its scalar properties (id, template
 * flag, connector reference, name, description, guid, version id, last-modified data) and two
 * child lists of input and output properties. Every scalar setter calls firePropertyChange, which
 * records the property name in changedProperties until clearLocalModificationState replaces that
 * set with an empty one. Lifecycle operations (validation, versioning context, save preparation,
 * record state, modification checks, server sync, dependency search and update, export, overlay,
 * XML and cloning) each visit input properties before output properties. Validation, versioning,
 * save preparation, record state, modification checks and server sync run the superclass step
 * first. Children taken out with removeInputProperty or removeOutputProperty wait in a removed
 * list until syncWithServer gives them record state 2 and discards that list.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICInputProperty;
import com.alvilin.client.persistence.ICOutputProperty;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Methods below cast this to IC, so the runtime object must be an IC or those casts throw
 * ClassCastException; the mixin interfaces are met by the name, description, version and guid
 * accessors further down.
 */
public abstract class ICAutoGen extends AbstractLibraryPO<POType.IC> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {
   
   /**
    * Maps the generic id accessors onto iCId, so getId/setId and getICId/setICId read and write
    * the same field, and setId fires the same iCId change event.
    */
   public ID<POType.IC> getId() {
      return getICId();
   }

   public void setId(ID<POType.IC> newValue) {
      setICId(newValue);
   }

   /**
    * Validates this IC.
    * 
    * @param validationErrors  A Collection to add any validation errors found in.
    */
   public void validate(Collection<ValidationError> validationErrors) {
      // Validate parent PO
      super.validate(validationErrors);

      // Validate children
      if (getInputProperties() != null) {
         // Every child appends to the same collection, so the caller gets the superclass errors
         // first, then those of each input property, then those of each output property.
         for (Iterator iterator = getInputProperties().iterator(); iterator.hasNext(); ) {
            ICInputProperty child = (ICInputProperty)iterator.next();
            child.validate(validationErrors);
         }
      }
      if (getOutputProperties() != null) {
         for (Iterator iterator = getOutputProperties().iterator(); iterator.hasNext(); ) {
            ICOutputProperty child = (ICOutputProperty)iterator.next();
            child.validate(validationErrors);
         }
      }
   }

   /**
    * Pushes the context down to every existing child so parent and children share one context;
    * children added later through addInputProperty() copy it from this IC, while those added
    * through addInputProperty(result) keep whatever context they already had.
    */
   public void setVersioningContext(VersioningContext context) {
      super.setVersioningContext(context);
      // Go through children
      if (getInputProperties() != null) {
         for (ICInputProperty child : getInputProperties()) {
            child.setVersioningContext(context);
         }
      }
      if (getOutputProperties() != null) {
         for (ICOutputProperty child : getOutputProperties()) {
            child.setVersioningContext(context);
         }
      }
   }
   
   /**
    * Starts the recursive search with this IC's own id as the source and an empty location, so
    * every location string is a path relative to this IC, for example inputProperty:<child id>/...
    * or plain connectorRef.
    */
   public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(iCId, "", ret);
        return ret;
    }

   public final POType getPOType() {
      return POType.IC;
   }

   /**
    * Kept outside the property machinery: its setter fires no change event, so it never enters
    * changedProperties, and it is absent from getPropertyNames, toString, export and toXML.
    */
   TWUUID versionSummaryId;

   public final TWUUID getVersionSummaryId()
   {
      return versionSummaryId;
   }
   public final void setVersionSummaryId(TWUUID versionSummaryId)
   {
      this.versionSummaryId = versionSummaryId;
   }

   /**
    * Add all External Dependencies which exist to dependencies.
    * 
    * @param sourceId
    *           The ID of this PO which is to be used as the source of the dependencies
    * @param location
    *           The location within this PO where this PO or its child appears
    * @param dependencies
    *           The List into which to add any dependency that is found
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
   {
      // Child Properties
      if (getInputProperties() != null) {
         for (ICInputProperty child : getInputProperties()) {
            // Builds a slash-terminated path segment for each child; with an empty location and a
            // child whose external id string is abc, that child searches under inputProperty:abc/
            // and its own locations extend that prefix.
            String newlocation = location + "inputProperty:" + ID.toExternalString(child.getId()) + "/";
            child.internalFindDependencies(sourceId, newlocation, dependencies);
         }
      }
      if (getOutputProperties() != null) {
         for (ICOutputProperty child : getOutputProperties()) {
            String newlocation = location + "outputProperty:" + ID.toExternalString(child.getId()) + "/";
            child.internalFindDependencies(sourceId, newlocation, dependencies);
         }
      }
      // Plain Reference Properties
      {
         if (connectorRef != null)
         {
            // The connector reference is the only dependency the IC itself contributes; its
            // location is the incoming prefix plus connectorRef, so at top level it is just
            // connectorRef. A null reference adds nothing.
            PODependency dependency = new PODependency(sourceId, location + "connectorRef", connectorRef);
            dependencies.add(dependency);
         }
      }
   }


   /**
    * Update External Dependencies references. If a dependency is satisfied by a PO in the imported set, the replacementMap should
    * supply a new reference pointing to that PO.
    *
    * @param dependencyUpdates - Map of Reference-to-Reference mappings used for looking up new References from old References
    *
    * @return Returns whether or not any property was actually updated
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      // Collects whether anything changed anywhere in the tree: in either child list or in the
      // IC's own reference.
      boolean rc = false;

      // Child Properties
      if (getInputProperties() != null) {
         for (ICInputProperty child : getInputProperties()) {
            // The non-short-circuit |= still calls every remaining child after one reports a
            // change, so all children get their references rewritten, not just those before the
            // first hit.
            rc |= child.updateExternalDependencies(dependencyUpdates);
         }
      }
      if (getOutputProperties() != null) {
         for (ICOutputProperty child : getOutputProperties()) {
            rc |= child.updateExternalDependencies(dependencyUpdates);
         }
      }
      // Plain Reference Properties
      {
         if (connectorRef != null)
         {
            Reference key = connectorRef;
            // Only a key present in the map triggers replacement, and rc becomes true whenever it
            // is present, even if the mapped reference equals the old one; the new value goes
            // through setConnectorRef, so a real change is recorded in changedProperties.
            if (dependencyUpdates.containsKey(key))
            {
               setConnectorRef(POType.Connector.cast(dependencyUpdates.get(key)));
               rc = true;
            }
         }
      }

      return rc;
   }

   protected String getServerSideValidatorClassName() {
      // Returned as a string, so this client class compiles without any reference to that
      // server-side type.
      return "com.alvilin.server.core.validator.ICServerSideValidator";
   }

   /**
    * This method returns the validator for the specified property name.
    * 
    * @param propertyName
    *          the name of the property for which to return a validator
    * @return the validator for the property
    */
   
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      // Each validator is built on first request and cached in a transient field, so repeated
      // calls return the same instance and a deserialized object rebuilds them on demand. Names
      // without a case here, versionId included, fall through to the superclass.
      if (propertyName.equals("iCId")) {
         if (iCIdValidator == null) {
            iCIdValidator = new BigDecimalPropertyValidator();
            iCIdValidator.setPropertyName(propertyName);
            iCIdValidator.setModelObject(this);
         }
         return iCIdValidator;
      } else
      if (propertyName.equals("isTemplate")) {
         if (isTemplateValidator == null) {
            isTemplateValidator = new BooleanPropertyValidator();
            isTemplateValidator.setPropertyName(propertyName);
            isTemplateValidator.setModelObject(this);
         }
         return isTemplateValidator;
      } else
      if (propertyName.equals("connectorRef")) {
         if (connectorRefValidator == null) {
            connectorRefValidator = new BigDecimalPropertyValidator();
            connectorRefValidator.setPropertyName(propertyName);
            connectorRefValidator.setModelObject(this);
         }
         return connectorRefValidator;
      } else
      if (propertyName.equals("name")) {
         if (nameValidator == null) {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            // The lengths set are 64 for name, 4000 for description and 128 for guid; for example
            // the first call for name creates a StringPropertyValidator with length 64, and later
            // calls reuse that same object.
            nameValidator.setLength(64);
         }
         return nameValidator;
      } else
      if (propertyName.equals("description")) {
         if (descriptionValidator == null) {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
            descriptionValidator.setLength(4000);
         }
         return descriptionValidator;
      } else
      if (propertyName.equals("guid")) {
         if (guidValidator == null) {
            guidValidator = new StringPropertyValidator();
            guidValidator.setPropertyName(propertyName);
            guidValidator.setModelObject(this);
            guidValidator.setLength(128);
         }
         return guidValidator;
      } else
      if (propertyName.equals("lastModified")) {
         if (lastModifiedValidator == null) {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(propertyName);
            lastModifiedValidator.setModelObject(this);
         }
         return lastModifiedValidator;
      } else
      if (propertyName.equals("lastModifiedByUserId")) {
         if (lastModifiedByUserIdValidator == null) {
            lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
            lastModifiedByUserIdValidator.setPropertyName(propertyName);
            lastModifiedByUserIdValidator.setModelObject(this);
         }
         return lastModifiedByUserIdValidator;
      } else
      {
         return super.getPropertyValidator(propertyName);
      }
   }

   /**
    * These values match the string literals used in getPropertyNames, getPropertyValue and
    * getPropertyValidator, while setPropertyValue compares against the constants, so changing a
    * name on one side alone makes those lookups disagree.
    */
   public static final String PROPERTY_IC_ID = "iCId";
   public static final String PROPERTY_IS_TEMPLATE = "isTemplate";
   public static final String PROPERTY_CONNECTOR_REF = "connectorRef";
   public static final String PROPERTY_NAME = "name";
   public static final String PROPERTY_DESCRIPTION = "description";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   
   public Collection<String> getPropertyNames()
   {
      // Adds to the collection returned by the superclass, so that collection must accept
      // additions; the nine names added here are the same ones getPropertyValue and
      // setPropertyValue handle.
      Collection<String> result = super.getPropertyNames();
      result.add("iCId");
      result.add("isTemplate");
      result.add("connectorRef");
      result.add("name");
      result.add("description");
      result.add("guid");
      result.add("versionId");
      result.add("lastModified");
      result.add("lastModifiedByUserId");
      return result;
   }
   
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals("iCId")) {
         return iCId;
      } else
      if (propertyName.equals("isTemplate")) {
         // The primitive flag is returned boxed as Boolean.TRUE or Boolean.FALSE, so callers
         // always receive an Object, never null, for this name.
         return isTemplate ? Boolean.TRUE : Boolean.FALSE;
      } else
      if (propertyName.equals("connectorRef")) {
         return connectorRef;
      } else
      if (propertyName.equals("name")) {
         return name;
      } else
      if (propertyName.equals("description")) {
         return description;
      } else
      if (propertyName.equals("guid")) {
         return guid;
      } else
      if (propertyName.equals("versionId")) {
         return versionId;
      } else
      if (propertyName.equals("lastModified")) {
         return lastModified;
      } else
      if (propertyName.equals("lastModifiedByUserId")) {
         return lastModifiedByUserId;
      } else
      {
         return super.getPropertyValue(propertyName);
      }
   }
   
   /**
    * Returns true once one of this class's names matches, casting the value to the field type; a
    * value of the wrong type throws ClassCastException, and a null value for isTemplate throws
    * NullPointerException when unboxed. Each branch uses the normal setter, so change tracking
    * applies.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_IC_ID)) {
         setICId((ID)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_IS_TEMPLATE)) {
         setIsTemplate((Boolean)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_CONNECTOR_REF)) {
         setConnectorRef((Reference)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_NAME)) {
         setName((String)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         setDescription((String)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_GUID)) {
         setGuid((String)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_VERSION_ID)) {
         setVersionId((TWUUID)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         setLastModified((Timestamp)propertyValue);
         return true;
      } else
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         setLastModifiedByUserId((ID)propertyValue);
         return true;
      } else
      {
         return super.setPropertyValue(propertyName, propertyValue);
      }
   }
   
   public boolean isLocallyModified()
   {
      // Short-circuits, returning true at the first modified level: this object's own state, then
      // each input, then each output child. No null check is needed because the getters create
      // empty lists on demand.
      if (super.isLocallyModified()) {
         return true;
      }
   // Inputproperties
   for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
   {
      ICInputProperty current = (ICInputProperty) iter.next();
      if (current.isLocallyModified()) {
         return true;
      }
   }
   // Outputproperties
   for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
   {
      ICOutputProperty current = (ICOutputProperty) iter.next();
      if (current.isLocallyModified()) {
         return true;
      }
   }
      return false;
   }
   
   public void prepareSave()
   {
      // The superclass prepares this object before any child is touched, with inputs handled
      // before outputs.
      super.prepareSave();
      // Inputproperties
      for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
      {
         ICInputProperty current = (ICInputProperty) iter.next();
         current.prepareSave();
      }
      // Outputproperties
      for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
      {
         ICOutputProperty current = (ICOutputProperty) iter.next();
         current.prepareSave();
      }
   }
   
   // Names of the properties changed since the local modification state was last cleared.
   protected Set<String> changedProperties;
   
   /* (non-Javadoc)
    * @see com.alvilin.client.persistence.common.AbstractPO#clearLocalModificationState()
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      // Inputproperties
      for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
      {
         ICInputProperty current = (ICInputProperty) iter.next();
         current.clearLocalModificationState();
      }
      // Outputproperties
      for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
      {
         ICOutputProperty current = (ICOutputProperty) iter.next();
         current.clearLocalModificationState();
      }
      // Replaced only after the superclass and every child are cleared, and with an empty set
      // rather than null, so isPropertyModified reports false for every name until the next change
      // event.
      changedProperties = CollectionsFactory.newHashSet();
   }
   
   /**
    * The superclass notification always happens first; only a pair of non-null, equal values is
    * skipped, so a call with null on either side, null to null included, still marks the property
    * as modified.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
      super.firePropertyChange(propName, oldValue, newValue);
      // No need to mark the property as changed if the value did not actually change.
      if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
         return;
      }
      setPropertyModified(propName, true);
   }
   
   protected void setPropertyModified(String property, boolean modified) {
      // changedProperties stays null until the first change or clear, so it is created here on
      // demand before being updated.
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      } else {
         changedProperties.remove(property);
      }
   }
   
   public  boolean isPropertyModified(String property) {
      // Null-safe: before any change or clear has happened, every property reports false.
      return changedProperties != null && changedProperties.contains(property);
   }
   
   public void setRecordStateRecursively(int newState)
   {
      // Applies the state to this object first, then recursively to every input and output child.
      super.setRecordStateRecursively(newState);
      // Inputproperties
      if (getInputProperties() != null) {
         for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
         {
           AbstractPO po = (ICInputProperty) iter.next();
           po.setRecordStateRecursively(newState);
         }
      }
      // Outputproperties
      if (getOutputProperties() != null) {
         for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
         {
           AbstractPO po = (ICOutputProperty) iter.next();
           po.setRecordStateRecursively(newState);
         }
      }
   }
   
   public void syncWithServer(Map updates)
   {
      // Live children sync first; then every child removed since the last sync gets record state 2
      // and the removed list is set to null, so a second sync does not touch them again and
      // getRemovedInputProperties returns null afterwards.
      super.syncWithServer(updates);
      // Inputproperties
      for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
      {
         ICInputProperty current = (ICInputProperty) iter.next();
         current.syncWithServer(updates);
      }
      if (removed_inputProperties != null) {
         for(Iterator iter = removed_inputProperties.iterator(); iter.hasNext(); )
         {
            ICInputProperty current = (ICInputProperty) iter.next();
            current.setRecordState(2);
         }
         removed_inputProperties = null;
      }
      // Outputproperties
      for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
      {
         ICOutputProperty current = (ICOutputProperty) iter.next();
         current.syncWithServer(updates);
      }
      if (removed_outputProperties != null) {
         for(Iterator iter = removed_outputProperties.iterator(); iter.hasNext(); )
         {
            ICOutputProperty current = (ICOutputProperty) iter.next();
            current.setRecordState(2);
         }
         removed_outputProperties = null;
      }
   }
   
   
/**
 * Identity of this IC; clonePO does not copy it and overlay does not read it, so a clone or an
 * overlaid object keeps whatever id it already had.
 */
protected ID<POType.IC> iCId;
protected transient BigDecimalPropertyValidator iCIdValidator;
public ID<POType.IC> getICId() {
   return iCId;
}

public void setICId(ID<POType.IC> newValue) {
   ID<POType.IC> oldValue = iCId;
   iCId = newValue;
   firePropertyChange( "iCId", oldValue, newValue);
}

protected boolean isTemplate;
protected transient BooleanPropertyValidator isTemplateValidator;
public boolean getIsTemplate() {
   return isTemplate;
}

public void setIsTemplate(boolean newValue) {
   // Both old and new values are boxed so firePropertyChange can compare them with equals; setting
   // the same value again records no change.
   Boolean oldValue = isTemplate;
   isTemplate = newValue;
   firePropertyChange( "isTemplate", oldValue, isTemplate);
}

/**
 * The only reference property; it feeds internalFindDependencies and is rewritten by
 * updateExternalDependencies when the map holds it as a key.
 */
protected Reference<POType.Connector> connectorRef;
protected transient BigDecimalPropertyValidator connectorRefValidator;
public Reference<POType.Connector> getConnectorRef() {
   return connectorRef;
}

public void setConnectorRef(Reference<POType.Connector> newValue) {
   Reference<POType.Connector> oldValue = connectorRef;
   connectorRef = newValue;
   firePropertyChange( "connectorRef", oldValue, newValue);
}

protected String name;
protected transient StringPropertyValidator nameValidator;
public String getName() {
   return name;
}

public void setName(String newValue) {
   // The superclass setter runs first, then this class's own field is updated and the change fired
   // with the old value taken from that field.
   super.setName(newValue);
   String oldValue = name;
   name = newValue;
   firePropertyChange( "name", oldValue, newValue);
}

protected String description;
protected transient StringPropertyValidator descriptionValidator;
public String getDescription() {
   return description;
}

public void setDescription(String newValue) {
   String oldValue = description;
   description = newValue;
   firePropertyChange( "description", oldValue, newValue);
}

/**
 * Every new instance starts with a freshly generated GUID; setGuid and overlay can replace it, and
 * clonePO gives the copy a new one rather than sharing this one.
 */
protected String guid = GUID.generateGUID();
protected transient StringPropertyValidator guidValidator;
public String getGuid() {
   return guid;
}

public void setGuid(String newValue) {
   String oldValue = guid;
   guid = newValue;
   firePropertyChange( "guid", oldValue, newValue);
}

/**
 * Written by export, toXML and clonePO, but overlay does not read it back, and
 * getPropertyValidator has no case for it.
 */
protected TWUUID versionId;
public TWUUID getVersionId() {
   return versionId;
}

public void setVersionId(TWUUID newValue) {
   TWUUID oldValue = versionId;
   versionId = newValue;
   firePropertyChange( "versionId", oldValue, newValue);
}

/**
 * Neither this nor lastModifiedByUserId is written by export, while toXML and clonePO do carry
 * both.
 */
protected Timestamp lastModified;
protected transient DatePropertyValidator lastModifiedValidator;
public Timestamp getLastModified() {
   return lastModified;
}

public void setLastModified(Timestamp newValue) {
   Timestamp oldValue = lastModified;
   lastModified = newValue;
   firePropertyChange( "lastModified", oldValue, newValue);
}

protected ID<POType.User> lastModifiedByUserId;
protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
public ID<POType.User> getLastModifiedByUserId() {
   return lastModifiedByUserId;
}

public void setLastModifiedByUserId(ID<POType.User> newValue) {
   ID<POType.User> oldValue = lastModifiedByUserId;
   lastModifiedByUserId = newValue;
   firePropertyChange( "lastModifiedByUserId", oldValue, newValue);
}

/**
 * The live child list; removed_inputProperties holds children taken out by removeInputProperty
 * until the next syncWithServer and is null when no such child is pending.
 */
protected List<ICInputProperty> inputProperties;
protected List<ICInputProperty> removed_inputProperties;
public List<ICInputProperty> getInputProperties() {
  // Created lazily
  if (inputProperties == null) {
      inputProperties = CollectionsFactory.newArrayList();
   }
   return inputProperties;
}

public List<ICInputProperty> getRemovedInputProperties() {
   return removed_inputProperties;
}

public ICInputProperty addInputProperty() {
   // Creates a child bound to this IC, appends it, sets its parent and copies this IC's versioning
   // context so it matches its siblings, then notifies listeners.
   ICInputProperty result = new ICInputProperty((IC) this);
   if (inputProperties == null) {
      inputProperties = CollectionsFactory.newArrayList();
   }
   inputProperties.add(result);
   result.setParent((IC) this);
   result.setVersioningContext(((IC) this).getVersioningContext());
   fireObjectAdded(result);
   return result;
}

/**
 * Re-adds an existing child; unlike the no-argument form it does not set the versioning context,
 * and it does not check for duplicates, so adding a child already in the list puts it there twice.
 */
public ICInputProperty addInputProperty(ICInputProperty result) {
   // The list may not have been created yet
   if (inputProperties == null) {
      inputProperties = CollectionsFactory.newArrayList();
   }
   // Take it back out of the removed list
   if (removed_inputProperties != null && removed_inputProperties.remove(result)) {
      // A child found and taken out of the removed list gets record state 3, and the next
      // syncWithServer will not visit it as a removed child.
      result.setRecordState(3);
   }
   // A deleted child being added again gets its record state reset, recursively
   if (result.getRecordState() == 2) {
      // This check runs after the removed-list step, so it tests whatever state that step left on
      // the child.
      result.setRecordStateRecursively(1);
   }
   inputProperties.add(result);
   result.setParent((IC) this);
   fireObjectAdded(result);
   return result;
}

/**
 * Drops the child from the live list without recording it, so syncWithServer will never mark it;
 * if the list was never created, nothing is removed and no event fires.
 */
public void unlistInputProperty(ICInputProperty obj) {
   // The list may not have been created yet
   if (inputProperties != null) {
      inputProperties.remove(obj);
      fireObjectRemoved(obj);
   }
}

/**
 * Moves the child to the removed list for the next syncWithServer; the object is recorded there
 * even if it was not found in the live list, but nothing happens at all if that list was never
 * created.
 */
public void removeInputProperty(ICInputProperty obj) {
   // The list may not have been created yet
   if (inputProperties != null) {
      inputProperties.remove(obj);
      if (removed_inputProperties == null) {
         removed_inputProperties = new ArrayList<ICInputProperty>();
      }
      removed_inputProperties.add(obj);
      fireObjectRemoved(obj);
   }
}

/**
 * Mirrors the input property list and its add, unlist and remove rules exactly, with its own
 * removed list handled by syncWithServer.
 */
protected List<ICOutputProperty> outputProperties;
protected List<ICOutputProperty> removed_outputProperties;
public List<ICOutputProperty> getOutputProperties() {
  // Created lazily
  if (outputProperties == null) {
      outputProperties = CollectionsFactory.newArrayList();
   }
   return outputProperties;
}

public List<ICOutputProperty> getRemovedOutputProperties() {
   return removed_outputProperties;
}

public ICOutputProperty addOutputProperty() {
   ICOutputProperty result = new ICOutputProperty((IC) this);
   if (outputProperties == null) {
      outputProperties = CollectionsFactory.newArrayList();
   }
   outputProperties.add(result);
   result.setParent((IC) this);
   result.setVersioningContext(((IC) this).getVersioningContext());
   fireObjectAdded(result);
   return result;
}

public ICOutputProperty addOutputProperty(ICOutputProperty result) {
   // The list may not have been created yet
   if (outputProperties == null) {
      outputProperties = CollectionsFactory.newArrayList();
   }
   // Take it back out of the removed list
   if (removed_outputProperties != null && removed_outputProperties.remove(result)) {
      result.setRecordState(3);
   }
   // A deleted child being added again gets its record state reset, recursively
   if (result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
   }
   outputProperties.add(result);
   result.setParent((IC) this);
   fireObjectAdded(result);
   return result;
}

public void unlistOutputProperty(ICOutputProperty obj) {
   // The list may not have been created yet
   if (outputProperties != null) {
      outputProperties.remove(obj);
      fireObjectRemoved(obj);
   }
}

public void removeOutputProperty(ICOutputProperty obj) {
   // The list may not have been created yet
   if (outputProperties != null) {
      outputProperties.remove(obj);
      if (removed_outputProperties == null) {
         removed_outputProperties = new ArrayList<ICOutputProperty>();
      }
      removed_outputProperties.add(obj);
      fireObjectRemoved(obj);
   }
}


   /**
    * Writes name as an attribute and the other scalars, except lastModified and
    * lastModifiedByUserId, as child elements, then one iCInputProperty element per input and one
    * iCOutputProperty element per output, each filled by that child. Any exception, runtime ones
    * included, is wrapped as an ExportImportException.
    */
   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try {
         element.addContent(ExportImportUtil.exportToElement("iCId",getICId()));
         element.addContent(ExportImportUtil.exportToElement("isTemplate",getIsTemplate()));
         element.addContent(ExportImportUtil.exportToElement("connectorRef",getConnectorRef()));
         element.setAttribute("name", getName());
         element.addContent(ExportImportUtil.exportToElement("description",getDescription()));
         element.addContent(ExportImportUtil.exportToElement("guid",getGuid()));
         element.addContent(ExportImportUtil.exportToElement("versionId",getVersionId()));
    // Inputproperties
    for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
    {
       ICInputProperty current = (ICInputProperty) iter.next();
       Element newElement = new Element(TAG_IC_INPUT_PROPERTY);
       current.export(newElement, exportImportContext);
       element.addContent(newElement);
    }
    // Outputproperties
    for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
    {
       ICOutputProperty current = (ICOutputProperty) iter.next();
       Element newElement = new Element(TAG_IC_OUTPUT_PROPERTY);
       current.export(newElement, exportImportContext);
       element.addContent(newElement);
    }
      } catch (Exception e) {
         throw ExportImportException.asExportImportException(e);
      }
   }
   
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try {
         // Reads the template flag, connector reference, name, description and guid; iCId and
         // versionId keep their current values. Each value goes through its setter, so overlaid
         // values that differ show as modified.
         setIsTemplate(ExportImportUtil.getBoolean(element,"isTemplate"));
         setConnectorRef(ExportImportUtil.getReference((POType) POType.Connector,ExportImportUtil.getChildElement(element,"connectorRef")));
         setName(ExportImportUtil.getString(element,"name"));
         setDescription(ExportImportUtil.getString(element,"description"));
         setGuid(ExportImportUtil.getString(element,"guid"));
               // Children are appended through addInputProperty(), so existing children stay, and
               // each imported one gets its parent link and this IC's versioning context before
               // its own overlay runs.
               for(Iterator iterator = element.getChildren(TAG_IC_INPUT_PROPERTY).iterator(); iterator.hasNext(); ) {
                  Element currentElement = (Element)iterator.next();
                  ICInputProperty current = addInputProperty();
                  current.overlay(currentElement, exportImportContext);
               }
               for(Iterator iterator = element.getChildren(TAG_IC_OUTPUT_PROPERTY).iterator(); iterator.hasNext(); ) {
                  Element currentElement = (Element)iterator.next();
                  ICOutputProperty current = addOutputProperty();
                  current.overlay(currentElement, exportImportContext);
               }
      } catch (Exception e) {
         throw ExportImportException.asExportImportException(e);
      }
   }
   
      
   /**
    * Lists each property as name(modified flag) = value, for example name(true) = Orders after
    * setName("Orders"), followed by the superclass text.
    */
   public String toString() {
      StringBuilder buf = new StringBuilder();
         buf.append("iCId(" + isPropertyModified("iCId") + ") = " + iCId);
         buf.append(", isTemplate(" + isPropertyModified("isTemplate") + ") = " + isTemplate);
         buf.append(", connectorRef(" + isPropertyModified("connectorRef") + ") = " + connectorRef);
         buf.append(", name(" + isPropertyModified("name") + ") = " + name);
         buf.append(", description(" + isPropertyModified("description") + ") = " + description);
         buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid);
         buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
         buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
         buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
         buf.append(", " + super.toString());
      return buf.toString();
   }
   
   public static final String TAG_IC_ID = "iCId";
   public static final String TAG_IS_TEMPLATE = "isTemplate";
   public static final String TAG_CONNECTOR_REF = "connectorRef";
   public static final String ATTR_NAME = "name";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   
   public static final String TAG_IC_INPUT_PROPERTY = "iCInputProperty";
   public static final String TAG_IC_OUTPUT_PROPERTY = "iCOutputProperty";
   
   public void toXML(Element root) {
      // Unlike export, every scalar here is a child element, lastModified data included, children
      // use the element names inputProperty and outputProperty, and the superclass content is
      // appended last.
      root.addContent(createElementWithContent(TAG_IC_ID, iCId));
      root.addContent(createElementWithContent(TAG_IS_TEMPLATE, isTemplate));
      root.addContent(createElementWithContent(TAG_CONNECTOR_REF, connectorRef));
      root.addContent(createElementWithContent(TAG_NAME, name));
      root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
      root.addContent(createElementWithContent(TAG_GUID, guid));
      root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      // Inputproperties
      for(Iterator iter = getInputProperties().iterator(); iter.hasNext(); )
      {
      // The element is attached to root before the child fills it, so it keeps its place in
      // document order.
      Element newElement = new Element("inputProperty");
      root.addContent(newElement);
        ICInputProperty current = (ICInputProperty) iter.next();
        current.toXML(newElement);
      }
      // Outputproperties
      for(Iterator iter = getOutputProperties().iterator(); iter.hasNext(); )
      {
      Element newElement = new Element("outputProperty");
      root.addContent(newElement);
        ICOutputProperty current = (ICOutputProperty) iter.next();
        current.toXML(newElement);
      }
      super.toXML(root);
   }
   
   /**
    * Builds a new IC through its setters, so each copied property fires a change event on the
    * copy; iCId is not copied and the GUID is regenerated, so the copy has its own identity.
    */
   public AbstractPO clonePO() throws AlraNoException {
      IC cloning = new IC();
      // Set before the child lists are filled, so it reaches only the copy itself; the cloned
      // children keep whatever context their own clonePO gives them.
      cloning.setVersioningContext(getVersioningContext());
      cloning.setIsTemplate(isTemplate);
      cloning.setConnectorRef(connectorRef);
      cloning.setName(name);
      cloning.setDescription(description);
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(versionId);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
      // Children are deep-copied with their own clonePO and linked by assigning parent directly,
      // bypassing addInputProperty, so no add events fire and no removed list is consulted.
      cloning.inputProperties = CollectionsFactory.newArrayList();
      for (Iterator iterator = getInputProperties().iterator(); iterator.hasNext(); ) {
         ICInputProperty current = (ICInputProperty)iterator.next();
         ICInputProperty currentCloning = (ICInputProperty)current.clonePO();
         currentCloning.parent = cloning;
         cloning.inputProperties.add(currentCloning);
      }
      cloning.outputProperties = CollectionsFactory.newArrayList();
      for (Iterator iterator = getOutputProperties().iterator(); iterator.hasNext(); ) {
         ICOutputProperty current = (ICOutputProperty)iterator.next();
         ICOutputProperty currentCloning = (ICOutputProperty)current.clonePO();
         currentCloning.parent = cloning;
         cloning.outputProperties.add(currentCloning);
      }
      // Only the copy itself gets record state 1; this call is not recursive, so the cloned
      // children keep the states their own clonePO set.
      cloning.setRecordState(1);
      return cloning;
   }
}
