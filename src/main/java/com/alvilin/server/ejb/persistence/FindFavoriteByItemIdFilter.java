/*
 * Pairs a user ID with the ID of an item as a Filter. Both fields are final and set once in the
 * constructor.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindFavoriteByItemIdFilter implements Filter {
    private final ID<POType.User> userId;
    /**
     * The wildcard type accepts the ID of any type that extends POType.WithUUID.
     */
    private final ID<? extends POType.WithUUID> id;

    public FindFavoriteByItemIdFilter(ID<POType.User> userId, ID<? extends POType.WithUUID> id) {
        this.userId = userId;
        this.id = id;
    }

    public ID<POType.User> getUserId() {
        return userId;
    }

    public ID<? extends POType.WithUUID> getId() {
        return id;
    }
}
