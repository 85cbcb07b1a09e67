package com.alvilin.organization;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Chart Node</b></em>'. <!--
 * end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>
 * {@link com.alvilin.organization.OrganizationChartNode#getName <em>Name</em>}</li>
 * </ul>
 * </p>
 * 
 *
 */
public interface OrganizationChartNode extends Element {
	
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see com.alvilin.organization.OrganizationPackage#getOrganizationChartNode_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '
	 * {@link com.alvilin.organization.OrganizationChartNode#getName <em>Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

} // OrganizationChartNode
