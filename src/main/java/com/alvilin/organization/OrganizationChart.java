package com.alvilin.organization;

import java.util.List;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Organization Chart</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.alvilin.organization.OrganizationChart#getConnections
 * <em>Connections</em>}</li>
 * <li>
 * {@link com.alvilin.organization.OrganizationChart#getNodes <em>Nodes
 * </em>}</li>
 * </ul>
 * </p>
 * 
 * 
 */
public interface OrganizationChart extends Element {
	
	/**
	 * Returns the value of the '<em><b>Connections</b></em>' containment
	 * reference list. The list contents are of type
	 * {@link com.alvilin.organization.OrganizationChartConnection}. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Connections</em>' containment reference
	 *         list.
	 * @see com.alvilin.organization.OrganizationPackage#getOrganizationChart_Connections()
	 * @model type="com.alvilin.organization.OrganizationChartConnection"
	 *        containment="true"
	 * @generated
	 */
	EList getConnections();

	/**
	 * Returns the value of the '<em><b>Nodes</b></em>' containment reference
	 * list. The list contents are of type
	 * {@link com.alvilin.organization.OrganizationChartNode}. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Nodes</em>' containment reference list.
	 * @see com.alvilin.organization.OrganizationPackage#getOrganizationChart_Nodes()
	 * @model type="com.alvilin.organization.OrganizationChartNode"
	 *        containment="true"
	 * @generated
	 */
	EList getNodes();

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @model
	 * @generated
	 */
	OrganizationChartNode getParentNode(OrganizationChartNode source);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @model
	 * @generated
	 */
	List<OrganizationChartNode> getParents(OrganizationChartNode source);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @model
	 * @generated
	 */
	List<OrganizationUnitNode> getChildren(OrganizationChartNode node);

}
