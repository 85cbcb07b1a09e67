/*
 * Tree element typed by POType.Epv that adds one participant reference to the common TWTreeElement
 * data. The constructor's exposingParticipantRef argument is stored as exposedParticipantRef and
 * returned unchanged by its getter.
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

public class TWEpvTreeElement extends TWTreeElement<POType.Epv>
{
	/**
	 * Attribute key string naming the participant reference. TWReportTreeElement and
	 * TWScoreboardTreeElement define the same value.
	 */
	public static final String ATTR_EXPOSED_PARTICIPANT_REF = "exposedParticipantRef";
	
	private Reference<POType.Participant> exposedParticipantRef;
	
	public TWEpvTreeElement(VersioningContext context, ID<POType.Epv> elementId, TWUUID launchedVersion,
			TWUUID currentVersion, String name, String documentation, String guid, Reference<POType.Participant> exposingParticipantRef, 
			Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy) {
		super(context, elementId, launchedVersion, currentVersion, name, documentation, guid, validationErrors, lastModified, lastModifiedBy);
		// Stored as given with no null check, so the getter can return null.
		this.exposedParticipantRef = exposingParticipantRef;
	}

	public Reference<POType.Participant> getExposedParticipantRef()
	{
		return exposedParticipantRef;
	}
}
