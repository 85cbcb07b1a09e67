package com.alvilin.organization.util;

import com.alvilin.organization.Element;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationChartConnection;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitConnection;
import com.alvilin.organization.OrganizationUnitNode;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Dispatches on an object's model class. It tries the most specific case first and then walks up
 * the supertypes until a case returns non-null.
 */
public class OrganizationSwitch {
   /**
    * The cached model package
    */
   protected static OrganizationPackage modelPackage;

   /**
    * Creates an instance of the switch.
    */
   public OrganizationSwitch() {
      if (modelPackage == null) {
         modelPackage = OrganizationPackage.eINSTANCE;
      }
   }

   /**
    * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
    */
   public Object doSwitch(EObject theEObject) {
      return doSwitch(theEObject.eClass(), theEObject);
   }

   /**
    * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
    */
   protected Object doSwitch(EClass theEClass, EObject theEObject) {
      // Classes from another package, such as subclasses defined elsewhere, are mapped by walking
      // up their first supertype until one from this package is reached.
      if (theEClass.eContainer() == modelPackage) {
         return doSwitch(theEClass.getClassifierID(), theEObject);
      } else {
         // Only the first supertype is followed, so cases for any other supertypes are never
         // tried.
         List eSuperTypes = theEClass.getESuperTypes();
         return
            eSuperTypes.isEmpty() ?
               defaultCase(theEObject) :
               doSwitch((EClass)eSuperTypes.get(0), theEObject);
      }
   }

   protected Object doSwitch(int classifierID, EObject theEObject) {
      // These ids match the createEClass order in OrganizationPackageImpl. For example, id 3 is
      // OrganizationUnitNode, which falls back to OrganizationChartNode, then Element, then the
      // default case.
      switch (classifierID) {
         case 0: {
            OrganizationChart organizationChart = (OrganizationChart)theEObject;
            Object result = caseOrganizationChart(organizationChart);
            if (result == null) result = caseElement(organizationChart);
            if (result == null) result = defaultCase(theEObject);
            return result;
         }
         case 1: {
            OrganizationChartNode organizationChartNode = (OrganizationChartNode)theEObject;
            Object result = caseOrganizationChartNode(organizationChartNode);
            if (result == null) result = caseElement(organizationChartNode);
            if (result == null) result = defaultCase(theEObject);
            return result;
         }
         case 2: {
            OrganizationChartConnection organizationChartConnection = (OrganizationChartConnection)theEObject;
            Object result = caseOrganizationChartConnection(organizationChartConnection);
            if (result == null) result = caseElement(organizationChartConnection);
            if (result == null) result = defaultCase(theEObject);
            return result;
         }
         case 3: {
            OrganizationUnitNode organizationUnitNode = (OrganizationUnitNode)theEObject;
            Object result = caseOrganizationUnitNode(organizationUnitNode);
            if (result == null) result = caseOrganizationChartNode(organizationUnitNode);
            if (result == null) result = caseElement(organizationUnitNode);
            if (result == null) result = defaultCase(theEObject);
            return result;
         }
         case 4: {
            OrganizationUnitConnection organizationUnitConnection = (OrganizationUnitConnection)theEObject;
            Object result = caseOrganizationUnitConnection(organizationUnitConnection);
            if (result == null) result = caseOrganizationChartConnection(organizationUnitConnection);
            if (result == null) result = caseElement(organizationUnitConnection);
            if (result == null) result = defaultCase(theEObject);
            return result;
         }
         case 5: {
            Element element = (Element)theEObject;
            Object result = caseElement(element);
            if (result == null) result = defaultCase(theEObject);
            return result;
         }
         default: return defaultCase(theEObject);
      }
   }

   /**
    * Returns the result of interpreting the object as an instance of '{@link com.alvilin.organization.OrganizationChart <em>OrganizationChart</em>}'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch.
    * @param object the target of the switch.
    */
   public Object caseOrganizationChart(OrganizationChart object) {
      return null;
   }

   /**
    * Returns the result of interpreting the object as an instance of '{@link com.alvilin.organization.OrganizationChartNode <em>OrganizationChartNode</em>}'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch.
    * @param object the target of the switch.
    */
   public Object caseOrganizationChartNode(OrganizationChartNode object) {
      return null;
   }

   /**
    * Returns the result of interpreting the object as an instance of '{@link com.alvilin.organization.OrganizationChartConnection <em>OrganizationChartConnection</em>}'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch.
    * @param object the target of the switch.
    */
   public Object caseOrganizationChartConnection(OrganizationChartConnection object) {
      return null;
   }

   /**
    * Returns the result of interpreting the object as an instance of '{@link com.alvilin.organization.OrganizationUnitNode <em>OrganizationUnitNode</em>}'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch.
    * @param object the target of the switch.
    */
   public Object caseOrganizationUnitNode(OrganizationUnitNode object) {
      return null;
   }

   /**
    * Returns the result of interpreting the object as an instance of '{@link com.alvilin.organization.OrganizationUnitConnection <em>OrganizationUnitConnection</em>}'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch.
    * @param object the target of the switch.
    */
   public Object caseOrganizationUnitConnection(OrganizationUnitConnection object) {
      return null;
   }

   /**
    * Returns the result of interpreting the object as an instance of '{@link com.alvilin.organization.Element <em>Element</em>}'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch.
    * @param object the target of the switch.
    */
   public Object caseElement(Element object) {
      return null;
   }

   /**
    * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
    * This implementation returns null;
    * returning a non-null result will terminate the switch, but this is the last case anyway.
    * @param object the target of the switch.
    */
   public Object defaultCase(EObject object) {
      return null;
   }

}
