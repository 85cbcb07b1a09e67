/*
 * Pairs a collection of user IDs with one user attribute definition ID as a Filter. Both are set
 * at construction and only read afterwards.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Collection;

public class UserIdsAttributeFilter implements Filter {
    private Collection<ID<POType.User>> userIds;
    private ID<POType.UserAttributeDefinition> attributeDefinitionId;

    /**
     * The collection is stored by reference, so later changes made by the caller are visible
     * through getUserIds and toString.
     */
    public UserIdsAttributeFilter(Collection<ID<POType.User>> userIds, ID<POType.UserAttributeDefinition> attributeDefinitionId) {
        this.userIds = userIds;
        this.attributeDefinitionId = attributeDefinitionId;
    }

    public Collection<ID<POType.User>> getUserIds() {
        return userIds;
    }

    public ID<POType.UserAttributeDefinition> getAttributeDefinitionId() {
        return attributeDefinitionId;
    }

    @Override
    public String toString() {
        // In this text the attribute definition ID is labeled attributeId, and a comma separates
        // the two fields.
        return "UserIdsAttributeFilter(userIds=" + userIds + ", attributeId=" + attributeDefinitionId + ")";
    }
}
