/*
 * Tree element for a report that adds one participant reference to the common TWTreeElement data;
 * the reference comes from the constructor's exposingParticipantRef argument. Apart from the fixed
 * serialVersionUID, it has the same shape as TWEpvTreeElement.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.sql.Timestamp;
import java.util.Set;

public class TWReportTreeElement extends TWTreeElement<POType.Report>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Same key string as the constants in TWEpvTreeElement and TWScoreboardTreeElement.
	 */
	public static final String ATTR_EXPOSED_PARTICIPANT_REF = "exposedParticipantRef";
	
	private Reference<POType.Participant> exposedParticipantRef;
	
	public TWReportTreeElement(VersioningContext context, ID<POType.Report> elementId, TWUUID launchedVersion,
			TWUUID currentVersion, String name, String documentation,  String guid, Reference<POType.Participant> exposingParticipantRef, 
			Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy) {
		super(context, elementId, launchedVersion, currentVersion, name, documentation, guid, validationErrors, lastModified, lastModifiedBy);
		// Kept by reference without a null check; getExposedParticipantRef returns exactly this
		// value.
		this.exposedParticipantRef = exposingParticipantRef;
	}

	public Reference<POType.Participant> getExposedParticipantRef()
	{
		return exposedParticipantRef;
	}
}
