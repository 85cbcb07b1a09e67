package com.alvilin.core.security;

import com.alvilin.client.persistence.common.ID;

/**
 * A user as a principal (also a java.security.Principal, as TWAclEntry hands it out).
 */
public class UserPrincipal extends TWPrincipal implements java.security.Principal {

    private static final long serialVersionUID = 1L;

    /**
     * Equal to another UserPrincipal with the same id, never to a group.
     */
    public UserPrincipal(ID userId, String userName) {
        super(userId, userName);
    }
}
