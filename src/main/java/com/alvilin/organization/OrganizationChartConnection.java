package com.alvilin.organization;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Organization Chart Connection</b></em>'.
 * <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.alvilin.organization.OrganizationChartConnection#getSource <em>Source</em>}</li>
 *   <li>{@link com.alvilin.organization.OrganizationChartConnection#getTarget <em>Target</em>}</li>
 * </ul>
 * </p>
 * 
 *
 */
public interface OrganizationChartConnection extends Element {

    /**
     * Returns the value of the '<em><b>Source</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Source</em>' reference.
     * @see #setSource(OrganizationChartNode)
     * @see  com.alvilin.organization.OrganizationPackage#getOrganizationChartConnection_Source()
     * @model required="true"
     * @generated
     */
    OrganizationChartNode getSource();

    /**
     * Sets the value of the '{@link com.alvilin.organization.OrganizationChartConnection#getSource <em>Source</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Source</em>' reference.
     * @see #getSource()
     * @generated
     */
    void setSource(OrganizationChartNode value);

    /**
     * Returns the value of the '<em><b>Target</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Target</em>' reference.
     * @see #setTarget(OrganizationChartNode)
     * @see  com.alvilin.organization.OrganizationPackage#getOrganizationChartConnection_Target()
     * @model required="true"
     * @generated
     */
    OrganizationChartNode getTarget();

    /**
     * Sets the value of the '{@link com.alvilin.organization.OrganizationChartConnection#getTarget <em>Target</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Target</em>' reference.
     * @see #getTarget()
     * @generated
     */
    void setTarget(OrganizationChartNode value);

} // OrganizationChartConnection
