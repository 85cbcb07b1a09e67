/*
 * Reference.resolve and resolveQuietly build one after following a reference's dependency path,
 * pairing the target id with the context that path reaches. Neither field is checked for null, so
 * equality, hashing and getType all accept null rather than failing.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;

/**
 * An id together with the versioning context in which it is to be looked up.
 */
public final class ResolvedID<T extends POType<T>> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final VersioningContext versioningContext;
    private final ID<T> id;

    public ResolvedID(VersioningContext versioningContext, ID<T> id)
    {
        this.versioningContext = versioningContext;
        this.id = id;
    }

    public VersioningContext getVersioningContext()
    {
        return versioningContext;
    }

    public ID<T> getId()
    {
        return id;
    }

    public T getType()
    {
        return id == null ? null : id.getType();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ResolvedID))
            return false;
        ResolvedID<?> other = (ResolvedID<?>) o;
        // Both parts must match, so the same id reached in two different contexts gives two
        // distinct values, for example as map keys.
        return eq(id, other.id) && eq(versioningContext, other.versioningContext);
    }

    private static boolean eq(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode()
    {
        // With both fields null the hash is 0, matching the null-tolerant equals.
        return (id == null ? 0 : id.hashCode()) * 31 + (versioningContext == null ? 0 : versioningContext.hashCode());
    }

    @Override
    public String toString()
    {
        return versioningContext + ":" + id;
    }
}
