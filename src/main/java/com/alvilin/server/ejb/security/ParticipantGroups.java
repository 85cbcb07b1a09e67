/*
 * Declares remote operations on participant groups within a VersioningContext: listing them,
 * resolving a participant reference to a routing Address, creating them, updating or removing the
 * tip variants, hiding them and maintaining their membership. Most calls take the context first
 * and then a participant reference, an ID or a Participant. clearParticipantGroupMembership works
 * on a UserGroup instead.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface ParticipantGroups extends EJBObject {
    
    List<ParticipantGroup> listParticipantGroups(VersioningContext vc) throws RemoteException, AlraNoException;

    /**
     * Takes a typed Reference<POType.Participant> and returns a routing Address.
     */
    Address resolveAddress(VersioningContext versioningContext, Reference<POType.Participant> participantReference)
        throws RemoteException, AlraNoException;

    /**
     * Creates the groups for a whole context, whereas createParticipantGroup below creates one
     * group from a root participant reference and returns the resulting UserGroup.
     */
    void createParticipantGroups(VersioningContext vc) throws RemoteException, AlraNoException;

    UserGroup createParticipantGroup(VersioningContext versioningContext,
        Reference<POType.Participant> rootParticipantReference) throws RemoteException, AlraNoException;

    void updateTipParticipantGroup(VersioningContext versioningContext, Participant tipParticipant)
        throws RemoteException, AlraNoException;

    /**
     * Removes the tip groups for the whole context. The overload below takes one participant ID.
     */
    void removeTipParticipantGroups(VersioningContext vc) throws RemoteException, AlraNoException;

    void removeTipParticipantGroup(VersioningContext vc, ID<POType.Participant> participantId) throws RemoteException,
        AlraNoException;

    /**
     * A single boolean applies to the whole context, so the same call both hides and shows the
     * groups.
     */
    void hideParticipantGroup(VersioningContext vc, boolean hide) throws RemoteException, AlraNoException;

    void clearParticipantGroupMembership(UserGroup temporaryUserGroup) throws RemoteException, AlraNoException;

    void updateParticipantGroupMembership(VersioningContext versioningContext, Reference<POType.Participant> participantRef)
        throws RemoteException, AlraNoException;

    /**
     * Returns a boxed Boolean rather than a primitive, so a caller that unboxes it must allow for
     * null.
     */
    Boolean isParticipantGroupChangedFromDefault(ParticipantGroup pg) throws RemoteException, AlraNoException;
}
