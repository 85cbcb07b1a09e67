/*
 * Permits login only to users holding repository-level READ permission; anyone else is denied
 * through AuthorizationUtils.
 */
package com.alvilin.client.security;

import com.alvilin.server.ejb.security.TWPermission;

public class LoginPolicyImpl implements LoginPolicy {

    public void assertLogin() {
        if (!AuthorizationUtils.checkRepositoryPermission(TWPermission.READ))
            AuthorizationUtils.deny("You are not authorized to use the authoring environment");
    }
}
