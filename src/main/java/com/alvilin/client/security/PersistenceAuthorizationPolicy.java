/*
 * Contract for object-level read and write checks on a resolved ID, each offered both as a boolean
 * query and as an asserting variant.
 */
package com.alvilin.client.security;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;

public interface PersistenceAuthorizationPolicy {
    public <T extends POType<T>> boolean canRead(ResolvedID<T> poId);
    public <T extends POType<T>> void assertRead(ResolvedID<T> poId);
    public <T extends POType<T>> boolean canWrite(ResolvedID<T> poId);
    public <T extends POType<T>> void assertWrite(ResolvedID<T> poId);
}
