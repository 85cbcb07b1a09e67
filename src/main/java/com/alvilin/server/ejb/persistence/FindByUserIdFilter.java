/*
 * Holds one user ID as a Filter for lookups by that user. The ID is set at construction and
 * exposed read-only.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindByUserIdFilter implements Filter {
    private ID<POType.User> userId;

    public FindByUserIdFilter(ID<POType.User> userId) {
        // Explicitly calls Object's constructor; no other setup happens.
        super();
        this.userId = userId;
    }

    public ID<POType.User> getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "FindByUserIdFilter(userId=" + userId + ")";
    }
}
