package com.alvilin.optimizer.scenario.util;

import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Collection;
import java.util.Set;

/**
 * This is a read-only view of users and participants that the simulation uses to resolve activity
 * assignees to users.
 */
public interface UserModel {
    /**
     * Retrieve the username for the specified user id
     *
     * @param userId the user id of interest
     * @return the associated username found in the model, or null if not found.
     */
    public String getUsername(long userId);

    /**
     * Maps an assigned group definition to the participants that share it.
     */
    public Set<ID<POType.Participant>> getParticipantIds(String assignedGroup);

    /**
     * Lists the participants a user belongs to. This is the reverse of getUserIdsForParticipant.
     */
    public Collection<ID<POType.Participant>> getParticipantIdsForUser(long userId);

    /**
     * Retrieve the set of user ids associated with the specified participant.
     *
     * @param participantId the participant of interest.
     * @return the set of associated user ids.
     */
    public LongHashSet getUserIdsForParticipant(ID<POType.Participant> participantId);

    /**
     * Retrieves the display name associated with the specified assigned group (if available)
     *
     * @param assignedGroupName the name of the group as referenced in the model.
     * @return the display name if found, otherwise the original group name.
     */
    public String getAssignedGroupDisplayName(String assignedGroupName);


    /**
     * Resolves an assignment target to its participant definition.
     */
    public Participant getParticipant(String assignedGroupSnapshotId, String assignedGroupName, ID<POType.Participant> assignedParticipantId);
}
