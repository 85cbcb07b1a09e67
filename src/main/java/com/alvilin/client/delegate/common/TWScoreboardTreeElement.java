/*
 * Tree element for a scoreboard that adds one participant reference to the common TWTreeElement
 * data. The constructor forwards every other argument to the superclass in the same order as the
 * other tree elements here. It then keeps the reference, which getExposedParticipantRef returns
 * unchanged.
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

public class TWScoreboardTreeElement extends TWTreeElement<POType.Scoreboard> {

    /**
     * A fixed serial version keeps the serialized form's identifier from changing when the class
     * is edited.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Same key string as in TWEpvTreeElement and TWReportTreeElement.
     */
    public static final String ATTR_EXPOSED_PARTICIPANT_REF = "exposedParticipantRef";
    
    private Reference<POType.Participant> exposedParticipantRef;
    
    public TWScoreboardTreeElement(VersioningContext versioningContext,
                                   ID<POType.Scoreboard> elementId,
                                   TWUUID launchedVersion,
                                   TWUUID currentVersion,
                                   String name,
                                   String documentation,
                                   String guid,
                                   Reference<POType.Participant> exposedParticipantRef,
                                   Set<ValidationError> validationErrors,
                                   Timestamp lastModified,
                                   ID<POType.User> lastModifiedBy)
    {
        super(versioningContext, elementId, launchedVersion, currentVersion, name, documentation, guid,
            validationErrors, lastModified, lastModifiedBy);
        // Assigned after the super call, kept by reference and not checked for null.
        this.exposedParticipantRef = exposedParticipantRef;
    }

    public Reference<POType.Participant> getExposedParticipantRef()
    {
        return exposedParticipantRef;
    }

}
