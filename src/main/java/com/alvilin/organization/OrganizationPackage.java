package com.alvilin.organization;

import com.alvilin.organization.impl.OrganizationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta
 * objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.alvilin.organization.OrganizationFactory
 * @model kind="package"
 * @generated
 */
public interface OrganizationPackage extends EPackage {
	
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "organization";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "urn:com.gartaro.enterprise.organization";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "organization";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	OrganizationPackage eINSTANCE = OrganizationPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.alvilin.organization.Element <em>Element</em>}'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.organization.Element
	 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getElement()
	 * @generated
	 */
	int ELEMENT = 5;

	/**
	 * The feature id for the '<em><b>Uuid</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ELEMENT__UUID = 0;

	/**
	 * The number of structural features of the '<em>Element</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ELEMENT_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the data type of an organization unit reference, stored in its
	 * external form. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.client.persistence.common.Reference
	 * @generated
	 */
	int REFERENCE = 6;

	/**
	 * The meta object id for the '{@link com.alvilin.organization.OrganizationChart <em>Org Chart</em>}'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.organization.OrganizationChart
	 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationChart()
	 * @generated
	 */
	int ORGANIZATION_CHART = 0;

	/**
	 * The feature id for the '<em><b>Uuid</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART__UUID = ELEMENT__UUID;

	/**
	 * The feature id for the '<em><b>Connections</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART__CONNECTIONS = ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Nodes</b></em>' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART__NODES = ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The number of structural features of the '<em>Org Chart</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The meta object id for the '{@link com.alvilin.organization.OrganizationChartNode <em>Chart Node</em>}'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.organization.OrganizationChartNode
	 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationChartNode()
	 * @generated
	 */
	int ORGANIZATION_CHART_NODE = 1;

	/**
	 * The feature id for the '<em><b>Uuid</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_NODE__UUID = ELEMENT__UUID;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_NODE__NAME = ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Chart Node</em>' class. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_NODE_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '{@link com.alvilin.organization.OrganizationChartConnection <em>Chart Connection</em>}'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.organization.OrganizationChartConnection
	 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationChartConnection()
	 * @generated
	 */
	int ORGANIZATION_CHART_CONNECTION = 2;

	/**
	 * The feature id for the '<em><b>Uuid</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_CONNECTION__UUID = ELEMENT__UUID;

	/**
	 * The feature id for the '<em><b>Source</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_CONNECTION__SOURCE = ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Target</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_CONNECTION__TARGET = ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The number of structural features of the '<em>Chart Connection</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_CHART_CONNECTION_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 2;

	/**
	 * The meta object id for the '{@link com.alvilin.organization.OrganizationUnitNode <em>Org Unit Node</em>}'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.organization.OrganizationUnitNode
	 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationUnitNode()
	 * @generated
	 */
	int ORGANIZATION_UNIT_NODE = 3;

	/**
	 * The feature id for the '<em><b>Uuid</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_NODE__UUID = ORGANIZATION_CHART_NODE__UUID;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_NODE__NAME = ORGANIZATION_CHART_NODE__NAME;

	/**
	 * The feature id for the '<em><b>Organization Unit Id</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_NODE__ORGANIZATION_UNIT_ID = ORGANIZATION_CHART_NODE_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Org Unit Node</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_NODE_FEATURE_COUNT = ORGANIZATION_CHART_NODE_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '{@link com.alvilin.organization.OrganizationUnitConnection <em>Org Unit Connection</em>}'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alvilin.organization.OrganizationUnitConnection
	 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationUnitConnection()
	 * @generated
	 */
	int ORGANIZATION_UNIT_CONNECTION = 4;

	/**
	 * The feature id for the '<em><b>Uuid</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_CONNECTION__UUID = ORGANIZATION_CHART_CONNECTION__UUID;

	/**
	 * The feature id for the '<em><b>Source</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_CONNECTION__SOURCE = ORGANIZATION_CHART_CONNECTION__SOURCE;

	/**
	 * The feature id for the '<em><b>Target</b></em>' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_CONNECTION__TARGET = ORGANIZATION_CHART_CONNECTION__TARGET;

	/**
	 * The number of structural features of the '<em>Org Unit Connection</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int ORGANIZATION_UNIT_CONNECTION_FEATURE_COUNT = ORGANIZATION_CHART_CONNECTION_FEATURE_COUNT + 0;

	/**
	 * Returns the meta object for class '{@link com.alvilin.organization.OrganizationChart <em>Org Chart</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Org Chart</em>'.
	 * @see com.alvilin.organization.OrganizationChart
	 * @generated
	 */
	EClass getOrganizationChart();

	/**
	 * Returns the meta object for the containment reference list '
	 * {@link com.alvilin.organization.OrganizationChart#getConnections <em>Connections</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference list '<em>Connections</em>'.
	 * @see com.alvilin.organization.OrganizationChart#getConnections()
	 * @see #getOrganizationChart()
	 * @generated
	 */
	EReference getOrganizationChart_Connections();

	/**
	 * Returns the meta object for the containment reference list '{@link com.alvilin.organization.OrganizationChart#getNodes
	 * <em>Nodes</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference list '<em>Nodes</em>'.
	 * @see com.alvilin.organization.OrganizationChart#getNodes()
	 * @see #getOrganizationChart()
	 * @generated
	 */
	EReference getOrganizationChart_Nodes();

	/**
	 * Returns the meta object for class '{@link com.alvilin.organization.OrganizationChartNode
	 * <em>Chart Node</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Chart Node</em>'.
	 * @see com.alvilin.organization.OrganizationChartNode
	 * @generated
	 */
	EClass getOrganizationChartNode();

	/**
	 * Returns the meta object for the attribute '{@link com.alvilin.organization.OrganizationChartNode#getName
	 * <em>Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.alvilin.organization.OrganizationChartNode#getName()
	 * @see #getOrganizationChartNode()
	 * @generated
	 */
	EAttribute getOrganizationChartNode_Name();

	/**
	 * Returns the meta object for class '{@link com.alvilin.organization.OrganizationChartConnection
	 * <em>Chart Connection</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Chart Connection</em>'.
	 * @see com.alvilin.organization.OrganizationChartConnection
	 * @generated
	 */
	EClass getOrganizationChartConnection();

	/**
	 * Returns the meta object for the reference '{@link com.alvilin.organization.OrganizationChartConnection#getSource
	 * <em>Source</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Source</em>'.
	 * @see com.alvilin.organization.OrganizationChartConnection#getSource()
	 * @see #getOrganizationChartConnection()
	 * @generated
	 */
	EReference getOrganizationChartConnection_Source();

	/**
	 * Returns the meta object for the reference '{@link com.alvilin.organization.OrganizationChartConnection#getTarget
	 * <em>Target</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Target</em>'.
	 * @see com.alvilin.organization.OrganizationChartConnection#getTarget()
	 * @see #getOrganizationChartConnection()
	 * @generated
	 */
	EReference getOrganizationChartConnection_Target();

	/**
	 * Returns the meta object for class '{@link com.alvilin.organization.OrganizationUnitNode
	 * <em>Org Unit Node</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Org Unit Node</em>'.
	 * @see com.alvilin.organization.OrganizationUnitNode
	 * @generated
	 */
	EClass getOrganizationUnitNode();

	/**
	 * Returns the meta object for the attribute '<em>Organization Unit Id</em>' of
	 * '{@link com.alvilin.organization.OrganizationUnitNode <em>Org Unit Node</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Organization Unit Id</em>'.
	 * @see #getOrganizationUnitNode()
	 * @generated
	 */
	EAttribute getOrganizationUnitNode_OrganizationUnitId();

	/**
	 * Returns the meta object for class '{@link com.alvilin.organization.OrganizationUnitConnection
	 * <em>Org Unit Connection</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Org Unit Connection</em>'.
	 * @see com.alvilin.organization.OrganizationUnitConnection
	 * @generated
	 */
	EClass getOrganizationUnitConnection();

	/**
	 * Returns the meta object for class '{@link com.alvilin.organization.Element <em>Element</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Element</em>'.
	 * @see com.alvilin.organization.Element
	 * @generated
	 */
	EClass getElement();

	/**
	 * Returns the meta object for the attribute '{@link com.alvilin.organization.Element#getUuid <em>Uuid</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Uuid</em>'.
	 * @see com.alvilin.organization.Element#getUuid()
	 * @see #getElement()
	 * @generated
	 */
	EAttribute getElement_Uuid();

	/**
	 * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	OrganizationFactory getOrganizationFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.alvilin.organization.OrganizationChart
		 * <em>Org Chart</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alvilin.organization.OrganizationChart
		 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationChart()
		 * @generated
		 */
		EClass ORGANIZATION_CHART = eINSTANCE.getOrganizationChart();

		/**
		 * The meta object literal for the '<em><b>Connections</b></em>' containment reference list feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference ORGANIZATION_CHART__CONNECTIONS = eINSTANCE.getOrganizationChart_Connections();

		/**
		 * The meta object literal for the '<em><b>Nodes</b></em>' containment reference list feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference ORGANIZATION_CHART__NODES = eINSTANCE.getOrganizationChart_Nodes();

		/**
		 * The meta object literal for the '{@link com.alvilin.organization.OrganizationChartNode
		 * <em>Chart Node</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alvilin.organization.OrganizationChartNode
		 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationChartNode()
		 * @generated
		 */
		EClass ORGANIZATION_CHART_NODE = eINSTANCE.getOrganizationChartNode();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute ORGANIZATION_CHART_NODE__NAME = eINSTANCE.getOrganizationChartNode_Name();

		/**
		 * The meta object literal for the '{@link com.alvilin.organization.OrganizationChartConnection
		 * <em>Chart Connection</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alvilin.organization.OrganizationChartConnection
		 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationChartConnection()
		 * @generated
		 */
		EClass ORGANIZATION_CHART_CONNECTION = eINSTANCE.getOrganizationChartConnection();

		/**
		 * The meta object literal for the '<em><b>Source</b></em>' reference feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference ORGANIZATION_CHART_CONNECTION__SOURCE = eINSTANCE.getOrganizationChartConnection_Source();

		/**
		 * The meta object literal for the '<em><b>Target</b></em>' reference feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference ORGANIZATION_CHART_CONNECTION__TARGET = eINSTANCE.getOrganizationChartConnection_Target();

		/**
		 * The meta object literal for the '{@link com.alvilin.organization.OrganizationUnitNode
		 * <em>Org Unit Node</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alvilin.organization.OrganizationUnitNode
		 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationUnitNode()
		 * @generated
		 */
		EClass ORGANIZATION_UNIT_NODE = eINSTANCE.getOrganizationUnitNode();

		/**
		 * The meta object literal for the '<em><b>Organization Unit Id</b></em>' attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute ORGANIZATION_UNIT_NODE__ORGANIZATION_UNIT_ID = eINSTANCE
				.getOrganizationUnitNode_OrganizationUnitId();

		/**
		 * The meta object literal for the '{@link com.alvilin.organization.OrganizationUnitConnection
		 * <em>Org Unit Connection</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alvilin.organization.OrganizationUnitConnection
		 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getOrganizationUnitConnection()
		 * @generated
		 */
		EClass ORGANIZATION_UNIT_CONNECTION = eINSTANCE.getOrganizationUnitConnection();

		/**
		 * The meta object literal for the '{@link com.alvilin.organization.Element
		 * <em>Element</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alvilin.organization.Element
		 * @see com.alvilin.organization.impl.OrganizationPackageImpl#getElement()
		 * @generated
		 */
		EClass ELEMENT = eINSTANCE.getElement();

		/**
		 * The meta object literal for the '<em><b>Uuid</b></em>' attribute feature. <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute ELEMENT__UUID = eINSTANCE.getElement_Uuid();

	}

}
