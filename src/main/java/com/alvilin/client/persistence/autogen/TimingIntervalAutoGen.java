/*
 * Abstract persisted model of a timing interval: it holds scalar properties (id, external id,
 * start and end strings, XML text, name, description, GUID, version and last-modified data) and
 * owns an ordered list of TimingIntervalBound children. Each setter stores the value and calls
 * firePropertyChange, which records the property name in changedProperties until
 * clearLocalModificationState resets it. Most lifecycle calls (validate, versioning context,
 * dependency search, save preparation, record state, server sync) run on the superclass first and
 * then on every child bound. Bounds removed through removeTimingIntervalBound are kept in a
 * separate list until syncWithServer gives them record state 2 and drops the list. export/overlay
 * and toXML turn the object and its bounds into JDOM elements, and clonePO copies it under a fresh
 * GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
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
 * Concrete behaviour comes from the TimingInterval subclass, which several methods here cast to
 * and instantiate, so this class and the subclass must stay in step.
 */
public abstract class TimingIntervalAutoGen extends AbstractLibraryPO<POType.TimingInterval> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
   /**
    * Property names used as keys by getPropertyValue, setPropertyValue, getPropertyValidator and
    * the changed-property set; the TAG_ names below are the element names used by export and
    * overlay.
    */
   public static final String PROPERTY_TIMING_INTERVAL_ID = "timingIntervalId";
   public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
   public static final String PROPERTY_INTERVAL_START = "intervalStart";
   public static final String PROPERTY_INTERVAL_END = "intervalEnd";
   public static final String PROPERTY_XML_DATA = "xmlData";
   public static final String PROPERTY_NAME = "name";
   public static final String PROPERTY_DESCRIPTION = "description";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   public static final String TAG_TIMING_INTERVAL_ID = "timingIntervalId";
   public static final String TAG_EXTERNAL_UNIQUE_ID = "externalUniqueId";
   public static final String TAG_INTERVAL_START = "intervalStart";
   public static final String TAG_INTERVAL_END = "intervalEnd";
   public static final String TAG_XML_DATA = "xmlData";
   /**
    * Export writes the name as an attribute under ATTR_NAME, while overlay reads it through
    * TAG_NAME.
    */
   public static final String ATTR_NAME = "name";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   public static final String TAG_TIMING_INTERVAL_BOUND = "timingIntervalBound";
   protected ID<POType.TimingInterval> timingIntervalId;
   /**
    * Validator fields are transient, so after Java deserialization they are null and
    * getPropertyValidator rebuilds them on next request.
    */
   protected transient BigDecimalPropertyValidator timingIntervalIdValidator;
   protected String externalUniqueId;
   protected transient StringPropertyValidator externalUniqueIdValidator;
   protected String intervalStart;
   protected transient StringPropertyValidator intervalStartValidator;
   protected String intervalEnd;
   protected transient StringPropertyValidator intervalEndValidator;
   protected String xmlData;
   protected transient StringPropertyValidator xmlDataValidator;
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   protected String description;
   protected transient StringPropertyValidator descriptionValidator;
   /**
    * Each new instance starts with a freshly generated GUID; clonePO also gives the copy a new one
    * instead of copying this value.
    */
   protected String guid = GUID.generateGUID();
   protected transient StringPropertyValidator guidValidator;
   protected TWUUID versionId;
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   /**
    * Package-private and not a named property: it is absent from getPropertyNames,
    * getPropertyValue, toString and both XML forms, and setting it fires no change.
    */
   TWUUID versionSummaryId;
   /**
    * Lazily created by getTimingIntervalBounds and both add methods, so callers that go through
    * the getter never see null.
    */
   protected List<TimingIntervalBound> TimingIntervalBounds;
   /**
    * Bounds taken out with removeTimingIntervalBound wait here until syncWithServer marks them and
    * sets the list back to null; unlistTimingIntervalBound bypasses this list.
    */
   protected List<TimingIntervalBound> removed_TimingIntervalBounds;
   /**
    * Names of properties changed since the last clearLocalModificationState; created on first use
    * by setPropertyModified.
    */
   protected Set<String> changedProperties;

   /**
    * The generic id accessors delegate to the typed ones, so setId also fires a change event for
    * timingIntervalId.
    */
   public ID<POType.TimingInterval> getId()
   {
      return getTimingIntervalId();
   }

   public void setId(ID<POType.TimingInterval> newValue)
   {
      setTimingIntervalId(newValue);
   }

   /**
    * Errors from the superclass checks and from every child bound accumulate in the same
    * caller-supplied collection; nothing stops after the first error.
    */
   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
      if (getTimingIntervalBounds() != null)
      {
         Iterator iterator = getTimingIntervalBounds().iterator();
         while (iterator.hasNext())
         {
            TWModelObject child = (TimingIntervalBound)iterator.next();
            child.validate(validationErrors);
         }
      }
   }

   /**
    * Children share the parent's context object, so a bound added later through
    * addTimingIntervalBound() picks up whatever context the parent holds at that moment.
    */
   public void setVersioningContext(VersioningContext context)
   {
      super.setVersioningContext(context);
      if (getTimingIntervalBounds() != null)
        for (TimingIntervalBound child : getTimingIntervalBounds())
         child.setVersioningContext(context);
   }

   /**
    * The timingIntervalId is passed as the source and the empty string as the starting location,
    * so every dependency found by a child is reported against this interval.
    */
   public List<PODependency> getExternalDependencies()
   {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      internalFindDependencies(timingIntervalId,"",ret);
      return ret;
   }

   public final POType getPOType()
   {
      return POType.TimingInterval;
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
    * Each child extends the location path with its own segment, e.g. location "" and a child whose
    * id prints as "7" give "TimingIntervalBound:7/"; the interval itself adds no dependencies,
    * only its bounds do.
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {
      if (getTimingIntervalBounds() != null)
         for (TimingIntervalBound child : getTimingIntervalBounds())
         {
            String newlocation = location + "TimingIntervalBound:" + ID.toExternalString(child.getId()) + "/";
            child.internalFindDependencies(sourceId, newlocation, l);
         }
   }

   /**
    * The non-short-circuit |= makes every child apply the updates even after one has already
    * reported a change; the result is true if any child changed.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      boolean rc = false;
      if (getTimingIntervalBounds() != null)
         for (TimingIntervalBound child :  getTimingIntervalBounds())
            rc |= child.updateExternalDependencies(dependencyUpdates);
      return rc;
   }

   /**
    * Validators are built on first request and cached per property; string lengths are 64 for the
    * external id and name, 8 for start and end, 4000 for description and 128 for GUID, while XML
    * data gets no length. Names not matched here, including versionId, fall through to the
    * superclass.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals(PROPERTY_TIMING_INTERVAL_ID))
      {
         if (timingIntervalIdValidator == null)
         {
            timingIntervalIdValidator = new BigDecimalPropertyValidator();
            timingIntervalIdValidator.setPropertyName(propertyName);
            timingIntervalIdValidator.setModelObject(this);
         }
         return timingIntervalIdValidator;
      }
      if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
      {
         if (externalUniqueIdValidator == null)
         {
            externalUniqueIdValidator = new StringPropertyValidator();
            externalUniqueIdValidator.setPropertyName(propertyName);
            externalUniqueIdValidator.setModelObject(this);
            externalUniqueIdValidator.setLength(64);
         }
         return externalUniqueIdValidator;
      }
      if (propertyName.equals(PROPERTY_INTERVAL_START))
      {
         if (intervalStartValidator == null)
         {
            intervalStartValidator = new StringPropertyValidator();
            intervalStartValidator.setPropertyName(propertyName);
            intervalStartValidator.setModelObject(this);
            intervalStartValidator.setLength(8);
         }
         return intervalStartValidator;
      }
      if (propertyName.equals(PROPERTY_INTERVAL_END))
      {
         if (intervalEndValidator == null)
         {
            intervalEndValidator = new StringPropertyValidator();
            intervalEndValidator.setPropertyName(propertyName);
            intervalEndValidator.setModelObject(this);
            intervalEndValidator.setLength(8);
         }
         return intervalEndValidator;
      }
      if (propertyName.equals(PROPERTY_XML_DATA))
      {
         if (xmlDataValidator == null)
         {
            xmlDataValidator = new StringPropertyValidator();
            xmlDataValidator.setPropertyName(propertyName);
            xmlDataValidator.setModelObject(this);
         }
         return xmlDataValidator;
      }
      if (propertyName.equals(PROPERTY_NAME))
      {
         if (nameValidator == null)
         {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      if (propertyName.equals(PROPERTY_DESCRIPTION))
      {
         if (descriptionValidator == null)
         {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
            descriptionValidator.setLength(4000);
         }
         return descriptionValidator;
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

   /**
    * The superclass result must be mutable because the 11 property names of this class are
    * appended to it in place.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_TIMING_INTERVAL_ID);
      result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
      result.add(PROPERTY_INTERVAL_START);
      result.add(PROPERTY_INTERVAL_END);
      result.add(PROPERTY_XML_DATA);
      result.add(PROPERTY_NAME);
      result.add(PROPERTY_DESCRIPTION);
      result.add(PROPERTY_GUID);
      result.add(PROPERTY_VERSION_ID);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
      return result;
   }

   /**
    * Returns the raw fields, not the getters, so a subclass override of a getter does not affect
    * this lookup; unknown names go to the superclass.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals(PROPERTY_TIMING_INTERVAL_ID))
         return timingIntervalId;
      if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
         return externalUniqueId;
      if (propertyName.equals(PROPERTY_INTERVAL_START))
         return intervalStart;
      if (propertyName.equals(PROPERTY_INTERVAL_END))
         return intervalEnd;
      if (propertyName.equals(PROPERTY_XML_DATA))
         return xmlData;
      if (propertyName.equals(PROPERTY_NAME))
         return name;
      if (propertyName.equals(PROPERTY_DESCRIPTION))
         return description;
      if (propertyName.equals(PROPERTY_GUID))
         return guid;
      if (propertyName.equals(PROPERTY_VERSION_ID))
         return versionId;
      if (propertyName.equals(PROPERTY_LAST_MODIFIED))
         return lastModified;
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
         return lastModifiedByUserId;
      return super.getPropertyValue(propertyName);
   }

   /**
    * Each matched name is routed through its setter, so change tracking and events still happen; a
    * value of the wrong type fails with ClassCastException from the cast. Returns true for every
    * name handled here, otherwise whatever the superclass returns.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_TIMING_INTERVAL_ID))
      {
         setTimingIntervalId((ID)propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
      {
         setExternalUniqueId((String)propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_INTERVAL_START))
      {
         setIntervalStart((String)propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_INTERVAL_END))
      {
         setIntervalEnd((String)propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_XML_DATA))
      {
         setXmlData((String)propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_NAME))
      {
         setName((String)propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_DESCRIPTION))
      {
         setDescription((String)propertyValue);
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
         setLastModifiedByUserId((ID)propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * True as soon as the superclass or any single bound reports a local change; the first modified
    * bound ends the scan.
    */
   public boolean isLocallyModified()
   {
      if (super.isLocallyModified())
      {
         return true;
      }
      for(TimingIntervalBound current : getTimingIntervalBounds())
      {
         if (current.isLocallyModified())
         {
         return true;
      }
      }
      return false;
   }

   /**
    * The interval is prepared before its bounds, so superclass work happens before any child sees
    * prepareSave.
    */
   public void prepareSave()
   {
      super.prepareSave();
      for(TimingIntervalBound current : getTimingIntervalBounds())
      {
         current.prepareSave();
      }
   }

   /**
    * Replacing changedProperties with a new empty set makes isPropertyModified false for every
    * property until the next setter call.
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      for(TimingIntervalBound current : getTimingIntervalBounds())
      {
         current.clearLocalModificationState();
      }
      this.changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is notified on every call, but a property is only marked modified when the
    * values differ; because equality is only tested when both are non-null, a null-to-null
    * assignment still marks it. Example: setIntervalStart("0800") over "0800" leaves the flag
    * alone, while null over "0800" sets it.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);
      if (oldValue != null && newValue != null)
      {
         if (oldValue.equals(newValue))
         {
            return;
         }
      }
      setPropertyModified(propName, true);
   }

   /**
    * Passing false removes the name, so a caller can unmark a single property without clearing the
    * rest.
    */
   protected void setPropertyModified(String property, boolean modified)
   {
      if (changedProperties == null)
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
      return changedProperties != null && changedProperties.contains(property);
   }

   /**
    * The superclass state is set first and then pushed down to every bound, so each bound also
    * passes it on to its own descendants.
    */
   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
      if (getTimingIntervalBounds() != null)
      {
         for (Iterator iterator = getTimingIntervalBounds().iterator(); iterator.hasNext(); )
         {
            AbstractPO po = (TimingIntervalBound)iterator.next();
            po.setRecordStateRecursively(newState);
         }
      }
   }

   @SuppressWarnings("unchecked")
   public void syncWithServer(Map updates)
   {
      super.syncWithServer(updates);
      for(TimingIntervalBound current : getTimingIntervalBounds())
      {
         current.syncWithServer(updates);
      }
      if (this.removed_TimingIntervalBounds !=  null)
      {
         for(TimingIntervalBound current : this.removed_TimingIntervalBounds)
         {
            current.setRecordState(2);
      }
         this.removed_TimingIntervalBounds = null;
      }
   }

   /**
    * The typed setters below share one pattern: keep the old value, store the new one, then call
    * firePropertyChange so listeners and changedProperties see both values.
    */
   public ID<POType.TimingInterval> getTimingIntervalId()
   {
      return timingIntervalId;
   }

   public void setTimingIntervalId(ID<POType.TimingInterval> newValue)
   {
      ID oldValue = this.timingIntervalId;
      this.timingIntervalId = newValue;
      firePropertyChange(PROPERTY_TIMING_INTERVAL_ID, oldValue, newValue);
   }

   public String getExternalUniqueId()
   {
      return externalUniqueId;
   }

   public void setExternalUniqueId(String newValue)
   {
      String oldValue = this.externalUniqueId;
      this.externalUniqueId = newValue;
      firePropertyChange(PROPERTY_EXTERNAL_UNIQUE_ID, oldValue, newValue);
   }

   public String getIntervalStart()
   {
      return intervalStart;
   }

   public void setIntervalStart(String newValue)
   {
      String oldValue = this.intervalStart;
      this.intervalStart = newValue;
      firePropertyChange(PROPERTY_INTERVAL_START, oldValue, newValue);
   }

   public String getIntervalEnd()
   {
      return intervalEnd;
   }

   public void setIntervalEnd(String newValue)
   {
      String oldValue = this.intervalEnd;
      this.intervalEnd = newValue;
      firePropertyChange(PROPERTY_INTERVAL_END, oldValue, newValue);
   }

   public String getXmlData()
   {
      return xmlData;
   }

   public void setXmlData(String newValue)
   {
      String oldValue = this.xmlData;
      this.xmlData = newValue;
      firePropertyChange(PROPERTY_XML_DATA, oldValue, newValue);
   }

   public String getName()
   {
      return name;
   }

   public void setName(String newValue)
   {
      // The superclass receives the name before this class stores its own copy, so both hold the
      // same value after the call.
      super.setName(newValue);
      String oldValue = this.name;
      this.name = newValue;
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String newValue)
   {
      String oldValue = this.description;
      this.description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }

   public String getGuid()
   {
      return guid;
   }

   public void setGuid(String newValue)
   {
      String oldValue = this.guid;
      this.guid = newValue;
      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }

   public TWUUID getVersionId()
   {
      return versionId;
   }

   public void setVersionId(TWUUID newValue)
   {
      TWUUID oldValue = this.versionId;
      this.versionId = newValue;
      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }

   public Timestamp getLastModified()
   {
      return lastModified;
   }

   public void setLastModified(Timestamp newValue)
   {
      Timestamp oldValue = this.lastModified;
      this.lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }

   public ID<POType.User> getLastModifiedByUserId()
   {
      return lastModifiedByUserId;
   }

   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID oldValue = this.lastModifiedByUserId;
      this.lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }

   /**
    * Creates an empty list on first access, so code iterating over the result runs zero times
    * rather than failing on a fresh object.
    */
   public List<TimingIntervalBound> getTimingIntervalBounds()
   {
      if (TimingIntervalBounds == null)
      {
         this.TimingIntervalBounds = CollectionsFactory.newArrayList();
      }
      return this.TimingIntervalBounds;
   }

   /**
    * Unlike the live list, this can return null when nothing has been removed since the last sync.
    */
   public List<TimingIntervalBound> getRemovedTimingIntervalBounds()
   {
      return removed_TimingIntervalBounds;
   }

   /**
    * Builds a bound already tied to this interval, gives it the interval's current versioning
    * context and fires an add event; overlay uses this to rebuild children from XML.
    */
   public TimingIntervalBound addTimingIntervalBound()
   {
      TimingIntervalBound result = new TimingIntervalBound((TimingInterval)this);
      if (TimingIntervalBounds == null)
      {
         this.TimingIntervalBounds = CollectionsFactory.newArrayList();
      }
      this.TimingIntervalBounds.add(result);
      result.setParent((TimingInterval)this);
      result.setVersioningContext(((TimingInterval)this).getVersioningContext());
      fireObjectAdded(result);
      return result;
   }

   /**
    * Re-adding a bound that is still in the removed list takes it out of that list and sets state
    * 3, so the next sync will not mark it; a bound in state 2 is reset to 1 together with its
    * descendants. The versioning context is not copied here, unlike the no-argument version.
    */
   public TimingIntervalBound addTimingIntervalBound(TimingIntervalBound result)
   {
      if (TimingIntervalBounds == null)
      {
         this.TimingIntervalBounds = CollectionsFactory.newArrayList();
      }
      if (removed_TimingIntervalBounds != null)
      {
         if (removed_TimingIntervalBounds.remove(result))
         {
            result.setRecordState(3);
         }
      }
      if (result.getRecordState() == 2)
      {
         result.setRecordStateRecursively(1);
      }
      this.TimingIntervalBounds.add(result);
      result.setParent((TimingInterval)this);
      fireObjectAdded(result);
      return result;
   }

   /**
    * Removes the bound and fires the event without recording it in the removed list, so
    * syncWithServer will not change its record state.
    */
   public void unlistTimingIntervalBound(TimingIntervalBound obj)
   {
      if (this.TimingIntervalBounds != null)
      {
         this.TimingIntervalBounds.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   /**
    * Nothing happens while the live list is still null; otherwise the bound is moved to the
    * removed list, created on demand, and an event is fired.
    */
   public void removeTimingIntervalBound(TimingIntervalBound obj)
   {
      if (this.TimingIntervalBounds != null)
      {
         this.TimingIntervalBounds.remove(obj);
         if (removed_TimingIntervalBounds == null)
            removed_TimingIntervalBounds = new ArrayList<TimingIntervalBound>();
         removed_TimingIntervalBounds.add(obj);
         fireObjectRemoved(obj);
      }
   }

   /**
    * Writes the id, external id, start, end, description, GUID and version as child elements and
    * the name as an attribute; XML data and the last-modified fields are not exported. Each bound
    * gets its own child element, filled by the bound's own export.
    */
   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         element.addContent(ExportImportUtil.exportToElement(TAG_TIMING_INTERVAL_ID, getTimingIntervalId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_EXTERNAL_UNIQUE_ID, getExternalUniqueId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_INTERVAL_START, getIntervalStart()));
         element.addContent(ExportImportUtil.exportToElement(TAG_INTERVAL_END, getIntervalEnd()));
         element.setAttribute(ATTR_NAME, getName());
         element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
         for(TimingIntervalBound current : getTimingIntervalBounds())
         {
            Element newElement = new Element(TAG_TIMING_INTERVAL_BOUND);
            current.export(newElement, exportImportContext);
            element.addContent(newElement);
      }
   }
      catch (Exception e)
      {
         // Any failure, including one from a child export, is rethrown as an
         // ExportImportException, so callers only need to handle that type.
         throw ExportImportException.asExportImportException(e);
}
   }

   /**
    * Reads back external id, start, end, name, description and GUID through the setters, so each
    * counts as a change; the id and version are not read. Bounds from the element are appended to
    * any bounds already present, not substituted for them.
    */
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         setExternalUniqueId(ExportImportUtil.getString(element, TAG_EXTERNAL_UNIQUE_ID));
         setIntervalStart(ExportImportUtil.getString(element, TAG_INTERVAL_START));
         setIntervalEnd(ExportImportUtil.getString(element, TAG_INTERVAL_END));
         setName(ExportImportUtil.getString(element, TAG_NAME));
         setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
         setGuid(ExportImportUtil.getString(element, TAG_GUID));
         for ( Object currentElementObject : element.getChildren(TAG_TIMING_INTERVAL_BOUND))
         {
            Element currentElement = (Element)currentElementObject;
            // Using the no-argument add ties the new bound to this interval and its versioning
            // context before the bound reads its own element.
            TimingIntervalBound current = addTimingIntervalBound();
            current.overlay(currentElement, exportImportContext);
      }
   }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
}
   }

   /**
    * Each field is printed with its modified flag in parentheses, e.g. "intervalStart(true) =
    * 0800", followed by the superclass text.
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append("timingIntervalId(" + isPropertyModified(PROPERTY_TIMING_INTERVAL_ID) + ") = " + timingIntervalId);
      buf.append(", externalUniqueId(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
      buf.append(", intervalStart(" + isPropertyModified(PROPERTY_INTERVAL_START) + ") = " + intervalStart);
      buf.append(", intervalEnd(" + isPropertyModified(PROPERTY_INTERVAL_END) + ") = " + intervalEnd);
      buf.append(", xmlData(" + isPropertyModified(PROPERTY_XML_DATA) + ") = " + xmlData);
      buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
      buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
      buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
      buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
      buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
      buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Unlike export, this writes every property as a child element named after its property key,
    * including XML data and last-modified fields; bounds go under "TimingIntervalBound" elements,
    * which differ in case from the export tag, and superclass content comes last.
    */
   public void toXML(Element root)
   {
      root.addContent(createElementWithContent(PROPERTY_TIMING_INTERVAL_ID, timingIntervalId));
      root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
      root.addContent(createElementWithContent(PROPERTY_INTERVAL_START, intervalStart));
      root.addContent(createElementWithContent(PROPERTY_INTERVAL_END, intervalEnd));
      root.addContent(createElementWithContent(PROPERTY_XML_DATA, xmlData));
      root.addContent(createElementWithContent(PROPERTY_NAME, name));
      root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
      root.addContent(createElementWithContent(PROPERTY_GUID, guid));
      root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
      for (TimingIntervalBound current : getTimingIntervalBounds())
      {
         Element newElement = new Element("TimingIntervalBound");
         // The child element is attached to the root before the bound fills it, so the bound
         // writes straight into the final tree.
         root.addContent(newElement);
         current.toXML(newElement);
      }
      super.toXML(root);
   }

   /**
    * The copy receives the versioning context first and then every field except the id through its
    * setters, and a new GUID instead of this one; each bound is cloned through its own clonePO and
    * attached to the copy by setting its parent field directly.
    */
   public AbstractPO clonePO() throws AlraNoException
   {
      TimingInterval cloning = new TimingInterval();
      cloning.setVersioningContext(getVersioningContext());
      cloning.setExternalUniqueId(externalUniqueId);
      cloning.setIntervalStart(intervalStart);
      cloning.setIntervalEnd(intervalEnd);
      cloning.setXmlData(xmlData);
      cloning.setName(name);
      cloning.setDescription(description);
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(versionId);
      cloning.setLastModified(lastModified);
      cloning.setLastModifiedByUserId(lastModifiedByUserId);
      cloning.TimingIntervalBounds = CollectionsFactory.newArrayList();
      for (TimingIntervalBound current : getTimingIntervalBounds())
      {
         TimingIntervalBound currentCloning = (TimingIntervalBound) current.clonePO();
         currentCloning.parent = cloning;
         cloning.TimingIntervalBounds.add(currentCloning);

      }
      // Record state is set after all setters and child cloning have run, as the last step before
      // returning.
      cloning.setRecordState(1);
      return cloning;
   }
}
