package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;

import java.util.List;

/**
 * The annotation names the JNDI constant and the remote interface that back this delegate.
 */
@DelegateBean(jndiConstant = "EJB_PARTICIPANT_GROUPS", remoteInterfaceName = "com.alvilin.server.ejb.security.ParticipantGroups")
public interface ParticipantGroupsDelegate extends AbstractDelegate {
    /**
     * Most operations take a VersioningContext, which selects the versioned data the group
     * operation applies to.
     */
    public List<ParticipantGroup> listParticipantGroups(VersioningContext vc) throws AlraNoException;
    /**
     * Maps a participant reference to a routing Address.
     */
    public Address resolveAddress(VersioningContext vc, Reference<POType.Participant> pref) throws AlraNoException;
    public void createParticipantGroups(VersioningContext vc) throws AlraNoException;
    /**
     * Creates the group for a single participant reference and returns the resulting UserGroup,
     * unlike the bulk createParticipantGroups, which returns nothing.
     */
    public UserGroup createParticipantGroup(VersioningContext vc, Reference<POType.Participant> pref) throws AlraNoException;
    /**
     * Operations named with "Tip" come in single-participant forms, keyed by a Participant or by
     * an ID, and a bulk form that removes them all for the context.
     */
    public void updateTipParticipantGroup(VersioningContext vc, Participant p) throws AlraNoException;
    public void removeTipParticipantGroups(VersioningContext vc) throws AlraNoException;
    public void removeTipParticipantGroup(VersioningContext vc, ID<POType.Participant> pid) throws AlraNoException;
    public void hideParticipantGroup(VersioningContext vc, boolean hidden) throws AlraNoException;
    /**
     * This method and isParticipantGroupChangedFromDefault take no VersioningContext and work
     * directly on the given group object.
     */
    public void clearParticipantGroupMembership(UserGroup ug) throws AlraNoException;
    public void updateParticipantGroupMembership(VersioningContext vc, Reference<POType.Participant> pref) throws AlraNoException;
    /**
     * Returns a boxed Boolean rather than a primitive, so callers that unbox it should be prepared
     * for a null result.
     */
    public Boolean isParticipantGroupChangedFromDefault(ParticipantGroup participantGroup) throws AlraNoException;
}
