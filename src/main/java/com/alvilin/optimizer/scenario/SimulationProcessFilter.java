/*
 * Process filter for a simulation scenario that is keyed by BPD id and carries an extra profile
 * string. Setting the profile fires a property change, and getPropertyValue and getPropertyNames
 * expose it alongside the superclass properties. toXML appends a profile element after the
 * superclass content, and fromXML reads the BPD id and the profile back. Equality depends on the
 * BPD id alone.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimulationProcessFilter extends OptimizerProcessFilter implements Cloneable
{
   private static final long serialVersionUID = -8294968433926256090L;

   private static final String PROPERTY_PROFILE = "profile";
   private static final String TAG_PROFILE = "profile";

   private SimulationScenario parent;
   private String profile;

   public SimulationProcessFilter(ID<POType.BPD> bpdId)
   {
      setBpdId(bpdId);
   }

   public SimulationProcessFilter()
   {
   }

   /**
    * Two filters for the same BPD but with different profiles or parents compare equal.
    */
   public boolean equals(Object obj)
   {
      if (obj instanceof SimulationProcessFilter)
      {
         SimulationProcessFilter other = (SimulationProcessFilter) obj;
         // The receiver must have a BPD id set, or this call throws NullPointerException.
         return getBpdId().equals(other.getBpdId());
      }
      return false;
   }

   public void setProfile(String value)
   {
      String oldValue = this.profile;
      this.profile = value;
      this.firePropertyChange(PROPERTY_PROFILE, oldValue, value);
   }

   public String getProfile()
   {
      return this.profile;
   }

   public SimulationScenario getParent()
   {
      return parent;
   }

   public void setParent(SimulationScenario parent)
   {
      this.parent = parent;
   }

   @Override
   public Object getPropertyValue(String propertyName)
   {
      if (PROPERTY_PROFILE.equals(propertyName))
      {
         return getProfile();
      }
      return super.getPropertyValue(propertyName);
   }

   @Override
   public Collection<String> getPropertyNames()
   {
      Collection<String> rc = super.getPropertyNames();
      rc.add(PROPERTY_PROFILE);
      return rc;
   }

   public static SimulationProcessFilter fromXML(Element element)
   {
      SimulationProcessFilter rc = new SimulationProcessFilter();

      rc.setBpdId(ExportImportUtil.getID(POType.BPD, element, "bpdId"));
      // Setting the profile through its setter fires a change event on the newly built object.
      rc.setProfile(ExportImportUtil.getString(element, TAG_PROFILE));

      return rc;
   }

   /**
    * Reports no dependencies, and updateExternalDependencies returns false without reading the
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
   public SimulationProcessFilter clone() throws CloneNotSupportedException
   {
      return (SimulationProcessFilter) super.clone();
   }

   @Override
   public void toXML(Element parent)
   {
      // The superclass content is written first and the profile element is appended after it.
      super.toXML(parent);
      parent.addContent(ExportImportUtil.exportToElement(TAG_PROFILE, profile));
   }
}
