/*
 * Holds one participant's override values inside a simulation scenario: a capacity string and
 * three optional numbers. Each setter fires a property change under a name that getPropertyValue
 * and getPropertyNames also expose, on top of the superclass's properties. toXML writes the
 * participant id and capacity as child elements and the three numbers as attributes on the given
 * element. fromXML reads each value back from the same place, so the two methods must change
 * together. The dependency hooks report and change nothing, and clone returns the superclass clone
 * cast to this type.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimulationParticipantOverride extends TWModelObjectImpl implements Cloneable
{
   /**
    * These PROPERTY names key both the change events fired by the setters and the lookups in
    * getPropertyValue; the TAG names below are the XML names, equal in text but separate, so
    * renaming one set leaves the other alone.
    */
   public static final String PROPERTY_ID = "id";
   public static final String PROPERTY_CAPACITY = "capacity";
   public static final String PROPERTY_PERCENTAGE_AVAILABLE = "percentageAvailable";
   public static final String PROPERTY_PERCENTAGE_EFFICIENCY = "percentageEfficiency";
   public static final String PROPERTY_COST_PER_HOUR = "costPerHour";

   private static final String TAG_ID = "id";
   private static final String TAG_CAPACITY = "capacity";
   private static final String TAG_PERCENTAGE_AVAILABLE = "percentageAvailable";
   private static final String TAG_PERCENTAGE_EFFICIENCY = "percentageEfficiency";
   private static final String TAG_COST_PER_HOUR = "costPerHour";

   private ID<POType.Participant> participantId;
   /**
    * Capacity starts as an empty string, while the three Doubles start as null to mean "no
    * override"; toXML leaves a null Double out entirely.
    */
   private String capacity = "";
   private Double percentageAvailable;
   private Double percentageEfficiency;
   private Double costPerHour;
   /**
    * The owning scenario is neither serialized nor announced by a change event, so a caller has to
    * set it again after fromXML.
    */
   private SimulationScenario parent;

   public ID<POType.Participant> getParticipantId()
   {
      return participantId;
   }

   public void setParticipantId(ID<POType.Participant> id)
   {
      ID<POType.Participant> oldId = participantId;
      participantId = id;
      firePropertyChange(PROPERTY_ID, oldId, id);
   }

   public String getCapacity()
   {
      return capacity;
   }

   public void setCapacity(String capacity)
   {
      String oldCapacity = this.capacity;
      this.capacity = capacity;
      firePropertyChange(PROPERTY_CAPACITY, oldCapacity, capacity);
   }

   public Double getPercentageAvailable()
   {
      return percentageAvailable;
   }

   public void setPercentageAvailable(Double percentageAvailable)
   {
      Double oldPercentageAvailable = this.percentageAvailable;
      this.percentageAvailable = percentageAvailable;
      firePropertyChange(PROPERTY_PERCENTAGE_AVAILABLE, oldPercentageAvailable, percentageAvailable);
   }

   public Double getPercentageEfficiency()
   {
      return percentageEfficiency;
   }

   public void setPercentageEfficiency(Double percentageEfficiency)
   {
      Double oldPercentageEfficiency = this.percentageEfficiency;
      this.percentageEfficiency = percentageEfficiency;
      firePropertyChange(PROPERTY_PERCENTAGE_EFFICIENCY, oldPercentageEfficiency, percentageEfficiency);
   }

   public Double getCostPerHour()
   {
      return costPerHour;
   }

   public void setCostPerHour(Double costPerHour)
   {
      Double oldCostPerHour = this.costPerHour;
      this.costPerHour = costPerHour;
      firePropertyChange(PROPERTY_COST_PER_HOUR, oldCostPerHour, costPerHour);
   }

   public SimulationScenario getParent()
   {
      return parent;
   }

   public void setParent(SimulationScenario parent)
   {
      this.parent = parent;
   }

   /**
    * Unknown names fall through to the superclass, so a name this class does not handle still
    * resolves there.
    */
   @Override
   public Object getPropertyValue(String propertyName)
   {
      if (PROPERTY_ID.equals(propertyName))
      {
         return getParticipantId();
      }
      if (PROPERTY_CAPACITY.equals(propertyName))
      {
         return getCapacity();
      }
      if (PROPERTY_PERCENTAGE_AVAILABLE.equals(propertyName))
      {
         return getPercentageAvailable();
      }
      if (PROPERTY_PERCENTAGE_EFFICIENCY.equals(propertyName))
      {
         return getPercentageEfficiency();
      }
      if (PROPERTY_COST_PER_HOUR.equals(propertyName))
      {
         return getCostPerHour();
      }
      return super.getPropertyValue(propertyName);
   }

   @Override
   public Collection<String> getPropertyNames()
   {
      // The five names are appended to the collection the superclass returns, which must therefore
      // be mutable.
      Collection<String> rc = super.getPropertyNames();
      rc.add(PROPERTY_ID);
      rc.add(PROPERTY_CAPACITY);
      rc.add(PROPERTY_PERCENTAGE_AVAILABLE);
      rc.add(PROPERTY_PERCENTAGE_EFFICIENCY);
      rc.add(PROPERTY_COST_PER_HOUR);
      return rc;
   }

   /**
    * The parameter here is the XML element to fill, not the scenario held in the parent field.
    */
   public void toXML(Element parent)
   {
      parent.addContent(ExportImportUtil.exportToElement(TAG_ID, participantId));

      Element capacityElement = new Element(TAG_CAPACITY);
      XMLHelper.toXML(capacityElement, capacity);
      parent.addContent(capacityElement);

      // The numbers are written as attributes through String.valueOf, so 75.5 becomes "75.5"; a
      // null value writes no attribute, and on reading a missing attribute leaves the field null.
      if (percentageAvailable != null)
      {
         parent.setAttribute(TAG_PERCENTAGE_AVAILABLE, String.valueOf(percentageAvailable));
      }

      if (percentageEfficiency != null)
      {
         parent.setAttribute(TAG_PERCENTAGE_EFFICIENCY, String.valueOf(percentageEfficiency));
      }

      if (costPerHour != null)
      {
         parent.setAttribute(TAG_COST_PER_HOUR, String.valueOf(costPerHour));
      }
   }

   public static SimulationParticipantOverride fromXML(Element element)
   {
      SimulationParticipantOverride rc = new SimulationParticipantOverride();

      // Only the id goes through its setter and fires an event on the new object; capacity and the
      // numbers are assigned to the fields directly, so no events fire for them.
      rc.setParticipantId(ExportImportUtil.getID(POType.Participant, element, TAG_ID));

      Element capacityElement = element.getChild(TAG_CAPACITY);
      rc.capacity = XMLHelper.stringFromXML(capacityElement);

      String attr;
      attr = element.getAttributeValue(TAG_PERCENTAGE_AVAILABLE);
      if (attr != null)
      {
         // A non-numeric attribute makes Double.parseDouble throw NumberFormatException, which
         // propagates out of fromXML.
         rc.percentageAvailable = Double.parseDouble(attr);
      }

      attr = element.getAttributeValue(TAG_PERCENTAGE_EFFICIENCY);
      if (attr != null)
      {
         rc.percentageEfficiency = Double.parseDouble(attr);
      }

      attr = element.getAttributeValue(TAG_COST_PER_HOUR);
      if (attr != null)
      {
         rc.costPerHour = Double.parseDouble(attr);
      }

      return rc;
   }

   /**
    * Reports no dependencies, and updateExternalDependencies returns false without looking at the
    * map.
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
   {
   }

   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      return false;
   }

   @Override
   public SimulationParticipantOverride clone() throws CloneNotSupportedException
   {
      return (SimulationParticipantOverride) super.clone();
   }
}
