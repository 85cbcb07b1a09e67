/*
 * Answers read and write questions for one resolved persisted object by asking AuthorizationUtils
 * for the READ or WRITE permission on that object. The can methods return that answer directly;
 * the assert methods check the same permission and, when it is missing, pass a fixed message to
 * AuthorizationUtils.deny. Read and write are checked independently, so a caller needing both must
 * ask for each.
 */
package com.alvilin.client.security;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.server.ejb.security.TWPermission;

/**
 * Checks permissions on domain entities.
 * Note that repository type (direct database access vs. remote services access) makes no difference in this implementation.
 */
public class PersistenceAuthorizationImpl implements PersistenceAuthorizationPolicy {

    public <T extends POType<T>> boolean canRead(ResolvedID<T> poId) {
        return AuthorizationUtils.checkPermission(poId,TWPermission.READ);
    }

    public <T extends POType<T>> void assertRead(ResolvedID<T> poId) {
        if (!AuthorizationUtils.checkPermission(poId,TWPermission.READ))
            AuthorizationUtils.deny("You are not authorized to read this item");
    }

    public <T extends POType<T>> boolean canWrite(ResolvedID<T> poId) {
        return AuthorizationUtils.checkPermission(poId,TWPermission.WRITE);
    }

    public <T extends POType<T>> void assertWrite(ResolvedID<T> poId) {
        if (!AuthorizationUtils.checkPermission(poId,TWPermission.WRITE))
            AuthorizationUtils.deny("You are not authorized to make changes to items in this context");
    }

}
