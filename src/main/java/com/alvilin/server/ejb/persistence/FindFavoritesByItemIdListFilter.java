/*
 * Holds a user ID and a list of item IDs as a Filter. Unlike most filters here, both have setters,
 * so either value may change after construction.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.List;

public class FindFavoritesByItemIdListFilter implements Filter {
    private ID<POType.User> userId;
    /**
     * A list of raw IDs, so the compiler does not check element types. The caller's list is stored
     * by reference, not copied.
     */
    private List<ID> ids;

    public FindFavoritesByItemIdListFilter(ID<POType.User> userId, List<ID> ids) {
        this.userId = userId;
        this.ids = ids;
    }

    public ID<POType.User> getUserId() {
        return userId;
    }

    public void setUserId(ID<POType.User> userId) {
        this.userId = userId;
    }

    public List<ID> getIds() {
        return ids;
    }

    public void setIds(List<ID> ids) {
        this.ids = ids;
    }
}
