/*
 * Holds one branch's activity: an event sequence plus a map from client UUID to
 * ClientActivitySummary. The mutable factory starts with an empty hash map, which callers fill
 * through putClientActivity and removeClient while advancing the sequence with
 * incrementEventSequence. The immutable factory wraps a given map read-only, so both map changes
 * and sequence increments are rejected.
 */
package com.alvilin.server.ejb.userstatus;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Summary of the activity for one branch.
 */
public final class BranchActivitySummary implements Serializable
{
    private static final long serialVersionUID = 740866448086165110L;
    private final ID<POType.Branch> branchId;
    private EventSequence eventSequence;
    private final Map<String, ClientActivitySummary> clientActivityMap;  // maps client UUID to client activity
    /**
     * Transient, so a deserialized instance gets false here and its incrementEventSequence throws,
     * even if it was created mutable.
     */
    private final transient boolean mutable;

    public static BranchActivitySummary createMutableInstanceForBranch(ID<POType.Branch> branchId)
    {
        return new BranchActivitySummary(branchId, new EventSequence(0, 1), CollectionsFactory.<String, ClientActivitySummary>newHashMap(), true);
    }

    public static BranchActivitySummary createImmutableInstance(ID<POType.Branch> branchId, EventSequence eventSequence, Map<String, ClientActivitySummary> clientActivityMap)
    {
        // The unmodifiable wrapper is a view over the caller's map, so later changes to that map
        // still show here, while put and remove through this instance throw
        // UnsupportedOperationException.
        return new BranchActivitySummary(branchId, eventSequence, Collections.unmodifiableMap(clientActivityMap), false);
    }

    private BranchActivitySummary(ID<POType.Branch> branchId, EventSequence eventSequence, Map<String, ClientActivitySummary> clientActivityMap, boolean mutable)
    {
        this.branchId = branchId;
        this.eventSequence = eventSequence;
        this.clientActivityMap = clientActivityMap;
        this.mutable = mutable;
    }

    public ClientActivitySummary getClientActivity(String clientUUID)
    {
        return clientActivityMap.get(clientUUID);
    }

    /**
     * Checks no flag; only the immutable instance's wrapped map makes this throw.
     */
    public ClientActivitySummary putClientActivity(String clientUUID, ClientActivitySummary summary)
    {
        return clientActivityMap.put(clientUUID, summary);
    }

    public ClientActivitySummary removeClient(String clientUUID)
    {
        return clientActivityMap.remove(clientUUID);
    }

    public Map<String, ClientActivitySummary> getClientActivityMap()
    {
        // Wrapped on each call so callers can read the live map but not change it.
        return Collections.unmodifiableMap(clientActivityMap);
    }

    public Collection<ClientActivitySummary> getAllClientActivities()
    {
        return Collections.unmodifiableCollection(clientActivityMap.values());
    }

    public EventSequence getEventSequence()
    {
        return eventSequence;
    }

    public EventSequence incrementEventSequence()
    {
        if ( !mutable )
            throw new UnsupportedOperationException();
        // Builds the new sequence from the old one's next value: if getNext() is 5, the new
        // sequence is made from 5 and 6.
        eventSequence = new EventSequence(eventSequence.getNext(), eventSequence.getNext() + 1);
        return eventSequence;
    }

    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("BranchActivity( branch=");
        builder.append(branchId);
        builder.append(", sequence=");
        builder.append(eventSequence);
        builder.append(", clients=");
        builder.append(clientActivityMap.values());
        builder.append(" )");
        return builder.toString();
    }



}
