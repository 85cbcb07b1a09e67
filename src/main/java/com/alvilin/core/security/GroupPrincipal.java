package com.alvilin.core.security;

import com.alvilin.client.persistence.common.ID;

/**
 * A group as a principal (also a java.security.Principal, as TWAclEntry hands it out).
 */
public class GroupPrincipal extends TWPrincipal implements java.security.Principal {

    private static final long serialVersionUID = 1L;

    /**
     * TWPrincipal's public getName implements the one method Principal requires.
     */
    public GroupPrincipal(ID groupId, String groupName) {
        super(groupId, groupName);
    }
}
