package com.alvilin.organization;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Org Unit Connection</b></em>'. <!-- end-user-doc -->
 * 
 * 
 * @generated
 */
public interface OrganizationUnitConnection extends OrganizationChartConnection {
} // OrganizationUnitConnection
