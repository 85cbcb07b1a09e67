package com.alvilin.client.persistence.common.mixin;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.Timestamp;

/**
 * A PO that records when and by whom it was last modified. The server sets both on save and
 * sends them back under the keys below.
 */
public interface ModificationAwarePO {
    /**
     * Keys in the update map that save returns; they are filled on every save, unlike the creation
     * keys.
     */
    public static final String LAST_MODIFIED = "ModificationAwarePO.LAST_MODIFIED";
    public static final String LAST_MODIFIED_BY_USER_ID = "ModificationAwarePO.LAST_MODIFIED_BY_USER_ID";

    public Timestamp getLastModified();

    public void setLastModified(Timestamp lastModified);

    public ID<POType.User> getLastModifiedByUserId();

    public void setLastModifiedByUserId(ID<POType.User> userId);
}
