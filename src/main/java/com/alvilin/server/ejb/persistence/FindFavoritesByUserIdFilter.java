/*
 * Holds one final user ID as a Filter, set in the constructor and read through getUserId.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindFavoritesByUserIdFilter implements Filter {
    private final ID<POType.User> userId;

    public FindFavoritesByUserIdFilter(ID<POType.User> userId) {
        this.userId = userId;
    }

    public ID<POType.User> getUserId() {
        return userId;
    }
}
