/*
 * Tree element for a participant that forwards the common identity, version, validation and
 * modification data to TWTreeElement. It keeps one extra value, a numeric definition type.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Set;

public class ParticipantElement extends TWTreeElement<POType.Participant>
{
	public ParticipantElement(VersioningContext context, ID<POType.Participant> elementId, TWUUID versionId, TWUUID versionSummary, String name, String description, String guid, Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy, BigDecimal definitionType) {
		super(context, elementId, versionId, versionSummary, name, description, guid, validationErrors, lastModified, lastModifiedBy);
		// The definition type is stored as given and is not checked or interpreted here.
		// getDefinitionType returns it unchanged, possibly null.
		this.definitionType = definitionType;
	}
	
	private BigDecimal definitionType;
	
	public BigDecimal getDefinitionType()
	{
		return definitionType;
	}

}
