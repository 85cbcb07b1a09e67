/*
 * Holds the settings of one SLA trigger as a model object: an occurrence type code, a time window
 * made of a unit code, a count and a rolling flag, and numeric thresholds (a value, a percentage,
 * and A and B occurrence counts). Each setter fires a property change with the old and new value.
 * getPropertyNames and getPropertyValue expose the same eight fields by name, on top of whatever
 * the superclass reports. toXML writes every field as an attribute of the given element, and
 * fromXML builds a new trigger from those attributes, so the two must use matching attribute
 * names.
 */
package com.alvilin.data.sla;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SLATrigger extends TWModelObjectImpl implements Cloneable
{
   /**
    * Names used for change events and for lookups in getPropertyValue; the TAG_ names below hold
    * the same strings, which is what lets toXML write with one set and fromXML read with the
    * other.
    */
   public static final String PROPERTY_OCCURRENCE_TYPE = "occurrenceType";
   public static final String PROPERTY_TIME_UNIT = "timeUnit";
   public static final String PROPERTY_ROLLING_TIME = "rollingTime";
   public static final String PROPERTY_VALUE = "value";
   public static final String PROPERTY_PERCENTAGE = "percentage";
   public static final String PROPERTY_OCCURRENCE_A_COUNT = "occurrenceACount";
   public static final String PROPERTY_OCCURRENCE_B_COUNT = "occurrenceBCount";
   public static final String PROPERTY_TIME_COUNT = "timeCount";

   public static final String TAG_OCCURRENCE_TYPE = "occurrenceType";
   public static final String TAG_TIME_UNIT = "timeUnit";
   public static final String TAG_ROLLING_TIME = "rollingTime";
   public static final String TAG_VALUE = "value";
   public static final String TAG_PERCENTAGE = "percentage";
   public static final String TAG_OCCURRENCE_A_COUNT = "occurrenceACount";
   public static final String TAG_OCCURRENCE_B_COUNT = "occurrenceBCount";
   public static final String TAG_TIME_COUNT = "timeCount";

   /**
    * Occurrence type codes stored in occurrenceType; they are written to XML as their decimal
    * text, so OCCURRENCE_A_OVER_TIME appears as "3".
    */
   public static final Integer OCCURRENCE_ANY = Integer.valueOf(1);
   public static final Integer OCCURRENCE_A_OF_B = Integer.valueOf(2);
   public static final Integer OCCURRENCE_A_OVER_TIME = Integer.valueOf(3);
   public static final Integer OCCURRENCE_PERCENT_OVER_TIME = Integer.valueOf(4);
   public static final Integer OCCURRENCE_PERCENT_MORE_OVER_TIME = Integer.valueOf(5);
   public static final Integer OCCURRENCE_PERCENT_LESS_OVER_TIME = Integer.valueOf(6);

   /**
    * Time unit codes stored in timeUnit; the defaults pair UNIT_DAYS with a timeCount of 1.
    */
   public static final Integer UNIT_YEARS = Integer.valueOf(1);
   public static final Integer UNIT_MONTHS = Integer.valueOf(2);
   public static final Integer UNIT_WEEKS = Integer.valueOf(3);
   public static final Integer UNIT_DAYS = Integer.valueOf(4);
   public static final Integer UNIT_HOURS = Integer.valueOf(5);

   /**
    * Defaults a new trigger starts with; fromXML overwrites every one of them, while a plain
    * constructor keeps them.
    */
   private Integer occurrenceType = OCCURRENCE_ANY;
   private Integer timeUnit = UNIT_DAYS;
   private Boolean rollingTime = Boolean.TRUE;

   /**
    * BigDecimal keeps the scale of parsed text, so a value read as "10.0" is written back as
    * "10.0", not "10".
    */
   private BigDecimal value = BigDecimal.valueOf(1000);
   private BigDecimal percentage = BigDecimal.valueOf(10);
   private BigDecimal occurrenceACount = BigDecimal.valueOf(10);
   private BigDecimal occurrenceBCount = BigDecimal.valueOf(25);
   private Integer timeCount = Integer.valueOf(1);

   /**
    * Shallow copy; every field here holds an immutable Integer, BigDecimal or Boolean, so the copy
    * and the original only diverge when a setter replaces a field.
    */
   public SLATrigger clone()
      throws CloneNotSupportedException
   {
      return (SLATrigger) super.clone();
   }

   public Collection<String> getPropertyNames()
   {
      // Adds to the collection the superclass returns, so the trigger names follow the inherited
      // ones.
      Collection<String> rc = super.getPropertyNames();
      rc.add(PROPERTY_OCCURRENCE_TYPE);
      rc.add(PROPERTY_OCCURRENCE_A_COUNT);
      rc.add(PROPERTY_OCCURRENCE_B_COUNT);
      rc.add(PROPERTY_PERCENTAGE);
      rc.add(PROPERTY_VALUE);
      rc.add(PROPERTY_ROLLING_TIME);
      rc.add(PROPERTY_TIME_UNIT);
      rc.add(PROPERTY_TIME_COUNT);
      return rc;
   }

   /**
    * Checks the eight trigger names in turn and hands any other name to the superclass; a null
    * name throws NullPointerException at the first equals call.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals(PROPERTY_OCCURRENCE_TYPE)) {
         return occurrenceType;
      }
      else if (propertyName.equals(PROPERTY_OCCURRENCE_A_COUNT)) {
         return occurrenceACount;
      }
      else if (propertyName.equals(PROPERTY_OCCURRENCE_B_COUNT)) {
         return occurrenceBCount;
      }
      else if (propertyName.equals(PROPERTY_PERCENTAGE)) {
         return percentage;
      }
      else if (propertyName.equals(PROPERTY_VALUE)) {
         return value;
      }
      else if (propertyName.equals(PROPERTY_ROLLING_TIME)) {
         return rollingTime;
      }
      else if (propertyName.equals(PROPERTY_TIME_UNIT)) {
         return timeUnit;
      }
      else if (propertyName.equals(PROPERTY_TIME_COUNT)) {
         return timeCount;
      }
      return super.getPropertyValue(propertyName);
   }

   /**
    * Like every setter here, it stores the new value before firing, so listeners that read the
    * getter see the new value; no check is made against the OCCURRENCE_ codes.
    */
   public void setOccurrenceType(Integer value)
   {
      Integer oldValue = occurrenceType;
      occurrenceType = value;
      firePropertyChange(PROPERTY_OCCURRENCE_TYPE, oldValue, value);
   }

   public Integer getOccurrenceType()
   {
      return occurrenceType;
   }

   public Integer getTimeUnit()
   {
      return timeUnit;
   }

   public void setTimeUnit(Integer value)
   {
      Integer oldValue = timeUnit;
      timeUnit = value;
      firePropertyChange(PROPERTY_TIME_UNIT, oldValue, value);
   }

   public Integer getTimeCount()
   {
      return timeCount;
   }

   public void setTimeCount(Integer value)
   {
      Integer oldValue = timeCount;
      timeCount = value;
      firePropertyChange(PROPERTY_TIME_COUNT, oldValue, value);
   }

   public Boolean getRollingTime()
   {
      return rollingTime;
   }

   public void setRollingTime(Boolean value)
   {
      Boolean oldValue = rollingTime;
      rollingTime = value;
      firePropertyChange(PROPERTY_ROLLING_TIME, oldValue, value);
   }

   public BigDecimal getValue()
   {
      return value;
   }

   public void setValue(BigDecimal value)
   {
      BigDecimal oldValue = this.value;
      this.value = value;
      firePropertyChange(PROPERTY_VALUE, oldValue, value);
   }

   public BigDecimal getPercentage()
   {
      return percentage;
   }

   public void setPercentage(BigDecimal value)
   {
      BigDecimal oldValue = percentage;
      percentage = value;
      firePropertyChange(PROPERTY_PERCENTAGE, oldValue, value);
   }

   public BigDecimal getOccurrenceACount()
   {
      return occurrenceACount;
   }

   public void setOccurrenceACount(BigDecimal value)
   {
      BigDecimal oldValue = occurrenceACount;
      occurrenceACount = value;
      firePropertyChange(PROPERTY_OCCURRENCE_A_COUNT, oldValue, value);
   }

   public BigDecimal getOccurrenceBCount()
   {
      return occurrenceBCount;
   }

   public void setOccurrenceBCount(BigDecimal value)
   {
      BigDecimal oldValue = occurrenceBCount;
      occurrenceBCount = value;
      firePropertyChange(PROPERTY_OCCURRENCE_B_COUNT, oldValue, value);
   }

   /**
    * Writes onto the element passed in, not onto a child; with defaults the attributes are
    * occurrenceType="1", timeUnit="4", rollingTime="true", value="1000", percentage="10",
    * occurrenceACount="10", occurrenceBCount="25" and timeCount="1".
    */
   public void toXML(Element parent)
   {
      // String.valueOf writes "null" for a null field, but the toString calls below throw
      // NullPointerException if value, percentage, either count or timeCount is null.
      parent.setAttribute(PROPERTY_OCCURRENCE_TYPE, String.valueOf(occurrenceType));
      parent.setAttribute(PROPERTY_TIME_UNIT, String.valueOf(timeUnit));
      parent.setAttribute(PROPERTY_ROLLING_TIME, String.valueOf(rollingTime));
      
      parent.setAttribute(TAG_VALUE, value.toString());
      parent.setAttribute(TAG_PERCENTAGE, percentage.toString());
      parent.setAttribute(TAG_OCCURRENCE_A_COUNT, occurrenceACount.toString());
      parent.setAttribute(TAG_OCCURRENCE_B_COUNT, occurrenceBCount.toString());
      parent.setAttribute(TAG_TIME_COUNT, timeCount.toString());
   }

   /**
    * Starts from a default trigger and overwrites all eight fields directly, bypassing the
    * setters, so no change events fire.
    */
   public static SLATrigger fromXML(Element element)
   {
      SLATrigger rc = new SLATrigger();
      // A missing attribute reads as null: the Integer and BigDecimal constructors then throw,
      // while Boolean.valueOf turns null, or any text other than "true" ignoring case, into false.
      rc.occurrenceType = new Integer(element.getAttributeValue(TAG_OCCURRENCE_TYPE));
      rc.timeUnit = new Integer(element.getAttributeValue(TAG_TIME_UNIT));
      rc.rollingTime = Boolean.valueOf(element.getAttributeValue(TAG_ROLLING_TIME));
      
      rc.value = new BigDecimal(element.getAttributeValue(TAG_VALUE));
      rc.percentage = new BigDecimal(element.getAttributeValue(TAG_PERCENTAGE));
      rc.occurrenceACount = new BigDecimal(element.getAttributeValue(TAG_OCCURRENCE_A_COUNT));
      rc.occurrenceBCount = new BigDecimal(element.getAttributeValue(TAG_OCCURRENCE_B_COUNT));
      rc.timeCount = new Integer(element.getAttributeValue(TAG_TIME_COUNT));
      
      return rc;
   }

   /**
    * A trigger adds nothing to the dependency list.
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {
   }

   /**
    * Leaves the trigger unchanged and returns false for any map.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      return false;
   }
}
