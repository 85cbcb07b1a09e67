package com.alvilin.core.security;

import com.alvilin.client.persistence.common.ID;

/**
 * A group as a principal.
 */
public class GroupPrincipal extends TWPrincipal {

    private static final long serialVersionUID = 1L;

    public GroupPrincipal(ID groupId, String groupName) {
        super(groupId, groupName);
    }
}
