/*
 * Adds no features to the chart connection it extends and only reports its own EClass, so
 * reflective code sees the subtype.
 */
package com.alvilin.organization.impl;

import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitConnection;

import org.eclipse.emf.ecore.EClass;

public class OrganizationUnitConnectionImpl extends OrganizationChartConnectionImpl implements OrganizationUnitConnection {
   protected OrganizationUnitConnectionImpl() {
      super();
   }

   protected EClass eStaticClass() {
      return OrganizationPackage.Literals.ORGANIZATION_UNIT_CONNECTION;
   }

}
