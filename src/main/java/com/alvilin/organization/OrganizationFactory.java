package com.alvilin.organization;

import com.alvilin.organization.impl.OrganizationFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each
 * non-abstract class of the model. <!-- end-user-doc -->
 * 
 *
 * @generated
 */
public interface OrganizationFactory extends EFactory {
	
	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	OrganizationFactory eINSTANCE = OrganizationFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Org Chart</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Org Chart</em>'.
	 * @generated
	 */
	OrganizationChart createOrganizationChart();

	/**
	 * Returns a new object of class '<em>Chart Node</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Chart Node</em>'.
	 * @generated
	 */
	OrganizationChartNode createOrganizationChartNode();

	/**
	 * Returns a new object of class '<em>Chart Connection</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Chart Connection</em>'.
	 * @generated
	 */
	OrganizationChartConnection createOrganizationChartConnection();

	/**
	 * Returns a new object of class '<em>Org Unit Node</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Org Unit Node</em>'.
	 * @generated
	 */
	OrganizationUnitNode createOrganizationUnitNode();

	/**
	 * Returns a new object of class '<em>Org Unit Connection</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Org Unit Connection</em>'.
	 * @generated
	 */
	OrganizationUnitConnection createOrganizationUnitConnection();

	/**
	 * Returns a new object of class '<em>Element</em>'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return a new object of class '<em>Element</em>'.
	 * @generated
	 */
	Element createElement();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	OrganizationPackage getOrganizationPackage();

}
