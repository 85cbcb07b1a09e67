/*
 * Holds a persisted sync queue record with an identifier and a description, reachable both through
 * typed getters and setters and through string-keyed property access used by generic code. Every
 * setter routes through firePropertyChange, which notifies the base class and records the property
 * name in changedProperties. clearLocalModificationState empties that set again. Validators are
 * built lazily per property and cached in transient fields. The record reports no outgoing
 * dependencies, and clonePO builds a copy without the identifier.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.SyncQueue;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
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

public abstract class SyncQueueAutoGen extends AbstractPO<POType.SyncQueue> implements Serializable, DescribedPO, UnversionedPO {
   
   public final static String PROPERTY_SYNC_QUEUE_ID = "syncQueueId";

   public final static String PROPERTY_DESCRIPTION = "description";

   protected ID<POType.SyncQueue> syncQueueId;
   /**
    * Validator fields are transient, so after deserialization they are null and
    * getPropertyValidator rebuilds them on first request.
    */
   protected transient BigDecimalPropertyValidator syncQueueIdValidator;

   protected String description;
   protected transient StringPropertyValidator descriptionValidator;

   /**
    * Names of properties set since the last clearLocalModificationState; null until the first
    * change or clear, which isPropertyModified treats as nothing modified.
    */
   protected Set<String> changedProperties;

   @Override
   public ID<POType.SyncQueue> getId() {
      return getSyncQueueId();
   }

   public void setId(ID<POType.SyncQueue> newValue) {
      setSyncQueueId(newValue);
   }

   public void validate(Collection<ValidationError> validationErrors) {
      super.validate(validationErrors);
   }

   public void setVersioningContext(VersioningContext context) {
      super.setVersioningContext(context);
   }

   /**
    * internalFindDependencies in this class adds nothing, so the list returned here is empty.
    */
   public List<PODependency> getExternalDependencies() {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      internalFindDependencies(syncQueueId, "", ret);
      return ret;
   }

   public final POType getPOType() {
      return POType.SyncQueue;
   }

   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {

   }

   /**
    * Returns false for any map without reading it, so no reference held here is rewritten by this
    * method.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      return false;
   }

   /**
    * Creates each validator on first request and returns the same instance afterwards; names other
    * than the two declared here go to the superclass, and a null name throws NullPointerException
    * from equals.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName) {
      if (propertyName.equals(PROPERTY_SYNC_QUEUE_ID)) {
         if (syncQueueIdValidator == null) {
            syncQueueIdValidator = new BigDecimalPropertyValidator();
            syncQueueIdValidator.setPropertyName(propertyName);
            syncQueueIdValidator.setModelObject(this);
         }
         return syncQueueIdValidator;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         if (descriptionValidator == null) {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
            // Configures the string validator for the description with a length of 450.
            descriptionValidator.setLength(450);
         }
         return descriptionValidator;
      } else {
         return super.getPropertyValidator(propertyName);
      }
   }

   public Collection<String> getPropertyNames() {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_SYNC_QUEUE_ID);
      result.add(PROPERTY_DESCRIPTION);
      return result;
   }

   public Object getPropertyValue(String propertyName) {
      if (propertyName.equals(PROPERTY_SYNC_QUEUE_ID)) {
         return syncQueueId;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         return description;
      } else {
         return super.getPropertyValue(propertyName);
      }
   }

   /**
    * Returns true for its own two names; the value is cast first, so a wrong type throws
    * ClassCastException before the field changes.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if (propertyName.equals(PROPERTY_SYNC_QUEUE_ID)) {
         setSyncQueueId((ID) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         setDescription((String) propertyValue);
         return true;
      } else {
         return super.setPropertyValue(propertyName, propertyValue);
      }
   }

   public void clearLocalModificationState() {
      super.clearLocalModificationState();
      // Installs a fresh empty set, so every property of this class reads as unmodified
      // afterwards.
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is notified on every call; only the modification mark is skipped, and only
    * when both values are non-null and equal. Setting "Inbox" over "Inbox" leaves the mark
    * unchanged, while setting null over null still marks the property modified.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
      super.firePropertyChange(propName, oldValue, newValue);
      if (oldValue != null && newValue != null && oldValue.equals(newValue))
         return;
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set lazily so it works before any clear; passing false removes the name.
    */
   protected void setPropertyModified(String property, boolean modified) {
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      } else {
         changedProperties.remove(property);
      }
   }

   public boolean isPropertyModified(String property) {
      return (changedProperties != null && changedProperties.contains(property));
   }

   public void setRecordStateRecursively(int newState) {
      super.setRecordStateRecursively(newState);
   }

   public ID<POType.SyncQueue> getSyncQueueId() {
      return syncQueueId;
   }

   public void setSyncQueueId(ID<POType.SyncQueue> newValue) {
      ID oldValue = syncQueueId;
      syncQueueId = newValue;
      firePropertyChange(PROPERTY_SYNC_QUEUE_ID, oldValue, newValue);
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String newValue) {
      String oldValue = description;
      description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }

   public String toString() {
      StringBuilder buf = new StringBuilder();
      // Each entry shows the property name, its modified flag and its value, e.g.
      // description(true) = Inbox, followed by the superclass text.
      buf.append(PROPERTY_SYNC_QUEUE_ID + "(" + isPropertyModified(PROPERTY_SYNC_QUEUE_ID) + ") = " + syncQueueId);
      buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   public void toXML(Element root) {
      // This class's elements are added before the superclass's, so they come first under root.
      root.addContent(createElementWithContent(PROPERTY_SYNC_QUEUE_ID, syncQueueId));
      root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
      super.toXML(root);
   }

   public AbstractPO clonePO() throws AlraNoException {
      // Copies the versioning context and description but not syncQueueId, so the copy has no
      // identifier until one is assigned; the record state is set last, after the setters have
      // run.
      SyncQueue cloning = new SyncQueue();
      cloning.setVersioningContext(getVersioningContext());
      cloning.setDescription(description);
      cloning.setRecordState(1);
      return cloning;
   }
}
