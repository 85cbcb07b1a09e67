/*
 * Pairs a user ID with a string key as a Filter, both fixed at construction, for lookups of a
 * per-user entry by key.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindByUserKeyFilter implements Filter {
    private ID<POType.User> userId;
    private String key;

    public FindByUserKeyFilter(ID<POType.User> userId, String key) {
        this.userId = userId;
        this.key = key;
    }

    public ID<POType.User> getUserId() {
        return userId;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // The two fields are separated by a space rather than a comma.
        return "FindByUserKeyFilter(userId=" + userId + " key=" + key + ")";
    }
}
