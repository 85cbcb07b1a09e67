package com.alvilin.core.security;

import com.alvilin.client.persistence.common.ID;

/**
 * A user as a principal.
 */
public class UserPrincipal extends TWPrincipal {

    private static final long serialVersionUID = 1L;

    public UserPrincipal(ID userId, String userName) {
        super(userId, userName);
    }
}
