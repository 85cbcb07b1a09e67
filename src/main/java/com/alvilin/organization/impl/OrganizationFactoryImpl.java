package com.alvilin.organization.impl;

import com.alvilin.client.persistence.common.Reference;
import com.alvilin.organization.Element;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationChartConnection;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationFactory;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitConnection;
import com.alvilin.organization.OrganizationUnitNode;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!--
 * end-user-doc -->
 * 
 * @generated
 */
public class OrganizationFactoryImpl extends EFactoryImpl implements
		OrganizationFactory {
	
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public static OrganizationFactory init() {
		try {
			OrganizationFactory theOrganizationFactory = (OrganizationFactory) EPackage.Registry.INSTANCE
					.getEFactory("urn:com.gartaro.enterprise.organization");
			if (theOrganizationFactory != null) {
				return theOrganizationFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new OrganizationFactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case OrganizationPackage.ORGANIZATION_CHART:
			return createOrganizationChart();
		case OrganizationPackage.ORGANIZATION_CHART_NODE:
			return createOrganizationChartNode();
		case OrganizationPackage.ORGANIZATION_CHART_CONNECTION:
			return createOrganizationChartConnection();
		case OrganizationPackage.ORGANIZATION_UNIT_NODE:
			return createOrganizationUnitNode();
		case OrganizationPackage.ORGANIZATION_UNIT_CONNECTION:
			return createOrganizationUnitConnection();
		case OrganizationPackage.ELEMENT:
			return createElement();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName()
					+ "' is not a valid classifier");
		}
	}

	/**
	 * Reads an organization unit reference in the external form its toString writes.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		if (eDataType.getClassifierID() == OrganizationPackage.REFERENCE)
			return Reference.fromExternalString(initialValue);
		return super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationChart createOrganizationChart() {
		OrganizationChartImpl organizationChart = new OrganizationChartImpl();
		return organizationChart;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationChartNode createOrganizationChartNode() {
		OrganizationChartNodeImpl organizationChartNode = new OrganizationChartNodeImpl();
		return organizationChartNode;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationChartConnection createOrganizationChartConnection() {
		OrganizationChartConnectionImpl organizationChartConnection = new OrganizationChartConnectionImpl();
		return organizationChartConnection;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationUnitNode createOrganizationUnitNode() {
		OrganizationUnitNodeImpl organizationUnitNode = new OrganizationUnitNodeImpl();
		return organizationUnitNode;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationUnitConnection createOrganizationUnitConnection() {
		OrganizationUnitConnectionImpl organizationUnitConnection = new OrganizationUnitConnectionImpl();
		return organizationUnitConnection;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public Element createElement() {
		ElementImpl element = new ElementImpl();
		return element;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public OrganizationPackage getOrganizationPackage() {
		return (OrganizationPackage) getEPackage();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static OrganizationPackage getPackage() {
		return OrganizationPackage.eINSTANCE;
	}

} // OrganizationFactoryImpl
