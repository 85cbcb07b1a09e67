/*
 * Project filter for a simulation scenario that adds only a reference to the owning scenario to
 * the optimizer filter. The two-argument constructor requires a versioning context, while fromXML
 * uses the empty constructor and then sets the project id and the versioning context parsed from
 * the element's external string.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class SimulationProcessAppFilter extends OptimizerProcessAppFilter implements Cloneable
{
   private static final long serialVersionUID = 2293558894085229513L;
   /**
    * Not read by fromXML, so the caller must set the owning scenario after loading.
    */
   private SimulationScenario parent;

   public SimulationProcessAppFilter(ID<POType.Project> projectId, VersioningContext versioningContext)
   {
      if (versioningContext == null)
      {
         // A null context is rejected with no message; a null project id is accepted.
         throw new IllegalArgumentException();
      }
      setProjectId(projectId);
      setVersioningContext(versioningContext);
   }

   public SimulationProcessAppFilter()
   {
   }

   public void setParent(SimulationScenario parent)
   {
      this.parent = parent;
   }

   public SimulationScenario getParent()
   {
      return parent;
   }

   public static SimulationProcessAppFilter fromXML(Element element)
   {
      SimulationProcessAppFilter rc = new SimulationProcessAppFilter();

      rc.setProjectId(ExportImportUtil.getID(POType.Project, element, "projectId"));
      // The context is stored in XML as its external string form and rebuilt here through
      // VersioningContext.fromExternalString.
      rc.setVersioningContext(VersioningContext.fromExternalString(ExportImportUtil.getString(element, "versioningContext")));

      return rc;
   }

   @Override
   public SimulationProcessAppFilter clone() throws CloneNotSupportedException
   {
      return (SimulationProcessAppFilter) super.clone();
   }
}
