/*
 * Tree element typed by POType.SLA that adds one participant reference to the common TWTreeElement
 * data. The constructor stores the reference and getParticipantRef returns it unchanged.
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

public class TWSLATreeElement extends TWTreeElement<POType.SLA> {
	/**
	 * The key is participantRef, matching this class's field name, unlike the
	 * exposedParticipantRef key used by the Epv, report and scoreboard elements.
	 */
	public static final String ATTR_PARTICIPANT_REF = "participantRef";
	
	private Reference<POType.Participant> participantRef;

	public TWSLATreeElement(VersioningContext context, ID<POType.SLA> elementId, TWUUID launchedVersion,
			TWUUID currentVersion, String name, String documentation, String guid, Reference<POType.Participant> participantRef,
			Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy) {
		super(context, elementId, launchedVersion, currentVersion, name, documentation, guid, validationErrors, lastModified, lastModifiedBy);
		// Stored as given, with no null check.
		this.participantRef = participantRef;
	}

	public Reference<POType.Participant> getParticipantRef() {
		return participantRef;
	}
}
