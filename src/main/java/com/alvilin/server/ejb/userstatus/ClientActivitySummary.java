/*
 * Value object describing what one client is doing: its user, the tip flag, and which item IDs it
 * only views or edits. Fields are fixed at construction, and equals and hashCode cover all five,
 * so two summaries holding the same IDs in any set order are equal.
 */
package com.alvilin.server.ejb.userstatus;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * Immutable summary of the activity for one client.
 */
public final class ClientActivitySummary implements Serializable
{
    private static final long serialVersionUID = -5338839862508639045L;
    private final String clientUUID;
    private final ID<POType.User> userId;
    private final Set<ID> viewingOnlyItems;
    private final Set<ID> editingItems;
    private final boolean tip;

    public ClientActivitySummary(String clientUUID, ID<POType.User> userId, boolean tip, Set<ID> viewingOnlyItems, Set<ID> editingItems)
    {
        this.clientUUID = clientUUID;
        this.userId = userId;
        this.tip = tip;
        // Each set is copied into a new hash set before wrapping, so later changes to the caller's
        // sets do not alter this summary and callers cannot change it through the getters.
        this.viewingOnlyItems = Collections.unmodifiableSet(CollectionsFactory.newHashSet(viewingOnlyItems));
        this.editingItems = Collections.unmodifiableSet(CollectionsFactory.newHashSet(editingItems));
    }

    public String getClientUUID()
    {
        return clientUUID;
    }

    public ID<POType.User> getUserId()
    {
        return userId;
    }

    public Set<ID> getViewingOnlyItems()
    {
        return viewingOnlyItems;
    }

    public Set<ID> getEditingItems()
    {
        return editingItems;
    }

    public boolean isTip()
    {
        return tip;
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ClientActivity{ client=");
        builder.append(clientUUID);
        builder.append(", user=");
        builder.append(userId);
        builder.append(", tip=");
        builder.append(tip);
        builder.append(", editing=");
        builder.append(editingItems);
        builder.append(", viewingOnly=");
        builder.append(viewingOnlyItems);
        builder.append(" }");
        return builder.toString();
    }

    /**
     * Dereferences clientUUID and userId, so both must be non-null for equals and hashCode to
     * work.
     */
    public boolean equals(Object o)
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        ClientActivitySummary that = (ClientActivitySummary)o;

        if ( tip != that.tip ) return false;
        if ( !clientUUID.equals(that.clientUUID) ) return false;
        if ( !editingItems.equals(that.editingItems) ) return false;
        if ( !userId.equals(that.userId) ) return false;
        if ( !viewingOnlyItems.equals(that.viewingOnlyItems) ) return false;

        return true;
    }

    /**
     * Combines the same five fields as equals with the usual multiply-by-31 step, tip adding 1 or
     * 0, so equal summaries hash alike.
     */
    public int hashCode()
    {
        int result;
        result = clientUUID.hashCode();
        result = 31 * result + userId.hashCode();
        result = 31 * result + viewingOnlyItems.hashCode();
        result = 31 * result + editingItems.hashCode();
        result = 31 * result + (tip ? 1 : 0);
        return result;
    }
}
