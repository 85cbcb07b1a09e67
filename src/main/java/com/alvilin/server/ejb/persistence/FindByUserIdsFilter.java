/*
 * Holds a collection of user IDs as a Filter, for lookups over several users at once.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Collection;

public class FindByUserIdsFilter implements Filter {

    private Collection<ID<POType.User>> userIds;

    /**
     * Keeps the caller's collection reference rather than a copy, so later changes by the caller
     * show through getUserIds and toString.
     */
    public FindByUserIdsFilter(Collection<ID<POType.User>> userIds) {
        this.userIds = userIds;
    }

    public Collection<ID<POType.User>> getUserIds() {
        return userIds;
    }

    @Override
    public String toString() {
        return "FindByUserIdsFilter(userIds=" + userIds + ")";
    }

}
