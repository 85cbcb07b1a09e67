package com.alvilin.client.persistence.common.mixin;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.Timestamp;

/**
 * A PO that records when and by whom it was created. The server sets both on the first save and
 * sends them back under the keys below.
 */
public interface CreationAwarePO {
    /**
     * Keys in the update map that save returns; their values fill createdOn and createdByUserId.
     */
    public static final String CREATED_ON = "CreationAwarePO.CREATED_ON";
    public static final String CREATED_BY_USER_ID = "CreationAwarePO.CREATED_BY_USER_ID";

    public Timestamp getCreatedOn();

    public void setCreatedOn(Timestamp createdOn);

    /**
     * Points to the user by ID, not by name.
     */
    public ID<POType.User> getCreatedByUserId();

    public void setCreatedByUserId(ID<POType.User> userId);
}
