package com.alvilin.organization.util;

import com.alvilin.organization.Element;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationChartConnection;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitConnection;
import com.alvilin.organization.OrganizationUnitNode;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Creates adapters per model class by running the object through OrganizationSwitch. Every create
 * method returns null here; subclasses override the ones they need, and a null adapter lets the
 * switch fall through to the next supertype.
 */
public class OrganizationAdapterFactory extends AdapterFactoryImpl {
   /**
    * The cached model package.
    */
   protected static OrganizationPackage modelPackage;

   /**
    * Creates an instance of the adapter factory.
    */
   public OrganizationAdapterFactory() {
      // Shared across instances; the first constructor caches the package singleton for identity
      // checks.
      if (modelPackage == null) {
         modelPackage = OrganizationPackage.eINSTANCE;
      }
   }

   /**
    * Returns whether this factory is applicable for the type of the object.
    */
   public boolean isFactoryForType(Object object) {
      // Identity comparison: only objects whose class belongs to this exact package instance
      // qualify.
      if (object == modelPackage) {
         return true;
      }
      if (object instanceof EObject) {
         return ((EObject)object).eClass().getEPackage() == modelPackage;
      }
      return false;
   }

   /**
    * The switch that delegates to the <code>createXXX</code> methods.
    */
   protected OrganizationSwitch modelSwitch =
      new OrganizationSwitch() {
         public Object caseOrganizationChart(OrganizationChart object) {
            return createOrganizationChartAdapter();
         }
         public Object caseOrganizationChartNode(OrganizationChartNode object) {
            return createOrganizationChartNodeAdapter();
         }
         public Object caseOrganizationChartConnection(OrganizationChartConnection object) {
            return createOrganizationChartConnectionAdapter();
         }
         public Object caseOrganizationUnitNode(OrganizationUnitNode object) {
            return createOrganizationUnitNodeAdapter();
         }
         public Object caseOrganizationUnitConnection(OrganizationUnitConnection object) {
            return createOrganizationUnitConnectionAdapter();
         }
         public Object caseElement(Element object) {
            return createElementAdapter();
         }
         public Object defaultCase(EObject object) {
            return createEObjectAdapter();
         }
      };

   /**
    * Creates an adapter for the <code>target</code>.
    */
   public Adapter createAdapter(Notifier target) {
      // Casts to EObject, so targets that are plain Notifiers will fail here; callers are expected
      // to check isFactoryForType first.
      return (Adapter)modelSwitch.doSwitch((EObject)target);
   }


   /**
    * Creates a new adapter for an object of class '{@link com.alvilin.organization.OrganizationChart <em>OrganizationChart</em>}'.
    * This default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases anyway.
    */
   public Adapter createOrganizationChartAdapter() {
      return null;
   }

   /**
    * Creates a new adapter for an object of class '{@link com.alvilin.organization.OrganizationChartNode <em>OrganizationChartNode</em>}'.
    * This default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases anyway.
    */
   public Adapter createOrganizationChartNodeAdapter() {
      return null;
   }

   /**
    * Creates a new adapter for an object of class '{@link com.alvilin.organization.OrganizationChartConnection <em>OrganizationChartConnection</em>}'.
    * This default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases anyway.
    */
   public Adapter createOrganizationChartConnectionAdapter() {
      return null;
   }

   /**
    * Creates a new adapter for an object of class '{@link com.alvilin.organization.OrganizationUnitNode <em>OrganizationUnitNode</em>}'.
    * This default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases anyway.
    */
   public Adapter createOrganizationUnitNodeAdapter() {
      return null;
   }

   /**
    * Creates a new adapter for an object of class '{@link com.alvilin.organization.OrganizationUnitConnection <em>OrganizationUnitConnection</em>}'.
    * This default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases anyway.
    */
   public Adapter createOrganizationUnitConnectionAdapter() {
      return null;
   }

   /**
    * Creates a new adapter for an object of class '{@link com.alvilin.organization.Element <em>Element</em>}'.
    * This default implementation returns null so that we can easily ignore cases;
    * it's useful to ignore a case when inheritance will catch all the cases anyway.
    */
   public Adapter createElementAdapter() {
      return null;
   }

   /**
    * Creates a new adapter for the default case.
    * This default implementation returns null.
    */
   public Adapter createEObjectAdapter() {
      return null;
   }

}
