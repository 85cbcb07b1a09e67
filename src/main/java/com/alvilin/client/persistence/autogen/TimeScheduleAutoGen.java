/*
 * Abstract persistent object for a time schedule with three properties: an id, a name and a flag
 * for excluding holidays. The properties can be reached through typed getters and setters, or
 * through string-keyed dispatch (getPropertyValue, setPropertyValue, getPropertyValidator), which
 * matches the property names and passes any other name to the superclass. Each of the three
 * setters calls firePropertyChange. That method notifies the superclass and records the property
 * name in changedProperties, which clearLocalModificationState resets. toString, toXML and clonePO
 * read the same three fields.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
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

public abstract class TimeScheduleAutoGen extends AbstractRootPO<POType.TimeSchedule>
      implements Serializable, NamedPO, UnversionedPO
{
   /** used to identify the scheduleId property to the validator */
   public static final String PROPERTY_SCHEDULE_ID = "scheduleId";
   
   /** used to identify the name property to the validator */
   public static final String PROPERTY_NAME = "name";
   
   /** used to identify the excludeHoliday property to the validator */
   public static final String PROPERTY_EXCLUDE_HOLIDAY = "excludeHoliday";
   
   /** The id property */
   protected ID<POType.TimeSchedule> scheduleId;
   
   /** A cached instance of the property validator for scheduleId */
   protected transient BigDecimalPropertyValidator scheduleIdValidator;
   
   /** The NamedPO implementation of the Name field. */
   protected String name;
   
   /** A cached instance of the property validator for name */
   protected transient StringPropertyValidator nameValidator;
   
   /** True if holidays should be excluded. */
   protected boolean excludeHoliday;
   
   /** A cached instance of the property validator for excludeHoliday */
   protected transient BooleanPropertyValidator excludeHolidayValidator;
   
   /** Contains the property names that have been altered. */
   protected Set<String> changedProperties;   
   
   /** {@inheritDoc} */
   public ID<POType.TimeSchedule> getId()
   {
      // The generic id accessors delegate to the scheduleId accessors, so changing the id through
      // setId goes through the same change tracking as setScheduleId.
      return getScheduleId();
   }
   
   /** {@inheritDoc} */
   public void setId(ID<POType.TimeSchedule> newValue)
   {
      setScheduleId(newValue);
   }
   
   /** {@inheritDoc} */
   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
   }
   
   /** {@inheritDoc} */
   public void setVersioningContext(VersioningContext context)
   {
      super.setVersioningContext(context);
   }
   
   /** {@inheritDoc} */
   public List<PODependency> getExternalDependencies()
   {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      // internalFindDependencies has an empty body in this class, so the list returned here stays
      // empty unless a subclass overrides that method.
      internalFindDependencies(scheduleId, "", ret);
      return ret;
   }
   
   /** {@inheritDoc} */
   public final POType getPOType()
   {
      return (POType) POType.TimeSchedule;
   }
   
   /** {@inheritDoc} */
   public  void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {  
   }
   
   /** {@inheritDoc} */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      // Returns false because this class holds no references for the map to remap.
      return false;
   }
   
   /** {@inheritDoc} */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      // Calls equals on propertyName, so a null name throws NullPointerException. The literals
      // here match the PROPERTY_ constants declared above.
      if (propertyName.equals("scheduleId"))
      {
         // Each validator is built once per instance and then cached. The cache fields are
         // transient, so after deserialization they are null and get rebuilt here on first use.
         if (scheduleIdValidator == null)
         {
            scheduleIdValidator = new BigDecimalPropertyValidator();
            scheduleIdValidator.setPropertyName(propertyName);
            scheduleIdValidator.setModelObject(this);
         }
         return scheduleIdValidator;
      }
      else if (propertyName.equals("name"))
      {
         if (nameValidator == null)
         {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            // Only the name validator is given a length limit: 64.
            nameValidator.setLength(64);
         }
         return nameValidator;
      }
      else if (propertyName.equals("excludeHoliday"))
      {
         if (excludeHolidayValidator == null)
         {
            excludeHolidayValidator = new BooleanPropertyValidator();
            excludeHolidayValidator.setPropertyName(propertyName);
            excludeHolidayValidator.setModelObject(this);
         }
         return excludeHolidayValidator;
      }
      // Names other than the three handled here fall through to the superclass.
      return super.getPropertyValidator(propertyName);
      
   }
   
   /** {@inheritDoc} */
   public Collection<String> getPropertyNames()
   {
      // Adds to the collection the superclass returns rather than building a new one, so the
      // superclass names come first, followed by these three.
      Collection<String> result = super.getPropertyNames();
      result.add("scheduleId");
      result.add("name");
      result.add("excludeHoliday");
      return result;
   }
   
   /** {@inheritDoc} */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals("scheduleId"))
      {
         return scheduleId;
      }
      else if (propertyName.equals("name"))
      {
         return name;
      }
      else if (propertyName.equals("excludeHoliday"))
      {
         // Boxes the primitive flag so callers always receive an Object.
         return excludeHoliday ? Boolean.TRUE : Boolean.FALSE;
      }
      return super.getPropertyValue(propertyName);
   }
   
   /** {@inheritDoc} */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals("scheduleId"))
      {
         // The casts are unchecked, so a value of the wrong type throws ClassCastException. Each
         // handled name reports success by returning true.
         setScheduleId((ID) propertyValue);
         return true;
      }
      else if (propertyName.equals("name"))
      {
         setName((String) propertyValue);
         return true;
      }
      else if (propertyName.equals("excludeHoliday"))
      {
         // Passing a null Boolean for this property throws NullPointerException when it is unboxed
         // for the primitive setter.
         setExcludeHoliday((Boolean) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }
   
   /** {@inheritDoc} */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      // Replaces the set with a new empty one, so afterwards isPropertyModified returns false for
      // every property.
      changedProperties = CollectionsFactory.newHashSet();
   }
   
   /** {@inheritDoc} */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);
      // The superclass is notified before this check, whether or not the value changed. A change
      // is left unrecorded only when both values are non-null and equal. For example, setting name
      // "A" over "A" is not recorded, but setting null over null is recorded as a modification.
      if ((oldValue != null) && (newValue != null) && (oldValue.equals(newValue)))
      {
         return;
      }
      setPropertyModified(propName, true);
   }
   
   /** Records modification of the given property. */
   protected void setPropertyModified(String property, boolean modified)
   {
      // The set may still be null if clearLocalModificationState has not run, so it is created
      // here on first use.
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
      // A null set means no property has been recorded as modified.
      return (changedProperties != null) && (changedProperties.contains(property));
   }
   
   /** {@inheritDoc} */
   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
   }
   
   
   /** Returns the id property */
   public ID<POType.TimeSchedule> getScheduleId()
   {
      return scheduleId;
   }
   
   /** Sets the id property */
   public void setScheduleId(ID<POType.TimeSchedule> newValue)
   {
      ID oldValue = scheduleId;
      scheduleId = newValue;
      firePropertyChange("scheduleId", oldValue, newValue);
   }
   
   /** Returns the NamedPO implementation of the Name field. */
   public String getName()
   {
      return name;
   }
   
   /** Sets the NamedPO implementation of the Name field. */
   public void setName(String newValue)
   {
      // The superclass receives the name before the local field is updated and the change is
      // fired.
      super.setName(newValue);
      String oldValue = name;
      name = newValue;
      firePropertyChange("name", oldValue, newValue);
   }
   
   /** Returns true if holidays should be excluded. */
   public boolean getExcludeHoliday()
   {
      return excludeHoliday;
   }
   
   /** Sets whether holidays should be excluded. */
   public void setExcludeHoliday(boolean newValue)
   {
      // Both values are autoboxed so the equality check in firePropertyChange compares Boolean
      // objects. For example, setting false over false is not recorded as a change.
      Boolean oldValue = excludeHoliday;
      excludeHoliday = newValue;
      firePropertyChange("excludeHoliday", oldValue, excludeHoliday);
   }
   
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      
      // Each entry has the form name(modifiedFlag) = value, for example "name(true) = Weekdays".
      // The superclass text follows the three entries.
      buf.append("scheduleId" + "(" + isPropertyModified("scheduleId") + ") = " + scheduleId);
      
      buf.append(", " + "name" + "(" + isPropertyModified("name") + ") = " + name);
      
      buf.append(", " + "excludeHoliday" + "(" + isPropertyModified("excludeHoliday") + ") = " + excludeHoliday);
      
      buf.append(", " + super.toString());
      return buf.toString();
   }
   
   /** {@inheritDoc} */
   public void toXML(Element root)
   {
      // Child elements are added in the order scheduleId, name, excludeHoliday, and then the
      // superclass content is appended.
      root.addContent(createElementWithContent("scheduleId", scheduleId));
      root.addContent(createElementWithContent("name", name));
      root.addContent(createElementWithContent("excludeHoliday", excludeHoliday));
      super.toXML(root);
   }
   
   public AbstractPO clonePO() throws AlraNoException
   {
      // The copy takes the versioning context, the name and the holiday flag, but not scheduleId.
      // The values are assigned through the clone's setters, so they pass through its change
      // tracking.
      TimeSchedule cloning = new TimeSchedule();
      cloning.setVersioningContext(getVersioningContext());
      cloning.setName(name);
      cloning.setExcludeHoliday(excludeHoliday);
      cloning.setRecordState(1);
      return cloning;
   }
   
}
