package com.alvilin.organization;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Org Unit Node</b></em>'. <!-- end-user-doc -->
 * 
 * 
 * @generated
 */
public interface OrganizationUnitNode extends OrganizationChartNode {
	
	Reference<POType.Participant> getOrganizationUnitRef();

	void setOrganizationUnitRef(Reference<POType.Participant> ref);

} // OrganizationUnitNode
